/*
 * Holds one PO master row that fromJson builds with Gson, filling each public field from the JSON
 * key of the same name; toString gives po_no, which is null when that key is absent.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.po;

import com.google.gson.Gson;

import org.json.JSONObject;

public class POMasterMM {
    public int po_id;
    public String po_no;
    public String po_date;
    public int discipline_id;
    public String po_vend_name;
    public String po_delivery_point;
    public String po_rev;
    public String discipline;

    @Override
    public String toString() {
        return po_no;
    }

    public static POMasterMM fromJson(JSONObject json) {
        Gson gson = new Gson();
        return gson.fromJson(json.toString(), POMasterMM.class);
    }
}
