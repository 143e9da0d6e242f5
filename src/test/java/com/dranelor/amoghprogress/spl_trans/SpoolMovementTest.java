/*
 * Drives the spool movement screens of ActiveDeviceActivity under Robolectric, from the home
 * "Movement" item through the category screen, the transmittal list, the new-transmittal form, a
 * transmittal's spools, the add-spool screen and the location map. The open helpers chain in that
 * order: openCategories signs in to project 1 and feeds openTransmittals, which feeds
 * openTransmittal and openNewTransmittal, so every test reaches its screen by walking forward from
 * a fresh sign-in. The view helpers search inside whatever fragment getCurrentFragment(1) returns,
 * and clicks drain the main looper so posted work and dialogs are in place before assertions.
 * Results are checked on screen and in the rows StandInServer holds after the app saves them.
 */
package com.dranelor.amoghprogress.spl_trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.common.Constants;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.BarcodeScannerZebraTcActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Spool movement: categories, transmittals, their spools and location, opened from the piping project's home menu. */
public class SpoolMovementTest extends StandInCase {

    /**
     * Runs every task queued on the main looper, so callbacks posted by clicks, adapters and
     * dialogs have run before the next assertion. Without this, Robolectric's paused looper would
     * leave them pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every view helper below searches inside this fragment's view, so the helpers follow
     * whichever screen was navigated to last rather than a fixed fragment.
     */
    private static Fragment current(ActiveDeviceActivity activity) {
        return activity.getCurrentFragment(1);
    }

    private static View screen(ActiveDeviceActivity activity) {
        return current(activity).getView();
    }

    /**
     * Drains the looper after the click, so any navigation, toast or dialog the click starts is in
     * place when the call returns.
     */
    private static void click(ActiveDeviceActivity activity, int id) {
        screen(activity).findViewById(id).performClick();
        idle();
    }

    /**
     * Sets the text without a click or idle. Tests follow it with a click, such as Next or add,
     * that reads the field.
     */
    private static void type(ActiveDeviceActivity activity, int id, String text) {
        ((EditText) screen(activity).findViewById(id)).setText(text);
    }

    /**
     * Works for EditText fields too, since EditText is a TextView.
     */
    private static String text(ActiveDeviceActivity activity, int id) {
        return ((TextView) screen(activity).findViewById(id)).getText().toString();
    }

    private static boolean shown(ActiveDeviceActivity activity, int id) {
        return screen(activity).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Spinner spinner(ActiveDeviceActivity activity, int id) {
        return screen(activity).findViewById(id);
    }

    /**
     * Reads the adapter's items by position rather than child views, so rows off screen and lists
     * never laid out are included. The cast requires the adapter to hold ImageAndTextItemModel
     * items.
     */
    private static List<ImageAndTextItemModel> rows(ActiveDeviceActivity activity) {
        ListView list = screen(activity).findViewById(R.id.listview);
        List<ImageAndTextItemModel> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add((ImageAndTextItemModel) list.getItemAtPosition(i));
        }
        return rows;
    }

    private static List<String> titles(ActiveDeviceActivity activity) {
        List<String> titles = new ArrayList<>();
        rows(activity).forEach(row -> titles.add(row.getTitle()));
        return titles;
    }

    /**
     * The row is located by its title in adapter order. A null view is passed because the click is
     * dispatched by position and id. Callers wait for the title to be listed before tapping.
     */
    private static void tapRow(ActiveDeviceActivity activity, String title) {
        int position = titles(activity).indexOf(title);
        ((ListView) screen(activity).findViewById(R.id.listview)).performItemClick(null, position, position);
        idle();
    }

