/*
 * Shows a PDF downloaded from a URL passed in the launching intent, using the intent's title as
 * the screen title. onCreate starts a background task that opens an HTTP connection, and only a
 * 200 response hands its stream to the PDF view on the main thread. Every other outcome shows a
 * failure toast. The progress bar is shown before the download and hidden once the PDF loads or
 * loading fails. A menu action opens the same URL in Chrome, or in any browser that handles the
 * view intent when Chrome cannot be started.
 */
package com.dranelor.amoghprogress;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfViewerActivity2 extends AppCompatActivity {
    private PDFView pdfView;
    private ProgressBar progressBar;
    /**
     * Intent extra keys that callers must use to pass the URL and the title.
     */
    public static final String PDF_URL = "pdf_url";

    public static final String TITLE_KEY = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // NOTE: This is to disable fullscreen
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

        setContentView(R.layout.activity_pdf_viewer2);

        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progressBar);

        Intent intent = getIntent();

        String title = intent.getStringExtra(TITLE_KEY);
        setTitle(title);

        String pdfUrl = intent.getStringExtra(PDF_URL);

        // A missing or malformed URL makes the task return null, which ends in the failure toast.
        new RetrievePDFStream().execute(pdfUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pdf_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_open_url) {
            openUrlInChrome();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The URL is read again from the intent, since no field keeps it.
     */
    private void openUrlInChrome() {
        Intent intent = getIntent();
        String urlString = intent.getStringExtra(PDF_URL);

        if (urlString == null || urlString.isEmpty()) {
            Toast.makeText(this, "URL is not available", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = Uri.parse(urlString);
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
        openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openUrlIntent.setPackage("com.android.chrome");

        // Limiting the intent to the Chrome package makes startActivity throw when Chrome is not
        // installed, so clearing the package lets the system choose a browser.
        try {
            startActivity(openUrlIntent);
        } catch (Exception ex) {
            // If Chrome browser is not installed, just open the default browser
            openUrlIntent.setPackage(null);
            startActivity(openUrlIntent);
        }
    }

    /**
     * The class is inner, not static, so it can reach the activity's views and context.
     */
    private class RetrievePDFStream extends AsyncTask<String, Void, InputStream> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Any status other than 200, redirects included, disconnects and returns null.
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = urlConnection.getInputStream();
                } else {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream != null) {
                // The stream stays open here and is read by the PDF view while it loads.
                pdfView.fromStream(inputStream)
                        .onLoad(nbPages -> progressBar.setVisibility(View.GONE))
                        .onError(t -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(PdfViewerActivity2.this, "Failed to load PDF", Toast.LENGTH_SHORT).show();
                        })
                        .load();
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PdfViewerActivity2.this, "Failed to load PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
