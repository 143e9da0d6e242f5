/*
 * Maps numeric form ids to fixed e-sign report id constants through getReportId. Unknown form ids
 * map to 0.
 */
package com.dranelor.amoghprogress.reports;

public class ESignReportID {

    public static final int REPORT_ID_MRV          = 101;
    public static final int REPORT_ID_MRIR         = 102;
    public static final int REPORT_ID_ESD          = 103;
    public static final int REPORT_ID_FITUP        = 104;
    public static final int REPORT_ID_WELDING      = 105;
    public static final int REPORT_ID_NDT_REP_NO   = 1020;
    public static final int REPORT_ID_SPOOL_RECV   = 1019;
    public static final int REPORT_ID_SPOOL_CLR    = 1021;
    /**
     * Shared by several form ids in getReportId, unlike the other constants, each of which has one
     * form id.
     */
    public static final int REPORT_ID_SPOOL_TRANS  = 201;

    public static final int REPORT_ID_SPOOL_TRANSFER = 1018;
    public static final int REPORT_ID_RFI_JOINT      = 1016;
    public static final int REPORT_ID_RFI_SPOOL      = 1017;
    public static final int REPORT_ID_PAINT_REP_NO   = 1022;

    public static final int REPORT_ID_MATERIAL_TRANSFER_MTN = 28;

    /**
     * Example: formId 36 falls in the 30, 32–33, 36–41 group and returns 201. formId 34 returns
     * 1018, and formId 31, which has no case, returns 0.
     */
    public static int getReportId(int formId) {
        switch (formId) {
            case 1: return REPORT_ID_MRV;
            case 2: return REPORT_ID_MRIR;
            case 30:
            case 32: case 33: case 36: case 37: case 38: case 39: case 40: case 41:
                return REPORT_ID_SPOOL_TRANS;
            case 4: return REPORT_ID_ESD;
            case 20: return REPORT_ID_FITUP;
            case 21: return REPORT_ID_WELDING;


            case 22:
                return REPORT_ID_NDT_REP_NO;

            case 35: return REPORT_ID_SPOOL_RECV;
            case 43: return REPORT_ID_SPOOL_CLR;

            case 42: return REPORT_ID_PAINT_REP_NO;

            case 50: return REPORT_ID_RFI_SPOOL;
            case 51: return REPORT_ID_RFI_JOINT;
            case 34: return REPORT_ID_SPOOL_TRANSFER;
            case 5: return REPORT_ID_MATERIAL_TRANSFER_MTN;

        }

        // 0 matches none of the constants above, so it marks a form id without a mapping.
        return 0;
    }
}
