/*
 * Holds an MRV header: receipt number and date, project, PO, supplier, store, discipline and
 * shipment details, parsed from JSON by matching field names.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mrv;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MMMrvMaster {

    public int mat_rcv_id;
    public int project_id;
    public int po_id;
    public String mat_rcv_no;
    public int store_id;
    public String store_name;
    public String pdf_flg;
    public String recv_date;
    public String pdf_url;
    public String remarks;
    public String discipline;
    public int discipline_id;
    public String po_no;
    public int sc_id;
    public String supplier;
    public String delivery_point;
    public String recv_by;
    public String irn_no;
    public String ship_no;
    public String ship_mode;
    public int seq_no;

    /**
     * Returns only mat_rcv_no, so widgets that display objects through toString, such as an
     * ArrayAdapter list, show the receipt number; it is null if the JSON lacked that key.
     */
    @Override
    public String toString() {
        return  mat_rcv_no;
    }

    public static MMMrvMaster fromJson(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, MMMrvMaster.class);
    }

}
