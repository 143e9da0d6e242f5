/*
 * Holds one weld joint listed under a weld report, filled in place by updateFromJson from an
 * org.json object rather than built by Gson. The getters and setters are plain field access, and
 * getJointTitle joins iso_title and joint_no into a display label.
 */
package com.dranelor.amoghapiandroid.welding;

import org.json.JSONObject;

public class WeldReportNoJoint {


    private int joint_id;
    private String iso_title;
    private String sheet;
    private String spool;
    private String joint_no;
    private String crw_code;
    private String weld_rep_no;
    private String weld_date;
    private String weld_insp;

    /**
     * Reads each key in the order below. getInt and getString throw when a key is missing or
     * cannot be converted, and the catch only prints the trace. A failure therefore leaves a
     * partial update: if "spool" is absent, joint_id, iso_title and sheet take the new values,
     * while spool and every later field keep their old ones, and the caller is not told.
     */
    public void updateFromJson(JSONObject jsonObject) {
        try {
            setJoint_id(jsonObject.getInt("joint_id"));
            setIso_title(jsonObject.getString("iso_title"));
            setSheet(jsonObject.getString("sheet"));
            setSpool(jsonObject.getString("spool"));
            setJoint_no(jsonObject.getString("joint_no"));
            setCrw_code(jsonObject.getString("crw_code"));
            setWeld_rep_no(jsonObject.getString("weld_rep_no"));
            setWeld_date(jsonObject.getString("weld_date"));
            setWeld_insp(jsonObject.getString("weld_insp"));


        } catch (Exception ex) {
            ex.printStackTrace();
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
     * Example: iso_title "ISO-7" and joint_no "12" give "ISO-7/ J#: 12"; a null field is rendered
     * as the text "null".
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

    public String getWeld_rep_no() {
        return weld_rep_no;
    }

    public void setWeld_rep_no(String weld_rep_no) {
        this.weld_rep_no = weld_rep_no;
    }

    public String getWeld_date() {
        return weld_date;
    }

    public void setWeld_date(String weld_date) {
        this.weld_date = weld_date;
    }

    public String getWeld_insp() {
        return weld_insp;
    }

    public void setWeld_insp(String weld_insp) {
        this.weld_insp = weld_insp;
    }

}
