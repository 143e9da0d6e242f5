/*
 * Holds one member record as plain data: MbrId, DwgNo and MemberNo, TransId, TransNo and TransCat,
 * a creation date, a subcontractor id and a latitude/longitude pair. Nothing here reads or writes
 * JSON; every field is set and read through plain getters and setters.
 */
package com.dranelor.amoghapiandroid.structure;

import java.util.Date;

public class StrMemberWithLocation {

    private int MbrId;
    private String DwgNo;
    private String MemberNo;
    private int TransId;
    private String TransNo;
    /**
     * The setter stores the caller's Date object and the getter hands out that same object.
     * Changing that Date elsewhere therefore changes this record too.
     */
    private Date createDate;
    private int SubconId;
    private String TransCat;
    /**
     * Latitude and Longitude stay 0.0 until set, so an unset pair reads as the point 0,0 rather
     * than as missing.
     */
    private double Latitude;
    private double Longitude;

    public int getMbrId() {
        return MbrId;
    }

    public void setMbrId(int mbrId) {
        MbrId = mbrId;
    }

    public String getDwgNo() {
        return DwgNo;
    }

    public void setDwgNo(String dwgNo) {
        DwgNo = dwgNo;
    }

    public String getMemberNo() {
        return MemberNo;
    }

    public void setMemberNo(String memberNo) {
        MemberNo = memberNo;
    }

    public int getTransId() {
        return TransId;
    }

    public void setTransId(int transId) {
        TransId = transId;
    }

    public String getTransNo() {
        return TransNo;
    }

    public void setTransNo(String transNo) {
        TransNo = transNo;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getSubconId() {
        return SubconId;
    }

    public void setSubconId(int subconId) {
        SubconId = subconId;
    }

    public String getTransCat() {
        return TransCat;
    }

    public void setTransCat(String transCat) {
        TransCat = transCat;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }
}
