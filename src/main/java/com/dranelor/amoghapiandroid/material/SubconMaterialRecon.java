/*
 * Carries one subcontractor material balance row, an item id, subcontractor name, unit and balance
 * quantity plus a list of extra name and value columns, and builds it from an org.json object
 * through Gson.
 */
package com.dranelor.amoghapiandroid.material;

import com.google.gson.Gson;
import com.dranelor.amoghapiandroid.DBFieldAndValue;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubconMaterialRecon {

    /**
     * Serialises the JSONObject to text and lets Gson fill the fields whose names match its keys;
     * a key absent from the JSON leaves that field at its initial value, so a missing columns key
     * keeps the empty list.
     */
    public static SubconMaterialRecon fromJson(JSONObject jsonObject) {
        String str = jsonObject.toString();
        Gson gson = new Gson();
        SubconMaterialRecon itm = gson.fromJson(str, SubconMaterialRecon.class);
        return itm;
    }

    private int itemId;
    private String subconName;
    private String uom;
    private double balQty;
    private ArrayList<DBFieldAndValue> columns=new ArrayList<>();

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getSubconName() {
        return subconName;
    }

    public void setSubconName(String subconName) {
        this.subconName = subconName;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getBalQty() {
        return balQty;
    }

    public void setBalQty(double balQty) {
        this.balQty = balQty;
    }

    public ArrayList<DBFieldAndValue> getColumns() {
        return columns;
    }

    public void setColumns(ArrayList<DBFieldAndValue> columns) {
        this.columns = columns;
    }
}
