/*
 * Holds one scanned document record as plain fields, with a getter and setter for each, filled
 * from a JSON object whose keys match the field names. Numeric fields start at 0 and text fields
 * at null until set.
 */
package com.dranelor.amoghprogress.documents;

import org.json.JSONObject;

public class DocumentScanFile {
    private int project_id;
    private int doc_cat_id;
    private String cat_name;
    private String doc_no;
    private String create_date;
    private String create_by;
    private String doc_dir_path;
    private int scan_id;
    private int joint_id;
    private String joint_title;
    private String file_label;
    private String file_name;

    /**
     * Reads each key in the order written and stops at the first key that getInt or getString
     * rejects, either because it is missing or because its value has the wrong type; the exception
     * is logged, not thrown. Fields set before that key keep their new values and the rest keep
     * what they held. For example, with no "doc_dir_path" key, project_id through create_by are
     * updated, while doc_dir_path, scan_id, joint_id, joint_title, file_label and file_name are
     * left unchanged.
     */
    public void updateFromJson(JSONObject item){
        try {
            setProject_id(item.getInt("project_id"));
            setDoc_cat_id(item.getInt("doc_cat_id"));
            setCat_name(item.getString("cat_name"));
            setDoc_no(item.getString("doc_no"));

            setCreate_date(item.getString("create_date"));
            setCreate_by(item.getString("create_by"));
            setDoc_dir_path(item.getString("doc_dir_path"));
            setScan_id(item.getInt("scan_id"));
            setJoint_id(item.getInt("joint_id"));
            setJoint_title(item.getString("joint_title"));
            setFile_label(item.getString("file_label"));
            setFile_name(item.getString("file_name"));

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public int getDoc_cat_id() {
        return doc_cat_id;
    }

    public void setDoc_cat_id(int doc_cat_id) {
        this.doc_cat_id = doc_cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getDoc_no() {
        return doc_no;
    }

    public void setDoc_no(String doc_no) {
        this.doc_no = doc_no;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public String getDoc_dir_path() {
        return doc_dir_path;
    }

    public void setDoc_dir_path(String doc_dir_path) {
        this.doc_dir_path = doc_dir_path;
    }

    public int getScan_id() {
        return scan_id;
    }

    public void setScan_id(int scan_id) {
        this.scan_id = scan_id;
    }

    public int getJoint_id() {
        return joint_id;
    }

    public void setJoint_id(int joint_id) {
        this.joint_id = joint_id;
    }

    public String getJoint_title() {
        return joint_title;
    }

    public void setJoint_title(String joint_title) {
        this.joint_title = joint_title;
    }

    public String getFile_label() {
        return file_label;
    }

    public void setFile_label(String file_label) {
        this.file_label = file_label;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
}
