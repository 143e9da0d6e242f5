/*
 * Builds endpoint URLs for transfer masters and transfer items. Each method appends a path pattern
 * to the project API base URL and fills its %d slots, in argument order, with the given ids.
 */
package com.dranelor.amoghapiandroid.mat_piping.transfer;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MatTransferUrls {
    public static String masterUrl(Context context, int proj_id, int transfer_id) {

        // Master paths use MatTransfer and item paths use MatTransferItems. With proj_id 5 and
        // transfer_id 12, this gives MatTransfer/5/12.
        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MatTransfer/%d/%d";
        // Locale.US keeps the formatted ids in ASCII digits whatever the device locale is.
        String urlfinal = String.format(Locale.US, myurl, proj_id, transfer_id);
        return urlfinal;
    }

    public static String addMasterUrl(Context context, int proj_id) {
        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MatTransfer/%d";
        String urlfinal = String.format(Locale.US, myurl, proj_id);
        return urlfinal;
    }

    public static String itemsUrl(Context context, int proj_id, int transfer_id) {

        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MatTransferItems/%d/%d";
        String urlfinal = String.format(Locale.US, myurl, proj_id, transfer_id);
        return urlfinal;
    }

    public static String addtemUrl(Context context, int proj_id) {

        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MatTransferItems/%d";
        String urlfinal = String.format(Locale.US, myurl, proj_id);
        return urlfinal;
    }

    public static String deleteItemUrl(Context context, int proj_id, int transfer_id, int transfer_item_id) {

        String myurl = ServiceUtility.getBaseUrlProjectApi(context) +
                "MatTransferItems/%d/%d/%d";
        // proj_id 5, transfer_id 12 and transfer_item_id 40 give MatTransferItems/5/12/40.
        String urlfinal = String.format(Locale.US, myurl, proj_id, transfer_id, transfer_item_id);
        return urlfinal;
    }
}
