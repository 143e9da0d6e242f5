/*
 * Exercises fit-up entry from a report's joints screen. That screen starts FitupActivity for
 * result; the isometric typed or scanned loads the joints not yet fitted up, and picking a joint
 * loads its two heat-number lists. Save writes report number, date, inspector and heat numbers
 * into the server's welds row, refusing joints under SWN and empty typed heat numbers. The
 * report's location decides which joints are listed. The result goes back to the joints list, and
 * Upload hands the joint to the document scan screen.
 */
package com.dranelor.amoghprogress.fitup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.documents.DocScanAddFileActivity;
import com.dranelor.amoghprogress.documents.DocScanKeys;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Fit-up entry on a report: an isometric's joints not yet fitted up, their heat numbers, save, upload. */
public class FitupActivityTest extends StandInCase {

    @Before
    public void signIn() {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        // Set before each screen opens, so every test runs with spool move editing turned on.
        SettingsUtility.saveSpoolMoveEditEnabled(RuntimeEnvironment.getApplication(), true);
    }

    /** A report's joints as the report list's Items opens them (FU-GPC-0002 of Gulf Piping, inspector INS-02). */
    private static FitupReportJointsActivity openReportJoints(int location) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitupReportJointsActivity.class);
        // Report id, number, date, subcontractor and inspector code all ride on the intent; the
        // save test finds the date and inspector again in the saved weld row.
        intent.putExtra("rep_id", 2);
        intent.putExtra("rep_no", "FU-GPC-0002");
        intent.putExtra("rep_date", "05-Mar-2026");
        intent.putExtra("subcon_id", 1);
        intent.putExtra("subcon_name", "Gulf Piping Contractors");
        intent.putExtra("activityLocation", location);
        intent.putExtra("insp_code", "INS-02");
        FitupReportJointsActivity activity = Robolectric.buildActivity(FitupReportJointsActivity.class, intent).setup().get();
        // FU-GPC-0002 has two joints before any test saves one.
        waitFor(() -> list(activity).getCount() == 2);
        return activity;
    }

    /** The fit-up screen as the report joints' add button opens it. */
    private static FitupActivity openFitup(FitupReportJointsActivity joints) {
        joints.findViewById(R.id.fab).performClick();
        // The add button starts FitupActivity for result, so the intent is read from the
        // for-result record.
        Intent intent = shadowOf(joints).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FitupActivity.class, intent).setup().get();
    }

    private static FitupActivity openFitup(int location) throws Exception {
        return openFitup(openReportJoints(location));
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /** The spinner's entries (none when it has no adapter). */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // The null check sits in the loop condition, so a spinner without an adapter yields an
        // empty list.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types the isometric (or iso/spool), taps Next and waits for the joints. */
    private static void loadJoints(FitupActivity activity, String iso, int joints) throws Exception {
        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText(iso);
        activity.findViewById(R.id.btnNext).performClick();
        // Joints are fetched from the server after Next, so the weld spinner is polled for the
        // expected count.
        waitFor(() -> spinner(activity, R.id.weldSpinner).getCount() == joints);
    }

    /** Picks the joint and waits for its heat numbers. */
    private static void pickJoint(FitupActivity activity, int position, List<String> heatNos1, List<String> heatNos2) throws Exception {
        // Selecting triggers the heat-number fetch for that joint; the wait holds until both
        // spinners show exactly the given lists.
        spinner(activity, R.id.weldSpinner).setSelection(position, false);
        waitFor(() -> items(spinner(activity, R.id.heatNo1Spinner)).equals(heatNos1)
                && items(spinner(activity, R.id.heatNo2Spinner)).equals(heatNos2));
    }

    private static JsonObject weld(int jointId) {
        // The first welds row for the joint id, as the server holds it after any save.
        return StandInServer.rows("welds", "jointId", String.valueOf(jointId)).get(0);
    }

    @Test
    public void savedFitupShowsInTheReportsJointsAndLeavesTheJointsToFitUp() throws Exception {
        FitupReportJointsActivity joints = openReportJoints(1);
        FitupActivity activity = openFitup(joints);
        assertEquals("FU-GPC-0002", ((TextView) activity.findViewById(R.id.txtReportNo)).getText().toString());
        // Three joints of ISO-1003 are not yet fitted up at this point.
        loadJoints(activity, "ISO-1003", 3);
        assertEquals(List.of("J1", "J2", "J3"), items(spinner(activity, R.id.weldSpinner)));

        pickJoint(activity, 0, List.of("HN-1001", "HN-1002"), List.of("HN-2001"));
        assertEquals("8.0 inch | 8.18mm", ((TextView) activity.findViewById(R.id.txtJointInfo)).getText().toString());
        // Picks the second heat number, so HN-1002 rather than the default first entry is expected
        // in the row.
        spinner(activity, R.id.heatNo1Spinner).setSelection(1);
        activity.findViewById(R.id.btnSaveFitup).performClick();
        waitFor(() -> "Fitup Report Saved".equals(ShadowToast.getTextOfLatestToast()));

        // Joint id 8 is J1, the joint picked at position 0.
        JsonObject weld = weld(8);
        assertEquals("FU-GPC-0002", weld.get("fitupRepNo").getAsString());
        // Date and inspector come from the report's intent extras, not from anything typed on this
        // screen.
        assertEquals("05-Mar-2026", weld.get("fitupDate").getAsString());
        assertEquals("INS-02", weld.get("fitupInsp").getAsString());
        assertEquals("HN-1002", weld.get("heatNo1").getAsString());
        assertEquals("HN-2001", weld.get("heatNo2").getAsString());

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Hands FitupActivity's result to the joints screen as the system would, which makes it
        // reload: two joints plus the new one.
        shadowOf(joints).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        waitFor(() -> list(joints).getCount() == 3);
        assertEquals("ISO-1003/ J#: J1", ((ImageAndTextItemModel) list(joints).getItemAtPosition(0)).getTitle());

        // Loading the same isometric again lists only J2 and J3, because a fitted-up joint is no
        // longer offered.
        loadJoints(activity, "ISO-1003", 2);
        assertEquals(List.of("J2", "J3"), items(spinner(activity, R.id.weldSpinner)));
    }

    @Test
    public void aScannedSpoolNarrowsTheJointsAndTheSiteListsFieldJoints() throws Exception {
        FitupActivity workshop = openFitup(1);
        workshop.findViewById(R.id.cameraImageView).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(workshop).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's barcode_value fills the spool field unchanged, including the "/S2" spool
        // part.
        shadowOf(workshop).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode_value", "ISO-1003/S2"));
        assertEquals("ISO-1003/S2", ((EditText) workshop.findViewById(R.id.edtSpoolNo)).getText().toString());
        workshop.findViewById(R.id.btnNext).performClick();
        // With a spool given, only that spool's joint J3 is listed, against three for the whole
        // isometric.
        waitFor(() -> spinner(workshop, R.id.weldSpinner).getCount() == 1);
        assertEquals(List.of("J3"), items(spinner(workshop, R.id.weldSpinner)));

        // Location 2 lists ISO-1002's J1 and J2 for the site.
        FitupActivity site = openFitup(2);
        loadJoints(site, "ISO-1002", 2);
        assertEquals(List.of("J1", "J2"), items(spinner(site, R.id.weldSpinner)));
    }

    @Test
    public void noOrAnUnknownIsometricIsRefused() throws Exception {
        FitupActivity activity = openFitup(1);
        activity.findViewById(R.id.btnNext).performClick();
        // The empty field is refused without a server call; idling runs what the click posted
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter isometric no!", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText("ISO-9999");
        activity.findViewById(R.id.btnNext).performClick();
        waitFor(() -> "Isometric not found!".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown isometric leaves the joint spinner empty rather than keeping an earlier list.
        assertEquals(0, spinner(activity, R.id.weldSpinner).getCount());
    }

    @Test
    public void aJointUnderSwnIsRefused() throws Exception {
        FitupActivity activity = openFitup(2);
        loadJoints(activity, "ISO-1002", 2);
        pickJoint(activity, 1, List.of("HN-2001"), List.of("HN-3001", "HN-3002"));
        activity.findViewById(R.id.btnSaveFitup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Joint id 7, J2 of ISO-1002, is under SWN, so save is refused and its row keeps an empty
        // report number.
        assertEquals("Weld is Under SWN!!", ShadowToast.getTextOfLatestToast());
        assertEquals("", weld(7).get("fitupRepNo").getAsString());
    }

    @Test
    public void aSingleMaterialJointDropsTheLastJointsHeatNo2() throws Exception {
        FitupActivity activity = openFitup(1);
        loadJoints(activity, "ISO-1003", 3);
        pickJoint(activity, 0, List.of("HN-1001", "HN-1002"), List.of("HN-2001"));
        // The pick of J1 had filled heat number 2 with HN-2001; J2 has no second list, so that
        // value must not be carried into its save.
        pickJoint(activity, 1, List.of("HN-3001", "HN-3002"), List.of());
        activity.findViewById(R.id.btnSaveFitup).performClick();
        waitFor(() -> weld(9).get("fitupRepNo").getAsString().equals("FU-GPC-0002"));

        assertEquals("HN-3001", weld(9).get("heatNo1").getAsString());
        assertEquals("", weld(9).get("heatNo2").getAsString());
    }

    @Test
    public void typedHeatNumbersNeedHeatNo1AndAreSavedUpperCased() throws Exception {
        FitupActivity activity = openFitup(1);
        loadJoints(activity, "ISO-1003", 3);
        pickJoint(activity, 2, List.of("HN-2001"), List.of("HN-3001", "HN-3002"));
        ((CheckBox) activity.findViewById(R.id.cbManualHeatEntry)).setChecked(true);
        activity.findViewById(R.id.btnSaveFitup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter Heat No-1!", ShadowToast.getTextOfLatestToast());
        assertEquals("", weld(10).get("fitupRepNo").getAsString());

        ((EditText) activity.findViewById(R.id.edtHeatNo1)).setText(" hn-2009 ");
        ((EditText) activity.findViewById(R.id.edtHeatNo2)).setText("hn-3009");
        activity.findViewById(R.id.btnSaveFitup).performClick();
        waitFor(() -> weld(10).get("fitupRepNo").getAsString().equals("FU-GPC-0002"));
        assertEquals("HN-2009", weld(10).get("heatNo1").getAsString());
        assertEquals("HN-3009", weld(10).get("heatNo2").getAsString());
    }

    @Test
    public void uploadOpensTheDocumentScanForTheJoint() throws Exception {
        FitupActivity activity = openFitup(1);
        loadJoints(activity, "ISO-1003", 3);
        pickJoint(activity, 2, List.of("HN-2001"), List.of("HN-3001", "HN-3002"));
        // Upload starts DocScanAddFileActivity for J3 (joint id 10) with category 5, the same
        // values DocScanTest uses to open that screen.
        activity.findViewById(R.id.btnUploadImage).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocScanAddFileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra(DocScanKeys.ARG_CAT_ID, 0));
        assertEquals("FU-GPC-0002", intent.getStringExtra(DocScanKeys.ARG_DOC_NO));
        assertEquals(10, intent.getIntExtra(DocScanKeys.ARG_JOINT_ID, 0));
    }
}
