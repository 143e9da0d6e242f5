package com.dranelor.amoghprogress.mat_piping;

/**
 * One entry of the material management action list: its id (also the radio button's view id),
 * its name and its place in the list.
 */
public class MaterialManageFeature {
    private int id;
    private String name;
    private int sortOrder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
