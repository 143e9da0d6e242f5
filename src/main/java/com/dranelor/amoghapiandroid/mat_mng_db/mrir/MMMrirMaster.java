/*
 * Holds the header of an MRIR document as public fields: project, PO, store, subcontractor,
 * shipment and invoice details and the linked MRV, each filled by name from a JSON object.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mrir;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MMMrirMaster {

    public int mir_id;
    public int project_id;
    public int po_id;
    public String po_no;
    public String supplier_vendorname;
    public String mir_no;
    public String store_name;
    public int store_id;
    public int mrir_sc_id;
    public String sub_con_name;
    public String create_by;
    public String invoice_no;
    public String pdf_url;
    public String subcon_mrir_no;
    public String insp_date;
    public String remarks;
    public String pdf_flg;
    public String bl_awb_twbno;
    public String mode_of_shipment;
    public String ship_no;
    public String pkg_list_no;
    public String mrv_number;
    public int mrv_id;
    public int seq_no;
    public String srn_no;




    /**
     * Gson ignores keys that have no matching field, and fields that have no key keep 0 or null.
     */
    public static MMMrirMaster fromJson(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, MMMrirMaster.class);
    }

}
