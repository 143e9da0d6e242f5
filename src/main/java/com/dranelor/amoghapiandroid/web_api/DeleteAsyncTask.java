package com.dranelor.amoghapiandroid.web_api;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

/** Sends a DELETE off the main thread and hands the HTTP status (0 on failure) to the listener on it. */
public class DeleteAsyncTask extends AsyncTask<String, Void, Integer> {

    public interface DeleteStatus {
        void statusCallback(Integer statusCode);
    }

    public interface AsyncResponse extends DeleteStatus {
        void processFinish(Integer statusCode);

        @Override
        default void statusCallback(Integer statusCode) {
            processFinish(statusCode);
        }
    }

    private final DeleteStatus listener;

    public DeleteAsyncTask(Context context, DeleteStatus listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        try {
            HttpURLConnection connection = HttpHelper.open(urls[0], "DELETE");
            try {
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
