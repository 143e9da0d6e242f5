/*
 * Holds one received material line as plain mutable fields and fills them in place from a JSON
 * object. updateFromJson reads a fixed list of keys through the setters, in declaration order, and
 * ignores any other keys in the JSON. The getters return whatever the last update or setter call
 * left; before any update, numbers are 0 or 0.0 and strings are null.
 */
package com.dranelor.amoghapiandroid.mat_piping.mrv;

import org.json.JSONObject;

public class MRVItem {

    /**
     * These sixteen fields are the first ones read in updateFromJson, so a failure on any of them
     * leaves every field declared below unchanged.
     */
    private int mat_rcv_id;
    private int rcv_item_id;
    private int mat_id;
    private String po_item;
    private String mr_item;
    private double recv_qty;
    private String heat_no;
    private double act_len;
    private int tc_id;
    private int status_id;
    private String ctrl_no;
    private String bc_id;
    private double srn_qty;
    private String srn_no;
    private double unit_weight;
    private String irn_no;

    /**
     * These nine descriptive strings are read last in updateFromJson and are set only if all
     * sixteen keys above were read.
     */
    private String mat_code1;
    private String mat_code2;
    private String size_desc;
    private String wall_thk;
    private String mat_descr;
    private String uom;
    private String tc_code;
    private String status_code;
    private String remarks;


    /**
     * Copies values into this object rather than returning a new one. getInt, getDouble and
     * getString throw JSONException when a key is missing or cannot be converted, and that stops
     * the copy at that key.
     */
    public void updateFromJson(JSONObject mrvItemObj){
        try {
            // mrvItem is only another name for this, so every setter below changes the current
            // instance.
            MRVItem mrvItem = this;
            // Order matters on failure. For example, if "tc_id" is missing, the eight values
            // before it are already stored, while tc_id and the sixteen fields after it keep their
            // earlier values.
            mrvItem.setMat_rcv_id(mrvItemObj.getInt("mat_rcv_id"));
            mrvItem.setRcv_item_id(mrvItemObj.getInt("rcv_item_id"));
            mrvItem.setMat_id(mrvItemObj.getInt("mat_id"));
            mrvItem.setPo_item(mrvItemObj.getString("po_item"));
            mrvItem.setMr_item(mrvItemObj.getString("mr_item"));
            // Quantities and lengths are read as doubles, so a whole number in the JSON arrives
            // as, say, 12.0.
            mrvItem.setRecv_qty(mrvItemObj.getDouble("recv_qty"));
            mrvItem.setHeat_no(mrvItemObj.getString("heat_no"));
            mrvItem.setAct_len(mrvItemObj.getDouble("act_len"));
            mrvItem.setTc_id(mrvItemObj.getInt("tc_id"));
            mrvItem.setStatus_id(mrvItemObj.getInt("status_id"));
            mrvItem.setCtrl_no(mrvItemObj.getString("ctrl_no"));
            mrvItem.setBc_id(mrvItemObj.getString("bc_id"));
            mrvItem.setSrn_qty(mrvItemObj.getDouble("srn_qty"));
            mrvItem.setSrn_no(mrvItemObj.getString("srn_no"));
            mrvItem.setUnit_weight(mrvItemObj.getDouble("unit_weight"));
            mrvItem.setIrn_no(mrvItemObj.getString("irn_no"));

            mrvItem.setMat_code1(mrvItemObj.getString("mat_code1"));
            mrvItem.setMat_code2(mrvItemObj.getString("mat_code2"));
            mrvItem.setSize_desc(mrvItemObj.getString("size_desc"));
            mrvItem.setWall_thk(mrvItemObj.getString("wall_thk"));
            mrvItem.setMat_descr(mrvItemObj.getString("mat_descr"));
            mrvItem.setUom(mrvItemObj.getString("uom"));
            mrvItem.setTc_code(mrvItemObj.getString("tc_code"));
            mrvItem.setStatus_code(mrvItemObj.getString("status_code"));
            mrvItem.setRemarks(mrvItemObj.getString("remarks"));
        }
        catch (Exception ex){
            // The exception is only printed and not rethrown, so the caller cannot tell a
            // partially updated item from a fully updated one.
            ex.printStackTrace();
        }
    }




    public int getMat_rcv_id() {
        return mat_rcv_id;
    }

    /**
     * Setters store the value as given, with no range or null check, so negative ids or quantities
     * and null strings pass straight through.
     */
    public void setMat_rcv_id(int mat_rcv_id) {
        this.mat_rcv_id = mat_rcv_id;
    }

    public int getRcv_item_id() {
        return rcv_item_id;
    }

    public void setRcv_item_id(int rcv_item_id) {
        this.rcv_item_id = rcv_item_id;
    }

    public int getMat_id() {
        return mat_id;
    }

    public void setMat_id(int mat_id) {
        this.mat_id = mat_id;
    }

    public String getPo_item() {
        return po_item;
    }

    public void setPo_item(String po_item) {
        this.po_item = po_item;
    }

    public String getMr_item() {
        return mr_item;
    }

    public void setMr_item(String mr_item) {
        this.mr_item = mr_item;
    }

    public double getRecv_qty() {
        return recv_qty;
    }

    public void setRecv_qty(double recv_qty) {
        this.recv_qty = recv_qty;
    }

    public String getHeat_no() {
        return heat_no;
    }

    public void setHeat_no(String heat_no) {
        this.heat_no = heat_no;
    }

    public double getAct_len() {
        return act_len;
    }

    public void setAct_len(double act_len) {
        this.act_len = act_len;
    }

    public int getTc_id() {
        return tc_id;
    }

    public void setTc_id(int tc_id) {
        this.tc_id = tc_id;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public String getCtrl_no() {
        return ctrl_no;
    }

    public void setCtrl_no(String ctrl_no) {
        this.ctrl_no = ctrl_no;
    }

    public String getBc_id() {
        return bc_id;
    }

    public void setBc_id(String bc_id) {
        this.bc_id = bc_id;
    }

    public double getSrn_qty() {
        return srn_qty;
    }

    public void setSrn_qty(double srn_qty) {
        this.srn_qty = srn_qty;
    }

    public String getSrn_no() {
        return srn_no;
    }

    public void setSrn_no(String srn_no) {
        this.srn_no = srn_no;
    }

    public double getUnit_weight() {
        return unit_weight;
    }

    public void setUnit_weight(double unit_weight) {
        this.unit_weight = unit_weight;
    }

    public String getIrn_no() {
        return irn_no;
    }

    public void setIrn_no(String irn_no) {
        this.irn_no = irn_no;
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

    public String getMat_descr() {
        return mat_descr;
    }

    public void setMat_descr(String mat_descr) {
        this.mat_descr = mat_descr;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getTc_code() {
        return tc_code;
    }

    public void setTc_code(String tc_code) {
        this.tc_code = tc_code;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * remarks is the last key read in updateFromJson, so it changes there only when all
     * twenty-four earlier keys were read.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
