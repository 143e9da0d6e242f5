/*
 * Holds the fabrication, inspection, erection and dispatch record of one structural member:
 * drawing number, weight, elevation, tire and store name, on top of the member id, number and type
 * kept by StrMemberTag. parseJSON overwrites the object in place from a JSON object. It reads the
 * three inherited keys first and then this class's keys in declaration order. Milestone dates and
 * the report number stay as the strings received, with no date parsing or format check. The
 * enabled flag is never read from JSON, so it keeps whatever the caller set, however many parses
 * follow.
 */
package com.dranelor.amoghapiandroid.model;

import java.io.Serializable;

import org.json.JSONObject;

public class StrMemberDetail extends StrMemberTag implements Serializable {
    /**
     * parseJSON never touches this, so a flag set before a reparse survives it; it is false on a
     * new object.
     */
    private boolean isEnabled;

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    private String dwgNo;
    /**
     * Weight, elevation and tire are read with getDouble, which also accepts numeric strings; a
     * non-numeric value throws and stops the parse at that field.
     */
    private double weight;
    private double elevation;
    private double tire;
    private String storeName;
    /**
     * Every date from here to recvdAtSiteDate is copied from JSON as text, so ordering or
     * comparing them needs parsing by the caller; an empty string is stored as it is.
     */
    private String fabDate;
    private String markingDate;
    private String weldingDate;
    private String ndeDate;
    private String inspStartDate;
    private String inspFinishDate;
    private String apprvStartDate;
    private String apprvFinishDate;
    private String erecDate;
    private String alignDate;
    private String boltingDate;
    private String groutingDate;
    private String touchUpDate;
    private String galvDate;
    private String punchClearDate;
    private String sentToSiteDate;
    private String recvdAtSiteDate;
    private String inspRepNo;
    private String remarks;

    public String getDwgNo() {
        return dwgNo;
    }

