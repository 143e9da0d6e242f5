/*
 * Holds one issue header record from the project API, keyed by issue_id, with ids as int and every
 * date as an unparsed string. fromJson hands the JSON object's text to Gson, which fills the
 * private fields by matching JSON keys to field names. Callers then read or replace values through
 * the getters and setters. No field is checked or derived here.
 */
package com.dranelor.amoghapiandroid.JcMiv;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JobcardMiv {
    /**
     * Each field name is also the JSON key Gson looks for, since no naming annotation is present.
     * Renaming a field silently stops it from being filled.
     */
    private int issue_id;           // Issue ID
    private String issue_no;        // Issue number
    private String issue_date;      // Issue date
    private String issue_by;        // Issued by
    private int wo_id;              // Work order ID
    /**
     * Dates stay strings exactly as received, so any parsing, comparison or reformatting is left
     * to the caller.
     */
    private String create_date;     // Creation date
    private String update_date;     // Update date
    private int sc_id;              // Subcontractor ID
    private String wo_name;         // Work order name
    private String sub_con_name;    // Subcontractor name
    private String store_name;      // Store name
    private String mivr_no;         // MIVR number
    private String mat_sc_name;     // Material subcon name
    private int store_id;           // Store ID
    private int mat_sc_id;          // Material subcon ID
    private String remarks;         // Remarks
    private int seq_no;             // Sequence number

    // Convert from JSON response to object
    public static JobcardMiv fromJson(JSONObject jsonObject) {
        String jsonString = jsonObject.toString();
        // A fresh Gson is built on each call, so parsing shares no state between records.
        return new Gson().fromJson(jsonString, JobcardMiv.class);
    }

    // Getters and setters
    public int getIssue_id() {
        return issue_id;
    }

    /**
     * Setters only assign; there is no validation, so 0 or negative ids are stored as given.
     */
    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public String getIssue_no() {
        return issue_no;
    }

    public void setIssue_no(String issue_no) {
        this.issue_no = issue_no;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public String getIssue_by() {
        return issue_by;
    }

    public void setIssue_by(String issue_by) {
        this.issue_by = issue_by;
    }

    public int getWo_id() {
        return wo_id;
    }

    public void setWo_id(int wo_id) {
        this.wo_id = wo_id;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public int getSc_id() {
        return sc_id;
    }

    public void setSc_id(int sc_id) {
        this.sc_id = sc_id;
    }

    public String getWo_name() {
        return wo_name;
    }

    public void setWo_name(String wo_name) {
        this.wo_name = wo_name;
    }

    public String getSub_con_name() {
        return sub_con_name;
    }

    public void setSub_con_name(String sub_con_name) {
        this.sub_con_name = sub_con_name;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getMivr_no() {
        return mivr_no;
    }

    public void setMivr_no(String mivr_no) {
        this.mivr_no = mivr_no;
    }

    public String getMat_sc_name() {
        return mat_sc_name;
    }

    public void setMat_sc_name(String mat_sc_name) {
        this.mat_sc_name = mat_sc_name;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public int getMat_sc_id() {
        return mat_sc_id;
    }

    public void setMat_sc_id(int mat_sc_id) {
        this.mat_sc_id = mat_sc_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Returns 0 both when the response had seq_no 0 and when it had no seq_no key at all.
     */
    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }
}
