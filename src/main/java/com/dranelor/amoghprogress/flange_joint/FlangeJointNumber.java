/*
 * Models one flange joint as handled in a work step: id, iso title, joint number, torque value, a
 * report number and date for each stage, and an enabled flag. Public string constants hold key
 * names that match these fields. getJointTitle and parseFromString convert in opposite directions:
 * one builds "iso / joint", and the other splits on a slash and trims both halves.
 */
package com.dranelor.amoghprogress.flange_joint;

import java.util.Locale;

public class FlangeJointNumber {

    /**
     * Key name constants. The torque keys carry no slot number, and there are no keys for the
     * clean, align or tighten report numbers.
     */
    public static final String ISO_ID_KEY="IsoId";
    public static final String JOINT_ID_KEY="JointId";
    public static final String ISO_TITLE_KEY="IsoTitle";
    public static final String JOINT_NO_KEY="JointNo";
    public static final String SHEET_NO_KEY="SheetNo";
    public static final String TORQUE_VAL_KEY="TorqueValue";
    public static final String CLEAN_DATE_KEY="CleanDate";
    public static final String ALIGN_DATE_KEY="AlignDate";
    public static final String TIGHTEN_DATE_KEY="TightenDate";
    public static final String TORQUE_REPORT_NO_KEY="TorqueReportNo";
    public static final String TORQUE_REPORT_DATE_KEY="TorqueReportDate";
    public static final String LEAK_TEST_DATE_KEY="LeakTestDate";
    public static final String LEAK_TEST_REP_NO_KEY="LeakTestReportNo";

    private int id;
    private String isoTitle;
    private String jointNo;
    private double torqueValue;

    private String cleanReportNo;
    private String cleanDate;
    private String alignReportNo;
    private String alignDate;
    private String tightenReportNo;
    private String tightenDate;
    private String torqueReportNo;
    private String torqueReportDate;
    private String leakTestReportNo;
    private String leakTestDate;

    /**
     * Starts false, so a new joint is disabled until setEnabled(true) is called.
     */
    private boolean isEnabled=false;

    /**
     * Leaves every string null and id at 0; setting torqueValue to 0 here only restates the field
     * default.
     */
    public FlangeJointNumber(){
        torqueValue=0;
    }

    /**
     * Sets the identity and torque only; all stage dates, report numbers and the enabled flag keep
     * their defaults.
     */
    public FlangeJointNumber(int id,String isoTitle,String jointNo,double torqueVal){
        this.id=id;
        this.isoTitle=isoTitle;
        this.jointNo=jointNo;
        this.torqueValue=torqueVal;
    }

    /**
     * Locale.US keeps the formatting fixed. A null part prints as "null", so iso "ISO-12" with no
     * joint number gives "ISO-12 / null".
     */
    public String getJointTitle(){
        return String.format(Locale.US,"%s / %s",isoTitle,jointNo);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public double getTorqueValue() {
        return torqueValue;
    }

    public void setTorqueValue(double torqueValue) {
        this.torqueValue = torqueValue;
    }

    public String getCleanReportNo() {
        return cleanReportNo;
    }

    public void setCleanReportNo(String cleanReportNo) {
        this.cleanReportNo = cleanReportNo;
    }

    public String getCleanDate() {
        return cleanDate;
    }

    public void setCleanDate(String cleanDate) {
        this.cleanDate = cleanDate;
    }

    public String getAlignReportNo() {
        return alignReportNo;
    }

    public void setAlignReportNo(String alignReportNo) {
        this.alignReportNo = alignReportNo;
    }

    public String getAlignDate() {
        return alignDate;
    }

    public void setAlignDate(String alignDate) {
        this.alignDate = alignDate;
    }

    public String getTightenReportNo() {
        return tightenReportNo;
    }

    public void setTightenReportNo(String tightenReportNo) {
        this.tightenReportNo = tightenReportNo;
    }

    public String getTightenDate() {
        return tightenDate;
    }

    public void setTightenDate(String tightenDate) {
        this.tightenDate = tightenDate;
    }

    public String getTorqueReportNo() {
        return torqueReportNo;
    }

    public void setTorqueReportNo(String torqueReportNo) {
        this.torqueReportNo = torqueReportNo;
    }

    public String getTorqueReportDate() {
        return torqueReportDate;
    }

    public void setTorqueReportDate(String torqueReportDate) {
        this.torqueReportDate = torqueReportDate;
    }

    public String getLeakTestReportNo() {
        return leakTestReportNo;
    }

    public void setLeakTestReportNo(String leakTestReportNo) {
        this.leakTestReportNo = leakTestReportNo;
    }

    public String getLeakTestDate() {
        return leakTestDate;
    }

    public void setLeakTestDate(String leakTestDate) {
        this.leakTestDate = leakTestDate;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Throws NullPointerException on null input. Without a slash, the whole string becomes the iso
     * title untrimmed and jointNo keeps its previous value.
     */
    public void parseFromString(String joint){
        if(joint.contains("/")){
            // The -1 limit keeps trailing empty parts, so "A/" gives parts ["A", ""] and the joint
            // number is set to "". With the default limit, parts would have length 1 and parts[1]
            // would throw. For "ISO-12 / J5", the iso title is "ISO-12" and the joint number is
            // "J5". For "A/B/C", anything after the second part is dropped.
            String[] parts=joint.split("/",-1);
            this.setIsoTitle(parts[0].trim());
            this.setJointNo(parts[1].trim());
        }else{
            this.setIsoTitle(joint);
        }
    }
}
