/*
 * Builds endpoint strings for material receipts and their items by appending a path pattern to the
 * project API base URL and filling in integer ids. The base URL is fetched from ServiceUtility on
 * every call, so each result uses the current value for the given Context.
 */
package com.dranelor.amoghapiandroid.mat_piping.mrv;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MrvUrls {

    /**
     * For example, projId 12 and mrvId 345 give the base followed by "MRV/12/345".
     */
    public static String mrvMasterUrl(Context context, int projId, int mrvId){
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String strUrl = "MRV/%d/%d";
        String fullMRVUrl = baseUrl + strUrl;
        // Locale.US keeps %d output in ASCII digits whatever the device locale. Because the base
        // URL is part of the format string, a '%' in it would be parsed as a specifier.
        return  String.format(Locale.US, fullMRVUrl, projId, mrvId);
    }


    public static String mrvAddUrl(Context context, int projId){
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String strUrl = "MRV/%d";
        String fullMRVUrl = baseUrl + strUrl;
        return String.format(Locale.US, fullMRVUrl, projId);
    }

    public static String mrvItemsUrl(Context context, int projId, int mrvId){
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String strUrl = "MRVItems/%d/%d";
        String fullMRVItemsUrl = baseUrl + strUrl;
        return String.format(Locale.US, fullMRVItemsUrl, projId, mrvId);
    }

    public static String addMrvItemUrl(Context context, int projId){
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String strUrl = "MRVItems/%d";
        String fullAddMRVItemUrl = baseUrl + strUrl;
        return String.format(Locale.US, fullAddMRVItemUrl, projId);
    }

    /**
     * The ids fill the three segments in argument order: project, then mr_rcv_id, then
     * rcv_item_id.
     */
    public static String deleteMrvItemUrl(Context context, int projId, int mr_rcv_id, int rcv_item_id){
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String strUrl = "MRVItems/%d/%d/%d";
        String fullDeleteMRVItemsUrl = baseUrl + strUrl;
        return String.format(Locale.US, fullDeleteMRVItemsUrl, projId, mr_rcv_id, rcv_item_id);
    }

}
