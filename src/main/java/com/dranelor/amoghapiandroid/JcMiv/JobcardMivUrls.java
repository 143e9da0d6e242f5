/*
 * Builds endpoint strings for the JobcardMIV header, material, spool and revision resources. Each
 * method reads the project API base URL from ServiceUtility and fills ids into a path. The add
 * methods use Resource/projectId, the list methods add a parent id, and the delete methods add a
 * child id after that. Nothing here sends a request; the methods only return strings.
 */
package com.dranelor.amoghapiandroid.JcMiv;

import android.content.Context;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class JobcardMivUrls {

    // Jobcard MIV Master URLs
    public static String mivMasterUrl(Context context, int projectId, int jobcardId) {
        // The base URL is read on every call and joined with no separator, so a trailing slash
        // must already be on it for the path to start a new segment.
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String urlPattern = baseUrl + "JobcardMIV/%d/%d";
        // Locale.US keeps %d as ASCII digits whatever the device locale. Example: projectId 7 and
        // jobcardId 42 give base + "JobcardMIV/7/42".
        return String.format(Locale.US, urlPattern, projectId, jobcardId);
    }

    public static String mrvAddUrl(Context context, int projectId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String urlPattern = baseUrl + "JobcardMIV/%d";
        return String.format(Locale.US, urlPattern, projectId);
    }

    // Jobcard MIV Material URLs
    public static String mrvMatsUrl(Context context, int projectId, int mrvId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        // Ids are formatted as given, so 0 or a negative id (-1 gives "/-1") still yields a URL
        // with no error raised here.
        String urlPattern = baseUrl + "JobcardMivMat/%d/%d";
        return String.format(Locale.US, urlPattern, projectId, mrvId);
    }

    public static String addMatUrl(Context context, int projectId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String urlPattern = baseUrl + "JobcardMivMat/%d";
        return String.format(Locale.US, urlPattern, projectId);
    }

    public static String deleteMatUrl(Context context, int projectId, int mrvId, int matId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        // Example: projectId 7, mrvId 42, matId 9 give base + "JobcardMivMat/7/42/9". Arguments
        // must be passed in path order, since all three are plain ints.
        String urlPattern = baseUrl + "JobcardMivMat/%d/%d/%d";
        return String.format(Locale.US, urlPattern, projectId, mrvId, matId);
    }


    // Jobcard MIV Spool URLs
    public static String mrvSpoolsUrl(Context context, int projectId, int mrvId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String urlPattern = baseUrl + "JobcardMivSpool/%d/%d";
        return String.format(Locale.US, urlPattern, projectId, mrvId);
    }

    public static String addSpooUrl(Context context, int projectId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        // Only the project id goes into this path, so the target parent cannot be read from the
        // URL itself.
        String urlPattern = baseUrl + "JobcardMivSpool/%d";
        return String.format(Locale.US, urlPattern, projectId);
    }

    public static String deleteSpoolUrl(Context context, int projectId, int mrvId, int splId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String urlPattern = baseUrl + "JobcardMivSpool/%d/%d/%d";
        // Same three-segment shape as the material delete URL, with splId in the last position.
        return String.format(Locale.US, urlPattern, projectId, mrvId, splId);
    }


    // Jobcard MIV Revision URLs
    public static String mrvRevsUrl(Context context, int projectId, int mrvId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String urlPattern = baseUrl + "JobcardMivRev/%d/%d";
        // Same two-segment list shape as materials and spools, under the JobcardMivRev resource.
        return String.format(Locale.US, urlPattern, projectId, mrvId);
    }

    public static String addRevUrl(Context context, int projectId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String urlPattern = baseUrl + "JobcardMivRev/%d";
        return String.format(Locale.US, urlPattern, projectId);
    }

    public static String deleteRevUrl(Context context, int projectId, int mrvId, int revId) {
        String baseUrl = ServiceUtility.getBaseUrlProjectApi(context);
        String urlPattern = baseUrl + "JobcardMivRev/%d/%d/%d";
        // Example: projectId 7, mrvId 42, revId 3 give base + "JobcardMivRev/7/42/3".
        return String.format(Locale.US, urlPattern, projectId, mrvId, revId);
    }


}
