/*
 * Holds one weld report header as read from JSON: identifiers, the report number and date, the
 * creator and inspector code, the subcontractor, and three sign-off groups. fromJson builds an
 * instance by passing the JSON text to Gson, which fills fields by matching keys to the field
 * names as written. The getters and setters then read or replace single values with no checks or
 * conversion.
 */
package com.dranelor.amoghapiandroid.welding;

import com.google.gson.Gson;

import org.json.JSONObject;

public class WeldReportNo {

    /**
     * Ints stay 0 and Strings stay null whenever their key is absent from the JSON passed to
     * fromJson.
     */
    private int seq_no;
    private int proj_id;
    private int rep_id;
    private String rep_no;
    /**
     * Dates stay as the server's text; nothing here parses or validates them.
     */
    private String rep_date;
    private String create_by;
    private String insp_code;
    private String sub_con_name;
    /**
     * sc_id and proj_id are the same pair of ids that WeldReportNoUrls.getAllUrl places in its
     * path.
     */
    private int sc_id;
    /**
     * The prep_by, rev_by and apprv_by groups each repeat the same three parts: name, sign and
     * apprv_date.
     */
    private String prep_by_name;
    private String prep_by_sign;
    private String prep_by_apprv_date;
    private String rev_by_name;
    private String rev_by_sign;
    private String rev_by_apprv_date;
    private String apprv_by_name;
    private String apprv_by_sign;
    private String apprv_by_apprv_date;
    private String apprv_complt_date;

    /**
     * Round-trips through a string because Gson reads JSON text, not org.json objects. Keys must
     * match the snake_case field names exactly, and unknown keys are ignored. A value of the wrong
     * type, such as text in "rep_id", makes Gson throw instead of returning a partial object. A
     * null jsonObject fails on toString.
     */
    public static WeldReportNo fromJson(JSONObject jsonObject) {
        String jo = jsonObject.toString();
        Gson gson = new Gson();
        WeldReportNo weldReportNo = gson.fromJson(jo, WeldReportNo.class);
        return weldReportNo;
    }


    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getRep_id() {
        return rep_id;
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

    public String getApprv_complt_date() {
        return apprv_complt_date;
    }

    public void setApprv_complt_date(String apprv_complt_date) {
        this.apprv_complt_date = apprv_complt_date;
    }

}
