package com.dranelor.amoghapiandroid;

/**
 * One column of a SubconMaterialRecon row: a database field name and its value, filled by Gson.
 */
public class DBFieldAndValue {
    private String field;
    private String value;

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }
}
