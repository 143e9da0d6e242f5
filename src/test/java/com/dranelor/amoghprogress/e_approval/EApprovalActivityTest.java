/*
 * Opens the approval-steps screen the way each caller does, with an activity id, a transaction id
 * and number, and caller-specific extras. It then checks what the screen lists, what running the
 * next step writes to the server's eApprovalSteps table, and where View Report leads. The activity
 * id chooses the approval format and the report, and approval_completed with or without
 * approval_pdf_url switches View Report between the web report and the PDF.
 */
package com.dranelor.amoghprogress.e_approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The approval steps of a transaction: listing them, running the next one, viewing the report. */
public class EApprovalActivityTest extends StandInCase {

    @Before
    public void signIn() {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
    }

    /** The screen as a caller starts it: the activity and the transaction's id and number. */
    private static EApprovalActivity open(int activityId, int transId, String transNo, Intent extras) {
        // The caller's extras go in first, so the three fixed keys below always win over a clash
        // in them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EApprovalActivity.class).putExtras(extras);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("trans_id", transId);
        intent.putExtra("trans_no", transNo);
        return Robolectric.buildActivity(EApprovalActivity.class, intent).setup().get();
    }

    private static ListView list(EApprovalActivity activity) {
        return activity.findViewById(R.id.listview);
    }

    private static ImageAndTextItemModel row(EApprovalActivity activity, int position) {
        return (ImageAndTextItemModel) list(activity).getItemAtPosition(position);
    }

    @Test
    public void runningTheNextStepOfAnNdtReportMovesItsStepsOnAndListsThem() throws Exception {
        // As NdeReportNoActivity's Approval starts it.
        EApprovalActivity activity = open(22, 7, "RT1-GPC-0007", new Intent());
        Button run = activity.findViewById(R.id.btnRunNextStep);
        // Before the run the next step is open, so the button starts enabled.
        assertTrue(run.isEnabled());

        run.performClick();
        // The list is refilled from the server after the run completes, so the test waits for the
        // three steps.
        waitFor(() -> list(activity).getCount() == 3);

        // Activity 22 is stored as approval format 15 for transaction 7 of project 1, with three
        // steps.
        List<JsonObject> steps = StandInServer.rows("eApprovalSteps", "projId", "1", "formatId", "15", "transId", "7");
        assertEquals(3, steps.size());
        // Only the first step gets a date from the run; the second stays empty, so one run
        // advances one step.
        assertFalse(steps.get(0).get("apprDate").getAsString().isEmpty());
        assertEquals("", steps.get(1).get("apprDate").getAsString());
        assertEquals("Ravi Menon: qc.inspector@example.com", row(activity, 0).getTitle());
        // A row's subtitle is its step's approval date as stored, and its title is "name: email".
        assertEquals(steps.get(0).get("apprDate").getAsString(), row(activity, 0).getSubTitle());
        assertEquals("Sara Haddad: client.inspector@example.com", row(activity, 1).getTitle());
        // After the run the button is disabled and stays so until the screen is reopened.
        assertFalse(run.isEnabled());
        assertEquals("Process submitted!", ShadowToast.getTextOfLatestToast());
        assertEquals("RT1-GPC-0007", activity.getTitle().toString());
    }

    @Test
    public void anRfiListsItsCategorysStepsOnceEach() throws Exception {
        // As RfiMasterFragment's Approval starts it: RFI type 1 is approval format 20.
        EApprovalActivity activity = open(50, 1, "RFI-SP-0001", new Intent().putExtra("cat_id", 1));

        waitFor(() -> list(activity).getCount() == 3);
        // Exactly three steps held, so no step of the category is listed twice.
        assertEquals(3, activity.approveSteps.size());
        assertEquals("Ravi Menon: qc.inspector@example.com", row(activity, 0).getTitle());
        assertEquals("12-Jan-2026 08:55", row(activity, 0).getSubTitle());
        // A step not yet approved shows an empty subtitle rather than a placeholder.
        assertEquals("", row(activity, 2).getSubTitle());
        assertEquals(6, row(activity, 2).getId());
        // With no step to run the button is disabled from the start.
        assertFalse(activity.findViewById(R.id.btnRunNextStep).isEnabled());
    }

    @Test
    public void viewReportOpensTheWebReportOrTheApprovedPdf() {
        // As WeldReportNoActivity's Approval starts it: the daily welding report, by its number.
        EApprovalActivity weld = open(21, 1, "WR-GPC-0001", new Intent());
        weld.findViewById(R.id.btnViewReport).performClick();
        Intent report = shadowOf(weld).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // The web report URL is the project base URL, a fixed report id and the transaction number
        // as Arg1.
        assertEquals(SettingsUtility.getBaseUrlProj(weld) + "/AmoghReportsWeb/home/ReportViewer?ReportId=105&Arg1=WR-GPC-0001",
                report.getStringExtra("url"));

        // As MRVFragment starts it for an approved MRV with its PDF.
        String pdfUrl = SettingsUtility.getBaseUrlProj(weld) + "/ApprovalPdf/1/1/3.pdf";
        EApprovalActivity mrv = open(1, 3, "MRV-GPC-0003",
                new Intent().putExtra("approval_completed", true).putExtra("approval_pdf_url", pdfUrl));
        Button view = mrv.findViewById(R.id.btnViewReport);
        assertEquals("View PDF", view.getText().toString());
        view.performClick();
        // The click's work is posted to the main looper, so it is run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pdf = shadowOf(mrv).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // ACTION_VIEW with the PDF URL as data, so an outside app opens it, not WebViewActivity.
        assertEquals(Uri.parse(pdfUrl), pdf.getData());

        // As MRVFragment starts it for an approved MRV whose PDF URL is not known yet.
        EApprovalActivity noPdf = open(1, 3, "MRV-GPC-0003", new Intent().putExtra("approval_completed", true));
        // Completed but with no PDF URL, View Report falls back to the web report screen.
        noPdf.findViewById(R.id.btnViewReport).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(noPdf).getNextStartedActivity().getComponent().getClassName());
    }
}
