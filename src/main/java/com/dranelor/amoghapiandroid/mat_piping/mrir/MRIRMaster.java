/*
 * Holds one MRIR header row as private fields with getters and setters, filled by updateFromJson
 * from a JSONObject key by key in a fixed order. The first missing or mistyped key throws inside
 * one try, which catches and prints it, so fields read before it hold the new row and the rest
 * keep their earlier values with no signal to the caller. project_id is never read from JSON and
 * changes only through setProject_id. All dates and flags are kept as the strings the JSON
 * supplies.
 */
package com.dranelor.amoghapiandroid.mat_piping.mrir;

import org.json.JSONObject;

public class MRIRMaster {
    /**
     * Set only by setProject_id, so a fresh or JSON-filled object reports 0 until a caller sets
     * it.
     */
    private int project_id;
    private int mir_id;
    private String mir_no;
    private String subcon_mrir_no;
    private int seq_no;
    private int mrir_sc_id;
    private String sub_con_name;
    private int po_id;
    private String po_no;
    /**
     * insp_date and the other date fields are plain strings; no parsing or format check happens
     * here.
     */
    private String insp_date;
    private String srn_no;
    private String pkg_list_no;
    private String ship_no;
    private String supplier_vendorname;
    private String mode_of_shipment;
    private String invoice_no;
    private String bl_awb_twbno;
    private int mrv_id;
    private String mrv_number;
    private int store_id;
    private String store_name;
    /**
     * pdf_flg and pdf_url are read separately; the class does not tie one to the other.
     */
    private String pdf_flg;
    private String pdf_url;
    private String remarks;
    private String apprv_complt_date;
    private String create_by;

    /**
     * Leaves ints at 0 and Strings at null; updateFromJson must run before the getters return row
     * data.
     */
    public MRIRMaster() {

    }

    /**
     * Writes over existing fields without clearing them first.
     */
    public void updateFromJson(JSONObject json){
        // Keys are read in this order, not in field order: create_by comes fifth, so if
        // "mrir_sc_id" is missing, mir_id, mir_no, subcon_mrir_no, seq_no and create_by are
        // updated and everything from mrir_sc_id on is left as it was.
        try {
                this.setMir_id(json.getInt("mir_id"));
                this.setMir_no(json.getString("mir_no"));
                this.setSubcon_mrir_no(json.getString("subcon_mrir_no"));
                this.setSeq_no(json.getInt("seq_no"));
                this.setCreate_by(json.getString("create_by"));
                this.setMrir_sc_id(json.getInt("mrir_sc_id"));
                this.setSub_con_name(json.getString("sub_con_name"));
                // po_id and po_no are stored independently; changing one through its setter leaves
                // the other as it was.
                this.setPo_id(json.getInt("po_id"));
                this.setPo_no(json.getString("po_no"));
                this.setInsp_date(json.getString("insp_date"));
                this.setSrn_no(json.getString("srn_no"));
                this.setShip_no(json.getString("ship_no"));
                this.setSupplier_vendorname(json.getString("supplier_vendorname"));
                this.setMode_of_shipment(json.getString("mode_of_shipment"));
                this.setInvoice_no(json.getString("invoice_no"));
                this.setPkg_list_no(json.getString("pkg_list_no"));
                this.setBl_awb_twbno(json.getString("bl_awb_twbno"));
                // A JSON null for mrv_id makes getInt throw, which ends the update before
                // mrv_number and the later keys are read.
                this.setMrv_id(json.getInt("mrv_id"));
                this.setMrv_number(json.getString("mrv_number"));
                this.setStore_id(json.getInt("store_id"));
                this.setStore_name(json.getString("store_name"));
                this.setPdf_flg(json.getString("pdf_flg"));
                this.setPdf_url(json.getString("pdf_url"));
                this.setRemarks(json.getString("remarks"));
                // apprv_complt_date is read last, so it changes only when all earlier keys parsed.
                this.setApprv_complt_date(json.getString("apprv_complt_date"));

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public String getApprv_complt_date() {
        return apprv_complt_date;
    }

    public void setApprv_complt_date(String apprv_complt_date) {
        this.apprv_complt_date = apprv_complt_date;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getMir_id() {
        return mir_id;
    }

    public void setMir_id(int mir_id) {
        this.mir_id = mir_id;
    }

    public String getMir_no() {
        return mir_no;
    }

    public void setMir_no(String mir_no) {
        this.mir_no = mir_no;
    }

    public String getSubcon_mrir_no() {
        return subcon_mrir_no;
    }

    public void setSubcon_mrir_no(String subcon_mrir_no) {
        this.subcon_mrir_no = subcon_mrir_no;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public int getMrir_sc_id() {
        return mrir_sc_id;
    }

    public void setMrir_sc_id(int mrir_sc_id) {
        this.mrir_sc_id = mrir_sc_id;
    }

    public String getSub_con_name() {
        return sub_con_name;
    }

    public void setSub_con_name(String sub_con_name) {
        this.sub_con_name = sub_con_name;
    }

    public int getPo_id() {
        return po_id;
    }

    public void setPo_id(int po_id) {
        this.po_id = po_id;
    }

    public String getPo_no() {
        return po_no;
    }

    public void setPo_no(String po_no) {
        this.po_no = po_no;
    }

    public String getInsp_date() {
        return insp_date;
    }

    public void setInsp_date(String insp_date) {
        this.insp_date = insp_date;
    }

    public String getSrn_no() {
        return srn_no;
    }

    public void setSrn_no(String srn_no) {
        this.srn_no = srn_no;
    }

    public String getPkg_list_no() {
        return pkg_list_no;
    }

    public String getShip_no() {
        return ship_no;
    }

    public void setShip_no(String ship_no) {
        this.ship_no = ship_no;
    }

    public String getSupplier_vendorname() {
        return supplier_vendorname;
    }

    public void setSupplier_vendorname(String supplier_vendorname) {
        this.supplier_vendorname = supplier_vendorname;
    }

    public String getMode_of_shipment() {
        return mode_of_shipment;
    }

    public void setMode_of_shipment(String mode_of_shipment) {
        this.mode_of_shipment = mode_of_shipment;
    }

    public String getInvoice_no() {
        return invoice_no;
    }

    public void setInvoice_no(String invoice_no) {
        this.invoice_no = invoice_no;
    }

    /**
     * The pkg_list_no setter sits apart from its getter but behaves the same way; updateFromJson
     * reads this key after invoice_no.
     */
    public void setPkg_list_no(String pkg_list_no) {
        this.pkg_list_no = pkg_list_no;
    }

    public String getBl_awb_twbno() {
        return bl_awb_twbno;
    }

    public void setBl_awb_twbno(String bl_awb_twbno) {
        this.bl_awb_twbno = bl_awb_twbno;
    }

    public int getMrv_id() {
        return mrv_id;
    }

    public void setMrv_id(int mrv_id) {
        this.mrv_id = mrv_id;
    }

    public String getMrv_number() {
        return mrv_number;
    }

    public void setMrv_number(String mrv_number) {
        this.mrv_number = mrv_number;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    /**
     * Returns the URL string exactly as received; it is not checked or resolved against any base.
     */
    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public String getPdf_flg() {
        return pdf_flg;
    }

    /**
     * Stores the flag string as given; no set of allowed values is enforced.
     */
    public void setPdf_flg(String pdf_flg) {
        this.pdf_flg = pdf_flg;
    }
}
