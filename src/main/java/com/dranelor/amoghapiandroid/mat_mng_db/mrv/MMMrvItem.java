/*
 * Carries one MRV item row: material codes, description and unit weight, heat, PO and tc
 * references, received and SRN quantities, and status, each taken from the JSON key with the same
 * name.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mrv;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MMMrvItem {

    public int rcv_item_id;
    public int mat_rcv_id;
    public String mr_item;
    public int mat_id;
    public String mat_code1;
    public String mat_code2;
    public String mat_descr;
    public double unit_weight;
    public String srn_no;
    public String heat_no;
    public String po_item;
    public String size_desc;
    public String tc_code;
    public double act_len;
    public int tc_id;
    public String remarks;
    public double recv_qty;
    public String bc_id;
    public String ctrl_no;
    public double srn_qty;
    public String uom;
    public int status_id;
    public String status_code;
    public String wall_thk;
    public String irn_no;

    /**
     * Gson matches keys to fields exactly, so a key the server renames leaves its field at 0 or
     * null without any error.
     */
    public static MMMrvItem fromJson(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, MMMrvItem.class);
    }

}
