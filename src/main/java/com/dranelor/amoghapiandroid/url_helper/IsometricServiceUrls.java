/*
 * Builds query URLs for an isometric service: id lookups, spool info, and lists of isometrics and
 * spools, by project and isometric title. Each call takes the base URL from ServiceUtility for the
 * Context and appends the method name and query.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class IsometricServiceUrls {

    public static String getIsoIdURL(final Context context, int projId, String isoTitle)
    {
        String baseUrl = ServiceUtility.getIsomeServiceUrl(context);
        String method = "GetIsoId?ProjId=%d&IsoTitle=%s";
        // Titles and spool numbers are escaped, so "ISO 1/A" becomes ISO%201%2FA.
        return String.format(Locale.US, baseUrl + method, projId, Uri.encode(isoTitle));
    }

    public static String getSpoolIdURL(final Context context, int projId, String isoTitle, String spoolNo)
    {
        String baseUrl = ServiceUtility.getIsomeServiceUrl(context);
        String method = "GetSpoolId?ProjId=%d&IsoTitle=%s&SpoolNo=%s";
        return String.format(Locale.US, baseUrl + method, projId, Uri.encode(isoTitle), Uri.encode(spoolNo));
    }

    public static String getSpoolInfoByIsoSpoolURL(final Context context, int projId, String isoTitle, String spoolNo)
    {
        String baseUrl = ServiceUtility.getIsomeServiceUrl(context);
        String method = "GetSpoolInfoByIsoSpool?ProjId=%d&IsoTitle=%s&SpoolNo=%s";
        return String.format(Locale.US, baseUrl + method, projId, Uri.encode(isoTitle), Uri.encode(spoolNo));
    }


    public static String getIsometricsURL(final Context context, int projId, String isoTitle)
    {
        String baseUrl = ServiceUtility.getIsomeServiceUrl(context);
        String method = "GetIsometrics?ProjId=%d&IsoTitle=%s";
        // Here and in getSpoolsURL, isoTitle goes in without Uri.encode, so these two expect a
        // title that is already query-safe. The same title can therefore give different query text
        // than in getIsoIdURL.
        return String.format(Locale.US, baseUrl + method, projId, isoTitle);
    }

    public static String getSpoolsURL(final Context context, int projId, String isoTitle)
    {
        String baseUrl = ServiceUtility.getIsomeServiceUrl(context);
        String method = "GetSpools?ProjId=%d&IsoTitle=%s";
        return String.format(Locale.US, baseUrl + method, projId, isoTitle);
    }
}
