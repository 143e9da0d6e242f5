/*
 * Builds URLs for app folders and signed PDFs: listing folders, uploading a signed PDF, searching
 * signed PDFs and fetching one by id. The list, search and fetch methods use the project base URL
 * for the Context. The upload method uses a fixed API host instead.
 */
package com.dranelor.amoghapiandroid.url_helper;

import android.content.Context;
import android.net.Uri;

import com.dranelor.amoghapiandroid.ServiceUtility;

import java.util.Locale;

public class FoldersServiceHelper {
    private static String getBaseUrl(final Context context) {
        return ServiceUtility.getBaseUrlProjectAsmx(context) + "FoldersService.asmx/";
    }

    public static String getAppFoldersUrl(final Context context, int projId) {
        String baseUrl = getBaseUrl(context);
        return String.format(Locale.US, baseUrl  + "GetAppFolders?ProjId=%d", projId);
    }

    public static String UploadSignedPdfUrl(final Context context, String token, int subconId, String folderName, int docId, int folderId) {
        // The token is escaped into a path segment. It is followed by subconId, the escaped
        // folderName, docId and folderId; for example, folder "QA Docs" becomes QA%20Docs.
        String baseUrl = "https://apps.example/AmoghMobileApi/api/fileupload/UploadSignedPdf/" + Uri.encode(token);
        String url = baseUrl + "/%d/%s/%d/%d";
        return String.format(Locale.US, url, subconId, Uri.encode(folderName), docId, folderId);
    }

    public static String getSignedPdfsUrl(final Context context, int projId, int subconId, int folderId, String searchText) {
        String baseUrl = getBaseUrl(context);
        String url = baseUrl + "GetSignedPdfs?ProjId=%d&subconId=%d&folderId=%d&searchText=%s";
        // searchText is escaped, and an empty string gives searchText= with no value.
        return String.format(Locale.US, url, projId, subconId, folderId, Uri.encode(searchText));
    }

    public static String getSignedPdfByIdUrl(final Context context, int recordId) {
        String baseUrl = getBaseUrl(context);
        String url = baseUrl + "GetSignedPdfById?docId=%d";
        // The recordId argument is sent under the query name docId.
        return String.format(Locale.US, url, recordId);
    }
}
