/*
 * Describes one subcontractor of the project by id, full name and short name, plus two flags,
 * isFab and isSite.
 */
package com.dranelor.amoghprogress.models.subcon;

/**
 * One subcontractor of the project, as listed by the SubCon service.
 */
public class Subcontractor {
    private int subconId;
    private String name;
    /**
     * The flags are held as Strings, not booleans, so their values are kept as given and are not
     * interpreted here.
     */
    private String isFab;
    private String isSite;
    private String shortName;

    public int getSubconId() {
        return subconId;
    }

    public void setSubconId(int subconId) {
        this.subconId = subconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsFab(String isFab) {
        this.isFab = isFab;
    }

    public void setIsSite(String isSite) {
        this.isSite = isSite;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
