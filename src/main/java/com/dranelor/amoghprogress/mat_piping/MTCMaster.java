/*
 * Carries four values (project id, tc id, tc code and po id) and fills them from one JSON object
 * through the setters. A read that fails is printed and ends the fill early.
 */
package com.dranelor.amoghprogress.mat_piping;

import org.json.JSONObject;

public class MTCMaster {
    private int project_id;
    private int tc_id;
    private String tc_code;
    private int po_id;

    /**
     * Keys are read in this order. If one is missing or of the wrong type, the org.json getter
     * throws and the stack trace is printed. That field and every later one keep their previous
     * values, which are zero or null on a new object.
     */
    public void updateFromJson(JSONObject json) {
        try {
            setProject_id(json.getInt("project_id"));
            setTc_id(json.getInt("tc_id"));
            setTc_code(json.getString("tc_code"));
            setPo_id(json.getInt("po_id"));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getTc_id() {
        return tc_id;
    }

    public void setTc_id(int tc_id) {
        this.tc_id = tc_id;
    }

    public String getTc_code() {
        return tc_code;
    }

    public void setTc_code(String tc_code) {
        this.tc_code = tc_code;
    }

    public int getPo_id() {
        return po_id;
    }

    public void setPo_id(int po_id) {
        this.po_id = po_id;
    }
}
