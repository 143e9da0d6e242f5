/*
 * Holds the header of one material request as sent by the server, filled by Gson from JSON keys
 * that match the field names; missing keys leave 0 or null.
 */
package com.dranelor.amoghprogress.mat_manage.req;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MatReqMaster {
    public int mat_req_id;
    public String mat_req_no;
    public String mat_req_date;
    public int discipline_id;
    public String req_from;
    public int req_to_store_id;
    public String store_name;
    public String area_l1;
    public String area_l2;
    public String remarks;
    public int seq_no;

    public String discipline;
    public String create_by;
    public String status_flg;
    public String pdf_flg;
    public int project_id;
    public int item_count;
    public int transfer_percent;

    public static MatReqMaster fromJson(JSONObject json) {
        String jsonString = json.toString();                        //Parse JSON to object...
        Gson gson = new Gson();
        MatReqMaster item = gson.fromJson(jsonString, MatReqMaster.class);
        return item;
    }

    @Override
    public String toString() {
        return mat_req_no;
    }
}
