/*
 * Holds one structural drawing's register entry as plain bean properties with no parsing or
 * validation: ids and tag, area and unit, revision data, milestone dates and a PDF location. Every
 * date and the PDF URL are kept as strings exactly as set.
 */
package com.dranelor.amoghapiandroid.model;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape, and
 * adding, removing or retyping a field makes earlier serialized objects unreadable.
 */
public class StructureDrawing implements Serializable {
    /**
     * Defaults to 0 until set; nothing in this class checks that it is positive.
     */
    private int dwgId;
    private String dwgNo;
    private String dwgType;
    private String strTagNo;
    private String areaName;
    private String unitName;
    /**
     * The revision number is text, so ordering revisions by this value is a string comparison, not
     * a numeric one.
     */
    private String revNo;
    private String revDate;
    private String recvDate;
    private String ifpDate;
    private String ifcDate;
    private String areaRelDate;
    private String foundRelDate;
    /**
     * Returned as stored and null until set, like every String field here.
     */
    private String pdfUrl;

    public int getDwgId() {
        return dwgId;
    }

    public void setDwgId(int dwgId) {
        this.dwgId = dwgId;
    }

    public String getDwgNo() {
        return dwgNo;
    }

    public void setDwgNo(String dwgNo) {
        this.dwgNo = dwgNo;
    }

    public String getDwgType() {
        return dwgType;
    }

    public void setDwgType(String dwgType) {
        this.dwgType = dwgType;
    }

    public String getStrTagNo() {
        return strTagNo;
    }

    public void setStrTagNo(String strTagNo) {
        this.strTagNo = strTagNo;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getRevNo() {
        return revNo;
    }

    public void setRevNo(String revNo) {
        this.revNo = revNo;
    }

    public String getRevDate() {
        return revDate;
    }

    public void setRevDate(String revDate) {
        this.revDate = revDate;
    }

    public String getRecvDate() {
        return recvDate;
    }

    public void setRecvDate(String recvDate) {
        this.recvDate = recvDate;
    }

    public String getIfpDate() {
        return ifpDate;
    }

    public void setIfpDate(String ifpDate) {
        this.ifpDate = ifpDate;
    }

    public String getIfcDate() {
        return ifcDate;
    }

    public void setIfcDate(String ifcDate) {
        this.ifcDate = ifcDate;
    }

    public String getAreaRelDate() {
        return areaRelDate;
    }

    public void setAreaRelDate(String areaRelDate) {
        this.areaRelDate = areaRelDate;
    }

    public String getFoundRelDate() {
        return foundRelDate;
    }

    public void setFoundRelDate(String foundRelDate) {
        this.foundRelDate = foundRelDate;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
