/*
 * Holds a folder's project id, folder id, name and full path as plain getters and setters with no
 * checks; the ints start at 0 and the strings at null until set.
 */
package com.dranelor.amoghprogress.models;

public class AppFolderModel {
    private int ProjectId;
    private String FolderName;
    private int FolderId;
    private String FullPath;

    public int getProjectId() {
        return ProjectId;
    }

    public void setProjectId(int projectId) {
        ProjectId = projectId;
    }

    public String getFolderName() {
        return FolderName;
    }

    public void setFolderName(String folderName) {
        FolderName = folderName;
    }

    public int getFolderId() {
        return FolderId;
    }

    public void setFolderId(int folderId) {
        FolderId = folderId;
    }

    public String getFullPath() {
        return FullPath;
    }

    public void setFullPath(String fullPath) {
        FullPath = fullPath;
    }
}
