/*
 * Covers flange joint status under Robolectric against StandInServer. The flow runs from the
 * report number screen, where a step is chosen and a number suggested, added or picked, to the
 * scan screen that looks up a joint and saves that step's date under the report. Saving also
 * writes a row to a local database, and the entry history screen shows that database's rows for
 * today. Helpers rebuild each next screen from the intent the previous one recorded as started.
 * The history test sets the default locale and restores it afterwards.
 */
package com.dranelor.amoghprogress.flange_joint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghapiandroid.helper.DateUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.localdb.FlangeEntryHistoryDbHelper;
import com.dranelor.amoghprogress.localdb.FlangeJointReportHistory;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.StandInServer;

/** Flange joint status: a step's report number, the joint scan that records the step, and the day's entry history. */
public class FlangeJointTest extends StandInCase {

    @Before
    public void signIn() {
        // Every test runs on project 1 in the Piping scope.
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
    }

    /** The report number screen, as the home menu's "Flange Joint Status" opens it. */
    private static FlangeJointReportNoActivity openReportNo() throws Exception {
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, "Flange Joint Status");
        // This home item starts the screen directly, with no subcontractor dialog before it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(FlangeJointReportNoActivity.class, intent).setup().get();
    }

    /** Checks the step and waits for its report numbers. */
    private static void checkStep(FlangeJointReportNoActivity activity, int step, int reports) throws Exception {
        ((RadioGroup) activity.findViewById(R.id.rgActivity)).check(step);
        // The report numbers load for each step after it is checked, so the suggestions are
        // counted on the adapter until the expected number is reached.
        waitFor(() -> autoComplete(activity).getAdapter().getCount() == reports);
    }

    private static AutoCompleteTextView autoComplete(Activity activity) {
        return activity.findViewById(R.id.autoCompleteTextView);
    }

    /** The scan screen, as the report number screen's Next opens it for the step, report number and date. */
    private static FlangeJointScanActivity openScan(int step, String reportNo, String reportDate) throws Exception {
        FlangeJointReportNoActivity reportNoActivity = openReportNo();
        ((RadioGroup) reportNoActivity.findViewById(R.id.rgActivity)).check(step);
        autoComplete(reportNoActivity).setText(reportNo);
        ((EditText) reportNoActivity.findViewById(R.id.edtReportDate)).setText(reportDate);
        // Next only needs a step, a number and a date in the fields, so the step's suggestions are
        // not awaited here.
        reportNoActivity.findViewById(R.id.btnNext).performClick();
        Intent intent = shadowOf(reportNoActivity).getNextStartedActivity();
        return Robolectric.buildActivity(FlangeJointScanActivity.class, intent).setup().get();
    }

    private static String jointInfo(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtJointInfo)).getText().toString();
    }

    /** Types the joint's code, taps Find and waits for its details. */
    private static void findJoint(FlangeJointScanActivity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.edtJointNo)).setText(code);
        activity.findViewById(R.id.btnNext).performClick();
        // The details text stays empty until the lookup answers, so any text means the joint was
        // found.
        waitFor(() -> !jointInfo(activity).isEmpty());
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject flangeJoint(int jointId) {
        // Takes the first stored joint with that id; get(0) throws if there is none.
        return StandInServer.rows("flangeJoints", "JointId", String.valueOf(jointId)).get(0);
    }

    private static List<FlangeJointReportHistory> todaysHistory() {
        // Reads the local history for today's date, the same day the save stamps on its entries.
        return new FlangeEntryHistoryDbHelper(RuntimeEnvironment.getApplication()).getHistoryByDate(DateUtility.getTodayDateFormatted());
    }

    @Test
    public void aStepOffersItsNextReportNumberOrAPickedOneAndNextOpensTheScan() throws Exception {
        FlangeJointReportNoActivity activity = openReportNo();
        // Typed before the step is chosen: the step's numbers are still suggested.
        autoComplete(activity).setText("REP");
        checkStep(activity, FlangeJointReportNoActivity.ACTIVITY_CODE_CLEANING, 2);
        // The step has two numbers, and the next one, REP-0002, is suggested first.
        assertEquals("REP-0002", autoComplete(activity).getAdapter().getItem(0));

        tap(activity, R.id.addImageView);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the add dialog fills in REP-0003, one past the highest existing number
        // REP-0002.
        assertEquals("REP-0003", autoComplete(activity).getText().toString());

        tap(activity, R.id.pickItemImageView);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup reports = picker.findViewById(R.id.radio_group);
        // The picker's radio buttons are filled after it opens, listing REP-0002 ahead of
        // REP-0001.
        waitFor(() -> reports.getChildCount() == 2);
        assertEquals("REP-0002", ((RadioButton) reports.getChildAt(0)).getText().toString());
        reports.check(reports.getChildAt(1).getId());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("REP-0001", autoComplete(activity).getText().toString());

        // Changing the step to alignment keeps the picked REP-0001 in the field, and that number
        // is what reaches the scan screen.
        checkStep(activity, FlangeJointReportNoActivity.ACTIVITY_CODE_ALIGN, 1);
        tap(activity, R.id.btnNext);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlangeJointScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(FlangeJointReportNoActivity.ACTIVITY_CODE_ALIGN, scan.getIntExtra("activity_id", 0));
        assertEquals("Alignment", scan.getStringExtra("activity_name"));
        assertEquals("REP-0001", scan.getStringExtra("report_no"));
        // When no date was typed, the report date defaults to today, formatted as dd-MMM-yyyy in
        // English month names.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()), scan.getStringExtra("report_date"));
    }

    @Test
    public void nextIsRefusedWithoutAStepOrAReportNumber() throws Exception {
        FlangeJointReportNoActivity activity = openReportNo();
        autoComplete(activity).setText("REP-0001");
        tap(activity, R.id.btnNext);
        // A typed number is not enough; with no step checked, Next is refused.
        assertEquals("Select activity!", ShadowToast.getTextOfLatestToast());

        checkStep(activity, FlangeJointReportNoActivity.ACTIVITY_CODE_CLEANING, 2);
        autoComplete(activity).setText(" ");
        tap(activity, R.id.btnNext);
        // A number that is only a space counts as empty.
        assertEquals("Enter report number and date!", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts the scan screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aScannedJointsStepIsStoredUnderTheReportAndInTheHistory() throws Exception {
        FlangeJointScanActivity activity = openScan(FlangeJointReportNoActivity.ACTIVITY_CODE_CLEANING, "REP-0003", "09-Mar-2026");
        assertEquals("Cleaning", activity.getTitle().toString());
        // The subtitle joins the report number and date with " | ".
        assertEquals("REP-0003 | 09-Mar-2026", activity.getSupportActionBar().getSubtitle().toString());
        // The torque field only shows for a torque step, so cleaning hides it.
        assertEquals(View.GONE, activity.findViewById(R.id.edtTorqueValue).getVisibility());

        tap(activity, R.id.cameraImageView);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Stands in for the scanner's answer: the barcode_value extra is what fills the joint
        // field.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode_value", "ISO-1001 / FJ-01"));
        assertEquals("ISO-1001 / FJ-01", ((EditText) activity.findViewById(R.id.edtJointNo)).getText().toString());
        activity.findViewById(R.id.btnNext).performClick();
        waitFor(() -> jointInfo(activity).startsWith("ISO-1001 / FJ-01 (Sheet 1)"));
        // Before saving, the cleaning line of the joint's details has no date.
        assertTrue(jointInfo(activity).contains("Cleaning: \n"));

        tap(activity, R.id.btnSave);
        // The details are fetched again after saving and then show the cleaning date.
        waitFor(() -> jointInfo(activity).contains("Cleaning: 09-Mar-2026"));
        assertEquals("Flange Report Saved", ShadowToast.getTextOfLatestToast());

        // Only the column of the chosen step gets the date; AlignDate stays blank.
        assertEquals("09-Mar-2026", flangeJoint(1).get("CleanDate").getAsString());
        assertEquals("", flangeJoint(1).get("AlignDate").getAsString());
        assertEquals(1, StandInServer.rows("flangeReportJoints", "activityId", "1", "reportNumber", "REP-0003", "JointId", "1").size());
        // seqNo 3 is the numeric tail of REP-0003. This cleaning step is stored under activityId
        // "1" in both tables.
        assertEquals(1, StandInServer.rows("flangeReports", "activityId", "1", "reportNumber", "REP-0003", "seqNo", "3").size());

        List<FlangeJointReportHistory> history = todaysHistory();
        assertEquals(1, history.size());
        assertEquals("ISO-1001 / FJ-01", history.get(0).getJointTitle());
        assertEquals("Cleaning", history.get(0).getActName());
        assertEquals("REP-0003", history.get(0).getReportNo());
        // Compares the stored Date in the same dd-MMM-yyyy US format the screen uses.
        assertEquals("09-Mar-2026", new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(history.get(0).getReportDate()));
    }

    @Test
    public void theTorqueReportNeedsATorqueValueAndTakesTheNextTorqueReportSlot() throws Exception {
        FlangeJointScanActivity activity = openScan(FlangeJointReportNoActivity.ACTIVITY_CODE_TORQUE_REP1, "REP-0003", "10-Mar-2026");
        EditText torque = activity.findViewById(R.id.edtTorqueValue);
        assertEquals(View.VISIBLE, torque.getVisibility());
        // Spaces around the slash are optional. The lookup fills the torque field with the joint's
        // stored value, 85.5.
        findJoint(activity, "ISO-1002/FJ-01");
        assertEquals("85.5", torque.getText().toString());

        torque.setText("");
        tap(activity, R.id.btnSave);
        assertEquals("Enter torque value!", ShadowToast.getTextOfLatestToast());
        // An empty torque value is refused before any report joint is written.
        assertEquals(0, StandInServer.rows("flangeReportJoints").size());

        torque.setText("92.5");
        tap(activity, R.id.btnSave);
        // Slots 1 and 2 already hold REP-0001 and REP-0002, so the save lands in slot 3, even
        // though the step is the first torque report.
        waitFor(() -> "REP-0003".equals(flangeJoint(3).get("TorqueReportNo3").getAsString()));
        JsonObject joint = flangeJoint(3);
        assertEquals(92.5, joint.get("TorqueValue").getAsDouble(), 0);
        assertEquals("10-Mar-2026", joint.get("TorqueReportDate3").getAsString());
        assertEquals("REP-0001", joint.get("TorqueReportNo1").getAsString());
        assertEquals("REP-0002", joint.get("TorqueReportNo2").getAsString());
        // The tighten date written earlier is left as it was.
        assertEquals("04-Mar-2026", joint.get("TightenDate").getAsString());
        assertEquals(92.5, StandInServer.rows("flangeReportJoints", "JointId", "3").get(0).get("torqueValue").getAsDouble(), 0);
        waitFor(() -> jointInfo(activity).contains("REP-0003 (10-Mar-2026)"));
        assertEquals(1, todaysHistory().size());
    }

    @Test
    public void anUnknownJointOrACodeWithoutSlashIsRefusedAndNothingIsSaved() throws Exception {
        FlangeJointScanActivity activity = openScan(FlangeJointReportNoActivity.ACTIVITY_CODE_CLEANING, "REP-0003", "09-Mar-2026");
        tap(activity, R.id.btnSave);
        // Saving before any lookup is refused.
        assertEquals("Find the joint first!", ShadowToast.getTextOfLatestToast());

        // A code with no text after a slash, or with no slash at all, is refused before any
        // lookup.
        for (String code : new String[] {"ISO-1001", "ISO-1001/"}) {
            // Clears the previous toast so the assertion sees this code's message and not the last
            // one's.
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.edtJointNo)).setText(code);
            tap(activity, R.id.btnNext);
            assertEquals("Enter iso / joint no!", ShadowToast.getTextOfLatestToast());
        }

        findJoint(activity, "ISO-1001 / FJ-01");
        ((EditText) activity.findViewById(R.id.edtJointNo)).setText("ISO-1001 / FJ-09");
        tap(activity, R.id.btnNext);
        waitFor(() -> "Joint not found!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed lookup clears the details of the joint found before, so the earlier find no
        // longer counts for saving.
        assertEquals("", jointInfo(activity));
        tap(activity, R.id.btnSave);
        assertEquals("Find the joint first!", ShadowToast.getTextOfLatestToast());

        assertEquals("", flangeJoint(1).get("CleanDate").getAsString());
        assertEquals(0, StandInServer.rows("flangeReportJoints").size());
        // None of the refused attempts wrote to the server or to the local history.
        assertEquals(0, todaysHistory().size());
    }

    @Test
    public void theEntryHistoryListsTheDaysEntriesNewestFirstInThePhonesLanguage() throws Exception {
        Locale english = Locale.getDefault();
        // Switched to German to check the screen under another default locale. The finally block
        // puts the original back so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            FlangeEntryHistoryDbHelper db = new FlangeEntryHistoryDbHelper(RuntimeEnvironment.getApplication());
            db.addOne(entry(new Date(), "Cleaning", "ISO-1001 / FJ-01", "REP-0003"));
            // 86400000 ms is one day, so this entry belongs to yesterday and must not be listed.
            db.addOne(entry(new Date(System.currentTimeMillis() - 86400000L), "Cleaning", "ISO-1001 / FJ-02", "REP-0002"));
            db.addOne(entry(new Date(), "Alignment", "ISO-1003 / FJ-01", "REP-0002"));

            ActiveDeviceActivity home = openHome();
            // The options menu items use their MenuItemType ordinal as the item id.
            shadowOf(home).clickMenuItem(MenuItemType.EntryHistory.ordinal());
            Intent intent = shadowOf(home).getNextStartedActivity();
            FlangeEntryHistoryActivity activity = Robolectric.buildActivity(FlangeEntryHistoryActivity.class, intent).setup().get();

            // The title counts only today's two entries; yesterday's third one is left out.
            assertEquals(DateUtility.getTodayDateFormatted("dd-MMM-yyyy") + " | (2) Items", activity.getTitle().toString());
            ListView list = activity.findViewById(R.id.listview);
            assertEquals(2, list.getCount());
            // The alignment entry, added last, is listed first.
            ImageAndTextItemModel newest = (ImageAndTextItemModel) list.getItemAtPosition(0);
            assertEquals("ISO-1003 / FJ-01", newest.getTitle());
            // The subtitle joins the step name and the report number with "/".
            assertEquals("Alignment/REP-0002", newest.getSubTitle());
            assertEquals("ISO-1001 / FJ-01", ((ImageAndTextItemModel) list.getItemAtPosition(1)).getTitle());
        } finally {
            Locale.setDefault(english);
        }
    }

    private static FlangeJointReportHistory entry(Date createDate, String actName, String jointTitle, String reportNo) {
        FlangeJointReportHistory entry = new FlangeJointReportHistory();
        entry.setCreateDate(createDate);
        entry.setActName(actName);
        entry.setJointTitle(jointTitle);
        entry.setReportNo(reportNo);
        // The report date is set equal to the creation date, so an entry made yesterday also
        // reports yesterday.
        entry.setReportDate(createDate);
        return entry;
    }
}
