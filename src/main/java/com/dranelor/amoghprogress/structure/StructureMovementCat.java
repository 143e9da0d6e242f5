package com.dranelor.amoghprogress.structure;

/**
 * One structure movement category, as listed by GetStrMoveCategories.
 */
public class StructureMovementCat {
    private int id;
    private String name;
    private int sortOrder;
    private String reportPrefix;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getReportPrefix() {
        return reportPrefix;
    }

    public void setReportPrefix(String reportPrefix) {
        this.reportPrefix = reportPrefix;
    }
}
