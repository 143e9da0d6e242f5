/*
 * Joint record filled by Gson, which maps JSON keys to these private field names one for one, so
 * the server's keys must match them exactly. A key that is absent leaves the field at its
 * initializer or Java default: 0, null or false. The tack-weld screen reads jointNo, jointId,
 * matId1, matId2 and underSWN.
 */
package com.dranelor.amoghprogress.welding;

import com.google.gson.Gson;

import org.json.JSONObject;

public class WeldInformation {

    private int jointId;
    private String jointNo;
    private String spoolNo;
    private String title;
    private int matId1;
    private int matId2;
    /**
     * A value of 0.0 means unknown to getSizeAndThkDescription.
     */
    private double jointSize = 0.0;
    private double jointThk = 0.0;
    private boolean underSWN = false;
    private String jointType;
    private int ndeReqId;
    private String ndeReqNo;
    private int subconId;
    private String wpsNo;

    /**
     * Converts through the JSON text form so that Gson can map the object by field name.
     */
    public static WeldInformation fromJson(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString,WeldInformation.class);
    }

    public String getSpoolNo() {
        return spoolNo;
    }

    public void setSpoolNo(String spoolNo) {
        this.spoolNo = spoolNo;
    }

    public String getJointType() {
        return jointType;
    }

    public void setJointType(String jointType) {
        this.jointType = jointType;
    }

    public int getNdeReqId() {
        return ndeReqId;
    }

    public void setNdeReqId(int ndeReqId) {
        this.ndeReqId = ndeReqId;
    }

    public String getNdeReqNo() {
        return ndeReqNo;
    }

    public void setNdeReqNo(String ndeReqNo) {
        this.ndeReqNo = ndeReqNo;
    }

    public int getSubconId() {
        return subconId;
    }

    public void setSubconId(int subconId) {
        this.subconId = subconId;
    }

    public int getJointId() {
        return jointId;
    }

    public void setJointId(int jointId) {
        this.jointId = jointId;
    }

    public String getJointNo() {
        return jointNo;
    }

    public void setJointNo(String jointNo) {
        this.jointNo = jointNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMatId1() {
        return matId1;
    }

    public void setMatId1(int matId1) {
        this.matId1 = matId1;
    }

    public int getMatId2() {
        return matId2;
    }

    public void setMatId2(int matId2) {
        this.matId2 = matId2;
    }

    public double getJointSize() {
        return jointSize;
    }

    public void setJointSize(double jointSize) {
        this.jointSize = jointSize;
    }

    public double getJointThk() {
        return jointThk;
    }

    public void setJointThk(double jointThk) {
        this.jointThk = jointThk;
    }

    public boolean isUnderSWN() {
        return underSWN;
    }

    public void setUnderSWN(boolean underSWN) {
        this.underSWN = underSWN;
    }

    public String getWpsNo() {
        return wpsNo;
    }

    public void setWpsNo(String wpsNo) {
        this.wpsNo = wpsNo;
    }

    /**
     * Returns an empty string when size is 0 and thickness is positive. A thickness of 0 gives
     * size only, so size 2 shows as "2.0 inch". Otherwise thickness is appended, so size 2 with
     * thickness 5.5 shows as "2.0 inch | 5.5mm", and size 0 with thickness 0 shows as "0.0 inch".
     */
    public String getSizeAndThkDescription(){
        String value = "";
        if(jointSize == 0.0 && jointThk > 0.0) return value;
        String sizeAppend = (jointThk == 0.0) ? " inch" : " inch | "+jointThk+"mm";
        value = String.format("%s%s",jointSize,sizeAppend);
        return value;
    }
}
