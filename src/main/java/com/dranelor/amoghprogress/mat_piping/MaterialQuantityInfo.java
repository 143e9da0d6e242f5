/*
 * Adds eight quantity figures to a material code record. Its JSON fill first runs the parent's
 * fill for the id and first code, then reads the quantities as doubles in a separate try. A
 * failure on the parent's keys is handled inside the parent, so the quantities are still
 * attempted.
 */
package com.dranelor.amoghprogress.mat_piping;

import org.json.JSONObject;

public class MaterialQuantityInfo extends MaterialCode {
    private double recvdQty;
    private double acceptedQty;
    private double spoolJobcardQty;
    private double additionalIssuedQty;
    private double shortageDamageQty;
    private double siteIssuedQty;
    private double quarantineQty;
    /**
     * Taken as given from the JSON key BalanceQty; nothing in this class computes it from the
     * other quantities.
     */
    private double balanceQty;

    @Override
    public void updateFromJson(JSONObject json) {
        // Must run first so the id and first code are filled before the quantities; the parent
        // catches its own exceptions and does not throw here.
        super.updateFromJson(json);
        // The eight keys are read in field order. The first missing or non-numeric key stops the
        // rest, and those fields keep their prior values (0.0 on a new object).
        try {
            setRecvdQty(json.getDouble("RecvdQty"));
            setAcceptedQty(json.getDouble("AcceptedQty"));
            setSpoolJobcardQty(json.getDouble("SpoolJobcardQty"));
            setAdditionalIssuedQty(json.getDouble("AdditionalIssuedQty"));
            setShortageDamageQty(json.getDouble("ShortageDamageQty"));
            setSiteIssuedQty(json.getDouble("SiteIssuedQty"));
            setQuarantineQty(json.getDouble("QuarantineQty"));
            setBalanceQty(json.getDouble("BalanceQty"));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public double getRecvdQty() {
        return recvdQty;
    }

    public void setRecvdQty(double recvdQty) {
        this.recvdQty = recvdQty;
    }

    public double getAcceptedQty() {
        return acceptedQty;
    }

    public void setAcceptedQty(double acceptedQty) {
        this.acceptedQty = acceptedQty;
    }

    public double getSpoolJobcardQty() {
        return spoolJobcardQty;
    }

    public void setSpoolJobcardQty(double spoolJobcardQty) {
        this.spoolJobcardQty = spoolJobcardQty;
    }

    public double getAdditionalIssuedQty() {
        return additionalIssuedQty;
    }

    public void setAdditionalIssuedQty(double additionalIssuedQty) {
        this.additionalIssuedQty = additionalIssuedQty;
    }

    public double getShortageDamageQty() {
        return shortageDamageQty;
    }

    public void setShortageDamageQty(double shortageDamageQty) {
        this.shortageDamageQty = shortageDamageQty;
    }

    public double getSiteIssuedQty() {
        return siteIssuedQty;
    }

    public void setSiteIssuedQty(double siteIssuedQty) {
        this.siteIssuedQty = siteIssuedQty;
    }

    public double getQuarantineQty() {
        return quarantineQty;
    }

    public void setQuarantineQty(double quarantineQty) {
        this.quarantineQty = quarantineQty;
    }

    public double getBalanceQty() {
        return balanceQty;
    }

    public void setBalanceQty(double balanceQty) {
        this.balanceQty = balanceQty;
    }
}
