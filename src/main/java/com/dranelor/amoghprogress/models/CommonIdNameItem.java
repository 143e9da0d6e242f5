/*
 * Pairs a numeric id with the name shown for it; the no-argument constructor leaves the id at 0
 * and the name null until the setters run.
 */
package com.dranelor.amoghprogress.models;

/**
 * An id with a display name, for radio lists and spinners.
 */
public class CommonIdNameItem {
    private int itemId;
    private String itemName;

    public CommonIdNameItem() {
    }

    public CommonIdNameItem(int itemId, String itemName) {
        this.itemId = itemId;
        this.itemName = itemName;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
