/*
 * Builds URLs for operations of a structure painting web service reached through an asmx path.
 * Each public method fills a HashMap with named values, appends an operation name to the prefix
 * from getBasUrl, and passes both to UrlParameterTool.createUrlWithParams, which produces the
 * returned string. The class keeps no state and sends nothing. Int and double arguments become
 * text through String.valueOf, while string arguments are stored unchanged, so any escaping
 * depends on createUrlWithParams.
 */
package com.dranelor.amoghapiandroid.painting;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.UrlParameterTool;

import java.util.HashMap;

public class StrPaintingServiceUrls {

    /**
     * Shared prefix for every operation in this class, so the service path is changed in one
     * place.
     */
    private static String getBasUrl(final Context context) {
        return ServiceUtility.getBaseUrlProjectAsmx(context) + "StructurePaintService.asmx/";
    }

    public static String getInspReportNumbersUrl(final Context context, final int projId, final int subconId) {

        // An anonymous HashMap subclass is filled in its instance initializer, which can read the
        // method's final arguments. HashMap keeps no key order, so the order of parameters in the
        // URL depends on how createUrlWithParams walks the map.
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ProjId", String.valueOf(projId));
                put("SubconId", String.valueOf(subconId));
            }
        };

        final String url = getBasUrl(context) + "GetInspReportNumbers";
        return UrlParameterTool.createUrlWithParams(url, params);
    }

    /**
     * Token, reportNo and reportDate go into the map as given. A null one is still stored, and how
     * it then appears in the URL is decided by createUrlWithParams.
     */
    public static String updatePaintReportUrl(
            final Context context, final String token, final int activityId, final int projId,
            final int mbrId, final String reportNo, final String reportDate, final int reqId) {


        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("Token", token);
                put("ActivityId", String.valueOf(activityId));
                put("ProjId", String.valueOf(projId));
                put("MbrId", String.valueOf(mbrId));
                put("ReportNo", reportNo);
                put("ReportDate", reportDate);
                put("ReqId", String.valueOf(reqId));
            }
        };

        final String url = getBasUrl(context) + "UpdatePaintReport";
        return UrlParameterTool.createUrlWithParams(url, params);
    }


    public static String getRequestNumbersUrl(final Context context, final int projId, final int subconId) {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ProjId", String.valueOf(projId));
                put("SubconId", String.valueOf(subconId));
            }
        };

        final String url = getBasUrl(context) + "GetRequestNumbers";
        return UrlParameterTool.createUrlWithParams(url, params);
    }


    /**
     * Combines the numeric project and subcontractor ids with the caller's request number, paint
     * code and date text. The date string is passed through with no format check here.
     */
    public static String createRequestUrl(final Context context, final String token,
            final int projId, final int subconId, final String paintCode,
            final String requestNo, final String requestDate) {


        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("Token", token);
                put("ProjId", String.valueOf(projId));
                put("SubconId", String.valueOf(subconId));
                put("RequestNo", requestNo);
                put("PaintCode", paintCode);
                put("RequestDate", requestDate);
            }
        };

        final String url = getBasUrl(context) + "CreateRequest";
        return UrlParameterTool.createUrlWithParams(url, params);
    }


    /**
     * Unlike most methods here its name has no Url suffix, but it returns a URL string in the same
     * way.
     */
    public static String getRequestItems(final Context context, final int projId, final int requestId) {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ProjId", String.valueOf(projId));
                put("RequestId", String.valueOf(requestId));
            }
        };

        final String url = getBasUrl(context) + "GetRequestItems";
        return UrlParameterTool.createUrlWithParams(url, params);
    }


    public static String addRequestItemUrl(
            final Context context, final String token, final int projId,
            final int requestId, final int mbrId, final double surfArea) {


        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("Token", token);
                put("ProjId", String.valueOf(projId));
                put("MbrId", String.valueOf(mbrId));
                put("RequestId", String.valueOf(requestId));
                // String.valueOf on a double uses Double.toString, independent of locale, e.g.
                // 12.5 gives 12.5, 3 gives 3.0 and 12500000 gives 1.25E7.
                put("SurfArea", String.valueOf(surfArea));
            }
        };

        final String url = getBasUrl(context) + "AddRequestItem";
        return UrlParameterTool.createUrlWithParams(url, params);
    }


    public static String getRequestNumberByMbrId(final Context context, final int projId, final int mbrId) {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ProjId", String.valueOf(projId));
                put("MbrId", String.valueOf(mbrId));
            }
        };

        final String url = getBasUrl(context) + "GetRequestNumberByMbrId";
        return UrlParameterTool.createUrlWithParams(url, params);
    }

}
