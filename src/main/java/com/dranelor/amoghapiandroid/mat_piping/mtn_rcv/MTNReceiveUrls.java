/*
 * Builds endpoint URLs for receipt masters and receipt items. Each method appends a path pattern
 * to the project API base URL and fills its %d slots with the given ids in argument order.
 */
package com.dranelor.amoghapiandroid.mat_piping.mtn_rcv;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MTNReceiveUrls {
    public static String getMasterUrl(Context context, int proj_id, int rcv_id) {

        // The base URL is joined before formatting, so it must contain no % sign, or String.format
        // would read that sign as a specifier.
        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MTNReceive/%d/%d";
        // Locale.US keeps the digits ASCII on any device locale. With proj_id 5 and rcv_id 12, the
        // path ends in MTNReceive/5/12.
        String urlfinal = String.format(Locale.US, myurl, proj_id, rcv_id);
        return urlfinal;
    }

    public static String getAddMasterUrl(Context context, int proj_id) {
        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MTNReceive/%d";
        String urlfinal = String.format(Locale.US, myurl, proj_id);
        return urlfinal;
    }

    public static String getItemsUrl(Context context, int proj_id, int transfer_id) {

        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MTNReceiveItem/%d/%d";
        String urlfinal = String.format(Locale.US, myurl, proj_id, transfer_id);
        return urlfinal;
    }

    public static String addMatItemUrl(Context context, int proj_id) {

        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MTNReceiveItem/%d";
        String urlfinal = String.format(Locale.US, myurl, proj_id);
        return urlfinal;
    }

    public static String deleteMatItemUrl(Context context, int proj_id, int transfer_id, int transfer_item_id) {

        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MTNReceiveItem/%d/%d/%d";
        // proj_id 5, transfer_id 12 and transfer_item_id 40 give MTNReceiveItem/5/12/40.
        String urlfinal = String.format(Locale.US, myurl, proj_id, transfer_id, transfer_item_id);
        return urlfinal;
    }
}
