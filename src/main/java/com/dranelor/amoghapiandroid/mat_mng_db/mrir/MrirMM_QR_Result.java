/*
 * Holds one MRIR QR result row that combines the record number and dates, its MRV, PO, store,
 * material, drum and client reference numbers, parsed by field name from JSON.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mrir;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MrirMM_QR_Result {

    public int mir_id;
    public String mir_no;
    public String insp_date;
    public String mrv_number;
    public String mat_recv_date;
    public String store_name;
    public String srn_no;
    public String po_no;
    public String tc_code;
    public String mat_code1;
    public int mat_id;
    public String discipline;
    public String heat_no;
    public String mir_item;
    public String po_item;
    public int po_id;
    public double acpt_qty;
    public double rcv_qty;
    public String client_mrir_no;
    public String client_rfi_no;
    public int drum_id;
    public String drum_no;
    public String rfi_no;


    /**
     * Dates such as insp_date and mat_recv_date stay strings exactly as the JSON gives them, with
     * no date parsing.
     */
    public static MrirMM_QR_Result fromJson(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, MrirMM_QR_Result.class);
    }

}
