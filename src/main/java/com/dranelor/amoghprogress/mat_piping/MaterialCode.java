/*
 * Holds a material id and two code strings and fills the id and the first code from JSON. Its text
 * form is the first code, so a spinner or list of these shows that code.
 */
package com.dranelor.amoghprogress.mat_piping;

import org.json.JSONObject;

public class MaterialCode {
    private int matId;
    private String matCode1;
    private String matCode2;

    /**
     * Only MatId and MatCode1 are read, and matCode2 is not touched. If MatId is missing, MatCode1
     * is never read.
     */
    public void updateFromJson(JSONObject json){
        try{
            setMatId(json.getInt("MatId"));
            setMatCode1(json.getString("MatCode1"));
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    public int getMatId() {
        return matId;
    }

    public void setMatId(int matId) {
        this.matId = matId;
    }

    public String getMatCode1() {
        return matCode1;
    }

    public void setMatCode1(String matCode1) {
        this.matCode1 = matCode1;
    }

    public String getMatCode2() {
        return matCode2;
    }

    public void setMatCode2(String matCode2) {
        this.matCode2 = matCode2;
    }

    @Override
    public String toString() {
        // Returns null when MatCode1 was never set.
        return matCode1;
    }
}
