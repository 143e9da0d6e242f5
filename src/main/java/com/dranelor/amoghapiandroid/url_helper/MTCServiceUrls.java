/*
 * Builds the address that lists a project's MTC entries by appending "MTC/" and the project id to
 * the project API base, so id 7 gives ".../MTC/7".
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MTCServiceUrls
{
    public static String getAllMtcUrl(Context context, int prjId)
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context) + "MTC/%d";
        url = String.format(Locale.US, url, prjId);

        return url;
    }
}
