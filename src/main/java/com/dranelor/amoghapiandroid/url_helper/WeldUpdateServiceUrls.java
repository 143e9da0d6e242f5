/*
 * Builds URLs for the weld update service, most of them saves that carry report data in the query
 * string. String values pass through Uri.encode before String.format inserts them, while integers
 * are written with %d under Locale.US. The tack weld save instead addresses the project API by a
 * path segment that holds the record ID.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class WeldUpdateServiceUrls {


    public static String save_TackWeld_ReportURL(Context context, int id) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context) + "TackWeld/";
        // For id 15 the result is the project API base followed by TackWeld/15.
        return baseUrl + String.format(Locale.US, "%d", id);
    }

    public static String saveFitupReportURL(Context context, int projId, int subconId, int jointId,
                                            String repNo, String fitupDate, String inspCode, String hn1, String hn2 ) {
        String url =
                ServiceUtility.getWeldUpdateServiceUrl(context) +  "SaveFitupReport?ProjId=%d&SubconId=%d&JointId=%d&RepNo=%s&FitupDate=%s&InspCode=%s&HN1=%s&HN2=%s";
        // Uri.encode escapes every character except letters, digits and -_.!~*'(). An inspCode of
        // A B therefore becomes A%20B, and a slash inside repNo becomes %2F, so values cannot
        // break the query structure.
        return String.format(Locale.US, url, projId, subconId, jointId, Uri.encode(repNo), Uri.encode(fitupDate), Uri.encode(inspCode), Uri.encode(hn1), Uri.encode(hn2)
        );
    }

    public static String getWeldProcessesURL(Context context, int projId) {
        String url = ServiceUtility.getWeldUpdateServiceUrl(context) + "GetWeldProcesses?ProjId=%d";
        return String.format(Locale.US, url, projId);
    }


    /**
     * Token is the first query parameter and is encoded like the other values.
     */
    public static String saveWeldingReportURL(Context context, String token, int projId, int subconId, int jointId, String repNo, String weldDate, String inspCode, String wpsNo ) {
        String url =
                ServiceUtility.getWeldUpdateServiceUrl(context) +  "SaveWeldingReport?Token=%s&ProjId=%d&SubconId=%d&JointId=%d&RepNo=%s&WeldDate=%s&InspCode=%s&WpsNo=%s";
        return String.format(Locale.US, url, Uri.encode(token), projId, subconId, jointId, Uri.encode(repNo), Uri.encode(weldDate), Uri.encode(inspCode), Uri.encode(wpsNo)
        );
    }

    /**
     * RepairCode, RepNo and InspCode are encoded inline while formatting, whereas weldProcess is
     * encoded beforehand. welderId and passId are written as plain integers.
     */
    public static String saveJointWelderURL(Context context, String token, int projId, int jointId, String repairCode, String repNo, String inspCode, int welderId, int passId, String weldProcess) {
        String url =
                ServiceUtility.getWeldUpdateServiceUrl(context) +  "SaveJointWelder?Token=%s&ProjId=%d&JointId=%d&RepairCode=%s&RepNo=%s&InspCode=%s&WelderId=%d&PassId=%d&WeldProcess=%s";
        // Encode weld process, including plus symbol
        weldProcess = Uri.encode(weldProcess);
        // weldProcess already has "+" turned into "%2B", because a plus in a query string is read
        // as a space. A null weldProcess is written as "null".
        return String.format(Locale.US, url, Uri.encode(token), projId, jointId, Uri.encode(repairCode), Uri.encode(repNo), Uri.encode(inspCode), welderId, passId, weldProcess);
    }

    public static String saveJointTableWelderColumnsURL(Context context, String token, int projId, int jointId) {
        // Only the token needs encoding here, since projId and jointId are integers. The endpoint
        // is UpdateWelders, whose name differs from the method name.
        String url =
                ServiceUtility.getWeldUpdateServiceUrl(context) +  "UpdateWelders?Token=%s&ProjId=%d&JointId=%d";
        return String.format(Locale.US, url, Uri.encode(token), projId, jointId);
    }
}
