/*
 * Builds project API paths for approval items, keyed by project, approval and transaction ids.
 * Each path is built on the base URL that ServiceUtility returns for the Context.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class EApprovalUrls {

    public static String getItemsByTransId(Context context, int projId, int approvalId, int transId) {
        String apiUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String url = apiUrl + "EApproval/%d/%d/%d";
        return String.format(Locale.US, url, projId, approvalId, transId);
    }

    /**
     * For equal numbers this yields the same string as getItemsByTransId. For example, projId 5,
     * approvalId 2 and id 90 give EApproval/5/2/90.
     */
    public static String getProcessApprovalUrl(Context context, int projId, int approvalId, int itemTransId) {
        String apiUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String url = apiUrl + "EApproval/%d/%d/%d";
        return String.format(Locale.US, url, projId, approvalId, itemTransId);
    }

    public static String getPdfUrl(Context context, int projId, int approvalId, int itemTransId) {
        String apiUrl = ServiceUtility.getBaseUrlProjectApi(context);
        // The same path with /PDF added, giving EApproval/5/2/90/PDF for those numbers.
        String url = apiUrl + "EApproval/%d/%d/%d/PDF";
        return String.format(Locale.US, url, projId, approvalId, itemTransId);
    }
}
