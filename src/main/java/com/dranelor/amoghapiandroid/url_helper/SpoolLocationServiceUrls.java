/*
 * Builds spool location addresses against two bases. The project location service reads spool
 * lists and spool coordinates by isometric title. The apps location service reads and saves a
 * transmittal's coordinates and logs a scanned spool's position. Text arguments go into the query
 * as given, without URL encoding, and a null prints as "null".
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class SpoolLocationServiceUrls
{
    public static String getSpools (Context context, int prjId, String isoTitle)
    {
        String url = ServiceUtility.getSpoolLocationProjServiceUrl(context);
        url = String.format(Locale.US, url + "GetSpools?ProjId=%d&IsoTitle=%s", prjId, isoTitle);

        return url;
    }

    public static String getSpoolLatLongUrl (Context context, int prjId, String isoTitle, String sheet, String spoolNo)
    {
        String url = ServiceUtility.getSpoolLocationProjServiceUrl(context);
        url = String.format(Locale.US, url + "GetSpoolLatLong?ProjId=%d&IsoTitle=%s&Sheet=%s&PieceNo=%s", prjId, isoTitle, sheet, spoolNo);

        return url;
    }

    public static String getSpoolTransLatLongUrl(Context context, int ProjId, int TransId)
    {
        String url = ServiceUtility.getSpoolLocationAppsServiceUrl(context);
        // Only the suffix is a format pattern here, so the base address is appended untouched and
        // never parsed for specifiers.
        url += String.format(Locale.US, "GetSpoolTransLatLong?ProjId=%d&TransId=%d", ProjId, TransId);

        return url;
    }

    public static String saveSpoolTransLocationUrl(Context context, String token, int ProjId, int TransId, double Latitude, double Longitude)
    {
        String url = ServiceUtility.getSpoolLocationAppsServiceUrl(context);
        // %f with Locale.US always writes a dot and six decimals, rounding half up, so 19.07609876
        // becomes "19.076099".
        url += String.format(Locale.US, "SaveSpoolTransLocation?Token=%s&ProjId=%d&TransId=%d&Latitude=%f&Longitude=%f", token, ProjId, TransId, Latitude, Longitude);

        return url;
    }

    public static String saveSpoolLocationLogUrl(Context context, String token, int ProjId, String ScanDate, String SpoolTitle, double Latitude, double Longitude)
    {
        String url = ServiceUtility.getSpoolLocationAppsServiceUrl(context);
        // ScanDate and SpoolTitle go in unencoded, in whatever text form the caller supplies; only
        // the coordinates are normalised by %f.
        url += String.format(Locale.US, "SaveSpoolLocationLog?Token=%s&ProjId=%d&ScanDate=%s&SpoolTitle=%s&Latitude=%f&Longitude=%f", token, ProjId, ScanDate, SpoolTitle, Latitude, Longitude);

        return url;
    }
}
