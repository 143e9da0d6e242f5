/*
 * Holds one row of the prefix table, linking a sub-con and an NDE type to the report number prefix
 * used for that pair. The list screen fills every field except projectId from JSON and matches
 * rows on both ids.
 */
package com.dranelor.amoghprogress.nde;

public class NdeReportPrefix {
    private int projectId;
    private int subconId ;
    private String subconName;
    private int ndeTypeId ;
    private String ndeTypeName;
    private String reportPrefix;

    /**
     * Combines the names as "subcon (type)", for example "Alpha (RT)".
     */
    public  String getTitle(){
        return subconName+" ("+ndeTypeName +")";
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getSubconId() {
        return subconId;
    }

    public void setSubconId(int subconId) {
        this.subconId = subconId;
    }

    public String getSubconName() {
        return subconName;
    }

    public void setSubconName(String subconName) {
        this.subconName = subconName;
    }

    public int getNdeTypeId() {
        return ndeTypeId;
    }

    public void setNdeTypeId(int ndeTypeId) {
        this.ndeTypeId = ndeTypeId;
    }

    public String getNdeTypeName() {
        return ndeTypeName;
    }

    public void setNdeTypeName(String ndeTypeName) {
        this.ndeTypeName = ndeTypeName;
    }

    public String getReportPrefix() {
        return reportPrefix;
    }

    public void setReportPrefix(String reportPrefix) {
        this.reportPrefix = reportPrefix;
    }
}
