/*
 * Holds one paint report row for a spool: project, report id and number, creator and creation
 * date, subcontractor, a PDF flag, a sequence number and remarks. A caller fills it from a server
 * JSON object through updateFromJson, which sends each key through the matching setter. The caller
 * then reads the values back through the getters.
 */
package com.dranelor.amoghapiandroid.spl_paint;

import org.json.JSONObject;

public class SpoolPaintRepNo {
    private int proj_Id;
    private int rep_id;
    private String rep_no;
    private String create_date;
    private String create_by;
    private int sc_id;
    private String sub_con_name;
    private String pdf_flg;
    private int seq_no_int;
    private String remarks;

    public void updateFromJson(JSONObject jsonObject) {
        try {
            setProj_Id(jsonObject.getInt("proj_Id"));
            setRep_id(jsonObject.getInt("rep_id"));
            setRep_no(jsonObject.getString("rep_no"));
            setCreate_date(jsonObject.getString("create_date"));
            setCreate_by(jsonObject.getString("create_by"));
            setSc_id(jsonObject.getInt("sc_id"));
            setSub_con_name(jsonObject.getString("sub_con_name"));
            setPdf_flg(jsonObject.getString("pdf_flg"));
            setSeq_no_int(jsonObject.getInt("seq_no_int"));
            setRemarks(jsonObject.getString("remarks"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getProj_Id() {
        return proj_Id;
    }

    public void setProj_Id(int proj_Id) {
        this.proj_Id = proj_Id;
    }

    public int getRep_id() {
        return rep_id;
    }

    public void setRep_id(int rep_id) {
        this.rep_id = rep_id;
    }

    public String getRep_no() {
        return rep_no;
    }

    public void setRep_no(String rep_no) {
        this.rep_no = rep_no;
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

    public int getSc_id() {
        return sc_id;
    }

    public void setSc_id(int sc_id) {
        this.sc_id = sc_id;
    }

    public String getSub_con_name() {
        return sub_con_name;
    }

    public void setSub_con_name(String sub_con_name) {
        this.sub_con_name = sub_con_name;
    }

    public String getPdf_flg() {
        return pdf_flg;
    }

    public void setPdf_flg(String pdf_flg) {
        this.pdf_flg = pdf_flg;
    }

    public int getSeq_no_int() {
        return seq_no_int;
    }

    public void setSeq_no_int(int seq_no_int) {
        this.seq_no_int = seq_no_int;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
