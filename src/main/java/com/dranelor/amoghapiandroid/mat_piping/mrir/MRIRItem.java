/*
 * Holds one MRIR item row as private fields behind getters and setters, filled from a JSONObject
 * by updateFromJson, which reads each key in a fixed order through the matching setter. Reading
 * stops at the first key that is absent or of the wrong type; the exception is caught and printed,
 * so the object may end up only partly updated and the caller is not told. Two fields, mat_grade
 * and item_nam, are never read from JSON and change only through their setters. No value is
 * checked or derived: quantities and weights are stored exactly as given.
 */
package com.dranelor.amoghapiandroid.mat_piping.mrir;

import org.json.JSONObject;

public class MRIRItem {
    private int mir_id;
    private int mir_item_id;
    private String po_item;
    private String mir_item;
    private String mat_code1;
    private String mat_code2;
    private String size_desc;
    private String wall_thk;
    private String mat_grade;
    private String item_nam;
    private String mat_descr;
    /**
     * rcv_qty, acpt_qty and as_per_pl_qty are separate values from the JSON; nothing here checks
     * that the accepted quantity stays within the received one.
     */
    private double rcv_qty;
    private double acpt_qty;
    private double as_per_pl_qty;
    private String heat_no;
    private String paint_sys;
    private int drum_id;
    private String drum_no;
    private String uom;
    private int mat_id;
    private int tc_id;
    private String tc_code;
    private int substore_id;
    private String store_l1;
    /**
     * total_wt is taken from JSON as it is, not computed from unit_weight, so the two can disagree
     * if a caller changes one of them.
     */
    private double unit_weight;
    private double total_wt;
    private double cevalue;
    private double exc_qty;
    private double sh_qty;
    private double damag_qty;
    private double ncr_qty;
    private String status;
    private String srn_no;
    private String remarks;

    /**
     * Leaves every int and double at 0 and every String at null until updateFromJson or the
     * setters run.
     */
    public MRIRItem() {
    }

