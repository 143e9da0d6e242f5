package com.dranelor.amoghapiandroid.welding;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.net.URLEncoder;
import java.util.Locale;

import kotlin.text.Charsets;

public class WeldReportNoUrls {

    public static String getAllUrl(Context context, int proj_id, int sc_id) {
        String url = ServiceUtility.getBaseUrlProjectApi(context) + "WeldReportNo/%d/%d";
        // Locale.US keeps %d as ASCII digits whatever the device locale. For example, proj_id 5
        // and sc_id 3 end the URL with "WeldReportNo/5/3".
        return String.format(Locale.US, url, proj_id, sc_id);

    }

    public static String addReportNoUrl(Context context, int revId) {
        String url = ServiceUtility.getBaseUrlProjectApi(context) + "WeldReportNo/%d";
        return String.format(Locale.US, url, revId);

    }

    public static String getJoints(Context context, int revId, String reportNo) {


        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        try {
            // Only CRLF pairs are stripped. Encoding keeps the report number in one path segment,
            // so "WR 01/A" becomes "WR%2001%2FA". A null reportNo reaches the catch and yields "".
            String newReportNo = URLEncoder.encode(reportNo.replace("\r\n", ""), Charsets.UTF_8.name()).replace("+", "%20");
            String url = baseUrl + "WeldReportNo/%d/%s/Joints";
            return String.format(Locale.US, url, revId, newReportNo);
        } catch (Exception ex) {
            return "";
        }
    }


}
