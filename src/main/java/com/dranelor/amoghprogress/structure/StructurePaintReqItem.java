/*
 * Describes one structural member on a paint request: the request's id and number, the member's
 * id, drawing and member numbers and RFID tag, and the number and date of the report it is painted
 * under. Values pass through the setters unchanged, with no checks.
 */
package com.dranelor.amoghprogress.structure;

/**
 * One member on a paint request, with the report it is painted under.
 */
public class StructurePaintReqItem {
    /**
     * requestId links the member to its request, while requestNo is that request's display number.
     */
    private int requestId;
    private int mbrId;
    private String dwgNo;
    private String memberNo;
    private String rfid;
    private String requestNo;
    private String reportNo;
    private String reportDate;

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

    public void setDwgNo(String dwgNo) {
        this.dwgNo = dwgNo;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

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
}
