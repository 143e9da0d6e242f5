/*
 * Holds one NDT report header: project, report and subcontractor ids with names, NDE type, a PDF
 * flag, a sequence number and remarks. It refreshes itself in place from a JSON object.
 * updateFromJson reads keys one by one in a fixed order and stops at the first missing or mistyped
 * key. It then prints the error and returns normally, so callers cannot tell a partial update from
 * a full one.
 */
package com.dranelor.amoghapiandroid.ndt;

import org.json.JSONObject;

public class NDTReportNo {
    private int proj_id;
    private int rep_id;
    private String rep_no;
    private String rep_date;
    private String create_by;
    private int sc_id;
    private String sub_con_name;
    private int nde_type_id;
    private String nde_type;
    private String apprv_complt_date;
    private String pdf_flg;
    private int seq_no_int;
    private String remarks;

    /**
     * Example: if sub_con_name is absent, proj_id through sc_id take the new values, while
     * sub_con_name, nde_type_id, nde_type, pdf_flg, seq_no_int and remarks keep what they held,
     * which is null or 0 for a fresh object.
     */
    public void updateFromJson(JSONObject obj){
        try{
            this.setProj_id(obj.getInt("proj_id"));
            this.setRep_id(obj.getInt("rep_id"));
            this.setRep_no(obj.getString("rep_no"));
            this.setRep_date(obj.getString("rep_date"));
            this.setCreate_by(obj.getString("create_by"));
            this.setSc_id(obj.getInt("sc_id"));
            this.setSub_con_name(obj.getString("sub_con_name"));
            this.setNde_type_id(obj.getInt("nde_type_id"));
            this.setNde_type(obj.getString("nde_type"));
            // apprv_complt_date is not read here, so it changes only through its setter and stays
            // null on an object filled only by this method.
            this.setPdf_flg(obj.getString("pdf_flg"));
            // getInt also accepts a numeric string and truncates a fractional number, so a
            // seq_no_int of 3.7 becomes 3.
            this.setSeq_no_int(obj.getInt("seq_no_int"));
            this.setRemarks(obj.getString("remarks"));
        }catch (Exception e){
            e.printStackTrace();
        }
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

    public int getNde_type_id() {
        return nde_type_id;
    }

    public void setNde_type_id(int nde_type_id) {
        this.nde_type_id = nde_type_id;
    }

    public String getNde_type() {
        return nde_type;
    }

    public void setNde_type(String nde_type) {
        this.nde_type = nde_type;
    }

    public String getApprv_complt_date() {
        return apprv_complt_date;
    }

    public void setApprv_complt_date(String apprv_complt_date) {
        this.apprv_complt_date = apprv_complt_date;
    }

    public String getPdf_flg() {
        return pdf_flg;
    }

    public void setPdf_flg(String pdf_flg) {
        this.pdf_flg = pdf_flg;
    }

    public int getSeq_no_int() {
        return seq_no_int;
    }

    public void setSeq_no_int(int seq_no_int) {
        this.seq_no_int = seq_no_int;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
