/*
 * Builds spool service addresses by appending a method name and a query to one of two bases. The
 * piping service handles spool lists by isometric and spool details. The spool service handles
 * titles by id or RFID and the install-date update. Each method formats its own pattern with
 * Locale.US, so ids print as plain ASCII digits.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class SpoolServiceUrls
{
    public static String getSpoolsByIsoIdURL(Context context, int prjId, int isoId)
    {
        String url = ServiceUtility.getPipingServiceUrl(context);
        url += "GetSpoolsByIsoId?ProjId=%d&IsoId=%d";
        url = String.format(Locale.US, url, prjId, isoId);

        return url;
    }

    public static String getSpoolTitle(Context context, int prjId, int spoolId)
    {
        String url = ServiceUtility.getSpoolServiceUrl(context);
        url += "GetSpoolTitle?ProjId=%d&SpoolId=%d";
        url = String.format(Locale.US, url, prjId, spoolId);

        return url;
    }

    public static String getSpoolTitleByRfid(Context context, int prjId, String rfid)
    {
        String url = ServiceUtility.getSpoolServiceUrl(context);
        url += "GetSpoolTitleByRfid?ProjId=%d&Rfid=%s";
        // The RFID text goes in unencoded, and a null becomes "null".
        url = String.format(Locale.US, url, prjId, rfid);

        return url;
    }

    public static String getSpoolInfoURL (Context context, int prjId, int spoolId)
    {
        String url = ServiceUtility.getPipingServiceUrl(context);
        url += "GetSpoolInfo?ProjId=%d&SpoolId=%d";
        url = String.format(Locale.US, url, prjId, spoolId);

        return url;
    }

    public static String getUpdateSpoolInstallDateUrl(Context context, String token, int prjId, int spoolId, String reportDate)
    {
        String url = ServiceUtility.getSpoolServiceUrl(context);
        url += "UpdateSpoolInstallDate?Token=%s&ProjId=%d&SpoolId=%d&ReportDate=%s";
        // The token and reportDate are inserted verbatim; no date formatting happens here, so the
        // caller supplies the final text.
        url = String.format(Locale.US, url, token, prjId, spoolId, reportDate);

        return url;
    }
}
