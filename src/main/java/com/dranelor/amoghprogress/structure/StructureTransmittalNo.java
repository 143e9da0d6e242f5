/*
 * Holds one structure transmittal number and fills it from a JSON object whose createDate is text
 * in day, month abbreviation, year form.
 */
package com.dranelor.amoghprogress.structure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class StructureTransmittalNo {
    public int transId;
    public int catId;
    public String catName;
    public String serialNo;
    public Date createDate;
    public int subconId;
    public int seqNo;

    /**
     * Fields are read in order, and a missing key or unparsable date stops the rest, leaving
     * earlier fields set and later ones unchanged; the error is only printed. catId is set only
     * when positive, so 0 or a negative value keeps the previous catId.
     */
    public void updateFromJson(JSONObject jo) {
        try {
            setTransId(jo.getInt("transId"));
            int iCatId = jo.getInt("catId");
            if(iCatId > 0)
                setCatId(iCatId);
            setCatName(jo.getString("catName"));
            setSerialNo(jo.getString("serialNo"));
            // createDate must match the pattern below, a two-digit day, an English month
            // abbreviation and a four-digit year, or parsing throws and subconId and seqNo are
            // left unread.
            String sDate = jo.getString("createDate");
            // Locale.US matches the English month abbreviation whatever the device's language.
            Date date=new SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse(sDate);
            setCreateDate(date);
            setSubconId(jo.getInt("subconId"));
            setSeqNo(jo.getInt("seqNo"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // getters and setters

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

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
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
}
