/*
 * A plain per-joint progress record with get and set methods only. It holds the iso and joint ids,
 * display strings, a torque value, a date string for each work stage, and three numbered torque
 * report slots. It does no validation, parsing or formatting, so every value reads back exactly as
 * it was set.
 */
package com.dranelor.amoghprogress.flange_joint;

public class FlangeJointInformation {
    /**
     * Numeric ids, which default to 0 until set.
     */
    private int isoId;
    private int jointId;

    private String isoTitle;
    private String jointNo;
    private String sheetNo;
    /**
     * Defaults to 0.0 if never set, so a caller cannot tell an unset value from a real zero.
     */
    private double torqueValue;

    /**
     * Dates are kept as plain strings with no format enforced; unset ones stay null.
     */
    private String cleanDate;
    private String alignDate;
    private String tightenDate;
    /**
     * Report date slot n pairs with torqueReportNo n, but nothing here links the two, so a caller
     * must set both for a slot to be complete.
     */
    private String torqueReportDate1;
    private String torqueReportDate2;
    private String torqueReportDate3;
    private String leakTestDate;

    /**
     * Report number slots 1 to 3; any slot may be null on its own.
     */
    private String torqueReportNo1;
    private String torqueReportNo2;
    private String torqueReportNo3;

    public int getIsoId() {
        return isoId;
    }

    public void setIsoId(int isoId) {
        this.isoId = isoId;
    }

    public int getJointId() {
        return jointId;
    }

    public void setJointId(int jointId) {
        this.jointId = jointId;
    }

    public String getIsoTitle() {
        return isoTitle;
    }

    public void setIsoTitle(String isoTitle) {
        this.isoTitle = isoTitle;
    }

    public String getJointNo() {
        return jointNo;
    }

    public void setJointNo(String jointNo) {
        this.jointNo = jointNo;
    }

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public double getTorqueValue() {
        return torqueValue;
    }

    public void setTorqueValue(double torqueValue) {
        this.torqueValue = torqueValue;
    }

    public String getCleanDate() {
        return cleanDate;
    }

    public void setCleanDate(String cleanDate) {
        this.cleanDate = cleanDate;
    }

    public String getAlignDate() {
        return alignDate;
    }

    public void setAlignDate(String alignDate) {
        this.alignDate = alignDate;
    }

    public String getTightenDate() {
        return tightenDate;
    }

    public void setTightenDate(String tightenDate) {
        this.tightenDate = tightenDate;
    }

    /**
     * The getters and setters for the report number and date of each slot sit side by side, unlike
     * the field order above.
     */
    public String getTorqueReportNo1() {
        return torqueReportNo1;
    }

    public void setTorqueReportNo1(String torqueReportNo1) {
        this.torqueReportNo1 = torqueReportNo1;
    }

    public String getTorqueReportDate1() {
        return torqueReportDate1;
    }

    public void setTorqueReportDate1(String torqueReportDate1) {
        this.torqueReportDate1 = torqueReportDate1;
    }

    public String getTorqueReportNo2() {
        return torqueReportNo2;
    }

    public void setTorqueReportNo2(String torqueReportNo2) {
        this.torqueReportNo2 = torqueReportNo2;
    }

    public String getTorqueReportDate2() {
        return torqueReportDate2;
    }

    public void setTorqueReportDate2(String torqueReportDate2) {
        this.torqueReportDate2 = torqueReportDate2;
    }

    public String getTorqueReportNo3() {
        return torqueReportNo3;
    }

    public void setTorqueReportNo3(String torqueReportNo3) {
        this.torqueReportNo3 = torqueReportNo3;
    }

    public String getTorqueReportDate3() {
        return torqueReportDate3;
    }

    public void setTorqueReportDate3(String torqueReportDate3) {
        this.torqueReportDate3 = torqueReportDate3;
    }

    public String getLeakTestDate() {
        return leakTestDate;
    }

    public void setLeakTestDate(String leakTestDate) {
        this.leakTestDate = leakTestDate;
    }
}
