/*
 * Exercises the weld report screens for a subcontractor under Robolectric. openFromHome opens
 * WeldReportNoActivity as the home screen would and waits for its rows; list and titles read that
 * list. tapAction clicks a row, waits for the action popup and returns the intent the chosen
 * button started. openAdd keeps tapping add until the intent carries the expected new report
 * number, then builds WeldReportNoAddActivity from that intent. The addIntent field it stores is
 * later handed back with receiveResult to refresh the list. lastLabel holds the Preview label that
 * tapAction read. The tests cover icons, search, numbering, the refused save, every popup action,
 * and read-only joints.
 */
package com.dranelor.amoghprogress.welding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.PdfViewerActivity2;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The weld reports of a subcontractor: list and search, add with the next number, actions, joints. */
public class WeldReportsTest extends StandInCase {

    /** Signs in to the piping project, taps the home item, picks the subcontractor and opens the report list it starts. */
    static WeldReportNoActivity openFromHome(String homeItem, int subcon, int rows) throws Exception {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, homeItem);
        // The dialog is read as the latest one shown, so it must be fetched right after the tap,
        // before any other dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner subcons = dialog.findViewById(R.id.subconSpinner);
        // The subcontractors arrive after the dialog shows, and selecting an index before both
        // exist would not pick the wanted one.
        waitFor(() -> subcons.getCount() == 2);
        subcons.setSelection(subcon);
        dialog.findViewById(R.id.btnProceed).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WeldReportNoActivity.class.getName(), intent.getComponent().getClassName());
        WeldReportNoActivity activity = Robolectric.buildActivity(WeldReportNoActivity.class, intent).setup().get();
        // Rows load after setup, so the caller's row count is what marks the list as ready.
        waitFor(() -> list(activity).getCount() == rows);
        return activity;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((ImageAndTextItemModel) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** Taps the report row, waits for its popup (approved reports look up their PDF first) and taps the popup's button. */
    static Intent tapAction(WeldReportNoActivity activity, int row, int button) throws Exception {
        // The earlier dialog is kept so that the wait below only ends on a new popup, not on one
        // left from a previous call.
        Dialog before = ShadowDialog.getLatestDialog();
        list(activity).performItemClick(null, row, row);
        // An approved report's popup appears only after its PDF is looked up, so this waits rather
        // than reading the dialog at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertCancelShows(popup);
        // The label is saved before the click because it tells apart the approved (View PDF) popup
        // from the open one.
        lastLabel = ((Button) popup.findViewById(R.id.btnPreview)).getText().toString();
        popup.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The Preview button's label of the last popup. */
    private static String lastLabel;

    /**
     * Kept from openAdd because the list activity must later get its result through this same
     * intent.
     */
    private Intent addIntent;

    /** Taps add until it offers the number (the prefixes load after the list) and opens the add screen with its inspectors. */
    private WeldReportNoAddActivity openAdd(WeldReportNoActivity list, String newRepNo, int inspectors) throws Exception {
        // Each pass clicks add again; an early click carries no number or an older one until the
        // prefixes load, and the last started intent is taken each time.
        waitFor(() -> {
            list.findViewById(R.id.fab).performClick();
            addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
            return newRepNo.equals(addIntent.getStringExtra("new_rep_no"));
        });
        WeldReportNoAddActivity add = Robolectric.buildActivity(WeldReportNoAddActivity.class, addIntent).setup().get();
        Spinner spinner = add.findViewById(R.id.inspectorSpinner);
        waitFor(() -> spinner.getCount() == inspectors);
        return add;
    }

    private static void pickDate(WeldReportNoAddActivity add, int year, int month, int day) {
        add.findViewById(R.id.edtIssueDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March; 2026, 2, 9 is stored as
        // 09-Mar-2026.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler write the date into the field before the test
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void workshopWeldingListsTheSubconsReportsWithThePdfIconOnceApprovedAndSearchNarrowsThem() throws Exception {
        WeldReportNoActivity activity = openFromHome("Fitup & Welding", 0, 2);
        assertEquals("Welding | Gulf Piping Contractors", activity.getTitle().toString());
        assertEquals(List.of("WD-GPC-0001", "WD-GPC-0002"), titles(list(activity)));
        ImageAndTextItemModel approved = (ImageAndTextItemModel) list(activity).getItemAtPosition(0);
        ImageAndTextItemModel open = (ImageAndTextItemModel) list(activity).getItemAtPosition(1);
        // Row 0 is approved and shows the PDF icon; row 1 is still open and shows the green arrow.
        assertEquals(R.drawable.pdf_icon, approved.getImageResId());
        assertEquals(R.drawable.nextgreen, open.getImageResId());
        assertEquals("06-Mar-2026", open.getSubTitle());

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // A lower-case query matches the upper-case number, so the search ignores case.
        search.setQuery("gpc-0002", false);
        assertEquals(List.of("WD-GPC-0002"), titles(list(activity)));
        // A query of one space brings back both rows.
        search.setQuery(" ", false);
        assertEquals(2, list(activity).getCount());
    }

    @Test
    public void addedReportTakesTheNextNumberAndAWeldInspectorAndShowsInTheList() throws Exception {
        WeldReportNoActivity list = openFromHome("Fitup & Welding", 0, 2);
        WeldReportNoAddActivity add = openAdd(list, "WD-GPC-0003", 2);
        assertEquals("WD-GPC-0003", ((TextView) add.findViewById(R.id.edtReportNo)).getText().toString());

        // Picks 09-Mar-2026; index 1 of the inspectors is WI-02, the code the stored row must
        // carry.
        pickDate(add, 2026, 2, 9);
        ((Spinner) add.findViewById(R.id.inspectorSpinner)).setSelection(1);
        ((EditText) add.findViewById(R.id.edtCreateBy)).setText("QC Engineer");
        add.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        // seq_no 3 follows the two reports already listed, matching the 0003 in the number.
        assertEquals(1, StandInServer.rows("weldReports", "proj_id", "1", "sc_id", "1", "rep_no", "WD-GPC-0003",
                "rep_date", "09-Mar-2026", "insp_code", "WI-02", "create_by", "QC Engineer", "seq_no", "3").size());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Handing the add screen's result back to the list is what reloads it with the third row.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> list(list).getCount() == 3);
        assertEquals("WD-GPC-0003", titles(list(list)).get(2));
    }

    @Test
    public void onAnotherProjectTheFirstReportIsFiledUnderThatProject() throws Exception {
        // This test builds the list intent by hand with project 2's subcontractor 3, so it skips
        // the home screen.
        signInTo(2, "Pipe Rack Steel", ActivityScope.Piping);
        SettingsUtility.saveSpoolMoveEditEnabled(RuntimeEnvironment.getApplication(), true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeldReportNoActivity.class);
        intent.putExtra("subcon_id", 3);
        intent.putExtra("subcon_name", "Northern Steel Fabricators");
        intent.putExtra("short_name_sc", "NSF");
        intent.putExtra("activityLocation", 1);
        WeldReportNoActivity list = Robolectric.buildActivity(WeldReportNoActivity.class, intent).setup().get();
        // No report exists yet for NSF here, so the number starts at 0001 and only one inspector
        // (WI-21) is offered.
        WeldReportNoAddActivity add = openAdd(list, "WD-NSF-0001", 1);

        pickDate(add, 2026, 2, 11);
        add.findViewById(R.id.btnSave).performClick();
        waitFor(() -> shadowOf(add).getResultCode() == Activity.RESULT_OK);

        assertEquals(1, StandInServer.rows("weldReports", "proj_id", "2", "sc_id", "3", "rep_no", "WD-NSF-0001",
                "insp_code", "WI-21", "seq_no", "1").size());
        // The result here is OK with no data intent, and the list still reloads to show the new
        // report.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitFor(() -> list(list).getCount() == 1);
    }

    @Test
    public void siteWeldingOfASubconWithoutAPrefixNumbersWithRepAndAddIsRefusedWithoutADate() throws Exception {
        // The site item with subcontractor index 1 lists one report; the number REP-0002 offered
        // for add uses REP, not a subcontractor prefix.
        WeldReportNoActivity list = openFromHome("Fit-up & Welding", 1, 1);
        assertEquals(List.of("WD-DSE-0001"), titles(list(list)));
        WeldReportNoAddActivity add = openAdd(list, "REP-0002", 1);
        // The add intent carries subcontractor 2 and site location 2 from the list.
        assertEquals(2, addIntent.getIntExtra("subcon_id", 0));
        assertEquals(2, addIntent.getIntExtra("activityLocation", 0));

        add.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter date!", ShadowToast.getTextOfLatestToast());
        // Three rows, the count before this test, show that a save with no date wrote nothing.
        assertEquals(3, StandInServer.table("weldReports").size());
        // The add screen sets no OK result, so the list would not reload.
        assertNotEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void anOpenReportsActionsOpenItsJointsToAddToApprovalAndTheWebReport() throws Exception {
        WeldReportNoActivity activity = openFromHome("Fitup & Welding", 0, 2);

        // Row 1 is the open report WD-GPC-0002, whose items intent carries its report number and
        // inspector code.
        Intent items = tapAction(activity, 1, R.id.btnItems);
        assertEquals(WeldReportNoJointsActivity.class.getName(), items.getComponent().getClassName());
        assertEquals("WD-GPC-0002", items.getStringExtra("rep_no"));
        assertEquals("WI-02", items.getStringExtra("insp_code"));
        WeldReportNoJointsActivity joints = Robolectric.buildActivity(WeldReportNoJointsActivity.class, items).setup().get();
        // For an open report the joints screen keeps its add button visible.
        assertFalse(((FloatingActionButton) joints.findViewById(R.id.fab)).isOrWillBeHidden());

        Intent approval = tapAction(activity, 1, R.id.btnApproval);
        assertEquals(EApprovalActivity.class.getName(), approval.getComponent().getClassName());
        // The approval intent names activity 21 and the report's transaction, id 2 and number
        // WD-GPC-0002.
        assertEquals(21, approval.getIntExtra("activity_id", 0));
        assertEquals(2, approval.getIntExtra("trans_id", 0));
        assertEquals("WD-GPC-0002", approval.getStringExtra("trans_no"));

        Intent preview = tapAction(activity, 1, R.id.btnPreview);
        assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
        String url = preview.getStringExtra("url");
        // Only the path and query are compared, because the host comes from the server the test
        // runs against.
        assertEquals("/AmoghProject/AmoghReportsWeb/home/ReportViewer?ReportId=105&Arg1=2",
                url.substring(url.indexOf("/AmoghProject/")));
    }

    @Test
    public void anApprovedReportOpensItsJointsReadOnlyAndPreviewsItsApprovedPdf() throws Exception {
        WeldReportNoActivity activity = openFromHome("Fitup & Welding", 0, 2);

        Intent items = tapAction(activity, 0, R.id.btnItems);
        // An approved report opens its joints with read_only set, which hides the add button
        // below.
        assertTrue(items.getBooleanExtra("read_only", false));
        WeldReportNoJointsActivity joints = Robolectric.buildActivity(WeldReportNoJointsActivity.class, items).setup().get();
        waitFor(() -> list(joints).getCount() == 2);
        assertEquals("WD-GPC-0001", joints.getTitle().toString());
        // Each joint title joins the isometric and joint number, as in ISO-1001/ J#: J1.
        assertEquals(List.of("ISO-1001/ J#: J1", "ISO-1001/ J#: J2"), titles(list(joints)));
        assertTrue(((FloatingActionButton) joints.findViewById(R.id.fab)).isOrWillBeHidden());

        Intent preview = tapAction(activity, 0, R.id.btnPreview);
        assertEquals("View PDF", lastLabel);
        assertEquals(PdfViewerActivity2.class.getName(), preview.getComponent().getClassName());
        assertEquals("WD-GPC-0001", preview.getStringExtra("title"));
        // The expected URL is resolved against StandInServer's central address, so it matches
        // whatever port that server uses.
        assertEquals(StandInServer.centralUrl().resolve("/AmoghProject/ApprovalPdf/1/17/1.pdf").toString(),
                preview.getStringExtra("pdf_url"));
    }
}
