package com.dranelor.amoghapiandroid.eapproval;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One step of an e-approval: who approves it and when it was approved.
 */
public class ApproveProcessItem {

    private int id;
    private String apprByName;
    private String apprByEmail;
    private String apprDate;

    /**
     * Gson matches JSON keys to these exact field names.
     */
    public static ApproveProcessItem fromJson(final JSONObject json) {
        String jsonString = json.toString();
        return new Gson().fromJson(jsonString, ApproveProcessItem.class);
    }

    public int getId() { return id; }

    public String getApprByName() { return apprByName; }

    public String getApprByEmail() { return apprByEmail; }

    public String getApprDate() { return apprDate; }
}
