/*
 * Builds spool transmittal setting addresses on two bases. The apps setting service from
 * ServiceUtility serves the trans-type list and the reading, adding, updating and deleting of a
 * project's settings. The project ASMX base plus "SpoolTransSettingService.asmx/" serves the trans
 * types of one category. The write methods format the token and ids with Locale.US, while the read
 * methods concatenate ids directly.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class SpoolTransSettingServiceUrls
{
    /**
     * Settings and the app trans-type list use the central (apps) service, whose address is the
     * app's setting.
     */
    private static String getBaseUrl(Context context)
    {
        String sql = ServiceUtility.getSpoolTransSettingAppsServiceUrl(context);
        return sql;
    }

    /**
     * This is the project-side base, used only by the by-category trans-type lookup.
     */
    private static String getBaseUrlProj(Context context)
    {
        return ServiceUtility.getBaseUrlProjectAsmx(context) + "SpoolTransSettingService.asmx/";
    }

    public static String getAppTransTypesUrl(Context context)
    {
        return getBaseUrl(context) + "GetTransTypes";
    }

    public static String getAppTransTypeByCatIdUrl(Context context, int projId, int transCatId)
    {
        // The query keys here are ProjId and CatId, whereas the setting calls use transCatId and
        // transTypeId; each name must match its own endpoint.
        return getBaseUrlProj(context) + "GetTransTypeByCatId?ProjId=" + projId +"&CatId=" + transCatId;
    }

    public static String getSettingItemsUrl(Context context, int projId)
    {
       return getBaseUrl(context) + "GetSettings?ProjId=" + projId;
    }

    public static String getAddSettingItemUrl(Context context, String token, int projId, int transCatId, int transTypeId)
    {
        String url = getBaseUrl(context);
        // The token is inserted unencoded, so project 2, category 5 and type 9 give
        // "AddSetting?Token=...&ProjId=2&transCatId=5&transTypeId=9".
        return url + String.format(Locale.US, "AddSetting?Token=%s&ProjId=%d&transCatId=%d&transTypeId=%d", token, projId, transCatId, transTypeId);
    }

    public static String getDeleteSettingUrl(Context context, String token, int projId, int transCatId)
    {
        String url = getBaseUrl(context);
        // Only the project and category identify the setting to delete; no type id is sent.
        return url + String.format(Locale.US, "DeleteSetting?Token=%s&ProjId=%d&transCatId=%d", token, projId, transCatId);
    }

    public static String getUpdateSettingItemUrl(Context context, String token, int projId, int transCatId, int transTypeId)
    {
        String url = getBaseUrl(context);
        return  url + String.format(Locale.US, "UpdateSetting?Token=%s&ProjId=%d&transCatId=%d&transTypeId=%d", token, projId, transCatId, transTypeId);
    }
}
