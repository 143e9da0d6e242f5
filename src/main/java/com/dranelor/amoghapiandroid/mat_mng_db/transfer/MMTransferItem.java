/*
 * Carries one transfer item row whose public field names must match the JSON keys exactly, because
 * Gson maps them by name when fromJson runs.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.transfer;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Item row for API: MMTransferItems
 */
public class MMTransferItem {

    public int transf_item_id;
    public int transf_id;
    public int po_id;

    public String mr_item_no;

    public int mat_id;
    public String mat_code1;
    public String mat_code2;
    public String mat_desc;
    public String size_desc;
    public String wall_thk;

    public String box_no;
    public String receive_date;

    public double pipe_len;
    public double no_of_piece;

    public String heat_no;
    public String cable_drum_no;

    public String paint_code;

    public double transf_qty;
    public String item_name;
    public String remarks;

    /**
     * Turns the JSONObject back into text for Gson to parse; a value of the wrong type throws
     * JsonSyntaxException, while missing keys leave 0 or null.
     */
    public static MMTransferItem fromJson(JSONObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), MMTransferItem.class);
    }
}
