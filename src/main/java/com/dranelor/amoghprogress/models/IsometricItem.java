/*
 * Holds an isometric's id, title and line number as plain getters and setters; values are stored
 * as given, with no checks.
 */
package com.dranelor.amoghprogress.models;

public class IsometricItem {
    private int isoId;
    private String IsoTitle;
    private String LineNo;

    public int getIsoId() {
        return isoId;
    }

    public void setIsoId(int isoId) {
        this.isoId = isoId;
    }

    public String getIsoTitle() {
        return IsoTitle;
    }

    public void setIsoTitle(String isoTitle) {
        IsoTitle = isoTitle;
    }

    public String getLineNo() {
        return LineNo;
    }

    public void setLineNo(String lineNo) {
        LineNo = lineNo;
    }
}
