/*
 * Holds one joint entry parsed from JSON through Gson, with ids, descriptive text fields and a
 * numeric size, each reachable through a getter and setter.
 */
package com.dranelor.amoghapiandroid.rfi;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RfiJoint {

    private int rfi_id;
    private int joint_id;
    private String iso_title1;
    private String sheet;
    private String spool;
    private String joint_no;
    private String crw_code;
    private String symbol;
    /**
     * The size is held twice: joint_size as text and joint_size_dec as a double. Each is filled
     * from its own JSON key, so nothing here keeps the two in step.
     */
    private String joint_size;
    /**
     * Unlike the other fields this one is public, so code can read or write it directly as well as
     * through getJoint_size_dec. A missing key leaves it at 0.0.
     */
    public double  joint_size_dec;
    private String joint_type;
    private String remarks;

    /**
     * Round-trips the JSONObject through its string form so Gson can map keys onto fields by name.
     * Unknown keys are skipped.
     */
    public static RfiJoint fromJson(final JSONObject json) {
        String jsonString = json.toString();
        return new Gson().fromJson(jsonString, RfiJoint.class);
    }

    public int getRfi_id() { return rfi_id; }
    public void setRfi_id(int rfi_id) {
        this.rfi_id = rfi_id;
    }

    public int getJoint_id() { return joint_id; }
    public void setJoint_id(int joint_id) { this.joint_id = joint_id; }

    public String getIso_title1() { return iso_title1; }
    public void setIso_title1(String iso_title1) {
        this.iso_title1 = iso_title1;
    }

    public String getSheet() {
        return sheet;
    }
    public void setSheet(String sheet) {
        this.sheet = sheet;
    }

    public String getSpool() { return spool; }
    public void setSpool(String spool) {
        this.spool = spool;
    }

    public String getJoint_no() { return joint_no; }
    public void setJoint_no(String joint_no) {
        this.joint_no = joint_no;
    }

    public String getCrw_code() { return crw_code; }
    public void setCrw_code(String crw_code) { this.crw_code = crw_code; }

    public String getSymbol() { return symbol; }
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getJoint_size() { return joint_size; }
    public void setJoint_size(String joint_size) { this.joint_size = joint_size; }

    public double getJoint_size_dec() {
        return joint_size_dec;
    }

    public void setJoint_size_dec(double joint_size_dec) {
        this.joint_size_dec = joint_size_dec;
    }

    public String getJoint_type() { return joint_type; }
    public void setJoint_type(String joint_type) {
        this.joint_type = joint_type;
    }

    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
