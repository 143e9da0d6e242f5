package com.dranelor.amoghapiandroid;

import com.google.gson.Gson;

import org.json.JSONObject;

public class Discipline {

    private int discip_id;
    private String discip_name;

    /**
     * Gson matches JSON keys to these exact field names.
     */
    public static Discipline fromJson(final JSONObject json) {
        String jsonString = json.toString();
        return new Gson().fromJson(jsonString, Discipline.class);
    }

    public int getDiscip_id() { return discip_id; }

    public String getDiscip_name() { return discip_name; }
}
