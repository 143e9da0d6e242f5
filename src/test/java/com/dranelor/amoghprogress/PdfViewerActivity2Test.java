/*
 * Checks the PDF viewer end to end against the test service: each test starts it with a URL and a
 * title, then runs the main looper until it answers. A real approved report must show its page
 * count and title; a missing PDF and an HTML page must both end in the failure toast with the
 * spinner hidden; the open-URL menu item must pass the same URL to a browser.
 */
package com.dranelor.amoghprogress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghapiandroid.url_helper.EApprovalUrls;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PdfViewerActivity2Test extends StandInCase {

    @Before
    public void signIn() {
        // Project 1 with the piping scope, saved before each test so the base URL the tests build
        // their URLs from is set.
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
    }

    /** The viewer as WeldReportNoActivity's "View PDF" starts it. */
    private static PdfViewerActivity2 open(String pdfUrl, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity2.class);
        intent.putExtra("pdf_url", pdfUrl);
        intent.putExtra("title", title);
        // setup() takes the activity through create, start and resume and makes it visible, so it
        // is on screen with the given extras when returned.
        return Robolectric.buildActivity(PdfViewerActivity2.class, intent).setup().get();
    }

    /** The approved report's PDF URL, looked up as WeldReportNoActivity does. */
    private static String approvedPdfUrl(int formatId, int transId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The body is the URL wrapped in quotes, possibly with a line break, so both are removed:
        // a body of "WR.pdf" followed by a newline becomes WR.pdf.
        HttpURLConnection connection = (HttpURLConnection) new URL(EApprovalUrls.getPdfUrl(context, 1, formatId, transId)).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\"", "").replace("\n", "");
        }
    }

    @Test
    public void showsThePagesOfTheApprovedReportsPdf() throws Exception {
        // The approved daily welding report 1: a cover page and one for each of its three steps.
        PdfViewerActivity2 activity = open(approvedPdfUrl(17, 1), "WR-GPC-0001");
        TextView pdfView = activity.findViewById(R.id.pdfView);

        // The text view starts empty, so any text means loading finished; waitFor runs the main
        // looper, where the result is delivered.
        waitFor(() -> pdfView.getText().length() > 0);
        assertEquals("4 pages", pdfView.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals("WR-GPC-0001", activity.getTitle().toString());
    }

    @Test
    public void aPdfTheServiceDoesNotHaveFailsToLoad() throws Exception {
        // RFI 1's approval is not complete, so no PDF is filed for it.
        PdfViewerActivity2 activity = open(SettingsUtility.getBaseUrlProj(RuntimeEnvironment.getApplication()) + "/ApprovalPdf/1/20/1.pdf", "RFI-SP-0001");

        // No toast exists before the failure, so the first one seen is the viewer's answer.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to load PDF", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aPageThatIsNotAPdfFailsToLoad() throws Exception {
        // The web report is an HTML page, answered with 200.
        PdfViewerActivity2 activity = open(SettingsUtility.getBaseUrlProj(RuntimeEnvironment.getApplication())
                + "/AmoghReportsWeb/home/ReportViewer?ReportId=101&Arg1=MRV-GPC-0001", "MRV-GPC-0001");

        // A 200 answer alone is not enough: the body must also be a PDF, or the same failure toast
        // shows.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to load PDF", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void openUrlHandsThePdfToTheBrowser() throws Exception {
        String url = approvedPdfUrl(17, 1);
        PdfViewerActivity2 activity = open(url, "WR-GPC-0001");

        // Runs the item through the activity's options handler without a real menu; the browser
        // intent is only recorded, not started.
        shadowOf(activity).clickMenuItem(R.id.action_open_url);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(url), browser.getData());
    }
}
