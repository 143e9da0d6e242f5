/*
 * Holds one material line from the project API. It shares issue_id with the header record and
 * issue_rev_id with the revision record, and carries quantities as doubles. fromJson lets Gson
 * fill the fields by exact key-to-field-name matching. The getters and setters then read or
 * replace each value without checks.
 */
package com.dranelor.amoghapiandroid.JcMiv;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JobcardMivMat {
    /**
     * Field names double as the JSON keys Gson reads, so they must stay spelled exactly as in the
     * server response.
     */
    private int issue_id;
    private int issue_item_id;
    private int issue_rev_id;
    private int mat_id;
    private String heat_no;
    private String ps;
    private String ctrl_no;
    private String mat_code1;
    private String size_desc;
    private String wall_thk;
    private String uom;
    private String mat_descr;
    /**
     * qty and pipe_pieces are double so fractional amounts such as 2.5 survive parsing. A missing
     * key leaves 0.0, which looks the same as a real zero.
     */
    private double qty;
    private double pipe_pieces;
    private String remarks;

    // Convert from JSON response to object
    public static JobcardMivMat fromJson(JSONObject jsonObject) {
        // Same text round trip as the header record. Missing keys leave ints at 0, doubles at 0.0
        // and strings at null. A fractional value like 2.5 in an int field, or non-numeric text in
        // a number field, makes Gson throw.
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, JobcardMivMat.class);
    }

    // Getters and setters
    public int getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public int getIssue_item_id() {
        return issue_item_id;
    }

    public void setIssue_item_id(int issue_item_id) {
        this.issue_item_id = issue_item_id;
    }

    public int getIssue_rev_id() {
        return issue_rev_id;
    }

    public void setIssue_rev_id(int issue_rev_id) {
        this.issue_rev_id = issue_rev_id;
    }

    public int getMat_id() {
        return mat_id;
    }

    public void setMat_id(int mat_id) {
        this.mat_id = mat_id;
    }

    public String getHeat_no() {
        return heat_no;
    }

    public void setHeat_no(String heat_no) {
        this.heat_no = heat_no;
    }

    public String getPs() {
        return ps;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public String getCtrl_no() {
        return ctrl_no;
    }

    public void setCtrl_no(String ctrl_no) {
        this.ctrl_no = ctrl_no;
    }

    public String getMat_code1() {
        return mat_code1;
    }

    public void setMat_code1(String mat_code1) {
        this.mat_code1 = mat_code1;
    }

    public String getSize_desc() {
        return size_desc;
    }

    public void setSize_desc(String size_desc) {
        this.size_desc = size_desc;
    }

    public String getWall_thk() {
        return wall_thk;
    }

    public void setWall_thk(String wall_thk) {
        this.wall_thk = wall_thk;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getMat_descr() {
        return mat_descr;
    }

    public void setMat_descr(String mat_descr) {
        this.mat_descr = mat_descr;
    }

    public double getQty() {
        return qty;
    }

    /**
     * No rounding or range check, so negative or NaN quantities are stored as given.
     */
    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getPipe_pieces() {
        return pipe_pieces;
    }

    public void setPipe_pieces(double pipe_pieces) {
        this.pipe_pieces = pipe_pieces;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
