/*
 * Carries one MRIR item row as plain public fields: material identifiers and description, heat and
 * PO references, several quantity columns and the store location, each mapped from the JSON key of
 * the same name.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mrir;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MMMrirItem {

    public int mir_item_id;
    public int mir_id;
    public String mir_item;
    public int mat_id;
    public String mat_code1;
    public String mat_code2;
    public String mat_descr;
    public String wall_thk;
    public String mat_grade;
    public String srn_no;
    public String heat_no;
    public String po_item;
    public String size_desc;
    public String tc_code;
    public int tc_id;
    public String remarks;
    public String uom;
    /**
     * Quantities are doubles, so fractional amounts survive parsing; a key absent from the JSON
     * leaves its value at 0.0.
     */
    public double as_per_pl_qty;
    public double rcv_qty;
    public double acpt_qty;
    public double exc_qty;
    public double damag_qty;
    public double sh_qty;
    public double ncr_qty;
    public double total_wt;
    public double unit_weight;
    public int drum_id;
    public String drum_no;
    public int substore_id;
    public String item_nam;
    public String store_l1;
    public String status;
    public double cevalue;
    public String paint_sys;


    /**
     * jsonObject must be non-null, since its toString is called before Gson parses the text.
     */
    public static MMMrirItem fromJson(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, MMMrirItem.class);
    }

}
