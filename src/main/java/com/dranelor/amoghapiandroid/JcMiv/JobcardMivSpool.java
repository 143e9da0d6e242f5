/*
 * Holds one spool entry, filled from JSON by Gson through fromJson. It also splits and rebuilds a
 * combined display title. parseFromString writes iso_title1 and spool from a "title / spool"
 * string, and getTitle joins the same two fields with " / ". A string from getTitle parses back
 * into the same pair when neither part contains a slash or edge spaces.
 */
package com.dranelor.amoghapiandroid.JcMiv;

import com.google.gson.Gson;

import java.util.Locale;

import org.json.JSONObject;

public class JobcardMivSpool {
    private String rfid;
    private int spl_id;
    private String remarks;
    private int issue_id;
    private int iso_id;
    private String jc_no;
    private String iso_title1;
    private String sheet;
    private String spool;
    private int sek_key;

    // Convert from JSON response to object
    public static JobcardMivSpool fromJson(JSONObject jsonObject) {
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, JobcardMivSpool.class);
    }

    /**
     * Parses a spool title of the form "ISO_TITLE / SPOOL" into
     * iso_title1 and spool fields.
     */
    public void parseFromString(String title) {
        // The whole input is stored first, so a title with no slash, or one whose split yields a
        // single part, ends up in iso_title1 untrimmed. In those cases spool keeps its earlier
        // value. A null title throws at contains.
        setIso_title1(title);
        if (title.contains("/")) {
            // split takes a regex and drops trailing empty parts. "ABC/" gives one part and falls
            // through. "/S1" gives "" and "S1". "A / S1 / X" keeps "A" and "S1" and discards the
            // rest.
            String[] parts = title.split("/");
            if (parts.length >= 2) {
                setIso_title1(parts[0].trim());
                setSpool(parts[1].trim());
            }
        }
    }

    /**
     * Returns the combined display title in "ISO_TITLE / SPOOL" format.
     */
    public String getTitle() {
        // Example: iso_title1 "A-100" and spool "S1" give "A-100 / S1". A null field prints as
        // "null".
        return String.format(Locale.US, "%s / %s", iso_title1, spool);
    }

    // Getters and setters
    public int getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }

    public int getSpl_id() {
        return spl_id;
    }

    public void setSpl_id(int spl_id) {
        this.spl_id = spl_id;
    }

    public int getSek_key() {
        return sek_key;
    }

    public void setSek_key(int sek_key) {
        this.sek_key = sek_key;
    }

    public int getIso_id() {
        return iso_id;
    }

    public void setIso_id(int iso_id) {
        this.iso_id = iso_id;
    }

    public String getJc_no() {
        return jc_no;
    }

    public void setJc_no(String jc_no) {
        this.jc_no = jc_no;
    }

    public String getIso_title1() {
        return iso_title1;
    }

    public void setIso_title1(String iso_title1) {
        this.iso_title1 = iso_title1;
    }

    public String getSheet() {
        return sheet;
    }

    public void setSheet(String sheet) {
        this.sheet = sheet;
    }

    public String getSpool() {
        return spool;
    }

    public void setSpool(String spool) {
        this.spool = spool;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }
}
