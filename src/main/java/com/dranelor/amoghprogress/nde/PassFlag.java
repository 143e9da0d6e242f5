package com.dranelor.amoghprogress.nde;

/**
 * One NDT result choice (id and name) for the pass flag spinner.
 */
public class PassFlag {
    private int id;
    private String name;

    public PassFlag(int id, String name) {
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
