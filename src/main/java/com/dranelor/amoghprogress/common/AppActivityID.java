/*
 * Integer codes for the record types the app handles, display names for the material types, and
 * two lookups that turn a code into an e-sign format id. getFormatId translates a type code into
 * an ESignFormatId value, so the two numbers usually differ: TYPE_SPOOL_TRANSFER 34 becomes 7.
 * getFormatIdRFI works on its own 1 to 10 input range and returns 20 to 29. Both return -1 for any
 * code they do not map, so callers must check for -1 before using the result.
 */
package com.dranelor.amoghprogress.common;

public class AppActivityID {

    /**
     * Type codes are not contiguous: 1 to 8, 20 to 22, 30, 32 to 43, 50 and 51, plus 999. A new
     * code must not reuse a value that is a case label in getFormatId, because duplicate case
     * labels do not compile.
     */
    public static final int TYPE_MRV = 1;
    public static final int TYPE_MRIR_INSP = 2;
    public static final int TYPE_ESD = 4;
    public static final int TYPE_MAT_TRANSFER = 5;
    public static final int TYPE_MAT_TRANSFER_RECV = 6;
    public static final int TYPE_MAT_REQUEST =3 ;
    public static final int TYPE_RETURN = 7;
    public static final int TYPE_ADD_MIV = 8;

    public static final int TYPE_JOBCARD_MIV = 999;

    public static final int TYPE_DAILY_FITUP = 20;
    public static final int TYPE_DAILY_WELDING = 21;

    public static final int TYPE_NDT_REPORT_NO = 22;
    public static final int TYPE_PAINT_REPORT_NO = 42;
    public static final int TYPE_SPOOL_IRN_BEFORE_PAINT = 30;
    public static final int TYPE_SPOOL_IRN_AFTER_PAINT = 32;
    public static final int TYPE_SPOOL_SRN = 33;
    public static final int TYPE_SPOOL_TRANSFER = 34;
    public static final int TYPE_SPOOL_RECEIVE = 35;
    public static final int TYPE_SPOOL_REQUEST = 36;
    public static final int TYPE_SPOOL_RETURN = 37;
    public static final int TYPE_SPOOL_HOLD = 38;
    public static final int TYPE_SPOOL_RELEASE = 39;
    public static final int TYPE_SPOOL_PAINT = 40;
    public static final int TYPE_SPOOL_COAT = 41;
    public static final int TYPE_SPOOL_CLR_REPORT = 43;
    public static final int TYPE_RFI_SPOOL = 50;
    public static final int TYPE_RFI_JOINT = 51;


    /**
     * Display names exist only for the nine material types; the spool, daily, report and RFI types
     * have none here.
     */
    public static final String TYPE_MRV_NAME = "Material Receive";
    public static final String TYPE_MRIR_INSP_NAME = "MRIR";
    public static final String TYPE_ESD_NAME = "Excess/Shortage/Damage";
    public static final String TYPE_ADD_MIV_NAME = "Additional MIV";
    public static final String TYPE_RETURN_NAME = "Material Return";
    public static final String TYPE_MAT_TRANSFER_NAME = "Material Transfer";
    public static final String TYPE_MAT_TRANSFER_RECV_NAME = "Material Transfer Receive";
    public static final String TYPE_MAT_REQUEST_NAME = "Material Request";
    public static final String TYPE_JOBCARD_MIV_NAME = "Jobcard MIV";

    /**
     * Maps a type code to an e-sign format id, one of the ESignFormatId constants. Any type
     * without a case returns -1, including TYPE_MAT_REQUEST, TYPE_RETURN, TYPE_ADD_MIV,
     * TYPE_JOBCARD_MIV, the paint report and the RFI types.
     */
    public static int getFormatId(int recordType) {
        int returnId = -1;
        switch (recordType) {
            // MRV and MRIR pass their own code through. This only works because TYPE_MRV and
            // TYPE_MRIR_INSP equal ESignFormatId.FORMAT_MRV (1) and FORMAT_MRIR (2), so
            // renumbering either side breaks the match.
            case TYPE_MRV:
            case TYPE_MRIR_INSP:
                returnId = recordType;
                break;
            // From here on the code changes value, e.g. TYPE_ESD 4 maps to FORMAT_ESD 3 and
            // TYPE_DAILY_FITUP 20 maps to FITUP_DAILY 16.
            case TYPE_ESD:
                returnId = ESignFormatId.FORMAT_ESD;
                break;
            case TYPE_SPOOL_TRANSFER:
                returnId = ESignFormatId.SPOOL_TRANSFER;
                break;
            case TYPE_SPOOL_RETURN:
                returnId = ESignFormatId.SPOOL_RETURN;
                break;
            case TYPE_SPOOL_IRN_BEFORE_PAINT:
                returnId = ESignFormatId.IRN_BEFORE_PAINT;
                break;
            case TYPE_SPOOL_IRN_AFTER_PAINT:
                returnId = ESignFormatId.IRN_AFTER_PAINT;
                break;
            case TYPE_SPOOL_SRN:
                returnId = ESignFormatId.SPOOL_SRN;
                break;
            case TYPE_SPOOL_RECEIVE:
                returnId = ESignFormatId.SPOOL_RECEIVE;
                break;
            case TYPE_SPOOL_REQUEST:
                returnId = ESignFormatId.SPOOL_REQUEST;
                break;
            case TYPE_SPOOL_HOLD:
                returnId = ESignFormatId.SPOOL_HOLD;
                break;
            case TYPE_SPOOL_RELEASE:
                returnId = ESignFormatId.SPOOL_RELEASE;
                break;
            case TYPE_SPOOL_PAINT:
                returnId = ESignFormatId.SPOOL_PAINT;
                break;
            case TYPE_SPOOL_COAT:
                returnId = ESignFormatId.SPOOL_COAT;
                break;
            case TYPE_MAT_TRANSFER:
                returnId = ESignFormatId.MAT_TRANSFER;
                break;
            case TYPE_MAT_TRANSFER_RECV:
                returnId = ESignFormatId.MAT_TRANSFER_RCV;
                break;
            case TYPE_NDT_REPORT_NO:
                returnId = ESignFormatId.NDT_REQ_REP;
                break;
            case TYPE_DAILY_WELDING:
                returnId = ESignFormatId.WELD_DAILY;
                break;
            case TYPE_DAILY_FITUP:
                returnId = ESignFormatId.FITUP_DAILY;
                break;
        }
        return returnId;
    }

    /**
     * Maps 1 to 10 onto 20 to 29, so the result is recordType + 19 (for example, 4 gives 23).
     * Anything outside 1 to 10, including zero and negatives, gives -1. These results lie above
     * the 1 to 19 range of the ESignFormatId constants.
     */
    public static int getFormatIdRFI(int recordType) {
        int returnId = -1;
        switch (recordType) {
            case 1:
                returnId = 20;
                break;
            case 2:
                returnId = 21;
                break;
            case 3:
                returnId = 22;
                break;
            case 4:
                returnId = 23;
                break;
            case 5:
                returnId = 24;
                break;
            case 6:
                returnId = 25;
                break;
            case 7:
                returnId = 26;
                break;
            case 8:
                returnId = 27;
                break;
            case 9:
                returnId = 28;
                break;
            case 10:
                returnId = 29;
                break;
        }
        return returnId;
    }

}
