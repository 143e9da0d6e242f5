package com.dranelor.amoghapiandroid.web_api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;

/** GETs a URL off the main thread and hands the body (or "" on failure) to the listener on it. */
public class GetAsyncTask extends AsyncTask<String, Void, String> {

    public interface GetEventListener {
        void onFinished(String result);
    }

    public interface TaskListener extends GetEventListener {
    }

    public interface AsyncResponse extends GetEventListener {
        default void processFinish(String output) {
        }

        default void processResult(String output) {
        }

        @Override
        default void onFinished(String result) {
            processFinish(result);
            processResult(result);
        }
    }

    private final Context context;
    private final GetEventListener listener;
    private boolean progressEnabled = false;
    private ProgressDialog progressDialog;

    public GetAsyncTask(Context context, GetEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    @Override
    protected void onPreExecute() {
        if (progressEnabled && context instanceof Activity) {
            progressDialog = ProgressDialog.show(context, "Loading...", "Please wait.", true);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = HttpHelper.open(urls[0], "GET");
            try {
                return connection.getResponseCode() < 300 ? HttpHelper.readBody(connection) : "";
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.onFinished(result);
        }
    }
}
