/*
 * Constants only, with no behaviour; the numbers themselves are what callers receive, so
 * renumbering any of them changes what AppActivityID.getFormatId hands back for the matching
 * record type.
 */
package com.dranelor.amoghprogress.common;

/**
 * E-sign format ids, numbered 1 to 19 in sequence. AppActivityID.getFormatId returns them.
 */
public class ESignFormatId {
    /**
     * FORMAT_MRV and FORMAT_MRIR must stay equal to AppActivityID.TYPE_MRV and TYPE_MRIR_INSP,
     * because getFormatId returns the type code itself for those two.
     */
    public static final int FORMAT_MRV = 1;
    public static final int FORMAT_MRIR = 2;
    public static final int FORMAT_ESD = 3;
    public static final int IRN_BEFORE_PAINT = 4;
    public static final int IRN_AFTER_PAINT = 5;
    public static final int SPOOL_SRN = 6;
    public static final int SPOOL_TRANSFER = 7;
    public static final int SPOOL_RECEIVE = 8;
    public static final int SPOOL_REQUEST = 9;
    public static final int SPOOL_RETURN = 10;
    public static final int SPOOL_HOLD = 11;
    public static final int SPOOL_RELEASE = 12;
    public static final int SPOOL_PAINT = 13;
    public static final int SPOOL_COAT = 14;
    public static final int NDT_REQ_REP = 15;
    public static final int FITUP_DAILY = 16;
    public static final int WELD_DAILY = 17;
    public static final int MAT_TRANSFER = 18;
    public static final int MAT_TRANSFER_RCV = 19;
}
