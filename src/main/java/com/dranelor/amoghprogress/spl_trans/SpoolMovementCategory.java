/*
 * Describes one spool movement category: id, name, sort order and the prefix of its report
 * numbers. StructureMovementCat extends it, so a change here also changes structure categories.
 */
package com.dranelor.amoghprogress.spl_trans;

/**
 * A spool movement category of the project, with the prefix of its report numbers.
 */
public class SpoolMovementCategory {

    private int id;
    private String name;
    private int sortOrder;
    /**
     * Text put in front of this category's report numbers.
     */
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
