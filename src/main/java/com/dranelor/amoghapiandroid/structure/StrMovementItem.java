/*
 * Represents one movement request line that parseJSON fills from server JSON. Its fields are
 * public and can also be reached through getters and setters.
 */
package com.dranelor.amoghapiandroid.structure;

import org.json.JSONObject;

public class StrMovementItem {
    public int requestId;
    public int mbrId;
    public String dwgNo;
    public String memberNo;
    public String rfid;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getMbrId() {
        return mbrId;
    }

    public void setMbrId(int mbrId) {
        this.mbrId = mbrId;
    }

    public String getDwgNo() {
        return dwgNo;
    }

    public void setDwgNo(String dwgNo) {
        this.dwgNo = dwgNo;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    /**
     * Keys are PascalCase: RequestId, MemberNo, MbrId, DwgNo and Rfid. A missing key or an id that
     * is not a number stops parsing and is rethrown as IllegalArgumentException, with the JSON
     * error as its cause. Setters that already ran keep their values, so a half-filled object
     * remains if the caller catches the exception.
     */
    public void parseJSON(JSONObject jsonObject) {
        try {
            setRequestId(jsonObject.getInt("RequestId"));
            setMemberNo(jsonObject.getString("MemberNo"));
            setMbrId(jsonObject.getInt("MbrId"));
            setDwgNo(jsonObject.getString("DwgNo"));
            setRfid(jsonObject.getString("Rfid"));
        } catch (Exception ex) {
            throw new IllegalArgumentException("Invalid movement item JSON", ex);
        }
    }
}