    /** The options menu as the activity builds it for the current screen. */
    private static Menu menu(ActiveDeviceActivity activity) {
        // The PopupMenu only supplies an empty Menu instance. The activity then fills it through
        // its options-panel callback, which on a FragmentActivity also reaches its fragments, so
        // items such as action_search carry the same ids and action views the toolbar would.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /**
     * `which` is one of the DialogInterface.BUTTON_* constants. The latest dialog must be an
     * appcompat AlertDialog, or the cast fails.
     */
    private static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * get(0) throws when the app saved no row with that serial number, which turns a missing save
     * into a test failure.
     */
    private static JsonObject transmittal(String serialNo) {
        return StandInServer.rows("splTransmittals", "serialNo", serialNo).get(0);
    }

    /**
     * Lists the transmittal's spools in project 1 in stored order, each formatted "IsoTitle1 /
     * PieceNo" (for example "ISO-1001 / S2"), so they compare directly with the titles on the add
     * screen.
     */
    private static List<String> transSpools(String transId) {
        List<String> spools = new ArrayList<>();
        StandInServer.rows("splTransItems", "projId", "1", "transId", transId)
                .forEach(row -> spools.add(row.get("IsoTitle1").getAsString() + " / " + row.get("PieceNo").getAsString()));
        return spools;
    }

    /** Home "Movement", with its categories, subcontractors and transfer-type settings loaded. */
    private static ActiveDeviceActivity openCategories() throws Exception {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "Movement");
        SpoolMoveCatFragment categories = (SpoolMoveCatFragment) current(activity);
        // Waits for the screen's loaded data: seven category buttons, two subcontractors and five
        // transfer-type settings. The five settings are the rows SpoolTransTypeSettingTest lists
        // as seeded. Tests later choose by position, so they depend on these counts.
        waitFor(() -> categories.radioGroup.getChildCount() == 7 && categories.subconSpinner.getCount() == 2
                && categories.transSettingItems.size() == 5);
        assertEquals("Spool Activity", activity.getSupportActionBar().getTitle());
        return activity;
    }

