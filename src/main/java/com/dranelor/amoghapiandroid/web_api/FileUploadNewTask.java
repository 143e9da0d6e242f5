package com.dranelor.amoghapiandroid.web_api;

import android.content.Context;
import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Uploads a file with its fields as multipart/form-data off the main thread; hands the reply body ("" on failure) to the listener on it. */
public class FileUploadNewTask extends AsyncTask<String, Void, String> {

    public interface UploadListener {
        void onUploaded(String response);
    }

    private static final String BOUNDARY = "----AmoghUploadBoundary";
    private final HashMap<String, String> fields;
    private final String filePath;
    private final UploadListener listener;

    public FileUploadNewTask(Context context, HashMap<String, String> fields, String filePath, UploadListener listener) {
        this.fields = fields;
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = HttpHelper.open(urls[0], "POST");
            try {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                File file = new File(filePath);
                try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        writePartHeader(out, "name=\"" + field.getKey() + "\"");
                        out.write(String.valueOf(field.getValue()).getBytes(StandardCharsets.UTF_8));
                        out.writeBytes("\r\n");
                    }
                    writePartHeader(out, "name=\"file\"; filename=\"" + file.getName() + "\"");
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
                }
                return connection.getResponseCode() < 300 ? HttpHelper.readBody(connection) : "";
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void writePartHeader(DataOutputStream out, String disposition) throws java.io.IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; " + disposition + "\r\n\r\n");
    }

    @Override
    protected void onPostExecute(String response) {
        if (listener != null) {
            listener.onUploaded(response);
        }
    }
}
