/*
 * Adds to a spool number the paint request it is on, by id and number, and the report it is
 * entered in, by number and date; the spool's own fields come from SpoolNumber.
 */
package com.dranelor.amoghprogress.spool;

/**
 * A spool with the paint request it belongs to and the report it is entered in.
 */
public class SpoolWithRequestNo extends SpoolNumber {

    /**
     * Report number and date are both text; neither is parsed here.
     */
    private String reportNo, reportDate;
    private int requestId;
    private String requestNo;

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }
}
