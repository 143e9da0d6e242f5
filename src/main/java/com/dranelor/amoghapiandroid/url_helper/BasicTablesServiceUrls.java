/*
 * Builds GET request URLs for a service that manages report prefixes per subcontractor and per NDE
 * type. Each method appends a method name and query string to one shared base URL, which is fixed
 * when the class loads. Numbers are filled in with Locale.US so they always print as ASCII digits.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class BasicTablesServiceUrls {
    /**
     * Read from ServiceUtility once, during class initialisation; a later change in what
     * ServiceUtility returns is not seen here. Method names are appended with no separator, so
     * this base must already end with the path separator.
     */
    private final static String BASE_URL = ServiceUtility.getBasicTablesServiceUrl();

    public static String getSubconReportPrefixURL(int projId) {
        String url = BASE_URL + "GetSubconReportPrefixes?ProjId=%d";
        return String.format(Locale.US, url, projId);
    }

    /**
     * Only the two prefixes go through Uri.encode; the token goes in as given. For example, a
     * prefix "FT A" becomes FT%20A.
     */
    public static String addSubconReportPrefixURL(String token, int projId, int subconId, String fitupRepPrefix, String weldingRepPrefix) {
        String url = BASE_URL + "AddSubconReportPrefix?Token=%s&ProjId=%d&SubconId=%d&FitupPrefix=%s&WeldingPrefix=%s";
        return String.format(Locale.US, url, token, projId, subconId, Uri.encode(fitupRepPrefix), Uri.encode(weldingRepPrefix));
    }

    public static String deleteSubconReportPrefixURL(String token, int projId, int subconId) {
        String url = BASE_URL + "DeleteSubconReportPrefix?Token=%s&ProjId=%d&SubconId=%d";
        return String.format(Locale.US, url, token, projId, subconId);
    }

    /**
     * fitupWeldingContinuous is inserted without encoding after the prefixes, so it must already
     * be URL-safe.
     */
    public static String updateSubconReportPrefixURL(String token, int projId, int subconId, String fitupPrefix, String weldingPrefix, String fitupWeldingContinuous) {
        String url = BASE_URL + "UpdateSubconReportPrefix?Token=%s&ProjId=%d&SubconId=%d&FitupPrefix=%s&WeldingPrefix=%s&fitupWeldingContinuous=%s";
        return String.format(Locale.US, url, token, projId, subconId, Uri.encode(fitupPrefix), Uri.encode(weldingPrefix), fitupWeldingContinuous);
    }

    public static String getNdeReportPrefixURL(int projId) {
        String url = BASE_URL + "GetNdeReportPrefixes?ProjId=%d";
        return String.format(Locale.US, url, projId);
    }

    public static String addNdeReportPrefixURL(String token, int projId, int subconId, int ndeTypeId, String reportPrefix) {
        String url = BASE_URL + "AddNdeReportPrefix?Token=%s&ProjId=%d&SubconId=%d&ndeTypeId=%d&reportPrefix=%s";
        return String.format(Locale.US, url, token, projId, subconId, ndeTypeId, Uri.encode(reportPrefix));
    }

    public static String deleteNdeReportPrefixURL(String token, int projId, int subconId, int ndeTypeId) {
        String url = BASE_URL + "DeleteNdeReportPrefix?Token=%s&ProjId=%d&SubconId=%d&ndeTypeId=%d";
        return String.format(Locale.US, url, token, projId, subconId, ndeTypeId);
    }

    public static String updateNdeReportPrefixURL(String token, int projId, int subconId, int ndeTypeId, String reportPrefix) {
        String url = BASE_URL + "UpdateNdeReportPrefix?Token=%s&ProjId=%d&SubconId=%d&ndeTypeId=%d&reportPrefix=%s";
        return String.format(Locale.US, url, token, projId, subconId, ndeTypeId, Uri.encode(reportPrefix));
    }
}
