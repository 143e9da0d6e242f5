package com.dranelor.amoghapiandroid.common;

/**
 * This class represents all the information of the project that is relevant to trigger
 * the process of the application. It also holds the activity scopes of the project.
 */

public class ProjectInfo {
    public int projectId;
    public int view3dProjId;
    public String projectName;
    public String baseUrlProj;
    public String baseUrlPdf;
    public String site_dir;

    public String piping;
    public String structure;
    public String matManage; //materialManagement

    public ProjectInfo() {
    }

    /**
     * Leaves the scope flags null, so set them before calling activityScopeMatches.
     */
    public ProjectInfo(int projId, String projName) {
        this.projectId = projId;
        this.projectName = projName;
    }

    /**
     * True only for an exact, case-sensitive "Y" in the flag for the given scope. Only that flag
     * is read, and it must be non-null.
     */
    public boolean activityScopeMatches(ActivityScope activityScope){
        return (activityScope==ActivityScope.Piping && piping.equals("Y")
                || activityScope==ActivityScope.Structure && structure.equals("Y")
                || activityScope==ActivityScope.MaterialManage && matManage.equals("Y"));
    }
}
