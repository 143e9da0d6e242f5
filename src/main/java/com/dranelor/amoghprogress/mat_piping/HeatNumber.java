/*
 * Holds a single heat number string with a plain getter and setter and nothing else.
 */
package com.dranelor.amoghprogress.mat_piping;

public class HeatNumber {
    private String heatNo;

    public String getHeatNo() {
        return heatNo;
    }

    public void setHeatNo(String heatNo) {
        this.heatNo = heatNo;
    }
}
