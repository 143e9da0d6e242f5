/*
 * Carries one job card header for a spool: project, wo_id and wo_name, issue date, sequence number
 * and subcontractor. Instances come from fromJson, which hands the JSON text to Gson; after that
 * the getters and setters are the only access.
 */
package com.dranelor.amoghapiandroid.spool;

import com.google.gson.Gson;

import org.json.JSONObject;

public class SpoolJobcardMaster {

    private int proj_id;
    private int wo_id;
    private String wo_name;
    private String issue_date;
    private int seq_no;
    private int sc_id;
    private String sub_con_name;

    /**
     * Turns the org.json object into text and lets Gson fill the fields by reflection. JSON keys
     * must therefore equal the field names (proj_id, wo_id and so on), and the setters are not
     * called. Absent keys leave 0 or null, and keys with no matching field are ignored.
     */
    public static SpoolJobcardMaster fromJson(JSONObject o) {
        String json = o.toString();
        Gson gson = new Gson();
        return gson.fromJson(json, SpoolJobcardMaster.class);
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getWo_id() {
        return wo_id;
    }

    public void setWo_id(int wo_id) {
        this.wo_id = wo_id;
    }

    public String getWo_name() {
        return wo_name;
    }

    public void setWo_name(String wo_name) {
        this.wo_name = wo_name;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public void setIssue_date(String issue_date) {
        this.issue_date = issue_date;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public int getSc_id() {
        return sc_id;
    }

    public void setSc_id(int sc_id) {
        this.sc_id = sc_id;
    }

    public String getSub_con_name() {
        return sub_con_name;
    }

    public void setSub_con_name(String sub_con_name) {
        this.sub_con_name = sub_con_name;
    }
}
