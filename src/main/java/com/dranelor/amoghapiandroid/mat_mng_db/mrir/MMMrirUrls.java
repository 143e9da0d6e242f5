/*
 * Builds MRIR endpoint URLs for a QR lookup, master fetch and add, and item fetch, add and delete,
 * each by appending a path template to the project API base and formatting it with Locale.US so
 * numbers use ASCII digits.
 */
package com.dranelor.amoghapiandroid.mat_mng_db.mrir;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class MMMrirUrls {

    public static String Find_MrirQR_Item_Url(Context ctx, int proj_id,  String mat1, String mat2, String po_no){
        // The three strings go into the path as given, with no encoding; e.g. proj_id 5, mat1 A,
        // mat2 B and po_no P1 give the base plus MrirMM/5/A/B/P1/FindQR.
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrirMM/%d/%s/%s/%s/FindQR";
                 return String.format(Locale.US,url, proj_id, mat1, mat2,po_no);
    }

     public static String mrirMasterUrl(Context ctx, int mirId, int proj_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrirMM/%d/%d";
        return String.format(Locale.US,url,mirId,proj_id);
    }
    public static String mrirAddUrl(Context ctx, int proj_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrirMM/%d";
        return String.format(Locale.US,url,proj_id);
    }
    /**
     * The item methods below all use the MrvMMItem path prefix.
     */
    public static String mrirItemsUrl(Context ctx, int mirItemId,int proj_id){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrvMMItem/%d/%d";
        return String.format(Locale.US,url,mirItemId,proj_id);
    }
    public static String addMrirItemUrl(Context ctx, int mirItemId){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrvMMItem/%d";
        return String.format(Locale.US,url,mirItemId);
    }
    /**
     * Slots fill in argument order: matRcvId, proj_id, matRcvItemId.
     */
    public static String deleteMrirItemUrl(Context ctx, int matRcvId, int proj_id, int matRcvItemId){
        String url = ServiceUtility.getBaseUrlProjectApi(ctx) + "MrvMMItem/%d/%d/%d";
        return String.format(Locale.US,url,matRcvId,proj_id,matRcvItemId);
    }

}