    /**
     * Overwrites fields in place rather than resetting them, so an object reused for a second row
     * keeps values from the first for any key after a failure.
     */
    public void updateFromJson(JSONObject json){
        // All reads share this one try, so the order below matters: if "drum_id" is missing,
        // mir_id through paint_sys take the new row's values while drum_id through remarks keep
        // their old ones.
        try {
            this.setMir_id(json.getInt("mir_id"));   
            this.setMir_item_id(json.getInt("mir_item_id"));  
            this.setPo_item(json.getString("po_item"));   
            this.setMir_item(json.getString("mir_item"));    
            // mat_id is read here, between the item numbers and the material codes, not in the
            // order the fields are declared.
            this.setMat_id(json.getInt("mat_id"));
            this.setMat_code1(json.getString("mat_code1"));    
            this.setMat_code2(json.getString("mat_code2"));     
            this.setSize_desc(json.getString("size_desc"));     
            this.setWall_thk(json.getString("wall_thk"));       
            this.setMat_descr(json.getString("mat_descr")); 
            this.setRcv_qty(json.getDouble("rcv_qty"));
            this.setAcpt_qty(json.getDouble("acpt_qty"));
            this.setAs_per_pl_qty(json.getDouble("as_per_pl_qty"));
            this.setHeat_no(json.getString("heat_no"));
            this.setPaint_sys(json.getString("paint_sys"));
            // A JSON null in drum_id also makes getInt throw, ending the update before drum_no and
            // the later keys are read.
            this.setDrum_id(json.getInt("drum_id")); 
            this.setDrum_no(json.getString("drum_no"));
            this.setUom(json.getString("uom"));
            this.setTc_id(json.getInt("tc_id"));  
            this.setTc_code(json.getString("tc_code"));
            this.setSubstore_id(json.getInt("substore_id")); 
            this.setStore_l1(json.getString("store_l1")); 
            this.setUnit_weight(json.getDouble("unit_weight"));
            this.setTotal_wt(json.getDouble("total_wt"));
            this.setCevalue(json.getDouble("cevalue"));
            this.setExc_qty(json.getDouble("exc_qty"));
            this.setSh_qty(json.getDouble("sh_qty"));
            this.setDamag_qty(json.getDouble("damag_qty"));
            this.setNcr_qty(json.getDouble("ncr_qty"));
            this.setStatus(json.getString("status"));
            this.setSrn_no(json.getString("srn_no"));
            // remarks is read last, so it is updated only when every earlier key parsed.
            this.setRemarks(json.getString("remarks"));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public int getMir_id() {
        return mir_id;
    }

    public void setMir_id(int mir_id) {
        this.mir_id = mir_id;
    }

    public int getMir_item_id() {
        return mir_item_id;
    }

    public void setMir_item_id(int mir_item_id) {
        this.mir_item_id = mir_item_id;
    }

    public String getPo_item() {
        return po_item;
    }

    public void setPo_item(String po_item) {
        this.po_item = po_item;
    }

    public String getMir_item() {
        return mir_item;
    }

    public void setMir_item(String mir_item) {
        this.mir_item = mir_item;
    }

    public String getMat_code1() {
        return mat_code1;
    }

    public void setMat_code1(String mat_code1) {
        this.mat_code1 = mat_code1;
    }

    public String getMat_code2() {
        return mat_code2;
    }

    public void setMat_code2(String mat_code2) {
        this.mat_code2 = mat_code2;
    }

    public String getSize_desc() {
        return size_desc;
    }

    public void setSize_desc(String size_desc) {
        this.size_desc = size_desc;
    }

    public String getWall_thk() {
        return wall_thk;
    }

    public void setWall_thk(String wall_thk) {
        this.wall_thk = wall_thk;
    }

    /**
     * mat_grade is not among the keys updateFromJson reads, so it stays null unless setMat_grade
     * is called.
     */
    public String getMat_grade() {
        return mat_grade;
    }

    public void setMat_grade(String mat_grade) {
        this.mat_grade = mat_grade;
    }

    /**
     * item_nam is likewise never read from JSON and stays null unless it is set here.
     */
    public String getItem_nam() {
        return item_nam;
    }

    public void setItem_nam(String item_nam) {
        this.item_nam = item_nam;
    }

    public String getMat_descr() {
        return mat_descr;
    }

    public void setMat_descr(String mat_descr) {
        this.mat_descr = mat_descr;
    }

    public double getRcv_qty() {
        return rcv_qty;
    }

    /**
     * Setters store any double, including negatives or NaN, without checks.
     */
    public void setRcv_qty(double rcv_qty) {
        this.rcv_qty = rcv_qty;
    }

    public double getAcpt_qty() {
        return acpt_qty;
    }

    public void setAcpt_qty(double acpt_qty) {
        this.acpt_qty = acpt_qty;
    }

    public double getAs_per_pl_qty() {
        return as_per_pl_qty;
    }

    public void setAs_per_pl_qty(double as_per_pl_qty) {
        this.as_per_pl_qty = as_per_pl_qty;
    }

    public String getHeat_no() {
        return heat_no;
    }

    public void setHeat_no(String heat_no) {
        this.heat_no = heat_no;
    }

    public String getPaint_sys() {
        return paint_sys;
    }

    public void setPaint_sys(String paint_sys) {
        this.paint_sys = paint_sys;
    }

    public int getDrum_id() {
        return drum_id;
    }

    /**
     * drum_id and drum_no are independent fields; setting one does not update the other.
     */
    public void setDrum_id(int drum_id) {
        this.drum_id = drum_id;
    }

    public String getDrum_no() {
        return drum_no;
    }

    public void setDrum_no(String drum_no) {
        this.drum_no = drum_no;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public int getMat_id() {
        return mat_id;
    }

    public void setMat_id(int mat_id) {
        this.mat_id = mat_id;
    }

    public int getTc_id() {
        return tc_id;
    }

    public void setTc_id(int tc_id) {
        this.tc_id = tc_id;
    }

    public String getTc_code() {
        return tc_code;
    }

    public void setTc_code(String tc_code) {
        this.tc_code = tc_code;
    }

    public int getSubstore_id() {
        return substore_id;
    }

    public void setSubstore_id(int substore_id) {
        this.substore_id = substore_id;
    }

    public String getStore_l1() {
        return store_l1;
    }

    public void setStore_l1(String store_l1) {
        this.store_l1 = store_l1;
    }

    public double getUnit_weight() {
        return unit_weight;
    }

    public void setUnit_weight(double unit_weight) {
        this.unit_weight = unit_weight;
    }

    public double getTotal_wt() {
        return total_wt;
    }

    public void setTotal_wt(double total_wt) {
        this.total_wt = total_wt;
    }

    public double getCevalue() {
        return cevalue;
    }

    public void setCevalue(double cevalue) {
        this.cevalue = cevalue;
    }

    public double getExc_qty() {
        return exc_qty;
    }

    public void setExc_qty(double exc_qty) {
        this.exc_qty = exc_qty;
    }

    public double getSh_qty() {
        return sh_qty;
    }

    public void setSh_qty(double sh_qty) {
        this.sh_qty = sh_qty;
    }

    public double getDamag_qty() {
        return damag_qty;
    }

    public void setDamag_qty(double damag_qty) {
        this.damag_qty = damag_qty;
    }

    public double getNcr_qty() {
        return ncr_qty;
    }

    /**
     * ncr_qty, like exc_qty, sh_qty and damag_qty, is stored alone; the class never sums these
     * against rcv_qty or acpt_qty.
     */
    public void setNcr_qty(double ncr_qty) {
        this.ncr_qty = ncr_qty;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSrn_no() {
        return srn_no;
    }

    public void setSrn_no(String srn_no) {
        this.srn_no = srn_no;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
