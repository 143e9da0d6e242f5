/*
 * Holds the master record of one structure: id, tag number, area, unit, type, weight in kilograms,
 * bolt count, a prefabrication marker kept as text, the date drawings became available, and
 * remarks. It is a plain Serializable bean with no parsing code.
 */
package com.dranelor.amoghapiandroid.model;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, any field change alters the derived one and breaks reading of
 * earlier serialized instances.
 */
public class StructureMaster implements Serializable {
    private int strId;
    private String tagNo;
    private String areaName;
    private String unitName;
    private String strType;
    private double weightKg;
    private int boltsCount;
    private String preFabricated;
    private String dwgAvailDate;
    /**
     * Unlike the other fields this one is capitalised, so reflection or a name-matching mapper
     * such as Gson sees the name Remarks while the accessors say remarks.
     */
    private String Remarks;

    public int getStrId() {
        return strId;
    }

    public void setStrId(int strId) {
        this.strId = strId;
    }

    public String getTagNo() {
        return tagNo;
    }

    public void setTagNo(String tagNo) {
        this.tagNo = tagNo;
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

    public String getStrType() {
        return strType;
    }

    public void setStrType(String strType) {
        this.strType = strType;
    }

    public double getWeightKg() {
        return weightKg;
    }

    public void setWeightKg(double weightKg) {
        this.weightKg = weightKg;
    }

    public int getBoltsCount() {
        return boltsCount;
    }

    public void setBoltsCount(int boltsCount) {
        this.boltsCount = boltsCount;
    }

    public String getPreFabricated() {
        return preFabricated;
    }

    public void setPreFabricated(String preFabricated) {
        this.preFabricated = preFabricated;
    }

    public String getDwgAvailDate() {
        return dwgAvailDate;
    }

    public void setDwgAvailDate(String dwgAvailDate) {
        this.dwgAvailDate = dwgAvailDate;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }
}
