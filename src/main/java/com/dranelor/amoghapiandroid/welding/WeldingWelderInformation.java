/*
 * Holds a welder's id, code, name, pass id and process, with plain accessors and an equality test
 * that matches on welder code and pass id.
 */
package com.dranelor.amoghapiandroid.welding;

public class WeldingWelderInformation {
    private int welderId;
    private String welderCode;
    private String welderName;
    private int passId;
    private String welderProcess;

    public int getWelderId() {
        return welderId;
    }

    public void setWelderId(int welderId) {
        this.welderId = welderId;
    }

    public String getWelderCode() {
        return welderCode;
    }

    public void setWelderCode(String welderCode) {
        this.welderCode = welderCode;
    }

    public String getWelderName() {
        return welderName;
    }

    public void setWelderName(String welderName) {
        this.welderName = welderName;
    }

    public int getPassId() {
        return passId;
    }

    public void setPassId(int passId) {
        this.passId = passId;
    }

    public String getWelderProcess() {
        return welderProcess;
    }

    public void setWelderProcess(String welderProcess) {
        this.welderProcess = welderProcess;
    }

    /**
     * Only welderCode and passId count, so entries with code "W12" and pass 1 are equal even if
     * their names or ids differ. An instance of a subclass never equals an instance of this class,
     * and a null welderCode on this side throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) return false;
        WeldingWelderInformation wwi = (WeldingWelderInformation) obj;
        return welderCode.equals(wwi.getWelderCode()) && passId == wwi.getPassId();
    }
}
