package com.dranelor.amoghapiandroid.web_api;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** POSTs the fields as a JSON object off the main thread and hands the HTTP status (0 on failure) to the listener on it. */
public class PostAsyncTask extends AsyncTask<String, Void, Integer> {

    public interface PostStatus {
        void statusCallback(Integer statusCode);
    }

    public interface PostEventListener extends PostStatus {
    }

    private final HashMap<String, String> data;
    private final PostStatus listener;

    public PostAsyncTask(Context context, HashMap<String, String> data, PostStatus listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        try {
            HttpURLConnection connection = HttpHelper.open(urls[0], "POST");
            try {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                byte[] body = new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        if (listener != null) {
            listener.statusCallback(statusCode);
        }
    }
}
