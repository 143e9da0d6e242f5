/*
 * Exercises the structure paint screens, which are separate activities rather than fragments. Each
 * test starts from the home menu, takes the intent the current screen started and builds that
 * activity from it with Robolectric, so the extras arrive as the app put them. Paint request tests
 * list, search, create and fill requests with typed or scanned members. Paint report tests pick a
 * painting activity and a subcontractor, then add members under their requests; an inspection also
 * needs a report number. Results are checked through toasts, list titles and server rows read
 * through StandInServer.
 */
package com.dranelor.amoghprogress.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.Constants;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Structure paint requests and paint reports, opened from the home menu of the structure project. */
public class StrPaintTest extends StandInCase {

    /** Taps the home item and opens the activity it starts. */
    private static <T extends Activity> T openFromHome(String item, Class<T> type) throws Exception {
        signInTo(2, "Pipe Rack Steel", ActivityScope.Structure);
        ActiveDeviceActivity home = openHome();
        tapHomeItem(home, item);
        // getNextStartedActivity takes the intent off Robolectric's queue, so a later call sees
        // only activities started afterwards.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Opens the activity the screen started last, with the extras it put. */
    private static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(Activity activity) {
        ListView list = activity.findViewById(R.id.listview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((ImageAndTextItemModel) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static String subtitle(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        return ((ImageAndTextItemModel) list.getItemAtPosition(position)).getSubTitle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the subcontractor spinner's entries, then picks the one at the position. */
    private static void pickSubcon(Activity activity, int position) throws InterruptedException {
        Spinner spinner = activity.findViewById(R.id.subconSpinner);
        // Waits until the spinner holds more entries than the position, so setSelection stays in
        // range.
        waitFor(() -> spinner.getCount() > position);
        spinner.setSelection(position);
        idle();
    }

    /** Opens the camera scanner by the screen's camera icon and hands back the scanned code. */
    private static void scan(Activity activity, String code) {
        click(activity, R.id.cameraImageView);
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The result carries the code under the barcode key, as the scanner activity returns it.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Constants.BARCODE_ID_KEY, code));
        idle();
    }

    /**
     * Collects the member numbers stored for one request of project "2", in row order.
     */
    private static List<String> requestMembers(String requestId) {
        List<String> members = new ArrayList<>();
        StandInServer.rows("strPaintRequestItems", "projId", "2", "RequestId", requestId)
                .forEach(row -> members.add(row.get("MemberNo").getAsString()));
        return members;
    }

    /**
     * Reads one field of the first stored request item with this member number. A member that is
     * absent fails with an index error from get(0).
     */
    private static String requestMember(String memberNo, String key) {
        return StandInServer.rows("strPaintRequestItems", "projId", "2", "MemberNo", memberNo).get(0).get(key).getAsString();
    }

    private static StrPaintReqActivity openRequests() throws Exception {
        StrPaintReqActivity activity = openFromHome("Paint Request", StrPaintReqActivity.class);
        // The two requests load asynchronously, so tests start only once both are listed.
        waitFor(() -> titles(activity).size() == 2);
        return activity;
    }

    private static StrPaintReqItemsActivity openRequest(StrPaintReqActivity requests, String requestNo) throws Exception {
        int position = titles(requests).indexOf(requestNo);
        ListView list = requests.findViewById(R.id.listview);
        // Clicking a row starts the items activity, which is then built from that intent and
        // checked to carry the request number as its title.
        list.performItemClick(null, position, position);
        StrPaintReqItemsActivity activity = openStarted(requests, StrPaintReqItemsActivity.class);
        assertEquals(requestNo, activity.getTitle().toString());
        return activity;
    }

    @Test
    public void listsEveryRequestOfTheProjectSearchesThemAndGoesBack() throws Exception {
        StrPaintReqActivity activity = openRequests();
        assertEquals(List.of("PNT-REQ-0001", "PNT-REQ-0002"), titles(activity));
        assertEquals("Paint Request", activity.getTitle().toString());

        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setQuery("req-0002", false);
        idle();
        assertEquals(List.of("PNT-REQ-0002"), titles(activity));
        // A single space also brings back both requests, so a blank query filters nothing.
        search.setQuery(" ", false);
        idle();
        assertEquals(2, titles(activity).size());

        click(activity, R.id.btnBack);
        // Back finishes this activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createsARequestWithTheNextNumberAndListsIt() throws Exception {
        StrPaintReqActivity requests = openRequests();
        click(requests, R.id.fab);
        // peekNextStartedActivity leaves the intent queued for openStarted but keeps a copy, so
        // the result can later be delivered against it.
        Intent started = shadowOf(requests).peekNextStartedActivity();
        StrPaintNewReqActivity activity = openStarted(requests, StrPaintNewReqActivity.class);
        // The new form opens with its number already filled in, one past the two existing
        // requests.
        assertEquals("PNT-REQ-0003", ((EditText) activity.findViewById(R.id.edtRequestNo)).getText().toString());

        pickSubcon(activity, 1);
        type(activity, R.id.edtPaintCode, "EP-ZN-03");
        type(activity, R.id.edtRequestDate, "02-Mar-2026");
        click(activity, R.id.btnCreate);
        waitFor(() -> "Request saved!".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save the create button is disabled, so the same form cannot send a
        // second request.
        assertFalse(activity.findViewById(R.id.btnCreate).isEnabled());
        JsonObject row = StandInServer.rows("strPaintRequests", "requestNumber", "PNT-REQ-0003").get(0);
        assertEquals(4, row.get("subconId").getAsInt());
        assertEquals("EP-ZN-03", row.get("paintCode").getAsString());
        assertEquals("02-Mar-2026", row.get("requestDate").getAsString());

        click(activity, R.id.btnBack);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Each activity is built separately, so the list activity gets the result by hand. On
        // RESULT_OK it reloads and shows the new request last.
        shadowOf(requests).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> titles(requests).size() == 3);
        assertEquals("PNT-REQ-0003", titles(requests).get(2));
    }

    @Test
    public void aRequestIsRefusedWithoutAPaintCodeOrWithANumberInUse() throws Exception {
        StrPaintReqActivity requests = openRequests();
        click(requests, R.id.fab);
        StrPaintNewReqActivity activity = openStarted(requests, StrPaintNewReqActivity.class);
        pickSubcon(activity, 0);

        click(activity, R.id.btnCreate);
        // With no paint code, create is refused on the device with a toast before any request is
        // sent.
        assertEquals("Paint code not found!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edtPaintCode, "EP-ZN-03");
        type(activity, R.id.edtRequestNo, "PNT-REQ-0001");
        click(activity, R.id.btnCreate);
        waitFor(() -> "Not saved!".equals(ShadowToast.getTextOfLatestToast()));
        // When the server refuses a number already in use, the button stays enabled for a retry
        // and no row is added.
        assertTrue(activity.findViewById(R.id.btnCreate).isEnabled());
        assertEquals(2, StandInServer.rows("strPaintRequests", "projId", "2").size());

        activity.onBackPressed();
        // Leaving without a saved request reports RESULT_CANCELED to the calling screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void addsTypedAndScannedMembersToARequestAndSavesOnlyThem() throws Exception {
        StrPaintReqItemsActivity activity = openRequest(openRequests(), "PNT-REQ-0001");
        waitFor(() -> titles(activity).equals(List.of("PR-101-C1", "PR-102-C1")));

        type(activity, R.id.txtMemberNo, "PR-101-B1");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 3);
        scan(activity, "PR-101/PR-101-B2");
        assertEquals("PR-101/PR-101-B2", ((EditText) activity.findViewById(R.id.txtMemberNo)).getText().toString());
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 4);
        // A scanned code with a prefix and slash is listed under the part after the slash.
        assertEquals("PR-101-B2", titles(activity).get(3));

        // A second tap before the answers come sends nothing again.
        click(activity, R.id.saveAllImageView);
        click(activity, R.id.saveAllImageView);
        // A disabled button row marks the save as sent. waitForWebTasks then lets every sent call
        // finish before the server rows are read.
        waitFor(() -> !activity.findViewById(R.id.llButtons).isEnabled());
        waitForWebTasks();
        // The members saved before are not sent again.
        assertEquals(List.of("PR-101-C1", "PR-102-C1", "PR-101-B1", "PR-101-B2"), requestMembers("1"));
    }

    @Test
    public void unknownMembersAndOnesAlreadyOnTheRequestAreNotAdded() throws Exception {
        StrPaintReqItemsActivity activity = openRequest(openRequests(), "PNT-REQ-0001");
        waitFor(() -> titles(activity).size() == 2);

        // Looked up in turn: the unknown number, the member already on it and project 1's member add nothing.
        type(activity, R.id.txtMemberNo, "PR-999\nPR-102-C1\nPR-900-C1\nPR-101-B1");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 3);
        idle();
        assertEquals(List.of("PR-101-C1", "PR-102-C1", "PR-101-B1"), titles(activity));
        // The field is cleared once the lookups are done, so the next tap below is refused as
        // empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.txtMemberNo)).getText().toString());

        click(activity, R.id.addItemImageView);
        assertEquals("Enter member number!", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the painting activity and the subcontractor on the report screen and taps Next. */
    private static StrPaintReportItemsActivity openReport(String paintActivity, int subconPosition) throws Exception {
        StrPaintReportActivity activity = openFromHome("Paint Update", StrPaintReportActivity.class);
        assertEquals("Paint Report Update", activity.getTitle().toString());
        RadioGroup activities = activity.findViewById(R.id.rgActivity);
        // Four painting activities are offered, and every button whose label matches is clicked.
        // The items activity started by Next must take the chosen label as its title.
        assertEquals(4, activities.getChildCount());
        for (int i = 0; i < activities.getChildCount(); i++) {
            if (((RadioButton) activities.getChildAt(i)).getText().toString().equals(paintActivity)) {
                activities.getChildAt(i).performClick();
            }
        }
        pickSubcon(activity, subconPosition);
        click(activity, R.id.btnNext);
        StrPaintReportItemsActivity items = openStarted(activity, StrPaintReportItemsActivity.class);
        assertEquals(paintActivity, items.getTitle().toString());
        return items;
    }

    @Test
    public void reportsTheStageOfTypedAndScannedMembersUnderTheirRequests() throws Exception {
        StrPaintReportItemsActivity activity = openReport("Primer Painting", 0);
        // The report number field is disabled for this activity, so members are added without one.
        assertFalse(activity.findViewById(R.id.reportNoAutoCompleteTextView).isEnabled());
        type(activity, R.id.edtReportDate, "03-Mar-2026");

        type(activity, R.id.edtMemberNo, "PR-101-C1");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 1);
        scan(activity, "SH-201-R1");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 2);
        assertEquals(List.of("PR-101-C1", "SH-201-R1"), titles(activity));
        // Each member's subtitle is the request it belongs to, found when the member is added.
        assertEquals("PNT-REQ-0001", subtitle(activity, 0));
        assertEquals("PNT-REQ-0002", subtitle(activity, 1));

        click(activity, R.id.saveAllImageView);
        waitFor(() -> "Painting report saved successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.llButtons).isEnabled());
        // The save writes the report date into each member's request item. The primer date is set
        // for both members, while their final paint date stays empty.
        waitFor(() -> "03-Mar-2026".equals(requestMember("SH-201-R1", "primerDate")));
        assertEquals("03-Mar-2026", requestMember("PR-101-C1", "primerDate"));
        assertEquals("", requestMember("PR-101-C1", "finalPaintDate"));
    }

    @Test
    public void theInspectionTakesAPickedOrTheNextReportNumber() throws Exception {
        StrPaintReportItemsActivity activity = openReport("Painting Inspection", 0);
        AutoCompleteTextView reportNo = activity.findViewById(R.id.reportNoAutoCompleteTextView);
        waitFor(() -> reportNo.getAdapter().getCount() == 2);

        // The pick dialog lists the subcontractor's report numbers, newest first.
        click(activity, R.id.pickReportNoImageView);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioGroup numbers = pick.findViewById(R.id.radio_group);
        waitFor(() -> numbers.getChildCount() == 2);
        // Child 1 holds the older number, so clicking child 0 and OK puts the newest number into
        // the field.
        assertEquals("PNT-REP-0001", ((RadioButton) numbers.getChildAt(1)).getText().toString());
        numbers.getChildAt(0).performClick();
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("PNT-REP-0002", reportNo.getText().toString());

        // The next-number dialog proposes one past the highest existing report number, and
        // accepting it replaces the picked one.
        click(activity, R.id.nextReportNoImageView);
        AlertDialog next = (AlertDialog) ShadowDialog.getLatestDialog();
        next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("PNT-REP-0003", reportNo.getText().toString());

        type(activity, R.id.edtMemberNo, "PR-101-C1");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 1);
        click(activity, R.id.saveAllImageView);
        waitFor(() -> "Painting report saved successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PNT-REP-0003", requestMember("PR-101-C1", "reportNo"));
        // The new report row stores sequence 3 along with its number.
        assertEquals(3, StandInServer.rows("strPaintReports", "reportNumber", "PNT-REP-0003").get(0).get("seqNo").getAsInt());
    }

    @Test
    public void aMemberIsRefusedWithoutAReportNumberOrARequestOrWhenUnknown() throws Exception {
        StrPaintReportItemsActivity activity = openReport("Painting Inspection", 0);
        type(activity, R.id.edtMemberNo, "PR-101-C1");
        click(activity, R.id.addItemImageView);
        // An inspection needs a report number before any member lookup, so this refusal comes at
        // once, without waiting.
        assertEquals("Report number not found!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.reportNoAutoCompleteTextView, "PNT-REP-0002");
        type(activity, R.id.edtMemberNo, "PR-999");
        click(activity, R.id.addItemImageView);
        // From here the refusals come after a server lookup, hence the waits: first for an unknown
        // member, then for a known member on no request.
        waitFor(() -> "Member number not found!".equals(ShadowToast.getTextOfLatestToast()));
        // PR-101-B1 is on no paint request.
        type(activity, R.id.edtMemberNo, "PR-101-B1");
        click(activity, R.id.addItemImageView);
        waitFor(() -> "Request number not found!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(titles(activity).isEmpty());
    }

    @Test
    public void nextIsRefusedWithoutAPaintingActivity() throws Exception {
        StrPaintReportActivity activity = openFromHome("Paint Update", StrPaintReportActivity.class);
        pickSubcon(activity, 0);
        click(activity, R.id.btnNext);
        assertEquals("Select activity!", ShadowToast.getTextOfLatestToast());
        // A refused Next starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
