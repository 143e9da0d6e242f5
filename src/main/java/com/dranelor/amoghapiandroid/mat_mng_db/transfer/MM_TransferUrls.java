/*
 * Builds the endpoint strings for transfer masters and items by appending a fixed path to the
 * project API base from ServiceUtility and formatting integer ids into it; Locale.US keeps the
 * digits ASCII whatever the device locale.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.transfer;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MM_TransferUrls {

    /**
     * Project 7 and transfer 42 give base + "MMTransfer/7/42"; no slash is added, so the base must
     * already end in one.
     */
    public static String masterUrl(Context ctx, int projectId, int transfId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MMTransfer/%d/%d";
        return String.format(Locale.US, template, projectId, transfId);
    }

    public static String addMasterUrl(Context ctx, int projectId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MMTransfer/%d";
        return String.format(Locale.US, template, projectId);
    }

    public static String itemsUrl(Context ctx, int projectId, int transfId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MMTransferItems/%d/%d";
        return String.format(Locale.US, template, projectId, transfId);
    }

    public static String addtemUrl(Context ctx, int projectId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MMTransferItems/%d";
        return String.format(Locale.US, template, projectId);
    }

    /**
     * Item deletion needs all three ids, in path order project, transfer, item.
     */
    public static String deleteItemUrl(Context ctx, int projectId, int transfId, int transfitemId) {
        String template = ServiceUtility.getBaseUrlProjectApi(ctx) + "MMTransferItems/%d/%d/%d";
        return String.format(Locale.US, template, projectId, transfId, transfitemId);
    }
}
