/*
 * Builds URLs for the subcontractor report endpoints. Each method joins the base address from
 * getBaseUrl with an endpoint name and a query template, then fills the placeholders with
 * String.format. Every method takes a project ID and a subcontractor ID, and only the filtered
 * variant adds free text.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class SubconReportUpdateUrls {

    private static String getBaseUrl(Context context) {
        return ServiceUtility.getSubconReportUpdateServiceUrl(context);
    }

    public static String getFitupReportsURL(Context context, int projId, int subconId){
        String url = getBaseUrl(context) + "GetFitupReports?ProjId=%d&SubconId=%d";
        // Locale.US keeps %d output as plain ASCII digits with no grouping, so ProjId 12 and
        // SubconId 3 give GetFitupReports?ProjId=12&SubconId=3 under any device locale.
        return String.format(Locale.US, url, projId, subconId);
    }

    // Weld Reports
    public static String getWeldingReportsURL(Context context, int projId, int subconId) {
        String url = getBaseUrl(context) + "GetWeldingReports?ProjId=%d&SubconId=%d";
        return String.format(Locale.US, url, projId, subconId);
    }

    public static String geFitupWeldingReportsURL(Context context, int projId, int subconId) {
        String url = getBaseUrl(context) + "GeFitupWeldingReports?ProjId=%d&SubconId=%d";
        return String.format(Locale.US, url, projId, subconId);
    }

    public static String geFitupWeldingReportsFilteredURL(Context context, int projId, int subconId, String searchText) {
        String url = getBaseUrl(context) + "GeFitupWeldingReportsFiltered?ProjId=%d&SubconId=%d&searchText=%s";
        // searchText is URL-encoded before it goes in through %s; a null value is written as the text "null".
        return String.format(Locale.US, url, projId, subconId, Uri.encode(searchText));
    }

}
