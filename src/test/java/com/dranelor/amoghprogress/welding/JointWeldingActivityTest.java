/*
 * Robolectric tests drive the joint welding screen opened from a weld report's joint list. The
 * flow is: type or scan an iso, tap Next to load the joints, pick a joint to load its WPS numbers
 * and welders, add welders per pass, and save the weld. Every test first builds the report joints
 * activity, then opens welding from the intent its add button starts, so the welding screen
 * carries that report's extras. Helpers wait on spinner contents because each load answers
 * asynchronously. Stored weld and joint-welder rows are read back by joint id through
 * StandInServer.rows.
 */
package com.dranelor.amoghprogress.welding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.PdfViewerActivity2;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.documents.DocScanAddFileActivity;
import com.dranelor.amoghprogress.documents.DocScanKeys;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/** Joint welding on a weld report: an isometric's joints not yet welded (or fitted up), WPS, welders, save, PDFs, upload. */
public class JointWeldingActivityTest extends StandInCase {

    /** The joints of WD-GPC-0002 (Gulf Piping, inspector WI-02), as the report list's Items opens them. */
    private static WeldReportNoJointsActivity openReportJoints(int location) {
        // Sign-in and the spool move edit setting are stored before the activity is built, so both
        // are in place from its first lifecycle call.
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        SettingsUtility.saveSpoolMoveEditEnabled(RuntimeEnvironment.getApplication(), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeldReportNoJointsActivity.class);
        intent.putExtra("rep_id", 2);
        intent.putExtra("rep_no", "WD-GPC-0002");
        intent.putExtra("subcon_id", 1);
        intent.putExtra("subcon_name", "Gulf Piping Contractors");
        intent.putExtra("activityLocation", location);
        intent.putExtra("insp_code", "WI-02");
        intent.putExtra("read_only", false);
        // setup takes the activity through create, start and resume, so its views and add button
        // are ready when it is returned.
        return Robolectric.buildActivity(WeldReportNoJointsActivity.class, intent).setup().get();
    }

    /** The welding screen as the report joints' add button opens it. */
    private static JointWeldingActivity openWelding(WeldReportNoJointsActivity joints) {
        joints.findViewById(R.id.fab).performClick();
        // The add button starts the welding screen for a result. Its intent is reused unchanged,
        // so the welding activity gets exactly the extras the joints screen put in.
        Intent intent = shadowOf(joints).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(JointWeldingActivity.class, intent).setup().get();
    }

    private static JointWeldingActivity openWelding(int location) {
        return openWelding(openReportJoints(location));
    }

    /** The spinner's entries (none when it has no adapter). */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // The null check sits in the loop condition, so a spinner without an adapter yields an
        // empty list instead of throwing. Tests can then compare it with List.of().
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String selected(Activity activity, int id) {
        // String.valueOf turns a missing selection into the text "null" rather than throwing.
        return String.valueOf(spinner(activity, id).getSelectedItem());
    }

    /** Types the isometric (or iso/spool), taps Next and waits for the joints. */
    private static void loadJoints(JointWeldingActivity activity, String iso, List<String> joints) throws Exception {
        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText(iso);
        activity.findViewById(R.id.btnNext).performClick();
        // Polls until the joint spinner holds exactly these names in this order. An extra or
        // missing joint keeps the condition false.
        waitFor(() -> items(spinner(activity, R.id.weldSpinner)).equals(joints));
    }

    /** Picks the joint and waits for its WPS numbers and the welders of the first one. */
    private static void pickJoint(JointWeldingActivity activity, int position, List<String> wpsNos, List<String> welders) throws Exception {
        // The joint change triggers asynchronous loads, so both the WPS and the welder spinners
        // are compared until they match.
        spinner(activity, R.id.weldSpinner).setSelection(position, false);
        waitFor(() -> items(spinner(activity, R.id.wpsNoSpinner)).equals(wpsNos)
                && items(spinner(activity, R.id.welderSpinner)).equals(welders));
    }

