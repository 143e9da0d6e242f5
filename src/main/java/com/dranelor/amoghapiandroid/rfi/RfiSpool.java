/*
 * Holds one spool entry parsed from JSON by Gson and exposed through getters and setters.
 */
package com.dranelor.amoghapiandroid.rfi;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RfiSpool {

    private int rfi_id;
    private String iso_title1;
    /**
     * spool is the spool's text label, while spool_id is its numeric id. Both come from separate
     * JSON keys, and a missing spool_id reads as 0.
     */
    private String spool;
    private int spool_id;
    private String wo_name;
    private String remarks;

    /**
     * Serialises the JSONObject to text and lets Gson fill fields whose names match its keys.
     * Other keys are ignored.
     */
    public static RfiSpool fromJson(final JSONObject json) {
        String jsonString = json.toString();
        return new Gson().fromJson(jsonString, RfiSpool.class);
    }

    public int getRfi_id() { return rfi_id; }
    public void setRfi_id(int rfi_id) {
        this.rfi_id = rfi_id;
    }

    public String getIso_title1() { return iso_title1; }
    public void setIso_title1(String iso_title1) {
        this.iso_title1 = iso_title1;
    }

    public String getSpool() {
        return spool;
    }
    public void setSpool(String spool) {
        this.spool = spool;
    }

    public int getSpool_id() {
        return spool_id;
    }
    public void setSpool_id(int spool_id) {
        this.spool_id = spool_id;
    }

    public String getWo_name() {
        return wo_name;
    }
    public void setWo_name(String wo_name) { this.wo_name = wo_name; }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
