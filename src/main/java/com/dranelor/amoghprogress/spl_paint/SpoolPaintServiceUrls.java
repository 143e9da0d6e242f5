/*
 * Builds the GET addresses for the spool paint web service that screens such as
 * SpoolPaintReqItemsActivity pass to GetAsyncTask. Each public method names one service method,
 * appends it to the shared base from getBaseUrl, and hands its arguments to
 * UrlParameterTool.createUrlWithParams as a name-to-value map. Integer ids become decimal strings,
 * for example ProjId 7 becomes "7", while string arguments go in unchanged. Only the methods that
 * create or change data take a Token argument.
 */
package com.dranelor.amoghprogress.spl_paint;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.UrlParameterTool;

import java.util.HashMap;

public class SpoolPaintServiceUrls {

    /**
     * The service path is appended directly to the project base URL, with no separator added in
     * between.
     */
    private static String getBaseUrl(Context context) {
        return ServiceUtility.getBaseUrlProjectAsmx(context) + "SpoolPaintService.asmx/";
    }

    public static String getReportNumberUrl(Context context, int ActivityId, int ProjId, int SubconId) {
        // Every method fills a HashMap through an anonymous subclass initializer. HashMap has no
        // defined iteration order, so nothing here fixes the order of the pairs.
        return UrlParameterTool.createUrlWithParams(
                getBaseUrl(context) + "GetReportNumbers",
                new HashMap<String, String>() {{
                    put("ActivityId", String.valueOf(ActivityId));
                    put("ProjId", String.valueOf(ProjId));
                    put("SubconId", String.valueOf(SubconId));
                }}
        );
    }

    /**
     * Sends the report number and date exactly as given; this code applies no date format.
     */
    public static String updateSpoolPaintReportUrl(Context context, String Token, int ActivityId, int ProjId, int SpoolId, String ReportNo, String ReportDate, int RequestId) {
        return UrlParameterTool.createUrlWithParams(
                getBaseUrl(context) + "UpdatePaintReport",
                new HashMap<String, String>() {{
                    put("Token", Token);
                    put("ActivityId", String.valueOf(ActivityId));
                    put("ProjId", String.valueOf(ProjId));
                    put("SpoolId", String.valueOf(SpoolId));
                    put("ReportNo", ReportNo);
                    put("ReportDate", ReportDate);
                    put("RequestId", String.valueOf(RequestId));
                }}
        );
    }

    public static String getRequestNumberUrl(Context context, int ActivityId, int ProjId, int SubconId) {
        return UrlParameterTool.createUrlWithParams(
                getBaseUrl(context) + "GetRequestNumbers",
                new HashMap<String, String>() {{
                    put("ActivityId", String.valueOf(ActivityId));
                    put("ProjId", String.valueOf(ProjId));
                    put("SubconId", String.valueOf(SubconId));
                }}
        );
    }

    /**
     * The request number and date are chosen by the caller, not generated here.
     */
    public static String createRequestUrl(Context context, String Token, int ActivityId, int ProjId, int SubconId, String RequestNo, String RequestDate) {
        return UrlParameterTool.createUrlWithParams(
                getBaseUrl(context) + "CreateRequest",
                new HashMap<String, String>() {{
                    put("Token", Token);
                    put("ActivityId", String.valueOf(ActivityId));
                    put("ProjId", String.valueOf(ProjId));
                    put("SubconId", String.valueOf(SubconId));
                    put("RequestNo", RequestNo);
                    put("RequestDate", RequestDate);
                }}
        );
    }

    /**
     * Used to load a request's items, with the request id as the RequestId value.
     */
    public static String getRequestItems(Context context, int ActivityId, int ProjId, int RequestId) {
        return UrlParameterTool.createUrlWithParams(
                getBaseUrl(context) + "GetRequestItems",
                new HashMap<String, String>() {{
                    put("ActivityId", String.valueOf(ActivityId));
                    put("ProjId", String.valueOf(ProjId));
                    put("RequestId", String.valueOf(RequestId));
                }}
        );
    }

    /**
     * Adds one spool to one request per call, so a batch of spools means one call each.
     */
    public static String addRequestItemUrl(Context context, String Token, int ActivityId, int ProjId, int SpoolId, int RequestId) {
        return UrlParameterTool.createUrlWithParams(
                getBaseUrl(context) + "AddRequestItem",
                new HashMap<String, String>() {{
                    put("Token", Token);
                    put("ActivityId", String.valueOf(ActivityId));
                    put("ProjId", String.valueOf(ProjId));
                    put("SpoolId", String.valueOf(SpoolId));
                    put("RequestId", String.valueOf(RequestId));
                }}
        );
    }

    /**
     * Looks up a request by spool id alone, with no request id sent.
     */
    public static String getRequestNumberBySpoolId(Context context, int ActivityId, int ProjId, int SpoolId) {
        return UrlParameterTool.createUrlWithParams(
                getBaseUrl(context) + "GetRequestNumberBySpoolId",
                new HashMap<String, String>() {{
                    put("ActivityId", String.valueOf(ActivityId));
                    put("ProjId", String.valueOf(ProjId));
                    put("SpoolId", String.valueOf(SpoolId));
                }}
        );
    }

}
