/*
 * Builds REST endpoint strings for RFI records and their joint and spool details under the project
 * API base URL. Each static method appends a path template to the base from ServiceUtility and
 * fills in its integer ids with String.format using Locale.US, so digits stay ASCII on any device.
 * No state is kept and nothing is sent.
 */
package com.dranelor.amoghapiandroid.rfi;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class RfiUrls {

    // GET Statuses
    // Inspection Status Short Codes
    public static String getInspStatusListUrl(final Context context, final int projId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFI/%d/InspStatus";
        return String.format(Locale.US, urlFormat, projId);
    }

    public static String getCategoriesUrl(final Context context, final int projId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFI/%d/Categories";
        return String.format(Locale.US, urlFormat, projId);
    }


    /**
     * Two overloads share this name. Two ids give RFI/projId/rfiId, and adding rfiRev appends a
     * third segment, e.g. 5, 40, 2 gives RFI/5/40/2.
     */
    public static String rfiMasterUrl(final Context context, final int projId, final int rfiId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFI/%d/%d";
        return String.format(Locale.US, urlFormat, projId, rfiId);
    }

    public static String rfiMasterUrl(final Context context, final int projId, final int rfiId,  final int rfiRev){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFI/%d/%d/%d";
        return String.format(Locale.US, urlFormat, projId, rfiId, rfiRev);
    }


    // ADD RFI Master
    public static String addRfiUrl(final Context context, final int projId){
        // For example, projId 5 gives RFI/5, with no trailing slash.
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFI/%d";
        return String.format(Locale.US, urlFormat, projId);
    }
    
    
    // UPDATE Inspection Status
    public static String updateInspStatusUrl(final Context context, final int projId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFI/%d/UpdateInspStatus";
        return String.format(Locale.US, urlFormat, projId);
    }

    public static String rfiJointsUrl(final Context context, final int projId, final int rfiId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFIDetail/%d/%d/Joints";
        return String.format(Locale.US, urlFormat, projId, rfiId);
    }

    public static String addJointUrl(final Context context, final int projId){
        // addJointUrl and addSpoolUrl return identical strings for the same projId, e.g.
        // RFIDetail/5, so the URL alone does not tell a joint from a spool.
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFIDetail/%d";
        return String.format(Locale.US, urlFormat, projId);
    }

    public static String deleteJoinUrl(final Context context, final int projId, final int rfiId, final int jointId){
        // Ids fill the path in argument order, e.g. projId 5, rfiId 40, jointId 9 gives
        // RFIDetail/5/40/9/Joint.
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFIDetail/%d/%d/%d/Joint";
        return String.format(Locale.US, urlFormat, projId, rfiId, jointId);
    }


    public static String rfiSpoolsUrl(final Context context, final int projId, final int rfiId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFIDetail/%d/%d/Spools";
        return String.format(Locale.US, urlFormat, projId, rfiId);
    }

    public static String addSpoolUrl(final Context context, final int projId){
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFIDetail/%d";
        return String.format(Locale.US, urlFormat, projId);
    }

    public static String deleteSpoolUrl(final Context context, final int projId, final int rfiId, final int jointId){
        // The third argument, named jointId here, fills the slot before /Spool, e.g. 5, 40, 12
        // gives RFIDetail/5/40/12/Spool.
        String urlFormat = ServiceUtility.getBaseUrlProjectApi(context) + "RFIDetail/%d/%d/%d/Spool";
        return String.format(Locale.US, urlFormat, projId, rfiId, jointId);
    }

}
