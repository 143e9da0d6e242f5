/*
 * Holds one line item of a material request as sent by the server; Gson fills the public fields by
 * matching JSON keys to field names, so a key missing from the JSON leaves its field at 0, 0.0 or
 * null.
 */
package com.dranelor.amoghprogress.mat_manage.req;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MatReqItem {
    public int mr_item_no;
    public int mat_req_id;
    public int mat_id;
    public String item_nam;
    public String mat_code1;
    public String cable_drum_no;
    public String mat_descr;
    public String remarks;
    public int po_id;
    public String po_no;
    public String ref_po_no;
    public String heat_no;
    public double req_qty;
    public String uom;
    public String finance_code;
    public String rqrd_location;
    public String rqrd_date;
    public double issued_qty;
    public String size_desc;
    public String wall_thk;
    public String ata_date;
    public String eta_date;

    /**
     * Turns the org.json object back into text and parses that with a new Gson instance.
     */
    public static MatReqItem fromJson(JSONObject json) {
        String jsonString = json.toString();                        //Parse JSON to object...
        Gson gson = new Gson();
        MatReqItem item = gson.fromJson(jsonString, MatReqItem.class);
        return item;
    }
}
