/*
 * Holds one revision of an isometric: the isometric id, revision id and revision number, set by
 * the constructor, plus a PDF URL that stays null until setPdfURL is called.
 */
package com.dranelor.amoghprogress.models;

public class IsometricRevision {
    private int isoId;
    private int revId;
    private String revNo;
    private String pdfURL;

    public  IsometricRevision(int isoId, int revId, String revNo) {
        this.isoId = isoId;
        this.revId = revId;
        this.revNo = revNo;
    }

    public int getIsoId() {
        return isoId;
    }

    public void setIsoId(int isoId) {
        this.isoId = isoId;
    }

    public int getRevId() {
        return revId;
    }

    public void setRevId(int revId) {
        this.revId = revId;
    }

    public String getRevNo() {
        return revNo;
    }

    public void setRevNo(String revNo) {
        this.revNo = revNo;
    }

    public String getPdfURL() {
        return pdfURL;
    }

    public void setPdfURL(String pdfURL) {
        this.pdfURL = pdfURL;
    }
}
