/*
 * Holds one spool transaction header, filled from a JSON object by updateFromJson and otherwise
 * read and written through plain getters and setters.
 */
package com.dranelor.amoghprogress.spl_trans;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SpoolTransNumber {

    private int transId;
    private int catId;
    private String serialNo;
    private Date createDate;
    private int subconId;
    private int seqNo;
    private int transferReasonId;
    private String transferReason;

    /**
     * Keys are read in a fixed order, and the first missing key or unparseable value stops the
     * rest silently. Fields before it keep the new values and fields after it keep their old ones.
     * The date must be hyphen-separated: two-digit day, abbreviated month name, four-digit year.
     * Month names follow the device's default locale.
     */
    public void updateFromJson(JSONObject object) {
        try {
            setTransId(object.getInt("transId"));
            setSerialNo(object.getString("serialNo"));
            setSeqNo(object.getInt("seqNo"));
            setSubconId(object.getInt("subconId"));
            String createDateString = object.getString("createDate");
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
            setCreateDate(formatter.parse(createDateString));
            setTransferReason(object.getString("transferReason"));
            int transferReasonId = object.getInt("transferReasonId");
            // Ids of zero or less are skipped, so the field keeps its current value, which is 0 on
            // a new object. catId below follows the same rule.
            if (transferReasonId > 0)
                setTransferReasonId(transferReasonId);
            int catId = object.getInt("catId");
            if (catId > 0)
                setCatId(catId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTransId() {
        return transId;
    }

    public void setTransId(int transId) {
        this.transId = transId;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getSubconId() {
        return subconId;
    }

    public void setSubconId(int subconId) {
        this.subconId = subconId;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public int getTransferReasonId() {
        return transferReasonId;
    }

    public void setTransferReasonId(int transferReasonId) {
        this.transferReasonId = transferReasonId;
    }

    public String getTransferReason() {
        return transferReason;
    }

    public void setTransferReason(String transferReason) {
        this.transferReason = transferReason;
    }
}
