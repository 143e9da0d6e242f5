/*
 * Builds URLs for a flange joint web service: joint detail and id lookups, joint updates, report
 * updates and report number lists. Every method starts from getFlangeJointBaseUrl. The first two
 * format a query string themselves. The last three put their parameters in a String map and pass
 * that map, with the method URL, to UrlParameterTool.createUrlWithParams.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.UrlParameterTool;

import java.util.HashMap;
import java.util.Locale;

public class FlangeJointServiceUrl {
    /**
     * Resolved from the Context on each call, then the service path is appended.
     */
    private static String getFlangeJointBaseUrl(final Context context) {
        return ServiceUtility.getBaseUrlProjectAsmx(context) + "FlangeJointService.asmx/";
    }

    public static String getFlangeJointDetailURL(final Context context, int projId, String isoTitle, String flangeJointNo)
    {
        String baseUrl = getFlangeJointBaseUrl(context);
        return String.format(Locale.US, baseUrl + "GetFlangeJointDetail?ProjId=%d&IsoTitle=%s&JointNo=%s", projId, Uri.encode(isoTitle), Uri.encode(flangeJointNo));
    }

    /**
     * Numbers are formatted with Locale.US, and %f prints six decimals with a dot, so a torque of
     * 12.5 becomes TorqueValue=12.500000. Only the three report numbers go through Uri.encode. The
     * token and all dates go in as given, so they must already be URL-safe.
     */
    public static String UpdateFlangeJointUrl(final Context context, int projId, String token, int jointId, double torqueValue,
                                              String cleanDate, String alignDate, String tightenDate, String leakTestDate,
                                              String torqueRepNo1, String torqueRepDate1,
                                              String torqueRepNo2, String torqueRepDate2,
                                              String torqueRepNo3, String torqueRepDate3)
    {
        String baseUrl = getFlangeJointBaseUrl(context);
        String method = "UpdateFlangeJoint?ProjId=%d&Token=%s&JointId=%d&TorqueValue=%f&CleanDate=%s&AlignDate=%s&TightenDate=%s&LeakTestDate=%s&TorqueRepNo1=%s&TorqueRepDate1=%s&TorqueRepNo2=%s&TorqueRepDate2=%s&TorqueRepNo3=%s&TorqueRepDate3=%s";

        return String.format(Locale.US, baseUrl + method, projId, token, jointId, torqueValue, cleanDate, alignDate, tightenDate, leakTestDate, Uri.encode(torqueRepNo1), torqueRepDate1, Uri.encode(torqueRepNo2), torqueRepDate2, Uri.encode(torqueRepNo3), torqueRepDate3);
    }


    /***
     * Service UpdateFlangeReport
     */
    public static String updateFlangeReportUrl(final Context context, String token, final int activityId, final int projId, final int jointId, String reportNo, String reportDate, double torqueValue) {
        String baseUrl = getFlangeJointBaseUrl(context);

        // The double-brace initialiser creates an anonymous HashMap subclass whose block reads the
        // method's arguments. token and reportNo must therefore stay effectively final;
        // reassigning them in this method would not compile. String.valueOf prints a torque of
        // 12.5 as 12.5, not in the six-decimal form UpdateFlangeJointUrl sends. HashMap keeps no
        // key order.
        HashMap<String, String> params = new HashMap<String,String>() {{
            put("Token", token);
            put("ActivityId", String.valueOf(activityId));
            put("ProjId", String.valueOf(projId));
            put("JointId", String.valueOf(jointId));
            put("TorqueValue", String.valueOf(torqueValue));
            put("ReportNo", reportNo);
            put("ReportDate", reportDate);
        }};

        String url = baseUrl + "UpdateFlangeReport";

        return UrlParameterTool.createUrlWithParams(url, params);
    }


    /***
     * Service GetJointId
     */
    public static String getFlangeJointIdUrl(final Context context, final int projId, final String isoTitle, final String flangeJointNo) {
        String baseUrl = getFlangeJointBaseUrl(context);

        // isoTitle and flangeJointNo go into the map without the Uri.encode calls that
        // getFlangeJointDetailURL applies to the same values.
        HashMap<String, String> params = new HashMap<String,String>() {{
            put("ProjId", String.valueOf(projId));
            put("IsoTitle", isoTitle);
            put("JointNo", flangeJointNo);
        }};

        String url = baseUrl + "GetJointId";

        return UrlParameterTool.createUrlWithParams(url, params);
    }

    /**
     *  Service GetReportNumbers
     */
    public static String getReportNumberUrl(final Context context, final int activityId, final int projId) {
        String baseUrl = getFlangeJointBaseUrl(context);

        // The ids are stored as decimal strings because the map holds only String values.
        HashMap<String, String> params = new HashMap<String,String>() {{
            put("ActivityId", String.valueOf(activityId));
            put("ProjId", String.valueOf(projId));
        }};

        String url = baseUrl + "GetReportNumbers";

        return UrlParameterTool.createUrlWithParams(url, params);
    }
}
