/*
 * Holds one intervention point row, parsed from JSON with Gson and exposed through plain getters
 * and setters. rfi_id and itp_item_no are the only numeric fields. Every other value is kept as
 * the text received, with no checks or conversion here.
 */
package com.dranelor.amoghapiandroid.rfi;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RfiIntervenPoint {

    /**
     * Ints default to 0 when their JSON key is absent, so a stored 0 cannot be told apart from a
     * missing value.
     */
    private int rfi_id;
    private int itp_item_no;
    private String control_act;
    private String act_to_be_verified;
    private  String ref_doc;
    private  String acpt_criteria;
    private  String resp_party;
    private  String verifying_doc;

    /**
     * These four position strings differ only by suffix. Gson fills each from the JSON key with
     * exactly the same name, so renaming a field breaks its mapping.
     */
    private String interv_pos_sc;
    private String interv_pos_gpgt;
    private String interv_pos_ca;
    private String interv_pos_ctc;
    private String remarks;

    /**
     * A new Gson is built on every call. A value that cannot be read as the field type, such as
     * text under itp_item_no, makes Gson throw JsonSyntaxException instead of returning a partial
     * object.
     */
    public static RfiIntervenPoint fromJson(final JSONObject json) {
        String jsonString = json.toString();
        return new Gson().fromJson(jsonString, RfiIntervenPoint.class);
    }

    public int getRfi_id() { return rfi_id; }
    public void setRfi_id(int rfi_id) {
        this.rfi_id = rfi_id;
    }

    public int getItp_item_no() {
        return itp_item_no;
    }
    public void setItp_item_no(int itp_item_no) {
        this.itp_item_no = itp_item_no;
    }

    public String getControl_act() {
        return control_act;
    }
    public void setControl_act(String control_act) {
        this.control_act = control_act;
    }

    public String getAct_to_be_verified() {
        return act_to_be_verified;
    }
    public void setAct_to_be_verified(String act_to_be_verified) {
        this.act_to_be_verified = act_to_be_verified;
    }

    public String getRef_doc() {
        return ref_doc;
    }
    public void setRef_doc(String ref_doc) {
        this.ref_doc = ref_doc;
    }

    public String getAcpt_criteria() {
        return acpt_criteria;
    }
    public void setAcpt_criteria(String acpt_criteria) {
        this.acpt_criteria = acpt_criteria;
    }

    public String getResp_party() {
        return resp_party;
    }
    public void setResp_party(String resp_party) {
        this.resp_party = resp_party;
    }

    public String getVerifying_doc() {
        return verifying_doc;
    }
    public void setVerifying_doc(String verifying_doc) {
        this.verifying_doc = verifying_doc;
    }

    public String getInterv_pos_sc() {
        return interv_pos_sc;
    }
    public void setInterv_pos_sc(String interv_pos_sc) {
        this.interv_pos_sc = interv_pos_sc;
    }

    public String getInterv_pos_gpgt() {
        return interv_pos_gpgt;
    }

    public void setInterv_pos_gpgt(String interv_pos_gpgt) {
        this.interv_pos_gpgt = interv_pos_gpgt;
    }

    public String getInterv_pos_ca() {
        return interv_pos_ca;
    }

    public void setInterv_pos_ca(String interv_pos_ca) {
        this.interv_pos_ca = interv_pos_ca;
    }

    public String getInterv_pos_ctc() {
        return interv_pos_ctc;
    }

    public void setInterv_pos_ctc(String interv_pos_ctc) {
        this.interv_pos_ctc = interv_pos_ctc;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
