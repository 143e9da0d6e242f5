/*
 * Builds a report viewer URL. The request ids are stripped of line breaks and URL-encoded as
 * UTF-8, and the report id is mapped through ESignReportID. The project's base URL, a per-project
 * site name and the two query values are then formatted into one string. Any exception along the
 * way yields an empty string.
 */
package com.dranelor.amoghprogress.mat_piping;

import android.content.Context;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.reports.ESignReportID;

import java.net.URLEncoder;
import java.util.Locale;

import kotlin.text.Charsets;

public class WebReportUrl {
    /**
     * Turns the single id into its decimal text, for example 42 becomes "42".
     */
    public static String getWebReportUrl(Context context, int projectId, int reportId, int requestId){
        return getWebReportUrl(context, projectId, reportId, requestId + "");
    }

    public static String getWebReportUrl(Context context, int projectId, int reportId, String requestIds){
        try{
            // Removes CRLF pairs first, then any lone LF or CR, so "12,\r\n13" becomes "12,13".
            requestIds = requestIds.replace("\r\n", "").replace("\n", "").replace("\r", "");
            // The encoded text is placed as Arg1, so "12,13" becomes "12%2C13".
            String rptParams = URLEncoder.encode(requestIds, Charsets.UTF_8.name());
            int webRepId = ESignReportID.getReportId(reportId);
            return viewReportUrl(context, projectId, webRepId, rptParams);
        } catch (Exception exp){
            // Any failure, including a null requestIds, returns "" instead of a URL.
            return "";
        }
    }

    public static String viewReportUrl(Context context, int projectId, int reportId, String reportParam){
        String base = SettingsUtility.getBaseUrlProj(context);
        String reportsWebSite = getReportsWebsiteName(projectId);
        // %d takes the mapped report id and %s the already-encoded parameter. Locale.US keeps the
        // digits in ASCII.
        String reportUrl = base + "/" + reportsWebSite + "/home/ReportViewer?ReportId=%d&Arg1=%s";
        return String.format(Locale.US, reportUrl, reportId, reportParam);
    }

    /**
     * Projects 1, 2, 20, 21 and 22 have their own site names, and project 1's name equals the
     * default. Any other project id gets the default "AmoghReportsWeb".
     */
    public static String getReportsWebsiteName(int projectId){
        String reportsWebSite = "AmoghReportsWeb";
        if(projectId == 1) reportsWebSite = "AmoghReportsWeb";
        else if(projectId == 2) reportsWebSite = "AmoghReportsWebApi59";
        else if(projectId == 20) reportsWebSite = "AmoghReportsWebEpc2";
        else if(projectId == 21) reportsWebSite = "AmoghReportsWebAdnoc";
        else if(projectId == 22) reportsWebSite = "AmoghReportsWebPE109";
        return reportsWebSite;
    }
}
