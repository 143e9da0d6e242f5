/*
 * Purchase order header whose public fields are filled by Gson from a JSON object.
 */
package com.dranelor.amoghprogress.mat_piping;

import com.google.gson.Gson;

import org.json.JSONObject;

public class POMaster {
    public int po_id;
    public String po_no;
    public String po_rev;
    public String po_date;
    public String po_title;

    /**
     * Turns the JSONObject back into text and lets Gson map it. Keys must match the field names
     * exactly, such as po_no; absent keys leave the field at its default.
     */
    public static POMaster fromJson(JSONObject json){
        Gson gson = new Gson();
        String s = json.toString();
        return gson.fromJson(s, POMaster.class);
    }
}
