/*
 * Builds the disciplines lookup address as a path under the project API base, so project 12 gives
 * ".../MasterTables/Disciplines/12".
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MasterTablesUrls
{
    public static String getDisciplinesUrl(Context context, int projId)
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context) + "MasterTables/";
        url += "Disciplines/%d";
        url = String.format(Locale.US, url, projId);

        return url;
    }
}
