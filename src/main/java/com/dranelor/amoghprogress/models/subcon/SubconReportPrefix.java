/*
 * Holds a subcontractor's report prefixes for one project: the fitup and welding prefixes, plus a
 * fitup/welding-continuous value that is only stored and returned. getFitupWeldingDescription
 * joins the two prefixes into one display label.
 */
package com.dranelor.amoghprogress.models.subcon;

public class SubconReportPrefix {
    private int projectId;
    private int subconId;
    private String subconName;
    private String fitupPrefix;
    private String weldingPrefix;
    private String fitupWeldingContinuous;

    /**
     * With fitupPrefix "FU" and weldingPrefix "WD" this returns "Fitup: FU | Welding: WD". An
     * unset prefix shows as the text "null" because of string concatenation.
     */
    public String getFitupWeldingDescription() {
        String result = "Fitup: " + fitupPrefix + " | Welding: " + weldingPrefix;

        return result;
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

    public String getFitupPrefix() {
        return fitupPrefix;
    }

    public void setFitupPrefix(String fitupPrefix) {
        this.fitupPrefix = fitupPrefix;
    }

    public String getWeldingPrefix() {
        return weldingPrefix;
    }

    public void setWeldingPrefix(String weldingPrefix) {
        this.weldingPrefix = weldingPrefix;
    }

    public String getFitupWeldingContinuous() {
        return fitupWeldingContinuous;
    }

    public void setFitupWeldingContinuous(String fitupWeldingContinuous) {
        this.fitupWeldingContinuous = fitupWeldingContinuous;
    }
}
