/*
 * Holds one joint row of a fit-up report and fills it from a JSONObject whose keys match the field
 * names. getJointTitle combines two of the fields into a display label. A bad JSON object makes
 * updateFromJson throw, so callers must handle IllegalArgumentException.
 */
package com.dranelor.amoghapiandroid.fitup;

import org.json.JSONObject;

public class FitupReportNoJoint {
    private int joint_id;
    private String iso_title;
    private String sheet;
    private String spool;
    private String joint_no;
    private String crw_code;
    private String fitup_rep_no;
    private String fitup_date;
    private String fitup_insp;

    /**
     * Reads the nine keys in order. The first key that is missing or cannot be converted, or a
     * null jsonObject, raises an exception. That exception is rethrown as IllegalArgumentException
     * with the cause attached. Fields read before the failure have already been overwritten.
     */
    public void updateFromJson(JSONObject jsonObject) {
        try {
            this.setJoint_id(jsonObject.getInt("joint_id"));
            this.setIso_title(jsonObject.getString("iso_title"));
            this.setSheet(jsonObject.getString("sheet"));
            this.setSpool(jsonObject.getString("spool"));
            this.setJoint_no(jsonObject.getString("joint_no"));
            this.setCrw_code(jsonObject.getString("crw_code"));
            this.setFitup_rep_no(jsonObject.getString("fitup_rep_no"));
            this.setFitup_date(jsonObject.getString("fitup_date"));
            this.setFitup_insp(jsonObject.getString("fitup_insp"));

        } catch (Exception ex) {
            throw new IllegalArgumentException("Invalid joint JSON", ex);
        }
    }

    public int getJoint_id() {
        return joint_id;
    }

    public void setJoint_id(int joint_id) {
        this.joint_id = joint_id;
    }

    public String getIso_title() {
        return iso_title;
    }

    public void setIso_title(String iso_title) {
        this.iso_title = iso_title;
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

    public String getJoint_no() {
        return joint_no;
    }

    /**
     * Joins iso_title and joint_no with "/ J#: ", so "ISO-100" and "12" give "ISO-100/ J#: 12". A
     * null field appears as the text null.
     */
    public String getJointTitle() {
        return iso_title + "/ J#: " + joint_no;
    }

    public void setJoint_no(String joint_no) {
        this.joint_no = joint_no;
    }

    public String getCrw_code() {
        return crw_code;
    }

    public void setCrw_code(String crw_code) {
        this.crw_code = crw_code;
    }

    public String getFitup_rep_no() {
        return fitup_rep_no;
    }

    public void setFitup_rep_no(String fitup_rep_no) {
        this.fitup_rep_no = fitup_rep_no;
    }

    public String getFitup_date() {
        return fitup_date;
    }

    public void setFitup_date(String fitup_date) {
        this.fitup_date = fitup_date;
    }

    public String getFitup_insp() {
        return fitup_insp;
    }

    public void setFitup_insp(String fitup_insp) {
        this.fitup_insp = fitup_insp;
    }
}
