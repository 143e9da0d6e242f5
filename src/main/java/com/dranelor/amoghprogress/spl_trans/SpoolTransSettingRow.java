/*
 * Plain data holder pairing a project with one transaction category and one transaction type, each
 * kept as an id and a name. Every setter stores its argument as given, with no checks.
 */
package com.dranelor.amoghprogress.spl_trans;

public class SpoolTransSettingRow {

    private int projectId;
    private int transCatId;
    private int transTypeId;
    private String transCatName;
    private String transTypeName;

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getTransCatId() {
        return transCatId;
    }

    public void setTransCatId(int transCatId) {
        this.transCatId = transCatId;
    }

    public int getTransTypeId() {
        return transTypeId;
    }

    public void setTransTypeId(int transTypeId) {
        this.transTypeId = transTypeId;
    }

    public String getTransCatName() {
        return transCatName;
    }

    public void setTransCatName(String transCatName) {
        this.transCatName = transCatName;
    }

    public String getTransTypeName() {
        return transTypeName;
    }

    public void setTransTypeName(String transTypeName) {
        this.transTypeName = transTypeName;
    }
}
