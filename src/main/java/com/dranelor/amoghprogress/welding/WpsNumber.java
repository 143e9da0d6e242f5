package com.dranelor.amoghprogress.welding;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One WPS row from GetWpsNumbers, filled by Gson. Field names must match the JSON keys exactly.
 */
public class WpsNumber {

    private int wpsId;
    private String wpsNo;
    private String weldProcess;

    public static WpsNumber fromJson(JSONObject jsonObject){
        String jsonString = jsonObject.toString();
        return new Gson().fromJson(jsonString,WpsNumber.class);
    }

    public int getWpsId() {
        return wpsId;
    }

    public String getWpsNo() {
        return wpsNo;
    }

    public String getWeldProcess() {
        return weldProcess;
    }
}
