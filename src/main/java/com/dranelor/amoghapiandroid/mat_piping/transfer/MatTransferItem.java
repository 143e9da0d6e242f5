/*
 * Holds eighteen values for one transfer item. updateFromJson fills them from a JSON object, and
 * the getters and setters read or change them. The fill reads each key with getInt, getString or
 * getDouble and stops at the first key that is missing or cannot be converted. It only prints that
 * exception, so the method returns normally whether or not every field was set.
 */
package com.dranelor.amoghapiandroid.mat_piping.transfer;

import org.json.JSONObject;

public class MatTransferItem {

    /**
     * transf_item_id and transf_id come from separate keys, and nothing in this class derives one
     * from the other.
     */
    private int transf_item_id;
    private int transf_id;


    private int mat_id;
    private String mat_code1;
    private String mat_code2;

    private String size_desc;
    /**
     * wall_thk is kept as a string, so it is not converted to a number here.
     */
    private String wall_thk;
    private String mat_desc;
    private String item_name;

    private String heat_no;


    private String paint_code;
    private String top_color;
    private String box_no;


    /**
     * no_of_pcs, pipe_len and trans_qty are read with getDouble, so a JSON 3 is stored as 3.0 and
     * a fractional value is kept as it is. None of the three is computed from the others here.
     */
    private double no_of_pcs;
    private double pipe_len;
    private double trans_qty;

    private String receive_date;
    private String remarks;


    public void updateFromJson(JSONObject JOfr) {

        try {


            // Each field is written as soon as its key is read. If box_no is missing,
            // transf_item_id through top_color take the new values, while box_no, the three
            // quantities, receive_date and remarks keep their previous ones.
            this.setTransf_item_id(JOfr.getInt("transf_item_id"));
            this.setTransf_id(JOfr.getInt("transf_id"));
            this.setMat_id(JOfr.getInt("mat_id"));
            this.setMat_code1(JOfr.getString("mat_code1"));
            this.setMat_code2(JOfr.getString("mat_code2"));


            this.setSize_desc(JOfr.getString("size_desc"));
            this.setWall_thk(JOfr.getString("wall_thk"));
            this.setMat_desc(JOfr.getString("mat_desc"));
            this.setItem_name(JOfr.getString("item_name"));


            this.setHeat_no(JOfr.getString("heat_no"));


            this.setPaint_code(JOfr.getString("paint_code"));
            this.setTop_color(JOfr.getString("top_color"));
            this.setBox_no(JOfr.getString("box_no"));


            this.setNo_of_pcs(JOfr.getDouble("no_of_pcs"));
            this.setPipe_len(JOfr.getDouble("pipe_len"));
            this.setTrans_qty(JOfr.getDouble("trans_qty"));

            // receive_date is stored as the raw string from the JSON, with no date parsing.
            this.setReceive_date(JOfr.getString("receive_date"));
            this.setRemarks(JOfr.getString("remarks"));


        } catch (Exception ex) {
            // Any failure ends here, including a NullPointerException from a null JOfr; it is
            // printed and not rethrown.
            ex.printStackTrace();
        }
    }

    public int getTransf_item_id() {
        return transf_item_id;
    }

    public void setTransf_item_id(int transf_item_id) {
        this.transf_item_id = transf_item_id;
    }

    public int getTransf_id() {
        return transf_id;
    }

    public void setTransf_id(int transf_id) {
        this.transf_id = transf_id;
    }

    public int getMat_id() {
        return mat_id;
    }

    public void setMat_id(int mat_id) {
        this.mat_id = mat_id;
    }

    public String getMat_code1() {
        return mat_code1;
    }

    public void setMat_code1(String mat_code1) {
        this.mat_code1 = mat_code1;
    }

    public String getMat_code2() {
        return mat_code2;
    }

    public void setMat_code2(String mat_code2) {
        this.mat_code2 = mat_code2;
    }

    public String getSize_desc() {
        return size_desc;
    }

    public void setSize_desc(String size_desc) {
        this.size_desc = size_desc;
    }

    public String getWall_thk() {
        return wall_thk;
    }

    public void setWall_thk(String wall_thk) {
        this.wall_thk = wall_thk;
    }

    public String getMat_desc() {
        return mat_desc;
    }

    public void setMat_desc(String mat_desc) {
        this.mat_desc = mat_desc;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getHeat_no() {
        return heat_no;
    }

    public void setHeat_no(String heat_no) {
        this.heat_no = heat_no;
    }

    public String getPaint_code() {
        return paint_code;
    }

    public void setPaint_code(String paint_code) {
        this.paint_code = paint_code;
    }

    public String getTop_color() {
        return top_color;
    }

    public void setTop_color(String top_color) {
        this.top_color = top_color;
    }

    public String getBox_no() {
        return box_no;
    }

    public void setBox_no(String box_no) {
        this.box_no = box_no;
    }

    public double getNo_of_pcs() {
        return no_of_pcs;
    }

    public void setNo_of_pcs(double no_of_pcs) {
        this.no_of_pcs = no_of_pcs;
    }

    public double getPipe_len() {
        return pipe_len;
    }

    public void setPipe_len(double pipe_len) {
        this.pipe_len = pipe_len;
    }

    public double getTrans_qty() {
        return trans_qty;
    }

    public void setTrans_qty(double trans_qty) {
        this.trans_qty = trans_qty;
    }

    public String getReceive_date() {
        return receive_date;
    }

    public void setReceive_date(String receive_date) {
        this.receive_date = receive_date;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