    public void setDwgNo(String dwgNo) {
        this.dwgNo = dwgNo;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public double getTire() {
        return tire;
    }

    public void setTire(double tire) {
        this.tire = tire;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getFabDate() {
        return fabDate;
    }

    public void setFabDate(String fabDate) {
        this.fabDate = fabDate;
    }

    public String getMarkingDate() {
        return markingDate;
    }

    public void setMarkingDate(String markingDate) {
        this.markingDate = markingDate;
    }

    public String getWeldingDate() {
        return weldingDate;
    }

    public void setWeldingDate(String weldingDate) {
        this.weldingDate = weldingDate;
    }

    public String getNdeDate() {
        return ndeDate;
    }

    public void setNdeDate(String ndeDate) {
        this.ndeDate = ndeDate;
    }

    public String getInspStartDate() {
        return inspStartDate;
    }

    public void setInspStartDate(String inspStartDate) {
        this.inspStartDate = inspStartDate;
    }

    public String getInspFinishDate() {
        return inspFinishDate;
    }

    public void setInspFinishDate(String inspFinishDate) {
        this.inspFinishDate = inspFinishDate;
    }

    public String getApprvStartDate() {
        return apprvStartDate;
    }

    public void setApprvStartDate(String apprvStartDate) {
        this.apprvStartDate = apprvStartDate;
    }

    public String getApprvFinishDate() {
        return apprvFinishDate;
    }

    public void setApprvFinishDate(String apprvFinishDate) {
        this.apprvFinishDate = apprvFinishDate;
    }

    public String getErecDate() {
        return erecDate;
    }

    public void setErecDate(String erecDate) {
        this.erecDate = erecDate;
    }

    public String getAlignDate() {
        return alignDate;
    }

    public void setAlignDate(String alignDate) {
        this.alignDate = alignDate;
    }

    public String getBoltingDate() {
        return boltingDate;
    }

    public void setBoltingDate(String boltingDate) {
        this.boltingDate = boltingDate;
    }

    public String getGroutingDate() {
        return groutingDate;
    }

    public void setGroutingDate(String groutingDate) {
        this.groutingDate = groutingDate;
    }

    public String getTouchUpDate() {
        return touchUpDate;
    }

    public void setTouchUpDate(String touchUpDate) {
        this.touchUpDate = touchUpDate;
    }

    public String getGalvDate() {
        return galvDate;
    }

    public void setGalvDate(String galvDate) {
        this.galvDate = galvDate;
    }

    public String getPunchClearDate() {
        return punchClearDate;
    }

    public void setPunchClearDate(String punchClearDate) {
        this.punchClearDate = punchClearDate;
    }

    public String getSentToSiteDate() {
        return sentToSiteDate;
    }

    public void setSentToSiteDate(String sentToSiteDate) {
        this.sentToSiteDate = sentToSiteDate;
    }

    public String getRecvdAtSiteDate() {
        return recvdAtSiteDate;
    }

    public void setRecvdAtSiteDate(String recvdAtSiteDate) {
        this.recvdAtSiteDate = recvdAtSiteDate;
    }

    public String getInspRepNo() {
        return inspRepNo;
    }

    public void setInspRepNo(String inspRepNo) {
        this.inspRepNo = inspRepNo;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Fills this object in place from the JSON. Every key is required. A missing key throws inside
     * the try, so fields before it are already overwritten while fields after it keep their old
     * values. The error is printed and, for a member found (mbrId above 0), thrown on as an
     * IllegalArgumentException, so the caller learns that the parse was partial. The answer for
     * no member holds only an mbrId of 0, which the callers read as none.
     */
    public void parseJSON(JSONObject obj){

        // The inherited id is set first, so by the time any later key fails getMbrId already
        // reflects this JSON, and the check in the catch judges the new record rather than the old
        // one.
        try {
            // If mbrId itself is missing or not a number, nothing is written and the object keeps
            // every previous value, including its old mbrId.
            setMbrId(obj.getInt("mbrId"));
            setMemberNo(obj.getString("memberNo"));
            setMemberType(obj.getString("memberType"));
    
            // A failure from here on leaves mbrId, memberNo and memberType updated and the rest
            // stale; for example, with dwgNo missing, weight through remarks keep the values from
            // the previous parse or their defaults.
            setDwgNo(obj.getString("dwgNo"));
            setWeight(obj.getDouble("weight"));
            setElevation(obj.getDouble("elevation"));
            setTire(obj.getDouble("tire"));
            setStoreName(obj.getString("storeName"));
            setFabDate(obj.getString("fabDate"));
            setMarkingDate(obj.getString("markingDate"));
            setWeldingDate(obj.getString("weldingDate"));
            setNdeDate(obj.getString("ndeDate"));
            setInspStartDate(obj.getString("inspStartDate"));
            setInspFinishDate(obj.getString("inspFinishDate"));
    
            setApprvStartDate(obj.getString("apprvStartDate"));
            setApprvFinishDate(obj.getString("apprvFinishDate"));
            setErecDate(obj.getString("erecDate"));
            setAlignDate(obj.getString("alignDate"));
            setBoltingDate(obj.getString("boltingDate"));
            setGroutingDate(obj.getString("groutingDate"));
            setTouchUpDate(obj.getString("touchUpDate"));
            setGalvDate(obj.getString("galvDate"));
            setPunchClearDate(obj.getString("punchClearDate"));
            setSentToSiteDate(obj.getString("sentToSiteDate"));
            setRecvdAtSiteDate(obj.getString("recvdAtSiteDate"));
            setInspRepNo(obj.getString("inspRepNo"));
            setRemarks(obj.getString("remarks"));
        }catch (Exception e){
            e.printStackTrace();
            // The trace is printed in both outcomes. A JSON holding only mbrId 0 sets 0, then
            // memberNo fails and the error is only printed; one with mbrId 7 and no memberNo
            // throws instead. When mbrId was the failing key, this test reads the value left from
            // before, so a reused object that once held 7 also throws.
            if (getMbrId() > 0)
                throw new IllegalArgumentException("Member detail JSON could not be parsed", e);
        }



    }
}
