/*
 * Holds one RFI inspection status as a short code and a type label, both filled from JSON.
 */
package com.dranelor.amoghapiandroid.rfi;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RfiInspectionStatus {

    private String rfi_insp_short_code;
    private String rfi_insp_type;

    /**
     * Gson maps the JSON keys rfi_insp_short_code and rfi_insp_type onto the fields of the same
     * name. Keys it does not know are ignored.
     */
    public static RfiInspectionStatus fromJson(final JSONObject json) {
        String jsonString = json.toString();
        return new Gson().fromJson(jsonString, RfiInspectionStatus.class);
    }

    public String getRfi_insp_short_code() {
        return rfi_insp_short_code;
    }
    public void setRfi_insp_short_code(String rfi_insp_short_code) {
        this.rfi_insp_short_code = rfi_insp_short_code;
    }

    public String getRfi_insp_type() {
        return rfi_insp_type;
    }
    public void setRfi_insp_type(String rfi_insp_type) {
        this.rfi_insp_type = rfi_insp_type;
    }
}
