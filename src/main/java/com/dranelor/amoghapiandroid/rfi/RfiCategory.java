/*
 * Holds one RFI category record read from JSON, with a getter and setter for each field.
 */
package com.dranelor.amoghapiandroid.rfi;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RfiCategory {

    private int type_id;
    private String rfi_type;
    private String spool;
    private String joint;

    /**
     * Serialises the org.json object back to text and lets Gson fill fields by matching keys to
     * field names such as type_id. Missing keys leave type_id at 0 and the strings null.
     */
    public static RfiCategory fromJson(final JSONObject json) {
        String jsonString = json.toString();
        return new Gson().fromJson(jsonString, RfiCategory.class);
    }

    public int getType_id() { return type_id; }
    public void setType_id(int type_id) { this.type_id = type_id; }

    public String getRfi_type() {
        return rfi_type;
    }
    public void setRfi_type(String rfi_type) {
        this.rfi_type = rfi_type;
    }

    public String getSpool() {
        return spool;
    }
    public void setSpool(String spool) {
        this.spool = spool;
    }

    public String getJoint() { return joint; }
    public void setJoint(String joint) { this.joint = joint; }
}
