/*
 * Holds one spool request entry: the request and spool ids plus ISO title, sheet, piece, revision
 * and rfid text, all set through setters. getTitle joins the ISO title and piece number in the
 * same "iso / piece" form that SpoolNumber uses.
 */
package com.dranelor.amoghprogress.spool;

import java.util.Locale;

public class SpoolRequestItem {
    private int requestId, spoolId;
    private String isoTitle1, sheetNo, pieceNo, revisionScrFcr, rfid;


    /**
     * For example, isoTitle1 "A1" and pieceNo "3" give "A1 / 3". String.format prints an unset
     * field as "null".
     */
    public String getTitle() {
        return String.format(Locale.US, "%s / %s", isoTitle1, pieceNo);
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getSpoolId() {
        return spoolId;
    }

    public void setSpoolId(int spoolId) {
        this.spoolId = spoolId;
    }

    public String getIsoTitle1() {
        return isoTitle1;
    }

    public void setIsoTitle1(String isoTitle1) {
        this.isoTitle1 = isoTitle1;
    }

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public String getPieceNo() {
        return pieceNo;
    }

    public void setPieceNo(String pieceNo) {
        this.pieceNo = pieceNo;
    }

    public String getRevisionScrFcr() {
        return revisionScrFcr;
    }

    public void setRevisionScrFcr(String revisionScrFcr) {
        this.revisionScrFcr = revisionScrFcr;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }
}
