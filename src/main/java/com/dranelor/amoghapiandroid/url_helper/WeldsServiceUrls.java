/*
 * Builds the welds service URL that requests welds by IsoId within a project, formatting projId
 * and isoId into the query string under Locale.US.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class WeldsServiceUrls {
    public static String getWeldsByIsoId(Context context, int projId, int isoId){
        String url = ServiceUtility.getWeldsServiceUrl(context) + "GetWeldsByIsoId?ProjId=%d&IsoId=%d";
        return String.format(Locale.US, url, projId, isoId);
    }

}
