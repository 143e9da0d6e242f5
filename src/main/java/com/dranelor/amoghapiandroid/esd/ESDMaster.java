/*
 * Holds one ESD master record as plain fields with getters and setters. fromJson turns an org.json
 * object back into text and lets Gson fill a new instance by matching JSON keys to the field names
 * exactly. That makes the snake_case field names the wire format, so renaming a field breaks the
 * mapping.
 */
package com.dranelor.amoghapiandroid.esd;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ESDMaster {
    private int proj_id;
    private int excp_id;
    private String rep_no;
    private int seq_no;
    private int mat_rcv_id;
    private String mat_rcv_no;
    /**
     * Like apprv_complt_date, the report date stays as the received text; nothing here parses it.
     */
    private String rep_date;
    private int trans_recv_id;
    private String trans_recv_no;
    private int sc_id;
    private String sc_name;
    private String created_by;
    private String esd_source;
    private int add_issue_rcv_id;
    private String add_issue_no;
    private String store_name;
    private String remarks;
    private String apprv_complt_date;

    /**
     * Gson ignores keys with no matching field and leaves fields without a key at their defaults,
     * 0 for ints and null for strings. For example, a body lacking "seq_no" yields getSeq_no() ==
     * 0, which cannot be told apart from a real zero.
     */
    public static ESDMaster fromJson(JSONObject json) {
        String jsonString = json.toString();
        Gson gson = new Gson();
        // Unlike ESDItem.updateFromJson, nothing here catches a Gson parse failure, so a value of
        // the wrong type, such as an object for "proj_id", throws to the caller.
        ESDMaster rvm = gson.fromJson(jsonString, ESDMaster.class);
        return rvm;
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getExcp_id() {
        return excp_id;
    }

    public void setExcp_id(int excp_id) {
        this.excp_id = excp_id;
    }

    public String getRep_no() {
        return rep_no;
    }

    public void setRep_no(String rep_no) {
        this.rep_no = rep_no;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public int getMat_rcv_id() {
        return mat_rcv_id;
    }

    public void setMat_rcv_id(int mat_rcv_id) {
        this.mat_rcv_id = mat_rcv_id;
    }

    public String getMat_rcv_no() {
        return mat_rcv_no;
    }

    public void setMat_rcv_no(String mat_rcv_no) {
        this.mat_rcv_no = mat_rcv_no;
    }

    public String getRep_date() {
        return rep_date;
    }

    public void setRep_date(String rep_date) {
        this.rep_date = rep_date;
    }

    public int getTrans_recv_id() {
        return trans_recv_id;
    }

    public void setTrans_recv_id(int trans_recv_id) {
        this.trans_recv_id = trans_recv_id;
    }

    public String getTrans_recv_no() {
        return trans_recv_no;
    }

    public void setTrans_recv_no(String trans_recv_no) {
        this.trans_recv_no = trans_recv_no;
    }

    public int getSc_id() {
        return sc_id;
    }

    public void setSc_id(int sc_id) {
        this.sc_id = sc_id;
    }

    public String getSc_name() {
        return sc_name;
    }

    public void setSc_name(String sc_name) {
        this.sc_name = sc_name;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getEsd_source() {
        return esd_source;
    }

    public void setEsd_source(String esd_source) {
        this.esd_source = esd_source;
    }

    public int getAdd_issue_rcv_id() {
        return add_issue_rcv_id;
    }

    public void setAdd_issue_rcv_id(int add_issue_rcv_id) {
        this.add_issue_rcv_id = add_issue_rcv_id;
    }

    public String getAdd_issue_no() {
        return add_issue_no;
    }

    public void setAdd_issue_no(String add_issue_no) {
        this.add_issue_no = add_issue_no;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getApprv_complt_date() {
        return apprv_complt_date;
    }

    /**
     * Setters store values unchecked; after fromJson an id of 0 may also mean its key was absent.
     */
    public void setApprv_complt_date(String apprv_complt_date) {
        this.apprv_complt_date = apprv_complt_date;
    }
}
