/*
 * Drives the fit-up report screens of one subcontractor under Robolectric against StandInServer.
 * The tests open the list from a home item and its subcontractor dialog, search it, add a report
 * whose number continues the subcontractor's prefix, and open a report's joints, approval and
 * preview. Android never launches the screens here. Each helper takes the intent a screen recorded
 * as started and builds the next activity from it, so the extras flow as they do in the app.
 * Results go back the same way through receiveResult, and that is what makes the list reload after
 * an add.
 */
package com.dranelor.amoghprogress.fitup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The fit-up reports of a subcontractor: list and search, add with the next number, actions, joints. */
public class FitupReportsTest extends StandInCase {

    /** Taps the home item, picks the subcontractor in its dialog, and opens the report list it starts. */
    private static FitupReportNoActivity openFromHome(String homeItem, int subcon, int rows) throws Exception {
        // Every caller works on project 1 in the Piping scope, whose home menu holds both the
        // "Fit-up Report" and "Fit-up" items.
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, homeItem);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner subcons = dialog.findViewById(R.id.subconSpinner);
        // The dialog's subcontractors load after it shows, so the spinner is awaited before an
        // index (0 or 1) is selected; selecting earlier would have nothing to pick.
        waitFor(() -> subcons.getCount() == 2);
        subcons.setSelection(subcon);
        dialog.findViewById(R.id.btnProceed).performClick();
        // Robolectric only records the start, and getNextStartedActivity takes it off the queue,
        // so the activity is built from that intent to keep the extras the dialog put in it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FitupReportNoActivity.class.getName(), intent.getComponent().getClassName());
        FitupReportNoActivity activity = Robolectric.buildActivity(FitupReportNoActivity.class, intent).setup().get();
        // The rows arrive after setup, so callers pass the count they expect for that
        // subcontractor and get the activity back only once it is reached.
        waitFor(() -> list(activity).getCount() == rows);
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /**
     * Reads through getItemAtPosition, which goes to the adapter rather than to laid-out child
     * views, so every row counts, on screen or not.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((ImageAndTextItemModel) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * Kept as a field because the polling lambda in openAdd assigns it, which a local could not
     * allow; the tests later reuse it to check extras and to hand results back.
     */
    private Intent addIntent;

    /**
     * Taps the add button until it offers the number (the prefixes load after the list), and opens
     * the add screen it starts, with its inspectors loaded.
     */
    private FitupReportAddActivity openAdd(FitupReportNoActivity list, String newRepNo, int inspectors) throws Exception {
        // Each evaluation of the condition taps the button again and keeps only the newest started
        // intent. An early tap, made before the prefixes arrive, can carry a different number;
        // polling stops once new_rep_no matches.
        waitFor(() -> {
            list.findViewById(R.id.fab).performClick();
            addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
            return newRepNo.equals(addIntent.getStringExtra("new_rep_no"));
        });
        // Built from the recorded intent, so the add screen sees the number and the subcontractor
        // extras exactly as the list sent them.
        FitupReportAddActivity add = Robolectric.buildActivity(FitupReportAddActivity.class, addIntent).setup().get();
        Spinner spinner = add.findViewById(R.id.inspectorSpinner);
        waitFor(() -> spinner.getCount() == inspectors);
        return add;
    }

    private static void pickDate(FitupReportAddActivity add, int year, int month, int day) {
        add.findViewById(R.id.edtIssueDate).performClick();
        // Tapping the issue date field is what opens this picker, so the latest dialog is the date
        // picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so a month argument of 2 stands for March; that is
        // why the saved rep_date shows "Mar".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button so the chosen date is in the field before
        // the caller saves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void workshopFitupListsTheSubconsReportsAndSearchNarrowsThem() throws Exception {
        // Subcontractor index 0 has two reports in project 1.
        FitupReportNoActivity activity = openFromHome("Fit-up Report", 0, 2);
        // The title joins "Fitup" and the subcontractor's name with " | ".
        assertEquals("Fitup | Gulf Piping Contractors", activity.getTitle().toString());
        assertEquals(List.of("FU-GPC-0001", "FU-GPC-0002"), titles(list(activity)));
        // The subtitle of each row is the report's date.
        assertEquals("05-Mar-2026", ((ImageAndTextItemModel) list(activity).getItemAtPosition(1)).getSubTitle());

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Lower-case "gpc-0002" still matches "FU-GPC-0002", so the filter ignores case and
        // matches part of the number.
        search.setQuery("gpc-0002", false);
        assertEquals(List.of("FU-GPC-0002"), titles(list(activity)));
        // A query of a single space brings both rows back, so a blank query counts as no filter.
        search.setQuery(" ", false);
        assertEquals(2, list(activity).getCount());
    }

    @Test
    public void addedReportTakesTheNextNumberOfThePrefixAndShowsInTheList() throws Exception {
        FitupReportNoActivity list = openFromHome("Fit-up Report", 0, 2);
        // The two existing numbers end in 0001 and 0002, so the next one is FU-GPC-0003; the
        // inspector spinner offers two entries.
        FitupReportAddActivity add = openAdd(list, "FU-GPC-0003", 2);
        assertEquals("FU-GPC-0003", ((TextView) add.findViewById(R.id.edtReportNo)).getText().toString());

        pickDate(add, 2026, 2, 9);
        ((Spinner) add.findViewById(R.id.inspectorSpinner)).setSelection(1);
        ((EditText) add.findViewById(R.id.edtCreateBy)).setText("QC Engineer");
        // The save goes to the server, so its toast appears only later and is awaited.
        add.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        // sc_id 1 is the subcontractor at spinner index 0, and insp_code INS-02 is the inspector
        // at position 1. seq_no 3 is the numeric tail of FU-GPC-0003.
        assertEquals(1, StandInServer.rows("fitupReports", "proj_id", "1", "sc_id", "1", "rep_no", "FU-GPC-0003",
                "rep_date", "09-Mar-2026", "insp_code", "INS-02", "create_by", "QC Engineer", "seq_no", "3").size());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Hands back the code and intent the add screen set, as Android would on finishing it;
        // only then does the list fetch again.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The new report is appended, so it becomes the third row at index 2.
        waitFor(() -> list(list).getCount() == 3);
        assertEquals("FU-GPC-0003", titles(list(list)).get(2));
    }

