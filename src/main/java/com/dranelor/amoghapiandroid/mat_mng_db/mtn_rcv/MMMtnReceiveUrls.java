/*
 * Builds MTN receive endpoint URLs for masters and items from the project API base plus a path
 * template whose numeric slots are formatted with Locale.US.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mtn_rcv;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MMMtnReceiveUrls {

    /**
     * getMasterUrl and getAddMasterUrl produce identical strings for the same projectId.
     */
    public static String getMasterUrl(Context ctx, int projectId) {
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MTNReceiveMM/%d";
        return String.format(Locale.US, url, projectId);
    }

    public static String getAddMasterUrl(Context ctx, int projectId) {
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MTNReceiveMM/%d";
        return String.format(Locale.US, url, projectId);
    }
    /**
     * mat_rcv_id comes before projectId in the path.
     */
    public static String getItemsUrl(Context ctx, int mat_rcv_id, int projectId) {
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MTNReceiveItemMM/%d/%d";
        return String.format(Locale.US, url, mat_rcv_id, projectId);
    }
    public static String addMatItemUrl(Context ctx, int projectId) {
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MTNReceiveItemMM/%d";
        return String.format(Locale.US, url, projectId);
    }
    /**
     * Slots take the arguments in order, projectId first, then itemId, then proj_id; e.g. 9, 15, 9
     * gives the base plus MTNReceiveItemMM/9/15/9.
     */
    public static String deleteMatItemUrl(Context ctx, int projectId, int itemId, int proj_id) {
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MTNReceiveItemMM/%d/%d/%d";
        return String.format(Locale.US, url, projectId, itemId, proj_id);
    }

}
