/*
 * Holds seventeen values for one transfer record. updateFromJson fills them from a JSON object,
 * and the getters and setters read or change them. The fill reads the seven numeric fields with
 * optInt and the ten text fields with getString. As a result, numeric keys never stop the fill,
 * while a missing text key does.
 */
package com.dranelor.amoghapiandroid.mat_piping.transfer;

import org.json.JSONObject;

public class MatTransferMaster {

    private int proj_id;
    private int transf_id;
    private String transf_no;

    private int seq_no;
    private String mat_scope_code;
    private String create_date;
    private String create_by;

    /**
     * The store ids, the subcontractor id and their names are each filled from their own key, and
     * nothing here derives one from another.
     */
    private int store_id_a;
    private int store_id_b;
    private int sc_id_a;
    private String sc_a_name;

    private String store_a;
    private String store_b;
    private int cat_id;
    private String cat_name;
    private String doc_ref_no;

    private String remarks;

    /**
     * Reads keys in the order below. A numeric key that is null, missing or not a number reads as
     * 0. The fill stops at the first text key that is missing. The exception is only printed, so a
     * partial fill looks the same to the caller as a full one. Later fields keep their previous
     * values.
     */
    public void updateFromJson(JSONObject JOfr) {

        try {


            // proj_id is the first key.
            this.setProj_id(JOfr.optInt("proj_id"));
            // An absent numeric key does not keep the old value: optInt writes 0 over it. So a
            // second fill from JSON that lacks transf_id sets transf_id to 0.
            this.setTransf_id(JOfr.optInt("transf_id"));
            // transf_no is the first getString key. If it is missing, proj_id and transf_id are
            // already updated, but seq_no and every later field keep their previous values.
            this.setTransf_no(JOfr.getString("transf_no"));
            this.setSeq_no(JOfr.optInt("seq_no"));

            // If mat_scope_code is missing, the four keys before it are updated. store_id_a,
            // store_id_b and sc_id_a then stay as they were, even though optInt could read them,
            // because the fill never reaches them.
            this.setMat_scope_code(JOfr.getString("mat_scope_code"));
            this.setCreate_date(JOfr.getString("create_date"));
            this.setCreate_by(JOfr.getString("create_by"));
            this.setStore_id_a(JOfr.optInt("store_id_a"));


            this.setStore_id_b(JOfr.optInt("store_id_b"));
            // sc_id_a and sc_a_name come from separate keys. A missing sc_a_name can stop the fill
            // after sc_id_a has already been set.
            this.setSc_id_a(JOfr.optInt("sc_id_a"));
            this.setSc_a_name(JOfr.getString("sc_a_name"));

            this.setStore_a(JOfr.getString("store_a"));
            this.setStore_b(JOfr.getString("store_b"));


            // cat_id is read as an int. A null or text value reads as 0 and the fill goes on to
            // cat_name, doc_ref_no and remarks.
            this.setCat_id(JOfr.optInt("cat_id"));
            this.setCat_name(JOfr.getString("cat_name"));
            this.setDoc_ref_no(JOfr.getString("doc_ref_no"));

            this.setRemarks(JOfr.getString("remarks"));


        } catch (Exception ex) {
            // A NullPointerException from a null JOfr also ends up here. It is only printed, and
            // because it is thrown by the first call, every field stays unchanged.
            ex.printStackTrace();
        }
    }

    public int getProj_id() {
        return proj_id;
    }

    public void setProj_id(int proj_id) {
        this.proj_id = proj_id;
    }

    public int getTransf_id() {
        return transf_id;
    }

    public void setTransf_id(int transf_id) {
        this.transf_id = transf_id;
    }

    public String getTransf_no() {
        return transf_no;
    }

    public void setTransf_no(String transf_no) {
        this.transf_no = transf_no;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public String getMat_scope_code() {
        return mat_scope_code;
    }

    public void setMat_scope_code(String mat_scope_code) {
        this.mat_scope_code = mat_scope_code;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public int getStore_id_a() {
        return store_id_a;
    }

    public void setStore_id_a(int store_id_a) {
        this.store_id_a = store_id_a;
    }

    public int getStore_id_b() {
        return store_id_b;
    }

    public void setStore_id_b(int store_id_b) {
        this.store_id_b = store_id_b;
    }

    public int getSc_id_a() {
        return sc_id_a;
    }

    public void setSc_id_a(int sc_id_a) {
        this.sc_id_a = sc_id_a;
    }

    public String getSc_a_name() {
        return sc_a_name;
    }

    public void setSc_a_name(String sc_a_name) {
        this.sc_a_name = sc_a_name;
    }

    public String getStore_a() {
        return store_a;
    }

    public void setStore_a(String store_a) {
        this.store_a = store_a;
    }

    public String getStore_b() {
        return store_b;
    }

    public void setStore_b(String store_b) {
        this.store_b = store_b;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getDoc_ref_no() {
        return doc_ref_no;
    }

    public void setDoc_ref_no(String doc_ref_no) {
        this.doc_ref_no = doc_ref_no;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
