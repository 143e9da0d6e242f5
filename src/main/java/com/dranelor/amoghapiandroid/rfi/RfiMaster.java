/*
 * Holds the header record of one RFI, parsed from JSON by Gson and exposed through one getter and
 * setter pair per field. Ids such as proj_id, rfi_id, sc_id, type_id and discip_id are ints.
 * Dates, times, revision, status and flag values are kept as the raw strings the server sends. The
 * object does no parsing, validation or formatting of its own, so any reading of those strings
 * happens in the code that uses it.
 */
package com.dranelor.amoghapiandroid.rfi;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RfiMaster {

    /**
     * seq_no_int stays 0 when the JSON lacks it, the same as every other int field here.
     */
    private int seq_no_int;
    /**
     * proj_id and rfi_id are the same pair of values that rfiMasterUrl in RfiUrls takes to build a
     * record URL.
     */
    private int proj_id;
    private int rfi_id;
    private int sc_id;
    /**
     * type_id and rfi_type use the same names and types as in RfiCategory, so a chosen category's
     * values can be copied across field by field.
     */
    private int type_id;
    private String rfi_type;
    private String sub_con_name;
    private String rfi_no;
    private String wbs_no;
    private String location;
    /**
     * Dates and the inspection time are plain strings with no format enforced here. Comparing them
     * as text orders them correctly only if the server sends a sortable format.
     */
    private String create_date;
    private String insp_date;
    private String insp_time;
    private String create_by;
    private String remarks;
    /**
     * rfi_rev is text, while the three-id rfiMasterUrl overload takes an int revision. A caller
     * must convert it, and a non-numeric revision cannot be used there.
     */
    private String rfi_rev;
    private int    discip_id;
    private String discip_name;
    private String start_date;
    private String end_date;
    private String itp_no;
    private String iso_title1;
    private String tag_no;
    /**
     * itp_item_no is a String here but an int in RfiIntervenPoint, so matching the two needs a
     * conversion.
     */
    private String itp_item_no;
    private String itr_no;

    /**
     * These four intervention point strings differ only by suffix. Each maps to the JSON key with
     * the same name.
     */
    private String intervention_points_sc;
    private String intervention_points_gpgt;
    private String intervention_points_c;
    private String intervention_points_tp;

    private String discipline_other;
    private String apprv_complt_date;
    /**
     * insp_status and hold_flg are free text. Nothing here limits them to known codes or to a
     * true/false value.
     */
    private String insp_status;
    private String hold_flg;


    /**
     * Builds a new Gson on each call and maps keys onto fields by exact name. A value that does
     * not fit the field type, such as a word under discip_id, makes Gson throw
     * JsonSyntaxException.
     */
    public static RfiMaster fromJson(final JSONObject json) {
        String jsonString = json.toString();
        return new Gson().fromJson(jsonString, RfiMaster.class);
    }

    public int getSeq_no_int() {
        return seq_no_int;
    }
    public void setSeq_no_int(int seq_no_int) { this.seq_no_int = seq_no_int;}

    public int getProj_id() {
        return proj_id;
    }
    public void setProj_id(int proj_id) { this.proj_id = proj_id; }

    public int getRfi_id() {
        return rfi_id;
    }
    public void setRfi_id(int rfi_id) {
        this.rfi_id = rfi_id;
    }

    public int getSc_id() {
        return sc_id;
    }
    public void setSc_id(int sc_id) {
        this.sc_id = sc_id;
    }

    public int getType_id() {
        return type_id;
    }
    public void setType_id(int type_id) { this.type_id = type_id;}

    public String getRfi_type() {
        return rfi_type;
    }
    public void setRfi_type(String rfi_type) {
        this.rfi_type = rfi_type;
    }

    public String getSub_con_name() {
        return sub_con_name;
    }
    public void setSub_con_name(String sub_con_name) { this.sub_con_name = sub_con_name;}

    public String getRfi_no() {
        return rfi_no;
    }
    public void setRfi_no(String rfi_no) { this.rfi_no = rfi_no;}

    public String getWbs_no() {
        return wbs_no;
    }
    public void setWbs_no(String wbs_no) { this.wbs_no = wbs_no;}

    public String getLocation() {
        return location;
    }
    public void setLocation(String location) { this.location = location;}

    public String getCreate_date() {
        return create_date;
    }
    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getInsp_date() {
        return insp_date;
    }
    public void setInsp_date(String insp_date) { this.insp_date = insp_date;}

    public String getInsp_time() {
        return insp_time;
    }
    public void setInsp_time(String insp_time) { this.insp_time = insp_time;}

    public String getCreate_by() {
        return create_by;

    }
    public void setCreate_by(String create_by) { this.create_by = create_by;}

    public String getRemarks() {
        return remarks;
    }
    public void setRemarks(String remarks) { this.remarks = remarks;}

    public String getRfi_rev() { return rfi_rev; }
    public void setRfi_rev(String rfi_rev) { this.rfi_rev = rfi_rev; }

    public int getDiscip_id() {
        return discip_id;
    }
    public void setDiscip_id(int discip_id) {
        this.discip_id = discip_id;
    }

    public String getDiscip_name() {
        return discip_name;
    }
    public void setDiscip_name(String discip_name) { this.discip_name = discip_name; }

    public String getStart_date() {
        return start_date;

    }
    public void setStart_date(String start_date) { this.start_date = start_date;}

    public String getEnd_date() {
        return end_date;
    }
    public void setEnd_date(String end_date) { this.end_date = end_date;}

    public String getItp_no() {
        return itp_no;
    }
    public void setItp_no(String itp_no) { this.itp_no = itp_no; }

    public String getIso_title1() {
        return iso_title1;
    }
    public void setIso_title1(String iso_title1) { this.iso_title1 = iso_title1; }

    public String getTag_no() {
        return tag_no;
    }
    public void setTag_no(String tag_no) { this.tag_no = tag_no; }

    public String getItp_item_no() {
        return itp_item_no;
    }
    public void setItp_item_no(String itp_item_no) { this.itp_item_no = itp_item_no; }

    public String getItr_no() {
        return itr_no;
    }
    public void setItr_no(String itr_no) { this.itr_no = itr_no; }

    public String getIntervention_points_sc() {
        return intervention_points_sc;
    }
    public void setIntervention_points_sc(String intervention_points_sc) { this.intervention_points_sc = intervention_points_sc; }

    public String getIntervention_points_gpgt() {
        return intervention_points_gpgt;
    }
    public void setIntervention_points_gpgt(String intervention_points_gpgt) { this.intervention_points_gpgt = intervention_points_gpgt; }

    public String getIntervention_points_c() {
        return intervention_points_c;
    }
    public void setIntervention_points_c(String intervention_points_c) { this.intervention_points_c = intervention_points_c; }

    public String getIntervention_points_tp() {
        return intervention_points_tp;
    }
    public void setIntervention_points_tp(String intervention_points_tp) { this.intervention_points_tp = intervention_points_tp; }

    public String getDiscipline_other() {
        return discipline_other;
    }
    public void setDiscipline_other(String discipline_other) { this.discipline_other = discipline_other;}

    public String getApprv_complt_date() {
        return apprv_complt_date;
    }
    public void setApprv_complt_date(String apprv_complt_date) { this.apprv_complt_date = apprv_complt_date;}

    public String getInsp_status() {
        return insp_status;
    }
    public void setInsp_status(String insp_status) { this.insp_status = insp_status; }

    public String getHold_flg() {
        return hold_flg;
    }
    public void setHold_flg(String hold_flg) { this.hold_flg = hold_flg; }

}
