/*
 * Carries one row of the local flange joint report history as a plain bean: the activity and joint
 * it belongs to, the report number and date it was entered under, the torque value, and when the
 * row was created. Setters store values as given, with no checks.
 */
package com.dranelor.amoghprogress.localdb;

import java.util.Date;

/**
 * One row of the local flange joint report history (FlangeEntryHistoryDbHelper).
 */
public class FlangeJointReportHistory {
    private int id;
    private int actId;
    private String actName;
    /**
     * When this history row was made, kept apart from reportDate, the date the report itself
     * carries.
     */
    private Date createDate;
    private int jointId;
    private String jointTitle;
    private String reportNo;
    private Date reportDate;
    /**
     * A String, so the value is kept as given and is never parsed as a number here.
     */
    private String torqueValue;

    public void setId(int id) {
        this.id = id;
    }

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Stores the given Date object itself; since Date is mutable, changing that object later also
     * changes this row.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getJointId() {
        return jointId;
    }

    public void setJointId(int jointId) {
        this.jointId = jointId;
    }

    public String getJointTitle() {
        return jointTitle;
    }

    public void setJointTitle(String jointTitle) {
        this.jointTitle = jointTitle;
    }

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public String getTorqueValue() {
        return torqueValue;
    }

    public void setTorqueValue(String torqueValue) {
        this.torqueValue = torqueValue;
    }
}
