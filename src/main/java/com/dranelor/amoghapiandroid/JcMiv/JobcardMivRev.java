/*
 * Holds one revision entry, pairing issue_rev_id with its issue_id and project_id and carrying
 * rev_no, creator, creation time, remarks and pdf_flg as the server sent them. fromJson builds it
 * with Gson by matching JSON keys to field names. The remaining members are plain accessors with
 * no checks.
 */
package com.dranelor.amoghapiandroid.JcMiv;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JobcardMivRev {
    /**
     * rev_no is a string, so comparing revisions as text puts "10" before "2".
     */
    private String rev_no;
    private int project_id;
    private int issue_rev_id;
    private int issue_id;
    private String issue_no;
    private String mivr_no;
    private String rev_created_at;
    private String rev_issue_by;
    /**
     * pdf_flg is kept as the raw string and not interpreted here. A missing key leaves null, not
     * an empty or false-like value.
     */
    private String pdf_flg;
    private String rev_remarks;

    // Convert from JSON response to object
    public static JobcardMivRev fromJson(JSONObject jsonObject) {
        // Missing keys leave ints at 0 and strings at null; a non-numeric value for an int field
        // makes Gson throw.
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, JobcardMivRev.class);
    }

    // Getters and setters
    public String getRev_no() {
        return rev_no;
    }

    public void setRev_no(String rev_no) {
        this.rev_no = rev_no;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getIssue_rev_id() {
        return issue_rev_id;
    }

    public void setIssue_rev_id(int issue_rev_id) {
        this.issue_rev_id = issue_rev_id;
    }

    public int getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public String getIssue_no() {
        return issue_no;
    }

    public void setIssue_no(String issue_no) {
        this.issue_no = issue_no;
    }

    public String getMivr_no() {
        return mivr_no;
    }

    public void setMivr_no(String mivr_no) {
        this.mivr_no = mivr_no;
    }

    public String getRev_created_at() {
        return rev_created_at;
    }

    public void setRev_created_at(String rev_created_at) {
        this.rev_created_at = rev_created_at;
    }

    public String getRev_issue_by() {
        return rev_issue_by;
    }

    public void setRev_issue_by(String rev_issue_by) {
        this.rev_issue_by = rev_issue_by;
    }

    public String getPdf_flg() {
        return pdf_flg;
    }

    public void setPdf_flg(String pdf_flg) {
        this.pdf_flg = pdf_flg;
    }

    public String getRev_remarks() {
        return rev_remarks;
    }

    public void setRev_remarks(String rev_remarks) {
        this.rev_remarks = rev_remarks;
    }
}
