package com.dranelor.amoghprogress.models.subcon;

/**
 * A store of the project, as listed by the Store service.
 */
public class SubconStore {
    private int storeId;
    private String storeName;

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
