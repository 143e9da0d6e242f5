package com.dranelor.amoghprogress.welding;

/**
 * One weld pass choice (id and name) for the welder list.
 */
public class WeldingPass {
    private int passId;
    private String name;

    public WeldingPass(int passId, String name) {
        this.passId = passId;
        this.name = name;
    }

    public int getPassId() {
        return passId;
    }

    public String getName() {
        return name;
    }
}
