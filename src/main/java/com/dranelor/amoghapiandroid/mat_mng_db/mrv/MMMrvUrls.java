/*
 * Builds MRV endpoint URLs for masters and their items by appending path templates to the project
 * API base and formatting the ids with Locale.US.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mrv;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MMMrvUrls {

    /**
     * mrvMasterUrl and mrvAddUrl return the same string for a given proj_id; e.g. 7 gives the base
     * plus MrvMM/7.
     */
    public static String mrvMasterUrl(Context ctx, int proj_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrvMM/%d";
        return String.format(Locale.US,url,proj_id);
    }
    public static String mrvAddUrl(Context ctx, int proj_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrvMM/%d";
        return String.format(Locale.US,url,proj_id);
    }
    public static String mrvItemsUrl(Context ctx, int matRcvId,int proj_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrvMMItems/%d/%d";
        return String.format(Locale.US,url,matRcvId,proj_id);
    }
    public static String addMrvItemUrl(Context ctx, int matRcvId){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrvMMItems/%d";
        return String.format(Locale.US,url,matRcvId);
    }
    /**
     * Ids fill the slots in argument order: receipt, project, then item, as in MrvMMItems/4/7/21.
     */
    public static String deleteMrvItemUrl(Context ctx, int matRcvId, int proj_id, int matRcvItemId){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrvMMItems/%d/%d/%d";
        return String.format(Locale.US,url,matRcvId,proj_id,matRcvItemId);
    }

}
