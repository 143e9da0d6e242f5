/*
 * Downloads the body of an HTTP GET into a local file, copying it in one-megabyte chunks. Once a
 * connection has been opened, it is disconnected whether or not the copy succeeds.
 */
package com.dranelor.amoghapiandroid.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    private static final int MEGABYTE = 1024 * 1024;

    public static void downloadFile(String fileUrl, File directory) throws IOException {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // Resources open in order, so if getInputStream throws, the output file is never
            // opened or truncated. Once opened, the File argument is written as a file and its old
            // content is replaced.
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(directory)) {
                int totalSize = urlConnection.getContentLength();

                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // read returns -1 at end of stream, which ends the loop. An IOException propagates
                // to the caller after both streams close and the connection is released.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
