/*
 * Builds URLs for a credential service: sign-up, password reset, domain and project lists, login
 * and project roles. Most methods attach a method name and query to one base URL fixed when the
 * class loads. addProjectURL instead builds on a service base URL that the caller passes in.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class CredentialServiceUrls {

    private final static String BASE_URL_APPS = ServiceUtility.getCredentialServiceAppsUrl();

    public static String getSignupURL(String emailId)
    {
        String url = BASE_URL_APPS + "SignUpUser?emailId=%s";
        return String.format(Locale.US, url, Uri.encode(emailId));
    }

    public static String resetPasswordURL(String emailId)
    {
        String url = BASE_URL_APPS + "ResetPassword?emailId=%s";
        return String.format(Locale.US, url, Uri.encode(emailId));
    }

    public static String getDomainsURL() {
        return BASE_URL_APPS + "GetDomains";
    }

    /**
     * Both the email and the secret are escaped, so characters such as & or = in the secret cannot
     * split the query.
     */
    public static String getSystemLoginURL(String emailId, String secret) {
        String url = BASE_URL_APPS + "GetLoginSystem?emailId=%s&secret=%s";
        return String.format(Locale.US, url, Uri.encode(emailId), Uri.encode(secret));
    }

    public static String getAllProjects() {
        return BASE_URL_APPS + "GetProjects";
    }

    public static String getUserProjects(String emailId) {
        String url = BASE_URL_APPS + "GetUserProjects?emailId=%s";
        return String.format(Locale.US, url, Uri.encode(emailId));
    }

    public static String getProjectUsingEmailIdUrl(String emailId) {
        String url = BASE_URL_APPS + "GetProjectUsingEmailId?emailId=%s";
        return String.format(Locale.US, url, Uri.encode(emailId));
    }

    /**
     * The fixed service path is appended to serviceBaseUrl as is, and the path starts with a
     * slash, so a serviceBaseUrl that ends in a slash yields a double slash. The email, user name
     * and password are escaped; projId is printed as a plain number.
     */
    public static String addProjectURL(Context context, String emailId, String serviceBaseUrl, int projId, String userName, String password)
    {
        String url = serviceBaseUrl + "/AmoghMobileService/CredentialService.asmx/";
        String method = "GetLoginProject?emailId=%s&ProjId=%d&UserName=%s&Password=%s";
        return url + String.format(Locale.US, method, Uri.encode(emailId), projId, Uri.encode(userName), Uri.encode(password));
    }

    public static String getUserProjectRolesURL(String emailId, int projId) {
        String url = BASE_URL_APPS + "GetProjectRoles?emailId=%s&ProjId=%d";
        return String.format(Locale.US, url, Uri.encode(emailId), projId);
    }
}
