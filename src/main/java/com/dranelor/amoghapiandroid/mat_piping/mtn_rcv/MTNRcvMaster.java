/*
 * Holds twenty values for one receipt. updateFromJson fills them from a JSON object, and the
 * getters and setters read or change them. The fill reads its keys in a fixed order, using getInt
 * for the seven ids and counters and getString for the thirteen text fields. It stops at the first
 * key that is missing or cannot be converted. That failure is only printed, so the method returns
 * normally whether or not the fill finished.
 */
package com.dranelor.amoghapiandroid.mat_piping.mtn_rcv;

import org.json.JSONObject;

public class MTNRcvMaster {

    public void updateFromJson(JSONObject JOfr) {

        try {
            // Each key is written to its field as soon as it is read. If container_no is missing,
            // project_id through cat_name are updated while container_no and every later field
            // keep their previous values.
            this.setProject_id(JOfr.getInt("project_id"));
            this.setRcv_id(JOfr.getInt("rcv_id"));
            this.setTransf_id(JOfr.getInt("transf_id"));
            this.setRcv_number(JOfr.getString("rcv_number"));

            // rcv_date and apprv_complt_date are read as plain strings, and no date parsing
            // happens here, so whatever text the JSON holds is stored as is.
            this.setRcv_date(JOfr.getString("rcv_date"));
            this.setRcv_by(JOfr.getString("rcv_by"));
            this.setTransf_no(JOfr.getString("transf_no"));
            this.setTo_store_id(JOfr.getInt("to_store_id"));

            this.setTo_store_scname(JOfr.getString("to_store_scname"));
            this.setCat_name(JOfr.getString("cat_name"));
            this.setContainer_no(JOfr.getString("container_no"));
            this.setPacking_list_no(JOfr.getString("packing_list_no"));
            // store_id and to_store_id come from two separate keys and are set independently of
            // each other.
            this.setStore_id(JOfr.getInt("store_id"));

            this.setReceive_store(JOfr.getString("receive_store"));
            this.setFrom_store(JOfr.getString("from_store"));
            this.setTrans_from_subcon(JOfr.getString("trans_from_subcon"));
            // trans_from_sc_id is read with getInt, so a non-numeric or null value here stops the
            // fill. seq_no_int, apprv_complt_date and remarks then keep their previous values.
            this.setTrans_from_sc_id(JOfr.getInt("trans_from_sc_id"));
            this.setSeq_no_int(JOfr.getInt("seq_no_int"));

            this.setApprv_complt_date(JOfr.getString("apprv_complt_date"));
            this.setRemarks(JOfr.getString("remarks"));


        } catch (Exception ex) {
            // The exception is only printed and not rethrown, including a NullPointerException
            // from a null JOfr. A caller therefore cannot tell from the return whether all twenty
            // fields were set.
            ex.printStackTrace();
        }
    }

    /**
     * These fields are declared after updateFromJson but are ordinary instance fields. Each starts
     * at 0 or null until a fill or a setter assigns it.
     */
    private int project_id;

    private int rcv_id;
    private int transf_id;
    private String rcv_number;
    private String rcv_date;
    private String rcv_by;

    private String transf_no;
    private int to_store_id;
    private String to_store_scname;
    private String cat_name;
    private String container_no;

    private String packing_list_no;
    private int store_id;
    private String receive_store;
    private String from_store;
    private String trans_from_subcon;
    private int trans_from_sc_id;
    private int seq_no_int;
    private String apprv_complt_date;
    private String remarks;

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getRcv_id() {
        return rcv_id;
    }

    public void setRcv_id(int rcv_id) {
        this.rcv_id = rcv_id;
    }

    public int getTransf_id() {
        return transf_id;
    }

    public void setTransf_id(int transf_id) {
        this.transf_id = transf_id;
    }

    public String getRcv_number() {
        return rcv_number;
    }

    public void setRcv_number(String rcv_number) {
        this.rcv_number = rcv_number;
    }

    public String getRcv_date() {
        return rcv_date;
    }

    public void setRcv_date(String rcv_date) {
        this.rcv_date = rcv_date;
    }

    public String getRcv_by() {
        return rcv_by;
    }

    public void setRcv_by(String rcv_by) {
        this.rcv_by = rcv_by;
    }

    public String getTransf_no() {
        return transf_no;
    }

    public void setTransf_no(String transf_no) {
        this.transf_no = transf_no;
    }

    public int getTo_store_id() {
        return to_store_id;
    }

    public void setTo_store_id(int to_store_id) {
        this.to_store_id = to_store_id;
    }

    public String getTo_store_scname() {
        return to_store_scname;
    }

    public void setTo_store_scname(String to_store_scname) {
        this.to_store_scname = to_store_scname;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getContainer_no() {
        return container_no;
    }

    public void setContainer_no(String container_no) {
        this.container_no = container_no;
    }

    public String getPacking_list_no() {
        return packing_list_no;
    }

    public void setPacking_list_no(String packing_list_no) {
        this.packing_list_no = packing_list_no;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public String getReceive_store() {
        return receive_store;
    }

    public void setReceive_store(String receive_store) {
        this.receive_store = receive_store;
    }

    public String getFrom_store() {
        return from_store;
    }

    public void setFrom_store(String from_store) {
        this.from_store = from_store;
    }

    public String getTrans_from_subcon() {
        return trans_from_subcon;
    }

    public void setTrans_from_subcon(String trans_from_subcon) {
        this.trans_from_subcon = trans_from_subcon;
    }

    public int getTrans_from_sc_id() {
        return trans_from_sc_id;
    }

    public void setTrans_from_sc_id(int trans_from_sc_id) {
        this.trans_from_sc_id = trans_from_sc_id;
    }

    public int getSeq_no_int() {
        return seq_no_int;
    }

    public void setSeq_no_int(int seq_no_int) {
        this.seq_no_int = seq_no_int;
    }

    public String getApprv_complt_date() {
        return apprv_complt_date;
    }

    public void setApprv_complt_date(String apprv_complt_date) {
        this.apprv_complt_date = apprv_complt_date;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
