/*
 * Builds NDT service addresses by appending a method name and a query string to the NDT service
 * base from ServiceUtility. One method reads types per project, and one selects welds by
 * subcontractor, isometric and NDE type ids. The third sends a report result. All of them pass ids
 * as decimal query values formatted with Locale.US, so the digits stay ASCII on any device locale.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class NdtServicesUrls
{
    public static String getNdtTypesURL (Context context, int prjId)
    {
        String url = ServiceUtility.getNdtServiceUrl(context);
        url += "GetNdtTypes?ProjId=%d";
        url = String.format(Locale.US, url, prjId);

        return url;
    }

    public static String getWeldsNdtNotDoneURL (Context context, int prjId, int subconId, int isoId, int ndeTypeId)
    {
        String url = ServiceUtility.getNdtServiceUrl(context);
        url += "GetWeldsNdtNotDone?ProjId=%d&SubconId=%d&IsoId=%d&NdeTypeId=%d";
        url = String.format(Locale.US, url, prjId, subconId, isoId, ndeTypeId);

        return url;
    }

    /**
     * Text values such as token, repNo and ndeDate are URL-encoded before they go in. A null
     * prints as "null".
     */
    public static String saveNdtReportURL (Context context, String token, int prjId, int ndeReqId, int jointId, String repNo, String ndeDate, int passFlagId, int totalFilms, int acptFilms)
    {
        String url = ServiceUtility.getNdtServiceUrl(context);
        url += "SaveNdtReport?Token=%s&ProjId=%d&NdeReqId=%d&JointId=%d&RepNo=%s&NdeDate=%s&PassFlagId=%d&TotalFilms=%d&AcptFilms=%d";
        // Uri.encode escapes everything except letters, digits and _-!.~'()*, so repNo "RT/01 A"
        // becomes "RT%2F01%20A". The int values are formatted straight in.
        url = String.format(Locale.US, url, Uri.encode(token), prjId, ndeReqId, jointId, Uri.encode(repNo), Uri.encode(ndeDate), passFlagId, totalFilms, acptFilms);

        return url;
    }
}
