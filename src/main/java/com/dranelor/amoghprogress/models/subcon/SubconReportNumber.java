/*
 * Holds a subcontractor report number with its date and sequence number, filled from a server JSON
 * object by updateFromJson or through the setters.
 */
package com.dranelor.amoghprogress.models.subcon;

import org.json.JSONObject;

public class SubconReportNumber {
   private int subconId;
   private String reportNumber;
   private String reportDate;
   private int seqNo;

   /**
    * Reads the keys "subconId", "reportNumber", "reportDate" and "seqNo" in that order. If a key
    * is missing or has the wrong type, the JSONException is caught and printed. Fields set before
    * the failure keep their new values, and the later fields keep their old ones.
    */
   public void updateFromJson(JSONObject jsonObject) {
      try {
         setSubconId(jsonObject.getInt("subconId"));
         setReportNumber(jsonObject.getString("reportNumber"));
         setReportDate(jsonObject.getString("reportDate"));
         setSeqNo(jsonObject.getInt("seqNo"));

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

    public int getSubconId() {
        return subconId;
    }

    public void setSubconId(int subconId) {
        this.subconId = subconId;
    }

    public String getReportNumber() {
        return reportNumber;
    }

    public void setReportNumber(String reportNumber) {
        this.reportNumber = reportNumber;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }
}
