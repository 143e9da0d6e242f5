/*
 * Robolectric tests for the paint request flow and the paint report flow. The request flow runs
 * from the category screen to the request list, and from there to the new-request or request-items
 * screen. The report flow runs from the home popup to the report list, and on to add, approval,
 * preview and update-items screens. Every screen after home is built by openStarted from the
 * intent the previous screen started, so extras pass on as they do in the app. signIn runs before
 * each test, and the open helpers chain in order, each waiting for its rows. Background loads and
 * saves are awaited with waitFor, while idle only flushes work already queued on the main looper.
 * Results are checked against toasts and against StandInServer's tables.
 */
package com.dranelor.amoghprogress.spl_paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.Constants;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Spool paint requests and paint reports, opened from the home menu of the piping project. */
public class SpoolPaintTest extends StandInCase {

    /**
     * Project 1 is the id that later table queries filter on as projId or proj_Id "1".
     */
    @Before
    public void signIn() {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
    }

    /**
     * Runs the tasks already posted to the main looper. It does not wait for background calls;
     * waitFor covers those.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview);
    }

    /**
     * Reads the titles of the rows the list shows right now, so search filtering changes the
     * result. Its size is also what waitFor checks row counts against.
     */
    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(activity).getCount(); i++) {
            titles.add(((ImageAndTextItemModel) list(activity).getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static String subtitle(Activity activity, int position) {
        return ((ImageAndTextItemModel) list(activity).getItemAtPosition(position)).getSubTitle();
    }

    /** Opens the activity the screen started last, with the extras it put. */
    private static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns. Callers that need the intent too
        // use a peek method first, which leaves it in place for this call.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so it loads its data as if
        // it had been launched.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Checks the painting activity's radio button by its name. */
    private static void pickActivity(Activity activity, String name) {
        // Matches the buttons by their shown label and fails the test if no button has that label.
        RadioGroup group = activity.findViewById(R.id.rgActivity);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(name)) {
                // Clicking the button checks it, which fires the group's change listener as a user
                // tap would.
                group.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No activity " + name);
    }

    /** Opens the camera scanner by the screen's camera icon and hands back the scanned code. */
    private static void scan(Activity activity, int field, String code) {
        click(activity, R.id.cameraImageView);
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The reply is matched to the scanner's intent, so the screen's result handler receives
        // the code under BARCODE_ID_KEY.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Constants.BARCODE_ID_KEY, code));
        idle();
        assertEquals(code, text(activity, field));
    }

    /** The search box of the screen's options menu, as the action bar builds it. */
    private static SearchView search(Activity activity) {
        // A PopupMenu provides an empty Menu, and onCreatePanelMenu for the options panel makes
        // the activity inflate its own menu into it. The SearchView returned therefore carries the
        // query listener the activity set up.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return (SearchView) menu.findItem(R.id.action_search).getActionView();
    }

    /** The home menu's Paint Request screen. */
    private static SpoolPaintCategoryActivity openCategories() throws Exception {
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, "Paint Request");
        SpoolPaintCategoryActivity activity = openStarted(home, SpoolPaintCategoryActivity.class);
        Spinner spinner = activity.findViewById(R.id.subconSpinner);
        // The spinner is filled once the subcontractor list arrives; two entries means it has
        // loaded.
        waitFor(() -> spinner.getCount() == 2);
        return activity;
    }

    /** The requests of the painting activity and subcontractor, as Next opens them, with their rows loaded. */
    private static SpoolPaintReqActivity openRequests(String paintActivity, int subconPosition, int rows) throws Exception {
        SpoolPaintCategoryActivity categories = openCategories();
        pickActivity(categories, paintActivity);
        ((Spinner) categories.findViewById(R.id.subconSpinner)).setSelection(subconPosition);
        // Lets the spinner's selection listener run before Next reads the chosen subcontractor.
        idle();
        click(categories, R.id.btnNext);
        SpoolPaintReqActivity activity = openStarted(categories, SpoolPaintReqActivity.class);
        waitFor(() -> titles(activity).size() == rows);
        return activity;
    }

    /** Taps the request and opens its spools, waiting for those saved before. */
    private static SpoolPaintReqItemsActivity openRequest(SpoolPaintReqActivity requests, String requestNo, int spools) throws Exception {
        // requestNo must be listed: indexOf gives -1 otherwise, and the click would not open the
        // request.
        int position = titles(requests).indexOf(requestNo);
        // The view is null because only the position is used to pick the row.
        list(requests).performItemClick(null, position, position);
        SpoolPaintReqItemsActivity activity = openStarted(requests, SpoolPaintReqItemsActivity.class);
        assertEquals(requestNo, activity.getTitle().toString());
        waitFor(() -> titles(activity).size() == spools);
        return activity;
    }

    private static List<String> requestSpools(String requestId) {
        List<String> spools = new ArrayList<>();
        StandInServer.rows("splPaintRequestItems", "projId", "1", "RequestId", requestId)
                .forEach(row -> spools.add(row.get("IsoTitle1").getAsString() + " / " + row.get("PieceNo").getAsString()));
        return spools;
    }

    @Test
    public void paintRequestListsTheRequestsOfTheChosenActivityAndSubconAndSearchesThem() throws Exception {
        SpoolPaintCategoryActivity categories = openCategories();
        assertEquals("Spool Painting", categories.getTitle().toString());
        // Pickling and Passivation has no request screen and is not offered.
        assertEquals(6, ((RadioGroup) categories.findViewById(R.id.rgActivity)).getChildCount());
        pickActivity(categories, "External Blasting");
        // No subcontractor was picked, so the subcon_id 1 asserted below comes from the spinner's
        // first entry.
        click(categories, R.id.btnNext);
        Intent started = shadowOf(categories).peekNextStartedActivity();
        assertEquals(1, started.getIntExtra("activity_id", 0));
        assertEquals("External Blasting", started.getStringExtra("activity_name"));
        assertEquals(1, started.getIntExtra("subcon_id", 0));

        SpoolPaintReqActivity activity = openStarted(categories, SpoolPaintReqActivity.class);
        waitFor(() -> titles(activity).size() == 2);
        assertEquals(List.of("PNT-REQ-0001", "PNT-REQ-0002"), titles(activity));
        assertEquals("External Blasting", activity.getTitle().toString());

        SearchView search = search(activity);
        // "req-0002" matches "PNT-REQ-0002", so the search ignores case.
        search.setQuery("req-0002", false);
        assertEquals(List.of("PNT-REQ-0002"), titles(activity));
        // A query of a single space brings both rows back.
        search.setQuery(" ", false);
        assertEquals(2, titles(activity).size());
    }

    @Test
    public void createsARequestWithTheNextNumberAndListsIt() throws Exception {
        // Subcontractor position 1 is subcon id 2 (asserted on the saved row below), whose one
        // request is DSE-PNT-REQ-0001.
        SpoolPaintReqActivity requests = openRequests("External Blasting", 1, 1);
        assertEquals(List.of("DSE-PNT-REQ-0001"), titles(requests));
        click(requests, R.id.fab);
        // The intent is peeked so that it stays available to openStarted and is kept for
        // delivering the result later.
        Intent started = shadowOf(requests).peekNextStartedActivityForResult().intent;
        SpoolPaintNewReqActivity activity = openStarted(requests, SpoolPaintNewReqActivity.class);
        assertEquals("Create | Paint Request", activity.getTitle().toString());
        // The suggested number is the last listed number plus one, padded to four digits and
        // keeping its prefix: DSE-PNT-REQ-0001 gives DSE-PNT-REQ-0002.
        assertEquals("DSE-PNT-REQ-0002", text(activity, R.id.edtRequestNo));

        type(activity, R.id.edtRequestDate, "20-Mar-2026");
        click(activity, R.id.btnCreate);
        waitFor(() -> "Request saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.btnCreate).isEnabled());
        JsonObject row = StandInServer.rows("splPaintRequests", "requestNumber", "DSE-PNT-REQ-0002").get(0);
        // The activity id and subcon id come from the intent extras, and the typed date is stored
        // as text.
        assertEquals(1, row.get("activityId").getAsInt());
        assertEquals(2, row.get("subconId").getAsInt());
        assertEquals("20-Mar-2026", row.get("requestDate").getAsString());

        click(activity, R.id.btnBack);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Back after a save set RESULT_OK. Passing that result to the request list makes it
        // reload, and the new request is listed last.
        shadowOf(requests).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> titles(requests).size() == 2);
        assertEquals("DSE-PNT-REQ-0002", titles(requests).get(1));
    }

    @Test
    public void anActivityWithoutRequestsListsNoneAndSuggestsTheFirstNumber() throws Exception {
        SpoolPaintReqActivity requests = openRequests("Coating", 0, 0);
        // A wait for zero rows succeeds at once, so idle runs any queued list update before
        // emptiness is checked.
        idle();
        assertTrue(titles(requests).isEmpty());
        click(requests, R.id.fab);
        SpoolPaintNewReqActivity activity = openStarted(requests, SpoolPaintNewReqActivity.class);
        assertEquals("Create | Coating", activity.getTitle().toString());
        // With no requests listed, the suggested number starts at 0001.
        assertEquals("PNT-REQ-0001", text(activity, R.id.edtRequestNo));
    }

    @Test
    public void aRequestIsRefusedWithoutANumberOrWithANumberInUse() throws Exception {
        SpoolPaintReqActivity requests = openRequests("External Blasting", 0, 2);
        click(requests, R.id.fab);
        SpoolPaintNewReqActivity activity = openStarted(requests, SpoolPaintNewReqActivity.class);

        type(activity, R.id.edtRequestNo, " ");
        click(activity, R.id.btnCreate);
        // A blank number is refused without a server call, so the toast is already showing.
        assertEquals("Request number not found!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edtRequestNo, "PNT-REQ-0001");
        click(activity, R.id.btnCreate);
        // The duplicate is refused by the server, which is why this waits for the toast, and
        // Create stays enabled so the user can retry.
        waitFor(() -> "Not saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.btnCreate).isEnabled());
        // The table still holds four requests across all activities and subcontractors, so nothing
        // was inserted.
        assertEquals(4, StandInServer.table("splPaintRequests").size());

        activity.onBackPressed();
        // Leaving without a save returns RESULT_CANCELED, so the request list has no reason to
        // reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void addsTypedAndScannedSpoolsToARequestSavesOnlyTheNewOnesAndShowsThemAgain() throws Exception {
        SpoolPaintReqActivity requests = openRequests("External Blasting", 0, 2);
        SpoolPaintReqItemsActivity activity = openRequest(requests, "PNT-REQ-0001", 2);
        assertEquals(List.of("ISO-1001 / S1", "ISO-1001 / S2"), titles(activity));

        type(activity, R.id.txtSpoolNo, "ISO-1001 / S3");
        click(activity, R.id.addItemImageView);
        // Each add looks up the spool asynchronously, hence the waits for 3 rows and then 4.
        waitFor(() -> titles(activity).size() == 3);
        scan(activity, R.id.txtSpoolNo, "ISO-1002 / S2");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 4);
        click(activity, R.id.clearImageView);
        assertEquals("", text(activity, R.id.txtSpoolNo));

        click(activity, R.id.saveAllImageView);
        // Save-all disables the button bar once it finishes, which marks the save as done.
        waitFor(() -> !activity.findViewById(R.id.llButtons).isEnabled());
        // The spools saved before are not sent again.
        assertEquals(List.of("ISO-1001 / S1", "ISO-1001 / S2", "ISO-1001 / S3", "ISO-1002 / S2"), requestSpools("1"));

        // Reopening the request reloads from the server, so four rows prove the new spools were
        // stored.
        SpoolPaintReqItemsActivity again = openRequest(requests, "PNT-REQ-0001", 4);
        assertEquals(List.of("ISO-1001 / S1", "ISO-1001 / S2", "ISO-1001 / S3", "ISO-1002 / S2"), titles(again));
    }

    @Test
    public void unknownSpoolsAndOnesAlreadyInTheListAreNotAddedToARequest() throws Exception {
        SpoolPaintReqItemsActivity activity = openRequest(openRequests("External Blasting", 0, 2), "PNT-REQ-0001", 2);

        click(activity, R.id.addItemImageView);
        // An empty field is refused immediately, without a lookup.
        assertEquals("Enter spool number!", ShadowToast.getTextOfLatestToast());

        // Looked up in turn: the unknown spool and the one already on the request add nothing, the one without "/" is refused.
        type(activity, R.id.txtSpoolNo, "ISO-1001 / S9\nISO-1001 / S2\nISO-1001 S3\nISO-1002 / S2");
        click(activity, R.id.addItemImageView);
        // This toast is checked right after the click, without waiting, while the other three
        // lines are still being looked up.
        assertEquals("Spool not found!!", ShadowToast.getTextOfLatestToast());
        // Of the four lines, only ISO-1002 / S2 is added, giving 3 rows.
        waitFor(() -> titles(activity).size() == 3);
        type(activity, R.id.txtSpoolNo, "ISO-1002 / S2");
        click(activity, R.id.addItemImageView);
        // Re-adding a listed spool shows nothing to wait for, so a short sleep and idle give any
        // late add time to appear before the check.
        Thread.sleep(300);
        idle();
        assertEquals(List.of("ISO-1001 / S1", "ISO-1001 / S2", "ISO-1002 / S2"), titles(activity));
    }

    @Test
    public void noPaintingActivityChosenIsRefused() throws Exception {
        SpoolPaintCategoryActivity categories = openCategories();
        click(categories, R.id.btnNext);
        assertEquals("Select activity!", ShadowToast.getTextOfLatestToast());
        // Without an activity, Next starts nothing.
        assertNull(shadowOf(categories).getNextStartedActivity());

        // The report update screen's Next enforces the same rule.
        SpoolPaintRepUpdateActivity update = openAction(openReports(0, 2), 0, R.id.btnUpdateReport, SpoolPaintRepUpdateActivity.class);
        click(update, R.id.btnNext);
        assertEquals("Select activity!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    /** The home menu's Paint Report, with the subcontractor picked in its popup, with its rows loaded. */
    private static SpoolPaintRepNoActivity openReports(int subconPosition, int rows) throws Exception {
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, "Paint Report");
        // Paint Report opens a dialog rather than a screen. Its spinner is awaited, the
        // subcontractor chosen, and its button closes the dialog and starts the report list.
        Dialog popup = ShadowDialog.getLatestDialog();
        Spinner spinner = popup.findViewById(R.id.subconSpinner);
        waitFor(() -> spinner.getCount() == 2);
        spinner.setSelection(subconPosition);
        popup.findViewById(R.id.btnShowPaintReps).performClick();
        idle();
        assertFalse(popup.isShowing());
        SpoolPaintRepNoActivity activity = openStarted(home, SpoolPaintRepNoActivity.class);
        waitFor(() -> titles(activity).size() == rows);
        return activity;
    }

    /** Taps the report row, then the popup's button, and opens what it starts. */
    private static <T extends Activity> T openAction(SpoolPaintRepNoActivity reports, int row, int button, Class<T> type) {
        // A row click opens an action dialog. assertCancelShows checks it before the requested
        // button is clicked.
        list(reports).performItemClick(null, row, row);
        idle();
        assertCancelShows(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
        return openStarted(reports, type);
    }

    @Test
    public void paintReportListsTheReportsOfTheSubconPickedInThePopupAndSearchesThem() throws Exception {
        SpoolPaintRepNoActivity activity = openReports(0, 2);
        Intent intent = activity.getIntent();
        // Position 0 is subcontractor id 1, whose short name GPC and full name travel to the
        // report list.
        assertEquals(1, intent.getIntExtra("subcon_id", 0));
        assertEquals("GPC", intent.getStringExtra("subcon_short"));
        assertEquals("Paint Report | Gulf Piping Contractors", activity.getTitle().toString());
        assertEquals(List.of("PNT-REP-0001", "PNT-REP-0002"), titles(activity));
        // A report row's subtitle is its date.
        assertEquals("10-Mar-2026", subtitle(activity, 0));

        SearchView search = search(activity);
        search.setQuery("rep-0002", false);
        assertEquals(List.of("PNT-REP-0002"), titles(activity));
        search.setQuery("", false);
        assertEquals(2, titles(activity).size());

        // Position 1 lists only the DSE-prefixed report.
        assertEquals(List.of("DSE-PNT-REP-0001"), titles(openReports(1, 1)));
    }

    @Test
    public void addedReportTakesTheNextNumberAndTheListThenOffersTheOneAfter() throws Exception {
        SpoolPaintRepNoActivity reports = openReports(0, 2);
        click(reports, R.id.fab);
        Intent started = shadowOf(reports).peekNextStartedActivityForResult().intent;
        SpoolPaintRepAddActivity activity = openStarted(reports, SpoolPaintRepAddActivity.class);
        assertEquals("Paint Report", activity.getTitle().toString());
        // The next number follows the listed PNT-REP-0001 and PNT-REP-0002.
        assertEquals("PNT-REP-0003", text(activity, R.id.edtRequestNo));

        type(activity, R.id.edtRequestDate, "21-Mar-2026");
        type(activity, R.id.edtCreateBy, "QC Inspector");
        click(activity, R.id.btnCreate);
        waitFor(() -> "Saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.btnCreate).isEnabled());
        // seq_no_int holds the numeric part of PNT-REP-0003, here 3, alongside the typed date and
        // author.
        assertEquals(1, StandInServer.rows("splPaintReports", "proj_Id", "1", "sc_id", "1", "rep_no", "PNT-REP-0003",
                "create_date", "21-Mar-2026", "create_by", "QC Inspector", "seq_no_int", "3").size());

        click(activity, R.id.btnBack);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(reports).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> titles(reports).size() == 3);
        assertEquals("PNT-REP-0003", titles(reports).get(2));
        click(reports, R.id.fab);
        // After the reload, the FAB passes the following number, 0004, as the "rep_no" extra.
        assertEquals("PNT-REP-0004", shadowOf(reports).getNextStartedActivityForResult().intent.getStringExtra("rep_no"));
    }

    @Test
    public void aReportIsRefusedWithoutANumberOrWithANumberInUse() throws Exception {
        SpoolPaintRepNoActivity reports = openReports(0, 2);
        click(reports, R.id.fab);
        SpoolPaintRepAddActivity activity = openStarted(reports, SpoolPaintRepAddActivity.class);

        type(activity, R.id.edtRequestNo, "");
        click(activity, R.id.btnCreate);
        // An empty number is refused locally, with the same message the request screen uses.
        assertEquals("Request number not found!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edtRequestNo, "PNT-REP-0002");
        click(activity, R.id.btnCreate);
        // The server answers a duplicate with status 409, and the toast includes that code.
        waitFor(() -> "Failed to Save!, Response: 409".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.btnCreate).isEnabled());
        // Three rows are the two GPC reports plus the one DSE report, so nothing was added.
        assertEquals(3, StandInServer.table("splPaintReports").size());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void reportActionsOpenApprovalAndPreview() throws Exception {
        SpoolPaintRepNoActivity reports = openReports(0, 2);

        EApprovalActivity approval = openAction(reports, 1, R.id.btnApproval, EApprovalActivity.class);
        assertEquals(42, approval.getIntent().getIntExtra("activity_id", 0));
        assertEquals(1, approval.getIntent().getIntExtra("trans_id", 0));
        // Approval receives the chosen row's report number as trans_no.
        assertEquals("PNT-REP-0002", approval.getIntent().getStringExtra("trans_no"));

        WebViewActivity preview = openAction(reports, 0, R.id.btnPreview, WebViewActivity.class);
        String url = preview.getIntent().getStringExtra("url");
        // Only the part from "/AmoghProject/" on is compared, so the host part of the URL does not
        // affect the test. Arg1 carries the report number.
        assertEquals("/AmoghProject/AmoghReportsWeb/home/ReportViewer?ReportId=1022&Arg1=PNT-REP-0001",
                url.substring(url.indexOf("/AmoghProject/")));
    }

    /** Update Report on the report's row, then the painting activity and Next. */
    private static SpoolPaintReportItemsActivity openReportItems(int row, String paintActivity) throws Exception {
        SpoolPaintRepUpdateActivity update = openAction(openReports(0, 2), row, R.id.btnUpdateReport, SpoolPaintRepUpdateActivity.class);
        assertEquals("Gulf Piping Contractors", text(update, R.id.subconTextView));
        // This screen offers seven activities, one more than the six on the request category
        // screen.
        assertEquals(7, ((RadioGroup) update.findViewById(R.id.rgActivity)).getChildCount());
        pickActivity(update, paintActivity);
        click(update, R.id.btnNext);
        SpoolPaintReportItemsActivity activity = openStarted(update, SpoolPaintReportItemsActivity.class);
        assertEquals(paintActivity, activity.getTitle().toString());
        return activity;
    }

    private static String requestItem(String activityId, String spoolId, String key) {
        // Reads the first request-item row for the activity and spool ids; get(0) fails the test
        // if there is none.
        return StandInServer.rows("splPaintRequestItems", "activityId", activityId, "SpoolId", spoolId).get(0).get(key).getAsString();
    }

    @Test
    public void updatingAReportFilesTypedAndScannedSpoolsUnderTheirRequests() throws Exception {
        SpoolPaintReportItemsActivity activity = openReportItems(1, "External Blasting");
        // The header shows the report number and date joined as "number/ date".
        assertEquals("PNT-REP-0002/ 12-Mar-2026", text(activity, R.id.txtReportNo));

        type(activity, R.id.edtSpoolNo, "ISO-1001 / S2");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 1);
        scan(activity, R.id.edtSpoolNo, "ISO-1002 / S1");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 2);
        assertEquals(List.of("ISO-1001 / S2", "ISO-1002 / S1"), titles(activity));
        // Each spool's subtitle is the request of the chosen activity that holds it: S2 is on
        // PNT-REQ-0001, and ISO-1002 / S1 is on PNT-REQ-0002.
        assertEquals("PNT-REQ-0001", subtitle(activity, 0));
        assertEquals("PNT-REQ-0002", subtitle(activity, 1));

        click(activity, R.id.saveAllImageView);
        waitFor(() -> "Painting report saved successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.llButtons).isEnabled());
        // The report number reaches the request items after the save, so this polls. Spool ids 2
        // and 4 are the two spools added, and both also get the report date.
        waitFor(() -> "PNT-REP-0002".equals(requestItem("1", "2", "reportNo")));
        assertEquals("12-Mar-2026", requestItem("1", "2", "reportDate"));
        assertEquals("PNT-REP-0002", requestItem("1", "4", "reportNo"));
        // The same spool's request of another painting activity is not touched.
        assertEquals("", requestItem("2", "1", "reportNo"));
    }

    @Test
    public void aSpoolIsRefusedWhenUnknownOnNoRequestOfTheActivityOrAlreadyInTheList() throws Exception {
        SpoolPaintReportItemsActivity activity = openReportItems(0, "Primer Painting");

        type(activity, R.id.edtSpoolNo, "ISO-1001");
        // A line without "/" is refused at once with the double-exclamation toast.
        click(activity, R.id.addItemImageView);
        assertEquals("Spool not found!!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edtSpoolNo, "ISO-1001 / S9");
        click(activity, R.id.addItemImageView);
        // A well-formed but unknown spool is refused by the lookup, shown by the
        // single-exclamation toast.
        waitFor(() -> "Spool not found!".equals(ShadowToast.getTextOfLatestToast()));
        // ISO-1001 / S2 is on a blasting request only.
        type(activity, R.id.edtSpoolNo, "ISO-1001 / S2");
        click(activity, R.id.addItemImageView);
        waitFor(() -> "Request number not found!".equals(ShadowToast.getTextOfLatestToast()));

        // The same spool twice in one batch: the first is added and the second is refused as
        // already listed.
        type(activity, R.id.edtSpoolNo, "ISO-1001 / S1\nISO-1001 / S1");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 1);
        // After the first row appears, the sleep and idle give the second lookup time to finish
        // before the list is checked.
        Thread.sleep(300);
        idle();
        assertEquals(List.of("ISO-1001 / S1"), titles(activity));
        // PRM-REQ-0001 is the Primer Painting request that holds ISO-1001 / S1.
        assertEquals("PRM-REQ-0001", subtitle(activity, 0));
    }
}
