/*
 * Builds NDT report endpoint URLs by appending a path to the project API base from ServiceUtility;
 * Locale.US keeps the numbers in ASCII digits. With base B, project 5, type 2 and page 1:
 * BNDTReport/5/2/1/Master.
 */
package com.dranelor.amoghapiandroid.ndt;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class NDTReportUrls {
    public static String getNdeReportsURL(Context context, int proj_id, int ndeType, int pageNo){
        String format=ServiceUtility.getBaseUrlProjectApi(context) +"NDTReport/%d/%d/%d/Master";
        return String.format(Locale.US, format, proj_id, ndeType, pageNo);
    }

    public static String getAddMasterURL(Context context, int proj_id){
        String format=ServiceUtility.getBaseUrlProjectApi(context) +"NDTReport/%d";
        return String.format(Locale.US, format, proj_id);
    }



}
