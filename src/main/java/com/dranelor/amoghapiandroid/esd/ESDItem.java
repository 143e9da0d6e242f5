/*
 * Holds one ESD item record as plain fields with getters and setters. updateFromJson copies
 * seventeen values out of an org.json object by their snake_case keys, each through its setter, so
 * an existing instance can be refilled from a server row in place.
 */
package com.dranelor.amoghapiandroid.esd;

import org.json.JSONObject;

public class ESDItem {
    private int excp_id;
    private int mat_id;
    private int excp_item_id;
    private String po_item;
    private String mir_item;
    private String excp_flg;
    private double excp_qty;
    private String heat_no;
    private String clear_date;
    private String esd_source;
    private String mat_code1;
    private String mat_code2;
    private String size_desc;
    private String wall_thk;
    private String uom;
    private String mat_descr;
    private String remarks;

    /**
     * Keys are read in a fixed order, and a missing key makes its getter throw JSONException,
     * which is caught below. Fields set before that key hold new values and the rest keep their
     * old ones. For example, without "heat_no", excp_id through excp_qty are updated while heat_no
     * through remarks are not.
     */
    public void updateFromJson(JSONObject item) {
        try {
            setExcp_id(item.getInt("excp_id"));
            setMat_id(item.getInt("mat_id"));
            setExcp_item_id(item.getInt("excp_item_id"));
            setPo_item(item.getString("po_item"));
            setMir_item(item.getString("mir_item"));
            setExcp_flg(item.getString("excp_flg"));
            // Read as a double, so fractional quantities such as 2.5 are kept rather than
            // truncated.
            setExcp_qty(item.getDouble("excp_qty"));
            setHeat_no(item.getString("heat_no"));
            setClear_date(item.getString("clear_date"));
            setEsd_source(item.getString("esd_source"));
            setMat_code1(item.getString("mat_code1"));
            setMat_code2(item.getString("mat_code2"));
            setSize_desc(item.getString("size_desc"));
            setWall_thk(item.getString("wall_thk"));
            setUom(item.getString("uom"));
            setMat_descr(item.getString("mat_descr"));
            setRemarks(item.getString("remarks"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getExcp_id() {
        return excp_id;
    }

    public void setExcp_id(int excp_id) {
        this.excp_id = excp_id;
    }

    public int getMat_id() {
        return mat_id;
    }

    public void setMat_id(int mat_id) {
        this.mat_id = mat_id;
    }

    public int getExcp_item_id() {
        return excp_item_id;
    }

    public void setExcp_item_id(int excp_item_id) {
        this.excp_item_id = excp_item_id;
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

    public String getExcp_flg() {
        return excp_flg;
    }

    public void setExcp_flg(String excp_flg) {
        this.excp_flg = excp_flg;
    }

    public double getExcp_qty() {
        return excp_qty;
    }

    /**
     * No range check: zero or negative quantities are stored as given.
     */
    public void setExcp_qty(double excp_qty) {
        this.excp_qty = excp_qty;
    }

    public String getHeat_no() {
        return heat_no;
    }

    public void setHeat_no(String heat_no) {
        this.heat_no = heat_no;
    }

    public String getClear_date() {
        return clear_date;
    }

    /**
     * The date stays as the received text; nothing here parses or checks its format.
     */
    public void setClear_date(String clear_date) {
        this.clear_date = clear_date;
    }

    public String getEsd_source() {
        return esd_source;
    }

    public void setEsd_source(String esd_source) {
        this.esd_source = esd_source;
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

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getMat_descr() {
        return mat_descr;
    }

    public void setMat_descr(String mat_descr) {
        this.mat_descr = mat_descr;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Remarks are the last key read in updateFromJson, so they change there only when every
     * earlier key was present.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
