/*
 * Builds the ESD endpoint URLs by appending a fixed path template to the project API base URL from
 * ServiceUtility and filling in the ids. The master and item paths differ only in their leading
 * segment.
 */
package com.dranelor.amoghapiandroid.esd;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class EsdUrls {
    public static String esdMasterUrl(Context context, int projId, int excpId) {
        String baseUrlProjectApi = ServiceUtility.getBaseUrlProjectApi(context);
        String url = baseUrlProjectApi + "ESD/%d/%d";
        // Locale.US keeps the ids as ASCII digits whatever the device locale. With projId 5 and
        // excpId 12 this yields the base URL followed by "ESD/5/12", so the base must supply the
        // trailing separator.
        String esdMasterUrl = String.format(Locale.US, url, projId, excpId);
        return esdMasterUrl;
    }

    public static String esdAddUrl(Context context, int projId) {
        String baseUrlProjectApi = ServiceUtility.getBaseUrlProjectApi(context);
        String url = baseUrlProjectApi + "ESD/%d";
        String esdAddUrl = String.format(Locale.US, url, projId);
        return esdAddUrl;
    }

    public static String esdItemsUrl(Context context, int projId, int excpId) {
        String baseUrlProjectApi = ServiceUtility.getBaseUrlProjectApi(context);
        String url = baseUrlProjectApi + "ESDItems/%d/%d";
        String esdAddUrl = String.format(Locale.US, url, projId, excpId);
        return esdAddUrl;
    }

    public static String addEsdItemUrl(Context context, int projId) {
        String baseUrlProjectApi = ServiceUtility.getBaseUrlProjectApi(context);
        String url = baseUrlProjectApi + "ESDItems/%d";
        String esdItemsUrl = String.format(Locale.US, url, projId);
        return esdItemsUrl;
    }

    public static String deleteEsdItemUrl(Context context, int projId, int excpId, int excpItemId) {
        String baseUrlProjectApi = ServiceUtility.getBaseUrlProjectApi(context);
        // The ids fill the path in parameter order: projId, excpId, then excpItemId.
        String url = baseUrlProjectApi + "ESDItems/%d/%d/%d";
        String esdItemsUrl = String.format(Locale.US, url, projId, excpId, excpItemId);
        return esdItemsUrl;
    }
}
