/*
 * Builds URLs for requisition masters and their items by appending a path template to the project
 * API base from ServiceUtility and filling its numeric slots with String.format.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mat_req;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MM_MatReqUrls {

    public static String masterUrl(Context ctx, int reqId, int proj_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MatReq/%d/%d";
        // Locale.US keeps the ids in ASCII digits whatever the device locale; e.g. reqId 12 and
        // proj_id 3 give the base plus MatReq/12/3.
        return String.format(Locale.US,url,reqId,proj_id);
    }
    public static String addMasterUrl(Context ctx, int proj_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MatReq/%d";
        return String.format(Locale.US,url,proj_id);
    }
    public static String itemsUrl(Context ctx, int reqId, int proj_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MatReqItems/%d/%d";
        return String.format(Locale.US,url,reqId,proj_id);
    }
    public static String addtemUrl(Context ctx, int reqId){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MatReqItems/%d";
        return String.format(Locale.US,url,reqId);
    }
    /**
     * Slots fill in argument order: requisition id, project id, then item id.
     */
    public static String deleteItemUrl(Context ctx, int reqId, int proj_id, int req_item_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MatReqItems/%d/%d/%d";
        return String.format(Locale.US,url,reqId,proj_id,req_item_id);
    }







}