    /** The category and the subcontractor (spinner position), then Next. */
    private static ActiveDeviceActivity openTransmittals(String category, int subconPosition) throws Exception {
        ActiveDeviceActivity activity = openCategories();
        RadioGroup group = screen(activity).findViewById(R.id.radioGroup);
        // Selects the category by its label. Clicking a RadioButton checks it within its group.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(category)) {
                group.getChildAt(i).performClick();
            }
        }
        // Position 0 saves as subcontractor id 1 and position 1 as id 2, as the saved rows and
        // arguments checked in the tests show.
        spinner(activity, R.id.subconSpinner).setSelection(subconPosition);
        click(activity, R.id.btnNext);
        assertTrue(current(activity) instanceof SpoolMoveFragment);
        return activity;
    }

    /** The transmittal's spools screen, from its row's Items action in Issue to Site by GPC. */
    private static ActiveDeviceActivity openTransmittal(String serialNo, int spoolCount) throws Exception {
        // Uses the Issue to Site category with subcontractor position 0.
        ActiveDeviceActivity activity = openTransmittals("Issue to Site", 0);
        waitFor(() -> titles(activity).contains(serialNo));
        tapRow(activity, serialNo);
        assertCancelShows(ShadowDialog.getLatestDialog());
        // The row tap opens a dialog of actions for the transmittal. Items replaces the list with
        // the transmittal's spools.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnItems).performClick();
        idle();
        assertTrue(current(activity) instanceof SpoolMoveItemsFragment);
        waitFor(() -> titles(activity).size() == spoolCount);
        return activity;
    }

    /** The new transmittal form of the category, from the list's add button. */
    private static ActiveDeviceActivity openNewTransmittal(String category, int subconPosition) throws Exception {
        ActiveDeviceActivity activity = openTransmittals(category, subconPosition);
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof SpoolMoveNewFragment);
        return activity;
    }

    /** Waits for the category's transmittal numbers, then takes the new-number dialog's suggestion. */
    private static void suggestNextNumber(ActiveDeviceActivity activity, int known) throws InterruptedException {
        // The field's adapter holds the category's existing numbers, and `known` is their count.
        // The wait matters because the suggestion is derived from them. With RP-IRN-0001 and
        // RP-IRN-0002 loaded it is RP-IRN-0003. With none loaded for Shop Receipt it is
        // RP-SRN-0001.
        AutoCompleteTextView number = screen(activity).findViewById(R.id.autoCompleteTextView);
        waitFor(() -> number.getAdapter().getCount() == known);
        click(activity, R.id.addImageView);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks the date on the date field's picker. */
    private static void pickDate(ActiveDeviceActivity activity, int field, int year, int month, int day) {
        // `month` is zero-based, as DatePicker uses, so (2026, 2, 10) shows as "10-Mar-2026".
        click(activity, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A scan by the Zebra scanner the add screen's barcode icon opens, as DataWedge hands it in. */
    private static void zebraScan(ActiveDeviceActivity activity, String code) {
        // The barcode icon starts BarcodeScannerZebraTcActivity. The test builds that activity
        // from the captured intent, delivers a SCAN_ACTION intent carrying the code, and then
        // returns the result code and intent it set to the add screen, as the system would when it
        // finishes.
        click(activity, R.id.barcodeImageView);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<BarcodeScannerZebraTcActivity> zebra = Robolectric.buildActivity(BarcodeScannerZebraTcActivity.class, started).setup();
        zebra.newIntent(new Intent(BarcodeScannerZebraTcActivity.SCAN_ACTION).putExtra(BarcodeScannerZebraTcActivity.DATAWEDGE_DATA_STRING, code));
        shadowOf(activity).receiveResult(started, shadowOf(zebra.get()).getResultCode(), shadowOf(zebra.get()).getResultIntent());
        idle();
    }

    @Test
    public void theCategoryTakesItsTransferTypeFromTheSettings() throws Exception {
        ActiveDeviceActivity activity = openCategories();
        // Next with no category checked shows a toast and stays on the category screen.
        click(activity, R.id.btnNext);
        assertEquals("Select an activity!", ShadowToast.getTextOfLatestToast());
        assertTrue(current(activity) instanceof SpoolMoveCatFragment);

        RadioGroup group = screen(activity).findViewById(R.id.radioGroup);
        // Child 4 is the Return category, as the title asserted below shows.
        group.getChildAt(4).performClick();
        spinner(activity, R.id.subconSpinner).setSelection(1);
        click(activity, R.id.btnNext);

        assertEquals("Return", activity.getSupportActionBar().getTitle());
        // The next screen's arguments combine the checked category (id 5) and the subcontractor
        // (id 2) with what Return's transfer-type setting supplies: the number prefix and the
        // transfer type.
        Bundle args = current(activity).getArguments();
        assertEquals(5, args.getInt(SpoolMoveCatFragment.CAT_ID_KEY));
        assertEquals(2, args.getInt(SpoolMoveCatFragment.SUBCON_ID_KEY));
        assertEquals("RP-RTN-", args.getString(SpoolMoveCatFragment.PREFIX_KEY));
        assertEquals(SpoolMoveCatFragment.TYPE_RETURN, args.getInt(SpoolMoveCatFragment.TRANS_TYPE_ID_KEY));
        assertEquals(3, args.getInt(SpoolMoveCatFragment.TRANSFER_CAT_ID_KEY));
        assertEquals(5, args.getInt(SpoolMoveCatFragment.RETURN_TYPE_ID_KEY));
    }

    @Test
    public void listsTheTransmittalsOfTheCategoryAndSubconAndSearchesThem() throws Exception {
        ActiveDeviceActivity activity = openTransmittals("Issue to Site", 0);
        // Only the Issue to Site numbers of subcontractor position 0 are listed. RP-IRN-0005,
        // which also exists in the project, is left out.
        waitFor(() -> titles(activity).equals(List.of("RP-IRN-0001", "RP-IRN-0002")));
        assertEquals("Issue to Site", activity.getSupportActionBar().getTitle());

        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        // The filter ignores case: "irn-0002" matches "RP-IRN-0002". The query is set without
        // submitting, so the filter runs on text change. An empty query restores both rows.
        search.setQuery("irn-0002", false);
        idle();
        assertEquals(List.of("RP-IRN-0002"), titles(activity));
        search.setQuery("", false);
        idle();
        assertEquals(2, titles(activity).size());
    }

    @Test
    public void aTransmittalsActionsOpenItsApprovalAndPreview() throws Exception {
        ActiveDeviceActivity activity = openTransmittals("Transfer", 0);
        waitFor(() -> titles(activity).equals(List.of("RP-TRF-0001")));

        tapRow(activity, "RP-TRF-0001");
        // The approval intent carries the transmittal's id (4) and its number. Building
        // EApprovalActivity from it checks that the screen starts with these extras.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnApproval).performClick();
        Intent approval = shadowOf(activity).getNextStartedActivity();
        assertEquals(EApprovalActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals(34, approval.getIntExtra("activity_id", 0));
        assertEquals(4, approval.getIntExtra("trans_id", 0));
        assertEquals("RP-TRF-0001", approval.getStringExtra("trans_no"));
        Robolectric.buildActivity(EApprovalActivity.class, approval).setup();

        // The row is tapped again to get a fresh action dialog for the preview action.
        tapRow(activity, "RP-TRF-0001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPreview).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
        String url = preview.getStringExtra("url");
        // Only the part from "/AmoghProject/" on is compared, so whatever server address the app
        // prepends does not matter. Arg1 carries the transmittal id 4, the same as trans_id above.
        assertEquals("/AmoghProject/AmoghReportsWeb/home/ReportViewer?ReportId=1018&Arg1=4", url.substring(url.indexOf("/AmoghProject/")));
        Robolectric.buildActivity(WebViewActivity.class, preview).setup();
    }

    @Test
    public void aNewTransmittalTakesTheNextNumberAndOpensItsSpools() throws Exception {
        ActiveDeviceActivity activity = openNewTransmittal("Issue to Site", 0);
        assertEquals("Gulf Piping Contractors", text(activity, R.id.txtSubcon));
        // Which form rows show depends on the category. Issue to Site shows the ship number and
        // source store rows and hides the destination subcontractor, reason and ETA rows.
        assertTrue(shown(activity, R.id.llShipNo) && shown(activity, R.id.llStoreFrom));
        assertFalse(shown(activity, R.id.llSubconTo) || shown(activity, R.id.llReason) || shown(activity, R.id.llEtaDate));

        // The next number follows GPC's own transmittals of the category (DSE's RP-IRN-0005 aside).
        suggestNextNumber(activity, 2);
        assertEquals("RP-IRN-0003", text(activity, R.id.autoCompleteTextView));
        pickDate(activity, R.id.edtIssueDate, 2026, 2, 10);
        assertEquals("10-Mar-2026", text(activity, R.id.edtIssueDate));
        type(activity, R.id.edtShipNo, "SH-110");
        type(activity, R.id.edtAreaName, "Unit-15");
        type(activity, R.id.edtDeliveryLocation, "Laydown-C");
        // The store spinner fills asynchronously. Position 1 is saved as StoreId 2.
        waitFor(() -> spinner(activity, R.id.spnFromStore).getCount() == 2);
        spinner(activity, R.id.spnFromStore).setSelection(1);
        click(activity, R.id.btnNext);

        // Saving is asynchronous. The form is replaced by the new transmittal's spools screen only
        // after the row is stored.
        waitFor(() -> current(activity) instanceof SpoolMoveItemsFragment);
        JsonObject row = transmittal("RP-IRN-0003");
        assertEquals(1, row.get("subconId").getAsInt());
        assertEquals(1, row.get("catId").getAsInt());
        assertEquals("10-Mar-2026", row.get("createDate").getAsString());
        assertEquals("SH-110", row.get("ShipNo").getAsString());
        assertEquals("Unit-15", row.get("Area").getAsString());
        assertEquals("Laydown-C", row.get("DeliveryLoc").getAsString());
        assertEquals(2, row.get("StoreId").getAsInt());
        // The to-subcontractor row is hidden for this type: none is sent.
        assertEquals(0, row.get("ToSubcon").getAsInt());
        assertEquals("RP-IRN-0003", activity.getSupportActionBar().getTitle());
        // A transmittal with no spools shows "No spools added" in place of a "Total Spools (n)"
        // count.
        waitFor(() -> "No spools added".equals(text(activity, R.id.txtListTitle)));
        assertTrue(titles(activity).isEmpty());
    }

    @Test
    public void aShopReceiptSendsItsEtaDate() throws Exception {
        ActiveDeviceActivity activity = openNewTransmittal("Shop Receipt", 0);
        // Only Shop Receipt among the categories used here shows the ETA row. Both dates are saved
        // in the same dd-MMM-yyyy text form.
        assertTrue(shown(activity, R.id.llEtaDate));
        suggestNextNumber(activity, 0);
        assertEquals("RP-SRN-0001", text(activity, R.id.autoCompleteTextView));
        pickDate(activity, R.id.edtIssueDate, 2026, 2, 10);
        pickDate(activity, R.id.edtEtaDate, 2026, 2, 24);
        click(activity, R.id.btnNext);

        waitFor(() -> current(activity) instanceof SpoolMoveItemsFragment);
        JsonObject row = transmittal("RP-SRN-0001");
        assertEquals("10-Mar-2026", row.get("createDate").getAsString());
        assertEquals("24-Mar-2026", row.get("EtaDate").getAsString());
    }

    @Test
    public void aTransferSendsItsReasonToSubconAndContainerButNoStore() throws Exception {
        ActiveDeviceActivity activity = openNewTransmittal("Transfer", 0);
        // A Transfer shows a reason chooser as a spinner rather than free text, plus the
        // destination subcontractor and container rows, and hides the source store.
        assertTrue(shown(activity, R.id.llSubconTo) && shown(activity, R.id.llReason) && shown(activity, R.id.llContainerNo));
        assertTrue(shown(activity, R.id.spnReason));
        assertFalse(shown(activity, R.id.edtReason) || shown(activity, R.id.llStoreFrom));
        suggestNextNumber(activity, 1);
        assertEquals("RP-TRF-0002", text(activity, R.id.autoCompleteTextView));
        // The date is typed rather than picked, so it must already be in the "11-Mar-2026" form
        // the picker would produce.
        type(activity, R.id.edtIssueDate, "11-Mar-2026");
        type(activity, R.id.edtContainerNo, "CN-07");
        waitFor(() -> spinner(activity, R.id.spnReason).getCount() == 3 && spinner(activity, R.id.spnToSubcon).getCount() == 2);
        // Reason position 1 saves as name "Priority" with id 2. Destination position 1 saves as
        // subcontractor 2. StoreId stays 0 because the store row is hidden.
        spinner(activity, R.id.spnReason).setSelection(1);
        spinner(activity, R.id.spnToSubcon).setSelection(1);
        click(activity, R.id.btnNext);

        waitFor(() -> current(activity) instanceof SpoolMoveItemsFragment);
        JsonObject row = transmittal("RP-TRF-0002");
        assertEquals("Priority", row.get("transferReason").getAsString());
        assertEquals(2, row.get("transferReasonId").getAsInt());
        assertEquals(2, row.get("ToSubcon").getAsInt());
        assertEquals("CN-07", row.get("ContainerNo").getAsString());
        assertEquals(0, row.get("StoreId").getAsInt());
    }

    @Test
    public void aTransferWithNoReasonsListedSavesWithoutOne() throws Exception {
        // The reasons table is emptied before sign-in, so the form loads an empty reason spinner.
        StandInServer.table("splTransferReasons").asList().clear();
        ActiveDeviceActivity activity = openNewTransmittal("Transfer", 0);
        // The number is typed directly, without waiting for or taking a suggestion.
        type(activity, R.id.autoCompleteTextView, "RP-TRF-0002");
        type(activity, R.id.edtIssueDate, "11-Mar-2026");
        waitFor(() -> spinner(activity, R.id.spnToSubcon).getCount() == 2);
        assertEquals(0, spinner(activity, R.id.spnReason).getCount());
        click(activity, R.id.btnNext);

        waitFor(() -> current(activity) instanceof SpoolMoveItemsFragment);
        JsonObject row = transmittal("RP-TRF-0002");
        // With no reason to pick, the transmittal is saved with an empty reason name and id 0.
        assertEquals("", row.get("transferReason").getAsString());
        assertEquals(0, row.get("transferReasonId").getAsInt());
    }

    @Test
    public void aTransmittalIsRefusedWithoutANumberOrDateOrWithANumberInUseAndKeepsItsSuggestions() throws Exception {
        ActiveDeviceActivity activity = openNewTransmittal("Issue to Site", 0);
        // Checks run number first, then date. The suggestion fills the number, so the second Next
        // fails on the date.
        click(activity, R.id.btnNext);
        assertEquals("Enter sequence number!", ShadowToast.getTextOfLatestToast());
        suggestNextNumber(activity, 2);
        click(activity, R.id.btnNext);
        assertEquals("Enter issue date!", ShadowToast.getTextOfLatestToast());

        // DSE's number: the project has it already.
        type(activity, R.id.autoCompleteTextView, "RP-IRN-0005");
        type(activity, R.id.edtIssueDate, "11-Mar-2026");
        click(activity, R.id.btnNext);
        waitFor(() -> "Failed to save!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(activity) instanceof SpoolMoveNewFragment);
        // Five transmittals remain, so the refused save added no row.
        assertEquals(5, StandInServer.rows("splTransmittals").size());

        // The numbers fetched before the failed save still give the next one.
        click(activity, R.id.addImageView);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("RP-IRN-0003", text(activity, R.id.autoCompleteTextView));
    }

    /**
     * Each spool's icon shows its state: plain, on hold, or SWN. The title is the ISO and the
     * subtitle the piece number.
     */
    @Test
    public void showsTheSpoolsOfATransmittalByTheirHoldAndSwnIcons() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("RP-IRN-0001", 3);
        assertEquals("RP-IRN-0001", activity.getSupportActionBar().getTitle());
        assertEquals("Total Spools (3)", text(activity, R.id.txtListTitle));
        List<ImageAndTextItemModel> rows = rows(activity);
        assertEquals(List.of("ISO-1001", "ISO-1002", "ISO-1002"), titles(activity));
        assertEquals("S2", rows.get(2).getSubTitle());
        assertEquals(R.drawable.spoolpiece, rows.get(0).getImageResId());
        assertEquals(R.drawable.spoolpiece_hold, rows.get(1).getImageResId());
        assertEquals(R.drawable.spoolpiece_swn, rows.get(2).getImageResId());
    }

    @Test
    public void addsTypedAndScannedSpoolsToATransmittalAndDeletesOne() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("RP-IRN-0002", 0);
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof SpoolMoveAddSpoolFragment);
        assertEquals("RP-IRN-0002", text(activity, R.id.txtTransNo));

        // The add list shows spools as "ISO / piece".
        type(activity, R.id.edtSpoolNo, "ISO-1001 / S2");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 1);
        click(activity, R.id.cameraImageView);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), camera.getComponent().getClassName());
        // The camera result only fills the field. Add must still be pressed. "ISO-1001/S3" without
        // spaces is accepted and listed as "ISO-1001 / S3".
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(Constants.BARCODE_ID_KEY, "ISO-1001/S3"));
        idle();
        assertEquals("ISO-1001/S3", text(activity, R.id.edtSpoolNo));
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 2);
        // A Zebra scan adds the spool without pressing add, so the list reaches three with no
        // further click.
        zebraScan(activity, "ISO-1001 / S1");
        waitFor(() -> titles(activity).size() == 3);
        assertEquals(List.of("ISO-1001 / S2", "ISO-1001 / S3", "ISO-1001 / S1"), titles(activity));

        // Save all stores the listed spools in the order they were added and returns to the spools
        // screen.
        click(activity, R.id.saveAllImageView);
        waitFor(() -> current(activity) instanceof SpoolMoveItemsFragment && titles(activity).size() == 3);
        assertEquals("Total Spools (3)", text(activity, R.id.txtListTitle));
        assertEquals(List.of("ISO-1001 / S2", "ISO-1001 / S3", "ISO-1001 / S1"), transSpools("2"));

        ListView list = screen(activity).findViewById(R.id.listview);
        // A ListView has no child views until measured and laid out. 480×1600 leaves room for all
        // three rows, so child 1, the S3 row, exists to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.getChildAt(1).findViewById(R.id.deleteImageView).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The row leaves the list as soon as the delete is confirmed. The stored row is removed
        // asynchronously, hence the wait.
        assertEquals(List.of("S2", "S1"), List.of(rows(activity).get(0).getSubTitle(), rows(activity).get(1).getSubTitle()));
        assertEquals("Total Spools (2)", text(activity, R.id.txtListTitle));
        waitFor(() -> transSpools("2").equals(List.of("ISO-1001 / S2", "ISO-1001 / S1")));
    }

    @Test
    public void spoolsAlreadyOnTheTransmittalOrUnknownAreNotAdded() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("RP-IRN-0001", 3);
        click(activity, R.id.fab);

        // An empty field gives a toast. "ISO-1001 S2", which has no slash, is not found.
        type(activity, R.id.edtSpoolNo, "");
        click(activity, R.id.addItemImageView);
        assertEquals("Enter spool number!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.edtSpoolNo, "ISO-1001 S2");
        click(activity, R.id.addItemImageView);
        assertEquals("Spool not found!!", ShadowToast.getTextOfLatestToast());

        // Looked up in turn: the unknown spool and the ones already on the transmittal add nothing,
        // a spool typed twice is added once.
        type(activity, R.id.edtSpoolNo, "ISO-1001 / S9\nISO-1001 / S1\nISO-1002 / S1\nISO-1001 / S3\nISO-1001 / S3");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 1);
        // The extra idle lets any remaining lookups finish, so the assertion also proves the
        // second "ISO-1001 / S3" was not added.
        idle();
        assertEquals(List.of("ISO-1001 / S3"), titles(activity));
    }

    @Test
    public void heldAndSwnSpoolsAreListedGreyedByTheirIconsAndStillSaved() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("RP-IRN-0002", 0);
        click(activity, R.id.fab);
        type(activity, R.id.edtSpoolNo, "ISO-1002 / S1\nISO-1002 / S2");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 2);
        List<ImageAndTextItemModel> rows = rows(activity);
        // Sorting by title removes any dependence on lookup order: ISO-1002 / S1 is on hold and S2
        // is SWN, both listed disabled, yet both are saved.
        rows.sort((a, b) -> a.getTitle().compareTo(b.getTitle()));
        assertEquals(R.drawable.spoolpiece_hold, rows.get(0).getImageResId());
        assertEquals(R.drawable.spoolpiece_swn, rows.get(1).getImageResId());
        assertFalse(rows.get(0).isEnabled() || rows.get(1).isEnabled());

        click(activity, R.id.saveAllImageView);
        waitFor(() -> current(activity) instanceof SpoolMoveItemsFragment && titles(activity).size() == 2);
        assertEquals(2, transSpools("2").size());
    }

    @Test
    public void theMapOpensAtTheSavedLocationAndTheChosenOneIsSaved() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("RP-IRN-0001", 3);
        // The GPS menu action opens the map with the transmittal's id (1) and its saved latitude
        // and longitude as arguments.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(R.id.action_set_gps_location));
        waitFor(() -> current(activity) instanceof SelectEditLocationFragment);
        SelectEditLocationFragment map = (SelectEditLocationFragment) current(activity);
        assertEquals("Edit Location", activity.getSupportActionBar().getTitle());
        assertEquals(1, map.getArguments().getInt(SelectEditLocationFragment.ITEM_ID_KEY));
        assertEquals(26.2235, map.getArguments().getDouble(SelectEditLocationFragment.LATITUDE_KEY), 1e-9);
        assertEquals(50.5876, map.getArguments().getDouble(SelectEditLocationFragment.LONGITTUDE_KEY), 1e-9);

        // Google's map never becomes ready here: the marker is set as a tap on the map sets it.
        map.lastMarkerOptions = new MarkerOptions().position(new LatLng(26.25, 50.6));
        // Going back saves the marker's position on the transmittal and returns to its spools
        // screen.
        activity.onBackPressed();
        idle();

        assertTrue(current(activity) instanceof SpoolMoveItemsFragment);
        JsonObject trans = transmittal("RP-IRN-0001");
        waitFor(() -> trans.get("Latitude").getAsDouble() == 26.25);
        assertEquals(50.6, trans.get("Longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void aTransmittalWithoutALocationOpensTheMapWithNoneAndLeavingItSavesNone() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("RP-IRN-0002", 0);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(R.id.action_set_gps_location));
        waitFor(() -> current(activity) instanceof SelectEditLocationFragment);
        SelectEditLocationFragment map = (SelectEditLocationFragment) current(activity);
        // RP-IRN-0002's stored Latitude of -1000 is passed to the map as is. Leaving without a
        // marker leaves it unchanged.
        assertEquals(-1000, map.getArguments().getDouble(SelectEditLocationFragment.LATITUDE_KEY), 1e-9);

        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof SpoolMoveItemsFragment);
        assertEquals(-1000, transmittal("RP-IRN-0002").get("Latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void theMapTypeCanBeChosenBeforeTheMapIsReady() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("RP-IRN-0001", 3);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(R.id.action_set_gps_location));
        waitFor(() -> current(activity) instanceof SelectEditLocationFragment);

        // The satellite map type is chosen while the map is not ready. The button stays checked
        // and the map screen stays open.
        click(activity, R.id.rb_map_satellite);
        // Searches the whole window, since the radio button belongs to the map screen.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_map_satellite)).isChecked());
        assertTrue(current(activity) instanceof SelectEditLocationFragment);
    }

    @Test
    public void aSpoolThatFailsToSaveKeepsTheScreenOpenAndTheSavedOnesAreListed() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("RP-IRN-0002", 0);
        click(activity, R.id.fab);
        type(activity, R.id.edtSpoolNo, "ISO-1001 / S2\nISO-1001 / S3");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 2);
        // The first spool is gone from the project before the save, so only the second is saved.
        StandInServer.rows("spools", "SpoolId", "2").forEach(StandInServer.table("spools")::remove);

        click(activity, R.id.saveAllImageView);
        // A partial failure shows a toast and keeps the add screen open. Going back then lists
        // only the saved spool.
        waitFor(() -> "Some spools could not be saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(activity) instanceof SpoolMoveAddSpoolFragment);
        assertEquals(List.of("ISO-1001 / S3"), transSpools("2"));
        activity.onBackPressed();
        idle();
        waitFor(() -> current(activity) instanceof SpoolMoveItemsFragment && titles(activity).size() == 1);
    }
}
