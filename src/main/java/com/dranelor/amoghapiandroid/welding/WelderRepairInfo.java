/*
 * Holds one welder's repair statistics, built by fromJson through Gson, which sets the fields
 * whose camelCase names match the JSON keys. The accessors only store and return values; no figure
 * here is calculated from the others.
 */
package com.dranelor.amoghapiandroid.welding;

import com.google.gson.Gson;

import org.json.JSONObject;

public class WelderRepairInfo {

    private int welderId;
    private String welderNo;
    /**
     * Counts are doubles, so the JSON may carry 10 or 10.0 alike; any absent key leaves 0.0.
     */
    private double totalWelds;
    private double weldersRtDone;
    private double weldersRepaired;
    private double repairPercent;
    private double repairCoverage;

    /**
     * Serializes the org.json object to text for Gson. A value that cannot become the field's
     * type, such as text in "totalWelds", makes Gson throw, and a null argument fails on toString.
     */
    public static WelderRepairInfo fromJson(JSONObject jsonObject) {
        String joString = jsonObject.toString();
        Gson gson = new Gson();
        WelderRepairInfo weldReportInfo = gson.fromJson(joString, WelderRepairInfo.class);
        return weldReportInfo;
    }


    public int getWelderId() {
        return welderId;
    }

    public void setWelderId(int welderId) {
        this.welderId = welderId;
    }

    public String getWelderNo() {
        return welderNo;
    }

    public void setWelderNo(String welderNo) {
        this.welderNo = welderNo;
    }

    public double getTotalWelds() {
        return totalWelds;
    }

    public void setTotalWelds(double totalWelds) {
        this.totalWelds = totalWelds;
    }

    public double getWeldersRtDone() {
        return weldersRtDone;
    }

    public void setWeldersRtDone(double weldersRtDone) {
        this.weldersRtDone = weldersRtDone;
    }

    public double getWeldersRepaired() {
        return weldersRepaired;
    }

    public void setWeldersRepaired(double weldersRepaired) {
        this.weldersRepaired = weldersRepaired;
    }

    public double getRepairPercent() {
        return repairPercent;
    }

    public void setRepairPercent(double repairPercent) {
        this.repairPercent = repairPercent;
    }

    public double getRepairCoverage() {
        return repairCoverage;
    }

    public void setRepairCoverage(double repairCoverage) {
        this.repairCoverage = repairCoverage;
    }
}