    /** Picks the welder and the pass (0 All, 1 Root .. 4 Cap) and taps add. */
    private static void addWelder(JointWeldingActivity activity, int welder, int pass) {
        spinner(activity, R.id.welderSpinner).setSelection(welder, false);
        spinner(activity, R.id.weldPassSpinner).setSelection(pass, false);
        // Pass 0 adds one row per pass. In the first test, welder 0 with pass 0 yields Root, Hot,
        // Fill and Cap rows, and welder 1 with pass 4 yields a single Cap row.
        activity.findViewById(R.id.addWelderImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> welderRows(JointWeldingActivity activity) {
        ListView list = activity.findViewById(R.id.welderListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ImageAndTextItemModel row = (ImageAndTextItemModel) list.getItemAtPosition(i);
            // Each row is rendered as the welder code, a space and the pass name, the form the
            // tests compare against.
            rows.add(row.getTitle() + " " + row.getSubTitle());
        }
        return rows;
    }

    private static JsonObject weld(int jointId) {
        // Takes the first stored weld for the joint id and throws when there is none.
        return StandInServer.rows("welds", "jointId", String.valueOf(jointId)).get(0);
    }

    /** The welder rows saved for the joint, as "welderId/passId/process". */
    private static List<String> savedWelders(int jointId) {
        List<String> rows = new ArrayList<>();
        for (JsonObject row : StandInServer.rows("jointWelders", "jointId", String.valueOf(jointId))) {
            // Every field is read as a string, so numeric ids come out as digits, for example
            // 1/4/GTAW+SMAW for welder 1 on pass 4.
            rows.add(row.get("welderId").getAsString() + "/" + row.get("passId").getAsString() + "/" + row.get("weldProcess").getAsString());
        }
        return rows;
    }

    /** Taps save and waits for the end of the save's requests, the welders' update. */
    private static void saveWeld(JointWeldingActivity activity) throws Exception {
        // Clearing toasts first stops a success toast left by an earlier save from satisfying this
        // wait.
        ShadowToast.reset();
        activity.findViewById(R.id.btnSaveWelding).performClick();
        waitFor(() -> "Weld Report saved successfully!".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String today() {
        // Locale.US fixes the English month abbreviation, so the text matches the stored weld date
        // whatever the JVM's default locale is.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
    }

    @Test
    public void aWeldedJointLeavesTheNotWeldedListAndShowsInTheReportsJointsWithItsWelders() throws Exception {
        // Reaches the report list from home and taps Items on row 1, the same route a user takes.
        // This differs from the direct build in openReportJoints.
        WeldReportNoActivity reports = WeldReportsTest.openFromHome("Fitup & Welding", 0, 2);
        Intent items = WeldReportsTest.tapAction(reports, 1, R.id.btnItems);
        WeldReportNoJointsActivity joints = Robolectric.buildActivity(WeldReportNoJointsActivity.class, items).setup().get();
        JointWeldingActivity activity = openWelding(joints);
        // The welding screen shows the report number passed down from the joints screen.
        assertEquals("WD-GPC-0002", ((TextView) activity.findViewById(R.id.txtReportNo)).getText().toString());

        loadJoints(activity, "ISO-1001", List.of("J3", "J4"));
        pickJoint(activity, 0, List.of("WPS-CS-01", "WPS-CS-02"), List.of("W-101", "W-102"));
        // Picking J3 fills the joint info line with size and thickness and preselects the process.
        assertEquals("6.0 inch | 7.11mm", ((TextView) activity.findViewById(R.id.txtJointInfo)).getText().toString());
        assertEquals("GTAW+SMAW", selected(activity, R.id.weldProcessSpinner));
        addWelder(activity, 0, 0);
        addWelder(activity, 1, 4);
        assertEquals(List.of("W-101 Root", "W-101 Hot", "W-101 Fill", "W-101 Cap", "W-102 Cap"), welderRows(activity));

        saveWeld(activity);

        JsonObject weld = weld(3);
        assertEquals("WD-GPC-0002", weld.get("weldRepNo").getAsString());
        assertEquals(today(), weld.get("weldDate").getAsString());
        assertEquals("WI-02", weld.get("weldInsp").getAsString());
        assertEquals("WPS-CS-01", weld.get("wpsNo").getAsString());
        assertEquals("W-101,W-102", weld.get("welders").getAsString());
        // Rows are stored in the order they were added. The all-passes entry became four rows with
        // pass ids 1 to 4, and welder 2's Cap row has pass id 4.
        assertEquals(List.of("1/1/GTAW+SMAW", "1/2/GTAW+SMAW", "1/3/GTAW+SMAW", "1/4/GTAW+SMAW", "2/4/GTAW+SMAW"), savedWelders(3));
        // The weld row keeps a fitup report number different from this weld report, so saving
        // without fitup entry leaves it as it was.
        assertEquals("FU-GPC-0002", weld.get("fitupRepNo").getAsString());

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The test hands the welding screen's result to the joints screen itself. The joints
        // screen then shows the welded joint in its list.
        shadowOf(joints).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        waitFor(() -> WeldReportsTest.list(joints).getCount() == 1);
        assertEquals(List.of("ISO-1001/ J#: J3"), WeldReportsTest.titles(WeldReportsTest.list(joints)));

        // Loading the same iso again lists only J4, so the saved joint has left the not-welded
        // list.
        loadJoints(activity, "ISO-1001", List.of("J4"));
    }

    @Test
    public void aJointsOwnWpsLimitsTheWpsListAndTheProcessAndWeldersFollowTheWps() throws Exception {
        JointWeldingActivity activity = openWelding(1);
        loadJoints(activity, "ISO-1001", List.of("J3", "J4"));
        pickJoint(activity, 0, List.of("WPS-CS-01", "WPS-CS-02"), List.of("W-101", "W-102"));

        // Choosing the second WPS swaps the welder list to W-101 and W-103 and the process to
        // SMAW.
        spinner(activity, R.id.wpsNoSpinner).setSelection(1, false);
        waitFor(() -> items(spinner(activity, R.id.welderSpinner)).equals(List.of("W-101", "W-103")));
        assertEquals("SMAW", selected(activity, R.id.weldProcessSpinner));

        // J4 carries its own WPS, so its WPS list holds only that number, and its welders follow
        // it.
        pickJoint(activity, 1, List.of("WPS-CS-02"), List.of("W-101", "W-103"));
    }

    @Test
    public void saveIsRefusedWithoutAJointOrAWelderAndForAJointUnderSwn() throws Exception {
        JointWeldingActivity activity = openWelding(2);
        // With nothing loaded, save is refused first for the missing joint. Each later step
        // supplies one more input so the next check is reached.
        activity.findViewById(R.id.btnSaveWelding).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Should Select a Joint!!", ShadowToast.getTextOfLatestToast());

        loadJoints(activity, "ISO-1002", List.of("J1", "J2"));
        pickJoint(activity, 0, List.of("WPS-CS-01", "WPS-CS-02"), List.of("W-101", "W-102"));
        activity.findViewById(R.id.btnSaveWelding).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Should Select Welders!!", ShadowToast.getTextOfLatestToast());

        // J2 of ISO-1002 is loaded and given a welder, but save is refused as under SWN, and joint
        // 7's stored weld and welder rows stay empty.
        pickJoint(activity, 1, List.of("WPS-CS-01", "WPS-SS-01"), List.of("W-101"));
        addWelder(activity, 0, 1);
        activity.findViewById(R.id.btnSaveWelding).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Weld is Under SWN!!", ShadowToast.getTextOfLatestToast());
        assertEquals("", weld(7).get("weldRepNo").getAsString());
        assertEquals(List.of(), savedWelders(7));
    }

    @Test
    public void aDeletedWelderRowIsNotSaved() throws Exception {
        JointWeldingActivity activity = openWelding(1);
        loadJoints(activity, "ISO-1001", List.of("J3", "J4"));
        pickJoint(activity, 0, List.of("WPS-CS-01", "WPS-CS-02"), List.of("W-101", "W-102"));
        addWelder(activity, 0, 0);

        ListView list = activity.findViewById(R.id.welderListView);
        // The ListView has no child views until it is measured and laid out, so it is sized by
        // hand to make getChildAt return row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // Deleting row 1, the Hot pass, asks for confirmation; the positive button removes the
        // row.
        list.getChildAt(1).findViewById(R.id.deleteImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("W-101 Root", "W-101 Fill", "W-101 Cap"), welderRows(activity));

        saveWeld(activity);
        assertEquals("W-101", weld(3).get("welders").getAsString());
        // Pass id 2 is absent from the saved rows, so the deleted row was not sent.
        assertEquals(List.of("1/1/GTAW+SMAW", "1/3/GTAW+SMAW", "1/4/GTAW+SMAW"), savedWelders(3));
    }

    @Test
    public void withFitupEntryTheFitupIsSavedToAndASingleMaterialJointDropsTheLastHeatNo2() throws Exception {
        JointWeldingActivity activity = openWelding(1);
        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText("ISO-1003");
        ((CheckBox) activity.findViewById(R.id.chkShowFitupEntry)).setChecked(true);
        // Checking the fitup box loads the typed iso's joints without tapping Next, along with a
        // fitup inspector list of two entries.
        waitFor(() -> items(spinner(activity, R.id.weldSpinner)).equals(List.of("J1", "J2", "J3"))
                && spinner(activity, R.id.fitupInspectorSpinner).getCount() == 2);
        // With fitup entry on, the heat number section is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.heatNoLinearLayout).getVisibility());

        pickJoint(activity, 0, List.of("WPS-CS-02"), List.of("W-101", "W-103"));
        // Picking J1 loads both heat number lists; the second holds a single entry.
        waitFor(() -> items(spinner(activity, R.id.heatNo1Spinner)).equals(List.of("HN-1001", "HN-1002"))
                && items(spinner(activity, R.id.heatNo2Spinner)).equals(List.of("HN-2001")));
        spinner(activity, R.id.heatNo1Spinner).setSelection(1, false);
        // Position 1 of the fitup inspector spinner is what gets stored as INS-02.
        spinner(activity, R.id.fitupInspectorSpinner).setSelection(1, false);
        addWelder(activity, 1, 1);
        saveWeld(activity);
        assertEquals("W-103", weld(8).get("welders").getAsString());

        JsonObject weld = weld(8);
        // With fitup entry on, the fitup report number, date, inspector and heat numbers are
        // written from this weld report, alongside the weld itself.
        assertEquals("WD-GPC-0002", weld.get("fitupRepNo").getAsString());
        assertEquals(today(), weld.get("fitupDate").getAsString());
        assertEquals("INS-02", weld.get("fitupInsp").getAsString());
        assertEquals("HN-1002", weld.get("heatNo1").getAsString());
        assertEquals("HN-2001", weld.get("heatNo2").getAsString());
        assertEquals("WD-GPC-0002", weld.get("weldRepNo").getAsString());

        spinner(activity, R.id.weldSpinner).setSelection(1, false);
        waitFor(() -> items(spinner(activity, R.id.heatNo1Spinner)).equals(List.of("HN-3001", "HN-3002")));
        // J2's second heat number spinner is empty. After saving, heatNo2 is empty and heatNo1
        // holds the spinner's first entry, since its selection was not changed.
        assertEquals(List.of(), items(spinner(activity, R.id.heatNo2Spinner)));
        saveWeld(activity);
        assertEquals("WD-GPC-0002", weld(9).get("fitupRepNo").getAsString());
        assertEquals("HN-3001", weld(9).get("heatNo1").getAsString());
        assertEquals("", weld(9).get("heatNo2").getAsString());
    }

    @Test
    public void theMtcAndWelderLinksOpenTheirPdfs() throws Exception {
        JointWeldingActivity activity = openWelding(1);
        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText("ISO-1003");
        ((CheckBox) activity.findViewById(R.id.chkShowFitupEntry)).setChecked(true);
        waitFor(() -> items(spinner(activity, R.id.weldSpinner)).equals(List.of("J1", "J2", "J3")));
        pickJoint(activity, 0, List.of("WPS-CS-02"), List.of("W-101", "W-103"));
        waitFor(() -> items(spinner(activity, R.id.heatNo2Spinner)).equals(List.of("HN-2001")));

        // Earlier started activities are cleared, so the peek waits for the one this link starts.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.txtMtcPDF2).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent mtc = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity2.class.getName(), mtc.getComponent().getClassName());
        // The MTC link's URL sits under the central server URL and ends in the selected second
        // heat number.
        assertEquals(StandInServer.centralUrl().resolve("/AmoghProject/MtcPdf/1/2/HN-2001.pdf").toString(), mtc.getStringExtra("pdf_url"));

        // Selecting the second welder changes which welder's PDF the link opens.
        spinner(activity, R.id.welderSpinner).setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.txtWelderPDF).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent welder = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity2.class.getName(), welder.getComponent().getClassName());
        assertEquals(StandInServer.centralUrl().resolve("/AmoghProject/WelderPdf/1/3.pdf").toString(), welder.getStringExtra("pdf_url"));
    }

    @Test
    public void aScannedSpoolNarrowsTheJointsAndUploadOpensTheDocumentScanForTheJoint() throws Exception {
        JointWeldingActivity activity = openWelding(1);
        activity.findViewById(R.id.cameraImageView).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The barcode extra is copied into the spool field. An iso/spool code then narrows Next to
        // that spool's joints, here J1 and J2.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode_value", "ISO-1003/S1"));
        assertEquals("ISO-1003/S1", ((EditText) activity.findViewById(R.id.edtSpoolNo)).getText().toString());
        activity.findViewById(R.id.btnNext).performClick();
        waitFor(() -> items(spinner(activity, R.id.weldSpinner)).equals(List.of("J1", "J2")));

        spinner(activity, R.id.weldSpinner).setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnUploadImage).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocScanAddFileActivity.class.getName(), intent.getComponent().getClassName());
        // The upload intent carries category 6, the report number, and the selected joint's id, 9
        // for J2 of this spool.
        assertEquals(6, intent.getIntExtra(DocScanKeys.ARG_CAT_ID, 0));
        assertEquals("WD-GPC-0002", intent.getStringExtra(DocScanKeys.ARG_DOC_NO));
        assertEquals(9, intent.getIntExtra(DocScanKeys.ARG_JOINT_ID, 0));
    }
}
