/*
 * Holds one spool's identifying fields, filled either from a service JSON object or by parsing
 * typed "ISO / spool" text. getTitle formats the ISO title and spool back into that same slash
 * form.
 */
package com.dranelor.amoghprogress.spool;

import java.util.Locale;

import org.json.JSONObject;

public class SpoolNumber {

    private int id;
    private String isoTitle, sheet, spool, rfid;
    private String swnYN, holdYN;

    /**
     * Reads five keys in order. swnYN and holdYN are not touched here. If a key is missing, the
     * exception is printed, fields set before it keep their new values and the rest keep their old
     * ones.
     */
    public void updateFromJson(JSONObject object) {
        try {
            setId(object.getInt("SpoolId"));
            setIsoTitle(object.getString("IsoTitle1"));
            setSheet(object.getString("SheetNo"));
            setSpool(object.getString("PieceNo"));
            setRfid(object.getString("Rfid"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For example, isoTitle "A1" and spool "3" give "A1 / 3". An unset field prints as "null".
     */
    public String getTitle() {
        return String.format(Locale.US, "%s / %s", isoTitle, spool);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsoTitle() {
        return isoTitle;
    }

    public void setIsoTitle(String isoTitle) {
        this.isoTitle = isoTitle;
    }

    public String getSheet() {
        return sheet;
    }

    public void setSheet(String sheet) {
        this.sheet = sheet;
    }

    public String getSpool() {
        return spool;
    }

    public void setSpool(String spool) {
        this.spool = spool;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getSwnYN() {
        return swnYN;
    }

    public void setSwnYN(String swnYN) {
        this.swnYN = swnYN;
    }

    public String getHoldYN() {
        return holdYN;
    }

    public void setHoldYN(String holdYN) {
        this.holdYN = holdYN;
    }


    /**
     * The whole text first becomes the ISO title, so input without a slash still gives a title and
     * leaves spool unchanged. "A1 / 3" gives "A1" and "3". Only the first two parts are kept, so
     * "A/B/C" gives "A" and "B". "A/" splits into one part, so the title stays "A/".
     */
    public void parseFromString(String spoolNo) {
        setIsoTitle(spoolNo);
        // ISO / Spool
        if(spoolNo.contains("/")){
            String[] vals = spoolNo.split("/");
            if(vals.length>=2){
                setIsoTitle(vals[0].trim());
                setSpool(vals[1].trim());
            }
        }
    }
}
