/*
 * Holds a subcontractor inspector's id, owning subcontractor id, inspector code and name as plain
 * getters and setters; values are stored unchanged, and the ints start at 0.
 */
package com.dranelor.amoghprogress.models.subcon;

public class SubconInspector {
  private int inspectorId;
  private int subconId;
  private String inspectorCode;
  private String name;

    public int getSubconId() {
        return subconId;
    }

    public void setSubconId(int subconId) {
        this.subconId = subconId;
    }

    public String getInspectorCode() {
        return inspectorCode;
    }

    public void setInspectorCode(String inspectorCode) {
        this.inspectorCode = inspectorCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getInspectorId() {
        return inspectorId;
    }

    public void setInspectorId(int inspectorId) {
        this.inspectorId = inspectorId;
    }
}
