/*
 * Holds sixteen values for one received item. updateFromJson fills them from a JSON object, and
 * the getters and setters read or change them afterwards. The fill uses getInt for the three ids,
 * getDouble for the four quantities and getString for the nine text fields. It turns any failure
 * into an IllegalArgumentException that carries the original cause.
 */
package com.dranelor.amoghapiandroid.mat_piping.mtn_rcv;

import org.json.JSONObject;

public class MTNRcvItem {

    private int rcv_id;
    private int mat_id;
    private String mat_code1;

    private String mat_code2;
    private String item_nam;
    private String size_desc;

    private String uom;
    /**
     * The four quantity fields are public, so callers can write them directly as well as through
     * the setters. Both routes read and write the same field.
     */
    public double rcv_qty;
    public double short_qty;
    public double damage_qty;
    public double excess_qty;
    private String heat_no;

    private int rcv_item_id;
    private String paint_sys;
    private String top_color;
    private String remarks;

    /**
     * Reads keys in the order below and stops at the first key that is missing or cannot be
     * converted, throwing IllegalArgumentException, so that a half-read item is not used.
     */
    public void updateFromJson(JSONObject JOfr) {

        // Keys are copied into fields as they are read. If a later key fails, the fields set
        // before it already hold the new values and the rest keep their old ones. For example, a
        // missing heat_no leaves rcv_id through excess_qty updated and heat_no through remarks
        // unchanged.
        try {
            this.setRcv_id(JOfr.getInt("rcv_id"));
            this.setMat_id(JOfr.getInt("mat_id"));
            this.setMat_code1(JOfr.getString("mat_code1"));
            this.setMat_code2(JOfr.getString("mat_code2"));
            this.setItem_nam(JOfr.getString("item_nam"));
            this.setSize_desc(JOfr.getString("size_desc"));
            this.setUom(JOfr.getString("uom"));

            // getDouble accepts any JSON number, so an integer 5 in the JSON is stored as 5.0.
            this.setRcv_qty(JOfr.getDouble("rcv_qty"));
            this.setShort_qty(JOfr.getDouble("short_qty"));
            this.setDamage_qty(JOfr.getDouble("damage_qty"));
            this.setExcess_qty(JOfr.getDouble("excess_qty"));
            this.setHeat_no(JOfr.getString("heat_no"));

            this.setRcv_item_id(JOfr.getInt("rcv_item_id"));
            this.setPaint_sys(JOfr.getString("paint_sys"));
            this.setTop_color(JOfr.getString("top_color"));
            this.setRemarks(JOfr.getString("remarks"));


        } catch (Exception ex) {
            // Catching Exception also covers a null JOfr, because the first getInt call then
            // throws NullPointerException. Every failure therefore reaches the caller as the same
            // IllegalArgumentException with the cause attached.
            throw new IllegalArgumentException("Invalid receive item JSON", ex);
        }
    }

    public int getRcv_id() {
        return rcv_id;
    }

    public void setRcv_id(int rcv_id) {
        this.rcv_id = rcv_id;
    }

    public int getMat_id() {
        return mat_id;
    }

    public void setMat_id(int mat_id) {
        this.mat_id = mat_id;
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

    public String getItem_nam() {
        return item_nam;
    }

    public void setItem_nam(String item_nam) {
        this.item_nam = item_nam;
    }

    public String getSize_desc() {
        return size_desc;
    }

    public void setSize_desc(String size_desc) {
        this.size_desc = size_desc;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getRcv_qty() {
        return rcv_qty;
    }

    public void setRcv_qty(double rcv_qty) {
        this.rcv_qty = rcv_qty;
    }

    public double getShort_qty() {
        return short_qty;
    }

    public void setShort_qty(double short_qty) {
        this.short_qty = short_qty;
    }

    public double getDamage_qty() {
        return damage_qty;
    }

    public void setDamage_qty(double damage_qty) {
        this.damage_qty = damage_qty;
    }

    public double getExcess_qty() {
        return excess_qty;
    }

    public void setExcess_qty(double excess_qty) {
        this.excess_qty = excess_qty;
    }

    public String getHeat_no() {
        return heat_no;
    }

    public void setHeat_no(String heat_no) {
        this.heat_no = heat_no;
    }

    public int getRcv_item_id() {
        return rcv_item_id;
    }

    public void setRcv_item_id(int rcv_item_id) {
        this.rcv_item_id = rcv_item_id;
    }

    public String getPaint_sys() {
        return paint_sys;
    }

    public void setPaint_sys(String paint_sys) {
        this.paint_sys = paint_sys;
    }

    public String getTop_color() {
        return top_color;
    }

    public void setTop_color(String top_color) {
        this.top_color = top_color;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
