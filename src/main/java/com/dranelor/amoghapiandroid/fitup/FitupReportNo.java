/*
 * Holds one fit-up report record as plain fields and fills them from an org.json JSONObject whose
 * keys match the field names exactly. updateFromJson reads each key through the matching setter,
 * so the usual flow is to create an empty instance, call updateFromJson, then read values back
 * through the getters. Until something sets them, the int fields stay 0 and the String fields stay
 * null.
 */
package com.dranelor.amoghapiandroid.fitup;

import org.json.JSONObject;

public class FitupReportNo {
    /**
     * The four int fields, proj_id, rep_id, seq_no and sc_id, are read with getInt. If a JSON
     * value is something getInt cannot convert, loading stops at that key.
     */
    private int proj_id;
    private int rep_id;
    private int seq_no;
    /**
     * The String fields keep the JSON text as given. rep_date and the three *_apprv_date values
     * are stored as text and are not parsed into dates by this class.
     */
    private String rep_no;
    private String rep_date;
    private String create_by;
    private String insp_code;
    private int sc_id;
    private String sub_con_name;
    private String prep_by_name;
    private String prep_by_apprv_date;
    private String prep_by_sign;
    private String rev_by_name;
    private String rev_by_apprv_date;
    private String rev_by_sign;
    private String apprv_by_name;
    private String apprv_by_apprv_date;
    private String apprv_by_sign;

    /**
     * Reads the eighteen keys in the listed order and stops at the first one that is missing or
     * cannot be converted. That exception is caught and printed, not passed on. Fields set before
     * the failing key keep their new values and the rest keep what they held. For example, if
     * rep_no is missing, proj_id, rep_id and seq_no are updated but rep_date onward are not, and
     * the caller gets no signal. A null jsonObject fails on the first read and changes nothing.
     */
    public void updateFromJson(JSONObject jsonObject) {
        try {
            this.setProj_id(jsonObject.getInt("proj_id"));
            this.setRep_id(jsonObject.getInt("rep_id"));
            this.setSeq_no(jsonObject.getInt("seq_no"));
            this.setRep_no(jsonObject.getString("rep_no"));
            this.setRep_date(jsonObject.getString("rep_date"));
            this.setCreate_by(jsonObject.getString("create_by"));
            this.setInsp_code(jsonObject.getString("insp_code"));
            this.setSc_id(jsonObject.getInt("sc_id"));
            this.setSub_con_name(jsonObject.getString("sub_con_name"));
            this.setPrep_by_name(jsonObject.getString("prep_by_name"));
            this.setPrep_by_apprv_date(jsonObject.getString("prep_by_apprv_date"));
            this.setPrep_by_sign(jsonObject.getString("prep_by_sign"));
            this.setRev_by_name(jsonObject.getString("rev_by_name"));
            this.setRev_by_apprv_date(jsonObject.getString("rev_by_apprv_date"));
            this.setRev_by_sign(jsonObject.getString("rev_by_sign"));
            this.setApprv_by_name(jsonObject.getString("apprv_by_name"));
            this.setApprv_by_apprv_date(jsonObject.getString("apprv_by_apprv_date"));
            this.setApprv_by_sign(jsonObject.getString("apprv_by_sign"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The accessors read and write the fields directly with no validation. updateFromJson goes
     * through the setters, so any check added to a setter also applies to JSON loading.
     */
    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getRep_id() {
        return rep_id;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }


    public void setRep_id(int rep_id) {
        this.rep_id = rep_id;
    }

    public String getRep_no() {
        return rep_no;
    }

    public void setRep_no(String rep_no) {
        this.rep_no = rep_no;
    }

    public String getRep_date() {
        return rep_date;
    }

    public void setRep_date(String rep_date) {
        this.rep_date = rep_date;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public String getInsp_code() {
        return insp_code;
    }

    public void setInsp_code(String insp_code) {
        this.insp_code = insp_code;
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

    public String getPrep_by_name() {
        return prep_by_name;
    }

    public void setPrep_by_name(String prep_by_name) {
        this.prep_by_name = prep_by_name;
    }

    public String getPrep_by_apprv_date() {
        return prep_by_apprv_date;
    }

    public void setPrep_by_apprv_date(String prep_by_apprv_date) {
        this.prep_by_apprv_date = prep_by_apprv_date;
    }

    public String getPrep_by_sign() {
        return prep_by_sign;
    }

    public void setPrep_by_sign(String prep_by_sign) {
        this.prep_by_sign = prep_by_sign;
    }

    public String getRev_by_name() {
        return rev_by_name;
    }

    public void setRev_by_name(String rev_by_name) {
        this.rev_by_name = rev_by_name;
    }

    public String getRev_by_apprv_date() {
        return rev_by_apprv_date;
    }

    public void setRev_by_apprv_date(String rev_by_apprv_date) {
        this.rev_by_apprv_date = rev_by_apprv_date;
    }

    public String getRev_by_sign() {
        return rev_by_sign;
    }

    public void setRev_by_sign(String rev_by_sign) {
        this.rev_by_sign = rev_by_sign;
    }

    public String getApprv_by_name() {
        return apprv_by_name;
    }

    public void setApprv_by_name(String apprv_by_name) {
        this.apprv_by_name = apprv_by_name;
    }

    public String getApprv_by_apprv_date() {
        return apprv_by_apprv_date;
    }

    public void setApprv_by_apprv_date(String apprv_by_apprv_date) {
        this.apprv_by_apprv_date = apprv_by_apprv_date;
    }

    public String getApprv_by_sign() {
        return apprv_by_sign;
    }

    public void setApprv_by_sign(String apprv_by_sign) {
        this.apprv_by_sign = apprv_by_sign;
    }
}
