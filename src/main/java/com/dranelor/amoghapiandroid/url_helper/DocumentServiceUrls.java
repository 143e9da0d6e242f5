/*
 * Builds the revisions lookup URL, and the URL of a web 3D viewer page that takes a project id and
 * a pcf value as query parameters.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class DocumentServiceUrls {
    public static String getRevisionsURL(final Context context, int projId, int isoId) {
        String baseUrl = ServiceUtility.getDocumentsServiceUrl(context);
        return String.format(Locale.US, baseUrl + "GetRevisions?ProjId=%d&IsoId=%d", projId, isoId);
    }

    public static String get3dViewURL(final Context context, int projId, String pcf)
    {
        String url = "https://apps.example/Amogh3DMobile/index.html";

        Uri.Builder builder = Uri.parse(url).buildUpon();

        builder.appendQueryParameter("proj_id", projId + "");
        try {
            // pcf is encoded here and then encoded again by appendQueryParameter. So "a b" first
            // becomes a+b, and then a%2Bb in the result.
            String encodedString = URLEncoder.encode(pcf, StandardCharsets.UTF_8.toString());

            builder.appendQueryParameter("pcf", encodedString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return builder.build().toString();
    }
}
