/*
 * Holds the header of one material receipt and fills it in place from a JSON object in a fixed key
 * order. updateFromJson stops at the first key that is missing or of the wrong type, so the fields
 * read before it are updated and the rest keep their old values. Two string fields start as empty
 * strings, and the others start as null.
 */
package com.dranelor.amoghapiandroid.mat_piping.mrv;

import org.json.JSONObject;

public class MRVMaster {

    /**
     * seq_no is declared first but read third in updateFromJson, after mat_rcv_id and mat_rcv_no.
     */
    private int seq_no;
    private int mat_rcv_id;
    private String mat_rcv_no;
    private String recv_date;
    private String recv_by;
    private int store_id;
    private String store_name;
    private int sc_id;
    private String delivery_point;
    private String ship_no;
    private int po_id;
    private String po_no;
    private String ship_mode;
    private String supplier;
    private String srn_no;
    private String item_descr;
    private String pdf_flg;
    private String pdf_url;
    /**
     * Starts as "" rather than null, so on a new object its getter returns an empty string until
     * an update or setter replaces it.
     */
    private String subcon_mrv_no ="";
    private String remarks;
    /**
     * Also starts as "". It is the last of the twenty-one keys read, so it changes in
     * updateFromJson only when all twenty earlier keys succeed.
     */
    private String apprv_complt_date ="";

    /**
     * Every key is required; there is no optional lookup, so a missing key ends the update at that
     * point.
     */
    public void updateFromJson(JSONObject mrvObj){
        try {
            // mrvMaster is just this, so the setters below write straight into the current object.
            MRVMaster mrvMaster = this;

            // Example of a partial update: if "store_id" cannot be read as an int, the five values
            // before it are already set, while store_id and the fifteen after it stay as they
            // were.
            mrvMaster.setMat_rcv_id(mrvObj.getInt("mat_rcv_id"));
            mrvMaster.setMat_rcv_no(mrvObj.getString("mat_rcv_no"));
            mrvMaster.setSeq_no(mrvObj.getInt("seq_no"));
            mrvMaster.setRecv_date(mrvObj.getString("recv_date"));
            mrvMaster.setRecv_by(mrvObj.getString("recv_by"));
            mrvMaster.setStore_id(mrvObj.getInt("store_id"));
            mrvMaster.setStore_name(mrvObj.getString("store_name"));
            mrvMaster.setSc_id(mrvObj.getInt("sc_id"));
            mrvMaster.setDelivery_point(mrvObj.getString("delivery_point"));
            mrvMaster.setShip_no(mrvObj.getString("ship_no"));
            mrvMaster.setPo_id(mrvObj.getInt("po_id"));
            mrvMaster.setPo_no(mrvObj.getString("po_no"));
            mrvMaster.setShip_mode(mrvObj.getString("ship_mode"));
            mrvMaster.setSupplier(mrvObj.getString("supplier"));

            mrvMaster.setSrn_no(mrvObj.getString("srn_no"));
            mrvMaster.setItem_descr(mrvObj.getString("item_descr"));
            // pdf_flg and pdf_url are read independently as strings; this class does not link one
            // to the other.
            mrvMaster.setPdf_flg(mrvObj.getString("pdf_flg"));
            mrvMaster.setPdf_url(mrvObj.getString("pdf_url"));
            // A missing "subcon_mrv_no" key throws like any other, so the "" default survives only
            // when the update stops at or before this key and nothing set it earlier.
            mrvMaster.setSubcon_mrv_no(mrvObj.getString("subcon_mrv_no"));
            mrvMaster.setRemarks(mrvObj.getString("remarks"));
            mrvMaster.setApprv_complt_date(mrvObj.getString("apprv_complt_date"));
        }
        catch (Exception ex){
            // Printed only, not rethrown, so callers see no sign that some fields were left
            // unread.
            ex.printStackTrace();
        }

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

    public String getRecv_date() {
        return recv_date;
    }

    public void setRecv_date(String recv_date) {
        this.recv_date = recv_date;
    }

    public String getRecv_by() {
        return recv_by;
    }

    public void setRecv_by(String recv_by) {
        this.recv_by = recv_by;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public int getSc_id() {
        return sc_id;
    }

    public void setSc_id(int sc_id) {
        this.sc_id = sc_id;
    }

    public String getDelivery_point() {
        return delivery_point;
    }

    public void setDelivery_point(String delivery_point) {
        this.delivery_point = delivery_point;
    }

    public String getShip_no() {
        return ship_no;
    }

    public void setShip_no(String ship_no) {
        this.ship_no = ship_no;
    }

    public int getPo_id() {
        return po_id;
    }

    public void setPo_id(int po_id) {
        this.po_id = po_id;
    }

    public String getPo_no() {
        return po_no;
    }

    public void setPo_no(String po_no) {
        this.po_no = po_no;
    }

    public String getShip_mode() {
        return ship_mode;
    }

    public void setShip_mode(String ship_mode) {
        this.ship_mode = ship_mode;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getSrn_no() {
        return srn_no;
    }

    public void setSrn_no(String srn_no) {
        this.srn_no = srn_no;
    }

    public String getItem_descr() {
        return item_descr;
    }

    public void setItem_descr(String item_descr) {
        this.item_descr = item_descr;
    }

    public String getPdf_flg() {
        return pdf_flg;
    }

    public void setPdf_flg(String pdf_flg) {
        this.pdf_flg = pdf_flg;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getSubcon_mrv_no() {
        return subcon_mrv_no;
    }

    public void setSubcon_mrv_no(String subcon_mrv_no) {
        this.subcon_mrv_no = subcon_mrv_no;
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
     * A null argument is stored as is, replacing the "" default.
     */
    public void setApprv_complt_date(String apprv_complt_date) {
        this.apprv_complt_date = apprv_complt_date;
    }
}
