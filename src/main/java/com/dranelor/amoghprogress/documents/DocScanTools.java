/*
 * Helpers for starting a document-scan upload for a weld joint. GetIntent builds the intent that
 * DocScanAddFileActivity reads, and showScanDocNDE turns an NDE code into a DocScanKeys category
 * id.
 */
package com.dranelor.amoghprogress.documents;

import android.content.Context;
import android.content.Intent;

import com.dranelor.amoghprogress.welding.WeldInformation;

public class DocScanTools {

    /**
     * Sends the caller's category id but always the welding category name, and passes heatId as
     * the document number. The joint id and title come from activeWeldInformation, which must not
     * be null because it is dereferenced here.
     */
    public static Intent GetIntent(Context context, int categoryId, WeldInformation activeWeldInformation, String heatId, String isoTitle) {
        Intent intent = new Intent(context, DocScanAddFileActivity.class);
        intent.putExtra(DocScanKeys.ARG_CAT_NAME, DocScanKeys.WELDING_CAT_NAME);
        intent.putExtra(DocScanKeys.ARG_CAT_ID, categoryId);
        intent.putExtra(DocScanKeys.ARG_DOC_NO, heatId);

        intent.putExtra(DocScanKeys.ARG_JOINT_ID, activeWeldInformation.getJointId());
        intent.putExtra(DocScanKeys.ARG_JOINT_TITLE, activeWeldInformation.getTitle());
        intent.putExtra(DocScanKeys.ARG_ISO_TITLE, isoTitle);

        return intent;
    }

    /**
     * Exact, case-sensitive match on the code: "UT-1" gives 16, while "ut-1" or any unlisted code
     * gives -1. A null code throws NullPointerException from the string switch.
     */
    public static int showScanDocNDE(String ndeCode) {
        int resId = -1;
        switch (ndeCode) {
            case "PWHT":
                resId = DocScanKeys.PWHT_CAT_ID;
                break;
            case "HT":
                resId = DocScanKeys.HT_CAT_ID;
                break;
            case "PMI":
                resId = DocScanKeys.PMI_CAT_ID;
                break;
            case "FT":
                resId = DocScanKeys.FT_CAT_ID;
                break;
            case "LT":
                resId = DocScanKeys.LT_CAT_ID;
                break;
            case "UT-1":
                resId = DocScanKeys.UT1_CAT_ID;
                break;
            case "UT-2":
                resId = DocScanKeys.UT2_CAT_ID;
                break;
            case "TOFD":
                resId = DocScanKeys.TOFD_CAT_ID;
                break;

            case "PT":
                resId = DocScanKeys.PT_CAT_ID;
                break;
            case "MT":
                resId = DocScanKeys.MT_CAT_ID;
                break;
            case "RT-1":
                resId = DocScanKeys.RT1_CAT_ID;
                break;
            case "RT-2":
                resId = DocScanKeys.RT2_CAT_ID;
                break;
        }
        return resId;
    }



}
