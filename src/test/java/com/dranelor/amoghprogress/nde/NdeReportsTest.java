/*
 * Drives the NDT selection screen, the NDE report list and its add and report-number screens under
 * Robolectric. It checks the extras each screen hands to the next and the rows left in
 * StandInServer's tables. Screens are built in one of two ways: from the home menu, as
 * openSelectNdt does, or straight from an Intent carrying the same extras, as openReports does, so
 * list tests need no tap through SelectNdtActivity. Loading is asynchronous, so helpers wait on a
 * visible count before returning. Taps are followed by idling the main looper, so that posted
 * click work and dialogs are in place before anything is asserted.
 */
package com.dranelor.amoghprogress.nde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.MenuItemType;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.ReportNumberActivity;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Choosing the NDT type and subcontractor, and the NDE report list: search, add, approval, preview. */
public class NdeReportsTest extends StandInCase {

    @Before
    public void signIn() {
        // Every test runs signed into project 1, Refinery Piping, with the Piping scope; the add
        // test checks proj_id 1 on the row it saves.
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
    }

    /** The report list as SelectNdtActivity opens it, with its rows loaded. */
    private static NdeReportNoActivity openReports(int subconId, String subconName, int ndtTypeId, String ndtType, int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NdeReportNoActivity.class);
        // The value 2 is what the site NDT entry sends and 1 what the workshop entry sends, as the
        // two selection tests check, so these lists open as the site entry would open them.
        intent.putExtra("activityLocation", 2);
        intent.putExtra("NDT_TYPE_ID", ndtTypeId);
        intent.putExtra("NDT_TYPE_NAME", ndtType);
        intent.putExtra("title", ndtType);
        intent.putExtra("subcon_id", subconId);
        intent.putExtra("subcon_name", subconName);
        // setup() takes the activity through create, start and resume, which starts its report
        // request; waitFor then polls until the list shows the expected number of rows.
        NdeReportNoActivity activity = Robolectric.buildActivity(NdeReportNoActivity.class, intent).setup().get();
        waitFor(() -> list(activity).getCount() == rows);
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each adapter item is cast to ImageAndTextItemModel, so this helper only suits lists
            // whose adapter holds that model; the title is the report or type name shown in the
            // row.
            titles.add(((ImageAndTextItemModel) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /** Taps the home item of the type (the workshop and site NDT items share a title). */
    private static void tapHomeType(ActiveDeviceActivity home, MenuItemType type) {
        // The home list lives in the fragment at slot 1 of ActiveDeviceActivity; matching on
        // getItemType rather than on the title is what tells the workshop and site NDT items
        // apart.
        ListView list = home.getCurrentFragment(1).getView().findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (((ImageAndTextItemModel) list.getItemAtPosition(i)).getItemType() == type) {
                list.performItemClick(list.getChildAt(i), i, i);
                // Idling the main looper runs the click's posted work, so the started Intent is
                // queued before the caller reads it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing here keeps a missing menu item from surfacing later as a null Intent.
        throw new AssertionError("No home item " + type);
    }

    private static SelectNdtActivity openSelectNdt(MenuItemType type, int subcons) throws Exception {
        ActiveDeviceActivity home = openHome();
        tapHomeType(home, type);
        // getNextStartedActivity takes the Intent the home tap queued; building SelectNdtActivity
        // from it gives the screen exactly the extras home sent, activityLocation included.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectNdtActivity.class.getName(), intent.getComponent().getClassName());
        SelectNdtActivity activity = Robolectric.buildActivity(SelectNdtActivity.class, intent).setup().get();
        Spinner spinner = activity.findViewById(R.id.subconSpinner);
        // The screen counts as ready only when both the four NDT types and the expected number of
        // subcons are shown, so the wait checks both counts.
        waitFor(() -> list(activity).getCount() == 4 && spinner.getCount() == subcons);
        return activity;
    }

    @Test
    public void siteNdtListsTheTypesAndOpensTheReportsOfTheChosenSubcon() throws Exception {
        SelectNdtActivity activity = openSelectNdt(MenuItemType.NdeEntrySite, 2);
        assertEquals(List.of("RT-1", "UT-1", "PT", "MT"), titles(list(activity)));

        ((Spinner) activity.findViewById(R.id.subconSpinner)).setSelection(1);
        // Spinner position 1 is the second subcon, Delta Site Erectors with id 2, and row 2 is PT,
        // which goes out as NDT_TYPE_ID 3; the extras below therefore come from the chosen
        // entries, not the first ones.
        list(activity).performItemClick(null, 2, 2);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NdeReportNoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("activityLocation", 0));
        assertEquals(3, intent.getIntExtra("NDT_TYPE_ID", 0));
        assertEquals("PT", intent.getStringExtra("NDT_TYPE_NAME"));
        assertEquals(2, intent.getIntExtra("subcon_id", 0));
        assertEquals("Delta Site Erectors", intent.getStringExtra("subcon_name"));
    }

    @Test
    public void workshopNdtOffersOnlyFabricationSubcons() throws Exception {
        SelectNdtActivity activity = openSelectNdt(MenuItemType.NdeEntryShop, 1);

        // The single fabrication subcon is also the selected entry; tapping row 0 then sends
        // activityLocation 1, the workshop value.
        assertEquals("Gulf Piping Contractors", ((Spinner) activity.findViewById(R.id.subconSpinner)).getSelectedItem());
        list(activity).performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("activityLocation", 0));
    }

    @Test
    public void reportsOfTheSubconAndTypeAreListedAndSearched() throws Exception {
        NdeReportNoActivity activity = openReports(1, "Gulf Piping Contractors", 1, "RT-1", 2);
        assertEquals(List.of("RT1-GPC-0001", "RT1-GPC-0002"), titles(list(activity)));

        // The SearchView sits in the options menu's action_search item, so the query is set there,
        // as typing in the toolbar would set it.
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // "Gpc-0002" differs in case from "RT1-GPC-0002" yet matches, so the filter ignores case
        // and matches inside the title.
        search.setQuery("Gpc-0002", false);
        assertEquals(List.of("RT1-GPC-0002"), titles(list(activity)));
        // A lone space gives back both rows, so a query of only blanks acts as no filter.
        search.setQuery(" ", false);
        assertEquals(2, list(activity).getCount());
    }

    @Test
    public void addedReportTakesTheNextNumberOfThePrefixAndShowsInTheList() throws Exception {
        NdeReportNoActivity list = openReports(1, "Gulf Piping Contractors", 1, "RT-1", 2);
        list.findViewById(R.id.fab).performClick();
        // The FAB starts the add screen for a result; the proposed number keeps the list's prefix
        // RT1-GPC and takes the sequence after 0001 and 0002, giving 0003.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("RT1-GPC-0003", intent.getStringExtra("report_no"));

        // Building the add activity from the captured Intent hands it report_no and the list's
        // subcon and type extras, which end up as sc_id 1 and nde_type_id 1 on the saved row.
        NdeReportNoAddActivity add = Robolectric.buildActivity(NdeReportNoAddActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.edtCreateBy)).setText("QC Inspector");
        add.findViewById(R.id.btnCreate).performClick();
        // The save runs asynchronously; the toast appearing marks the point at which its answer
        // has come back.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("NDT Report Saved!", ShadowToast.getTextOfLatestToast());
        // seq_no_int 3 is the numeric tail of RT1-GPC-0003, stored next to the text number.
        assertEquals(1, StandInServer.rows("ndtReports", "proj_id", "1", "sc_id", "1", "nde_type_id", "1",
                "rep_no", "RT1-GPC-0003", "create_by", "QC Inspector", "seq_no_int", "3").size());
        add.findViewById(R.id.btnBack).performClick();
        // After a successful save, Back finishes with RESULT_OK; the refusal test shows
        // RESULT_CANCELED when nothing was saved.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // receiveResult delivers the add screen's result to the list as onActivityResult, after
        // which the list reloads and shows the new report as its third and last row.
        shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> list(list).getCount() == 3);
        assertEquals("RT1-GPC-0003", titles(list(list)).get(2));
    }

    @Test
    public void withoutAPrefixOrReportsTheFirstNumberIsNde0001() throws Exception {
        // Subcon 2 has no PT reports, so there is no prefix to continue from and the proposed
        // number falls back to NDE-0001.
        NdeReportNoActivity list = openReports(2, "Delta Site Erectors", 3, "PT", 0);
        list.findViewById(R.id.fab).performClick();
        assertEquals("NDE-0001", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("report_no"));
    }

    @Test
    public void theReportNumberScreenProposesThePrefixOfTheNdtTypeItIsOpenedFor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportNumberActivity.class);
        intent.putExtra("activityLocation", 1);
        // The screen is opened for NDE reports of NDT type 3, which the site selection test shows
        // to be PT, so the proposed number should start with PT and then the GPC part.
        intent.putExtra(ReportNumberActivity.REPORT_TYPE_KEY, ReportNumberActivity.REPORT_NDE);
        intent.putExtra(SelectNdtActivity.NDT_TYPE_ID_KEY, 3);
        ReportNumberActivity activity = Robolectric.buildActivity(ReportNumberActivity.class, intent).setup().get();
        waitFor(() -> ((Spinner) activity.findViewById(R.id.subconSpinner)).getCount() == 1);
        waitForWebTasks();

        activity.findViewById(R.id.addImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The add icon opens an AlertDialog; the number field is filled only after its positive
        // button is clicked and the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        String number = ((EditText) activity.findViewById(R.id.autoCompleteTextView)).getText().toString();
        // Only the prefix is checked, since the sequence part depends on the reports already
        // stored.
        assertTrue(number, number.startsWith("PT-GPC-"));
    }

    @Test
    public void addIsRefusedWithoutAReportNumber() throws Exception {
        NdeReportNoActivity list = openReports(1, "Gulf Piping Contractors", 1, "RT-1", 2);
        list.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        NdeReportNoAddActivity add = Robolectric.buildActivity(NdeReportNoAddActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.edtReportNo)).setText("  ");
        // Two spaces count as no number: the screen refuses them with a toast and sends no save.
        add.findViewById(R.id.btnCreate).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Report number not found!", ShadowToast.getTextOfLatestToast());
        // The ndtReports table still has its 4 rows across all subcons and types, so nothing was
        // written.
        assertEquals(4, StandInServer.table("ndtReports").size());
        add.findViewById(R.id.btnBack).performClick();
        // Back after a refused save finishes with RESULT_CANCELED, so the list has nothing to
        // reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    /** Taps the report row and then the popup's button. */
    private static Intent tapAction(NdeReportNoActivity activity, int row, int button) {
        // A null row view is enough here, since the item click is handled by position; it opens
        // the report's action popup.
        list(activity).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertCancelShows(popup);
        popup.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If the button started nothing, this returns null and the caller's assertion on the
        // Intent fails.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void reportActionsOpenUpdateApprovalAndPreview() throws Exception {
        NdeReportNoActivity activity = openReports(1, "Gulf Piping Contractors", 1, "RT-1", 2);

        // Row 1 is RT1-GPC-0002; the update Intent forwards the report's id and date plus the
        // list's subcon, type and activityLocation extras unchanged.
        Intent update = tapAction(activity, 1, R.id.btnUpdateReport);
        assertEquals(NdtUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("RT1-GPC-0002", update.getStringExtra("report_no"));
        assertEquals(2, update.getIntExtra("report_id", 0));
        assertEquals("14-Feb-2026", update.getStringExtra("report_date"));
        assertEquals(1, update.getIntExtra("subcon_id", 0));
        assertEquals(1, update.getIntExtra("NDT_TYPE_ID", 0));
        assertEquals("RT-1", update.getStringExtra("NDT_TYPE_NAME"));
        assertEquals(2, update.getIntExtra("activityLocation", 0));

        Intent approval = tapAction(activity, 1, R.id.btnApproval);
        assertEquals(EApprovalActivity.class.getName(), approval.getComponent().getClassName());
        // Approval sends the report id as trans_id and the report number as trans_no, with
        // activity_id 22, whereas the RFI approval sends 50.
        assertEquals(22, approval.getIntExtra("activity_id", 0));
        assertEquals(2, approval.getIntExtra("trans_id", 0));
        assertEquals("RT1-GPC-0002", approval.getStringExtra("trans_no"));

        Intent preview = tapAction(activity, 0, R.id.btnPreview);
        assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
        String url = preview.getStringExtra("url");
        // Only the path is compared, because the URL's host part comes from the project settings;
        // Arg1 carries the report number RT1-GPC-0001, not its id.
        assertEquals("/AmoghProject/AmoghReportsWeb/home/ReportViewer?ReportId=1020&Arg1=RT1-GPC-0001",
                url.substring(url.indexOf("/AmoghProject/")));
        // Each getNextStartedActivity call removes the Intent it returns, so null here shows the
        // three taps started exactly three activities.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
