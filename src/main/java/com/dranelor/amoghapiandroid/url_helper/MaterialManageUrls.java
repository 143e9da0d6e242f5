/*
 * Builds a project's material-management lookup addresses as path segments under the project API
 * base, each ending in a slash, so project 5 gives ".../MaterialManage/MatScope/5/" or
 * ".../MaterialManage/MatTransferType/5/".
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MaterialManageUrls
{
    public static String materialScopeUrl(Context context, int prjId)
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context) + "MaterialManage/MatScope/%d/";
        url = String.format(Locale.US, url, prjId);

        return url;
    }

    public static String matTransferTypeUrl(Context context, int prjId)
    {
        String url = ServiceUtility.getBaseUrlProjectApi(context) + "MaterialManage/MatTransferType/%d/";
        url = String.format(Locale.US, url, prjId);

        return url;
    }
}
