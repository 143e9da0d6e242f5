package com.dranelor.amoghprogress.nde;

/**
 * An NDE type of the project (GetNdtTypes: ndtId, ndtType).
 */
public class NdeType {
    private int id;
    private String name;

    public NdeType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
