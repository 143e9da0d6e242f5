/*
 * Holds an area and sub-area pair, read from a JSON object whose keys are exactly area and
 * sub_area.
 */
package com.dranelor.amoghapiandroid.mat_mng_db;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MatSubArea {

    public String area;
    public String sub_area;

    public static MatSubArea fromJson(JSONObject jsonObject) {
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, MatSubArea.class);
    }

}
