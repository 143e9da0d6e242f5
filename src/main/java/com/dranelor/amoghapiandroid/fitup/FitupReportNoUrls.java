/*
 * Builds fit-up report request URLs by appending path segments to the project API root from
 * ServiceUtility. Numbers are formatted with Locale.US so digits stay ASCII on any device locale.
 */
package com.dranelor.amoghapiandroid.fitup;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.net.URLEncoder;
import java.util.Locale;

import kotlin.text.Charsets;

public class FitupReportNoUrls {
    public static String getAllUrl (Context context, int projId, int fitupRepNo) {

        String projApiRoot = ServiceUtility.getBaseUrlProjectApi(context);
        // The root is concatenated with no separator added, so projId 12 and fitupRepNo 345 give
        // the root followed by "FitupReport/12/345".
        String baseUrl = projApiRoot + "FitupReport/%d/%d";
        return String.format(Locale.US, baseUrl, projId, fitupRepNo);
    }

    public static String addReportNoUrl (Context context, int projId) {
        String projApiRoot = ServiceUtility.getBaseUrlProjectApi(context);
        String baseUrl = projApiRoot + "FitupReport/%d";
        return String.format(Locale.US, baseUrl, projId);
    }

    public static String getJoints(Context context, int projId, String fitupRepNo) {
        String projApiRoot = ServiceUtility.getBaseUrlProjectApi(context);

        String encodedPackageCode = "";
        try {
            // Only CRLF pairs are removed. URLEncoder form-encodes a space as "+", which is
            // swapped for "%20" to suit a path, so "FR 01/A" becomes "FR%2001%2FA". A null
            // fitupRepNo lands in the catch and yields an empty string.
            encodedPackageCode = URLEncoder.encode(fitupRepNo.replace("\r\n", ""), Charsets.UTF_8.name()).replace("+", "%20");
            return String.format(Locale.US, projApiRoot + "FitupReportJoint/%d/%s",  projId, encodedPackageCode);
        } catch (Exception exp) {
            return "";
        }
    }
}
