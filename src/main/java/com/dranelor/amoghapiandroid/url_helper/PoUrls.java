/*
 * Builds purchase-order addresses as path segments under the project API base: "PO/{project}" and
 * "MMPO/{project}" for a project, and "MMPO/{project}/{material}" for one material id.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class PoUrls
{
    public static String allPosUrl(Context context, int prjId)
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context) + "PO/%d";
        url = String.format(Locale.US, url, prjId);

        return url;
    }

    public static String allPosUrl_MM(Context context, int prjId)
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context) + "MMPO/%d";
        url = String.format(Locale.US, url, prjId);

        return url;
    }

    public static String materialId_PosUrl_MM(Context context, int prjId, int MatId)
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context) + "MMPO/%d/%d";
        // The arguments fill the placeholders in order, so project 12 and material 345 give
        // ".../MMPO/12/345".
        url = String.format(Locale.US, url, prjId, MatId);

        return url;
    }
}
