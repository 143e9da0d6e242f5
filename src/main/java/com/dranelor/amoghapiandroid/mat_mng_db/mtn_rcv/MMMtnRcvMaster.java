/*
 * Holds an MTN receive header: receipt and transfer numbers, source and receiving stores,
 * container and packing list numbers, and who received the goods and when, parsed from JSON.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mtn_rcv;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MMMtnRcvMaster {

    public int rcv_id;
    public int project_id;
    public String rcv_number;
    public int transf_id;
    public String transf_no;
    public String from_store;
    public int store_id;
    public String receive_store;
    public String mat_req_no;
    public String container_no;
    public String packing_list_no;
    public String rcv_by;
    public String rcv_date;
    public String remarks;
    public int seq_no_int;

    public static MMMtnRcvMaster fromJson(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, MMMtnRcvMaster.class);
    }

    /**
     * Displays mat_req_no, not rcv_number, wherever the object is shown through toString.
     */
    @Override
    public String toString() {
        return mat_req_no;
    }
}
