/*
 * Builds request URLs for the structure service. Each method fills a HashMap of query parameters,
 * appends an endpoint name to the base address from ServiceUtility.getStructureServiceUrl, and
 * passes both to UrlParameterTool.createUrlWithParams, which produces the final string. The
 * methods share no state, can be called in any order, and read the base address from the Context
 * again on every call. Integer IDs become text through String.valueOf, while string arguments are
 * passed on as given.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;
import com.dranelor.amoghapiandroid.UrlParameterTool;

import java.util.HashMap;

public class StructureServiceUrls {

    public static String getStrMasterUrl(Context context, final int projId, final String tagNo) {
        // Double-brace initialisation creates an anonymous HashMap subclass whose initialiser
        // block reads projId and tagNo, so those parameters must stay final. HashMap keeps no
        // insertion order, so the order of the puts does not set the order of parameters in the
        // URL.
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ProjId", String.valueOf(projId));
                put("TagNo", tagNo);
            }
        };
        return UrlParameterTool.createUrlWithParams(ServiceUtility.getStructureServiceUrl(context) + "GetStrMaster", params);
    }
    public static String getStrMembersUrl(Context context, final int projId, final String tagNo) {
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ProjId", String.valueOf(projId));
                put("TagNo", tagNo);
            }
        };
        return UrlParameterTool.createUrlWithParams(ServiceUtility.getStructureServiceUrl(context) + "GetStrMembers", params);
    }
    public static String getMemberDetailByIdUrl(Context context, final int projId, final int memberId) {
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ProjId", String.valueOf(projId));
                put("MemberId", String.valueOf(memberId));
            }
        };
        return UrlParameterTool.createUrlWithParams(ServiceUtility.getStructureServiceUrl(context) + "GetMemberDetailById", params);
    }
    public static String getMemberDetailByTagUrl(Context context, final int projId, final String memberNo) {
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ProjId", String.valueOf(projId));
                put("MemberNo", memberNo);
            }
        };
        return UrlParameterTool.createUrlWithParams(ServiceUtility.getStructureServiceUrl(context) + "GetMemberDetailByTag", params);
    }
    /**
     * Unlike the read URLs, this one carries the caller's token and always sends ReportNo with an
     * empty value, whatever the inputs. The endpoint it targets is UpdateMemberReport, whose name
     * differs from the method name.
     */
    public static String updateMemberUrl(Context context, final String wsToken, final int activityId, final int projId, final int memberId, final String reportDate) {
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("Token", wsToken);
                put("ActivityId", String.valueOf(activityId));
                put("ProjId", String.valueOf(projId));
                put("MemberId", String.valueOf(memberId));
                put("ReportDate", reportDate);
                put("ReportNo", "");
            }
        };
        return UrlParameterTool.createUrlWithParams(ServiceUtility.getStructureServiceUrl(context) + "UpdateMemberReport", params);
    }
    public static String getStrDrawingsUrl(Context context, final int projId, final String dwgNo) {
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("ProjId", String.valueOf(projId));
                put("DwgNo", dwgNo);
            }
        };
        return UrlParameterTool.createUrlWithParams(ServiceUtility.getStructureServiceUrl(context) + "GetStrDrawings", params);
    }
}
