/*
 * Builds the spool job-card address by appending the project and isometric ids as path segments,
 * so 3 and 40 give ".../SpoolJobcard/3/40/".
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class SpoolFabJobCardUrls
{
    public static String getWOs(Context context, int prjId, int isoId)
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context);
        url = String.format(Locale.US, url + "SpoolJobcard/%d/%d/", prjId, isoId);

        return url;
    }
}
