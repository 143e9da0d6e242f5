/*
 * Builds REST endpoint strings for spool paint report numbers under the project API base URL. Each
 * static method appends a fixed path template to the base from ServiceUtility and fills in its
 * integer ids with String.format. Nothing is stored, and the caller makes the request with the
 * returned string.
 */
package com.dranelor.amoghapiandroid.painting;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class SpoolPaintReportNoUrls {

    public static String GetReportsByActId(final Context context, final int projId, final int subconId, final int actId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "SpoolPaint/%d/%d/%d";
        // Locale.US keeps each %d in ASCII digits whatever the device locale, e.g. projId 12,
        // subconId 3, actId 7 gives SpoolPaint/12/3/7.
        return String.format(Locale.US, urlFormat, projId, subconId, actId);
    }

    public static String GetFinalRepNos(final Context context, final int projId, final int subconId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "SpoolPaint/%d/%d";
        return String.format(Locale.US, urlFormat, projId, subconId);
    }

    public static String GetMasterRepNos(final Context context, final int projId, final int subconId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "SpoolPaint/%d/%d/Master";
        return String.format(Locale.US, urlFormat, projId, subconId);
    }

    public static String GetAddRepNo(final Context context, final int projId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "SpoolPaint/%d/";
        return String.format(Locale.US, urlFormat, projId);
    }

}
