/*
 * Builds REST-style URLs for document scan categories, scan items and scan files. Every method
 * asks ServiceUtility for the base URL with the given Context on each call, rather than caching
 * it, and then adds path segments.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class DocScanServiceUrls {

    public static String docScanCategoriesUrl(Context context) {
        String baseUrl = ServiceUtility.getDocScanAppsApiUrl(context);
        return baseUrl  + "DocScanCategory";
    }

    public static String docGetDocByDocNoUrl(Context context, int subconId, String docNo) {
        String baseUrl = ServiceUtility.getDocScanAppsApiUrl(context);
        // Uri.encode also escapes slashes, so a docNo such as "A/1" becomes A%2F1 and stays a
        // single path segment. With subconId 7 this gives DocScan/7/A%2F1/ByDocNo.
        return String.format(Locale.US, baseUrl + "DocScan/%d/%s/ByDocNo", subconId, Uri.encode(docNo));
    }

    public static String docScanItemsUrl(Context context, int subconId, int docCatId) {
        String baseUrl = ServiceUtility.getDocScanAppsApiUrl(context);
        return String.format(Locale.US, baseUrl  + "DocScan/%d/%d", subconId, docCatId);
    }

    public static String docScanGetByDocNoFilterUrl(Context context, int docCatId, String docNo) {
        String baseUrl = ServiceUtility.getDocScanAppsApiUrl(context);
        // This path ends with a slash after the docNo segment, unlike the other paths here.
        return String.format(Locale.US, baseUrl + "DocScanFile/%d/%s/", docCatId, Uri.encode(docNo));
    }

    public static String docScanAddFileUrl(Context context, int docScanId) {
        String baseUrl = ServiceUtility.getDocScanAppsApiUrl(context);
        return String.format(Locale.US, baseUrl + "DocScanFile/%d", docScanId);
    }

    public static String docScanDownloadFileUrl(Context context, int docFolderId) {
        String baseUrl = ServiceUtility.getDocScanAppsApiUrl(context);
        return String.format(Locale.US, baseUrl + "DocScanFile/%d/download", docFolderId);
    }
}
