/*
 * Holds one transfer master row that fromJson builds with Gson from the JSON keys of the same
 * names; toString yields transf_no, so the object prints as its number.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.transfer;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Master row for API: MMTransfer
 */
public class MMTransferMaster {

    public int transf_id;
    public int project_id;
    public String transf_no;
    public int seq_no;

    public String area_l1;
    public String area_l2;

    public int a_store_id;
    public String a_store_name;
    public int b_store_id;
    public String b_store_name;

    public String remarks;
    public int discipline_id;
    public String discipline;

    public int mat_req_id;
    public String mat_req_no;
    public String recv_flg;

    public String status_flg;
    public String create_date;
    public String create_by;

    /**
     * Builds a new Gson on each call and parses the JSON text again; a mistyped value throws
     * rather than being skipped.
     */
    public static MMTransferMaster fromJson(JSONObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), MMTransferMaster.class);
    }

    @Override
    public String toString() {
        return transf_no;
    }
}
