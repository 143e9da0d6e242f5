/*
 * Builds the project API address for a welder's repair percentage by writing projId and welderId
 * as path segments, so 5 and 12 give Welders/5/12.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class WeldersServiceUrls {

    public static String getRepairPercentUrl(Context context, int projId, int welderId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context) + "Welders/%d/%d";
        return String.format(Locale.US, baseUrl, projId, welderId);
    }
}
