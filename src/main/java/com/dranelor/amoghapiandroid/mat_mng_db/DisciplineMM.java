/*
 * Holds a discipline's id, code and name, filled from a JSON object whose keys match the field
 * names.
 */
package com.dranelor.amoghapiandroid.mat_mng_db;

import com.google.gson.Gson;

import org.json.JSONObject;

public class DisciplineMM {

    public int id;
    public String code;
    public String name;

    public static DisciplineMM fromJson(JSONObject jsonObject) {
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString, DisciplineMM.class);
    }
}
