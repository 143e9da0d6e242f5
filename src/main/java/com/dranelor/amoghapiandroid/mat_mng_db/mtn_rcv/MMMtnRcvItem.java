/*
 * Carries one MTN receive item row with material code, heat number, piece count and received,
 * short, excess and damaged quantities, parsed by field name from JSON.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mtn_rcv;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MMMtnRcvItem {

    public int rcv_item_id;
    public String mr_item_no;
    public int mat_id;
    public String mat_code1;
    public String heat_no;
    public double no_of_piece;
    public String uom;
    public double rcv_qty;
    public double short_qty;
    public double excess_qty;
    public double damage_qty;
    public String remarks;
    public String item_nam;
    public String size_desc;
    public String paint_sys;

    public static MMMtnRcvItem fromJson(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, MMMtnRcvItem.class);
    }


    /**
     * Shows mr_item_no, then mat_code1, e.g. 10: ABC; a key missing from the JSON prints as null.
     */
    @Override
    public String toString() {
        return mr_item_no + ": " + mat_code1;
    }
}
