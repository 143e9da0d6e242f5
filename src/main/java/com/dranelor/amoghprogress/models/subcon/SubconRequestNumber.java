/*
 * Describes one paint request number of a subcontractor: the request id, the subcontractor's id,
 * the number and date as text, and a sequence number, each passed through its setter unchanged.
 */
package com.dranelor.amoghprogress.models.subcon;

/**
 * A painting request number of a subcontractor.
 */
public class SubconRequestNumber {
    private int requestId;
    private int subconId;
    private String requestNumber;
    /**
     * The date stays a String, so its format is whatever the source gave; nothing here parses it.
     */
    private String requestDate;
    private int seqNo;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setSubconId(int subconId) {
        this.subconId = subconId;
    }

    public String getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }
}
