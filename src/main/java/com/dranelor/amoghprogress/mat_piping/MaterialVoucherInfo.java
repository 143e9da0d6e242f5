/*
 * Holds one voucher line for a material: material id and codes, subcontractor id and name, voucher
 * number, date text, item and sub-item numbers, and quantity. Only six of these are filled from
 * JSON; the two codes and the subcontractor fields change only through their setters.
 */
package com.dranelor.amoghprogress.mat_piping;

import org.json.JSONObject;

public class MaterialVoucherInfo {
    private int matId;
    private String matCode1;
    /**
     * matCode1, matCode2, subconId and subconName are not read by updateFromJson, so they stay
     * null or 0 until their setters are called.
     */
    private String matCode2;
    private int subconId;
    private String subconName;
    private String voucherNo;
    /**
     * Kept exactly as the text received under DateString; it is not parsed here.
     */
    private String dateString;
    private String itemNo;
    private String subItemNo;
    private double qty;

    /**
     * Reads MatId, VoucherNo, DateString, ItemNo, SubItemNo and Qty in that order. The first
     * failure prints a stack trace and leaves that field and all later ones at their prior values.
     */
    public void updateFromJson(JSONObject json) {
        try {
            setMatId(json.getInt("MatId"));
            setVoucherNo(json.getString("VoucherNo"));
            setDateString(json.getString("DateString"));
            setItemNo(json.getString("ItemNo"));
            setSubItemNo(json.getString("SubItemNo"));
            setQty(json.getDouble("Qty"));

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public int getMatId() {
        return matId;
    }

    public void setMatId(int matId) {
        this.matId = matId;
    }

    public String getMatCode1() {
        return matCode1;
    }

    public void setMatCode1(String matCode1) {
        this.matCode1 = matCode1;
    }

    public String getMatCode2() {
        return matCode2;
    }

    public void setMatCode2(String matCode2) {
        this.matCode2 = matCode2;
    }

    public int getSubconId() {
        return subconId;
    }

    public void setSubconId(int subconId) {
        this.subconId = subconId;
    }

    public String getSubconName() {
        return subconName;
    }

    public void setSubconName(String subconName) {
        this.subconName = subconName;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getSubItemNo() {
        return subItemNo;
    }

    public void setSubItemNo(String subItemNo) {
        this.subItemNo = subItemNo;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }
}