    @Test
    public void onAnotherProjectTheFirstReportIsFiledUnderThatProject() throws Exception {
        signInTo(2, "Pipe Rack Steel", ActivityScope.Piping);
        SettingsUtility.saveSpoolMoveEditEnabled(RuntimeEnvironment.getApplication(), true);
        // Opens the list directly for subcontractor 3 with its name, short name and location
        // extras, without going through the home dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FitupReportNoActivity.class);
        intent.putExtra("subcon_id", 3);
        intent.putExtra("subcon_name", "Northern Steel Fabricators");
        intent.putExtra("short_name_sc", "NSF");
        intent.putExtra("activityLocation", 1);
        FitupReportNoActivity list = Robolectric.buildActivity(FitupReportNoActivity.class, intent).setup().get();
        // With no reports yet under the NSF prefix the count starts at 0001; this project has a
        // single inspector.
        FitupReportAddActivity add = openAdd(list, "FU-NSF-0001", 1);

        pickDate(add, 2026, 2, 11);
        // Neither the inspector nor the creator is touched. The save still goes through and
        // records INS-21, the spinner's initial selection.
        add.findViewById(R.id.btnSave).performClick();
        // Waits on the result code instead of a toast, since the result is what the list reacts
        // to.
        waitFor(() -> shadowOf(add).getResultCode() == Activity.RESULT_OK);

        assertEquals(1, StandInServer.rows("fitupReports", "proj_id", "2", "sc_id", "3", "rep_no", "FU-NSF-0001",
                "insp_code", "INS-21", "seq_no", "1").size());
        // The list reloads on RESULT_OK even with no result data.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitFor(() -> list(list).getCount() == 1);
    }

    @Test
    public void withoutAPrefixTheNextNumberStartsWithRep() throws Exception {
        // Under the "Fit-up" item, subcontractor index 1 has one report and no prefix, so its next
        // number is REP-0002.
        FitupReportNoActivity list = openFromHome("Fit-up", 1, 1);
        openAdd(list, "REP-0002", 1);

        assertEquals("REP-0002", addIntent.getStringExtra("new_rep_no"));
        // The list passes the subcontractor id (2 for index 1) and the location it was opened with
        // on to the add screen unchanged.
        assertEquals(2, addIntent.getIntExtra("subcon_id", 0));
        assertEquals(2, addIntent.getIntExtra("activityLocation", 0));
    }

    @Test
    public void addIsRefusedWithoutADate() throws Exception {
        FitupReportNoActivity list = openFromHome("Fit-up Report", 0, 2);
        FitupReportAddActivity add = openAdd(list, "FU-GPC-0003", 2);
        add.findViewById(R.id.btnSave).performClick();
        // Date validation raises its toast without a server call, so idling the main looper is
        // enough.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Enter date!", ShadowToast.getTextOfLatestToast());
        // Three rows is the table's full size across both subcontractors before this test, so
        // nothing was inserted.
        assertEquals(3, StandInServer.table("fitupReports").size());
        // With no RESULT_OK the list would not reload.
        assertNotEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /** Taps the report row and then the popup's button. */
    private static Intent tapAction(FitupReportNoActivity activity, int row, int button) {
        // A null view is enough for the list's click listener; the row index doubles as its id.
        list(activity).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertCancelShows(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes its started intent off the queue, so several actions can be tapped in
        // turn on one list.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void reportActionsOpenItsJointsApprovalAndPreview() throws Exception {
        FitupReportNoActivity activity = openFromHome("Fit-up Report", 0, 2);

        Intent items = tapAction(activity, 0, R.id.btnItems);
        assertEquals(FitupReportJointsActivity.class.getName(), items.getComponent().getClassName());
        FitupReportJointsActivity joints = Robolectric.buildActivity(FitupReportJointsActivity.class, items).setup().get();
        // Report FU-GPC-0001 holds two joints, loaded after setup.
        waitFor(() -> list(joints).getCount() == 2);
        assertEquals("FU-GPC-0001", joints.getTitle().toString());
        // Each joint title joins the iso and the joint number as "iso/ J#: joint".
        assertEquals(List.of("ISO-1001/ J#: J1", "ISO-1001/ J#: J2"), titles(list(joints)));

        Intent approval = tapAction(activity, 1, R.id.btnApproval);
        assertEquals(EApprovalActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals(20, approval.getIntExtra("activity_id", 0));
        // trans_id and trans_no are the id and number of the report on the tapped row, here the
        // second one.
        assertEquals(2, approval.getIntExtra("trans_id", 0));
        assertEquals("FU-GPC-0002", approval.getStringExtra("trans_no"));

        Intent preview = tapAction(activity, 1, R.id.btnPreview);
        assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
        // Only the path from "/AmoghProject/" onward is compared, so the server's host does not
        // enter the check; Arg1 carries the same report id as trans_id.
        String url = preview.getStringExtra("url");
        assertEquals("/AmoghProject/AmoghReportsWeb/home/ReportViewer?ReportId=104&Arg1=2",
                url.substring(url.indexOf("/AmoghProject/")));
    }
}
