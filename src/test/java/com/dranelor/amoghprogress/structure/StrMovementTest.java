/*
 * Runs the structure movement flow end to end from the home menu: pick a category and
 * subcontractor, then list and search transmittals. It also creates a transmittal with a suggested
 * number, adds typed or scanned members, deletes one and sets the transmittal's location. Every
 * helper acts on the fragment in the activity's first slot, so each one reads the screen that is
 * current after the last navigation. Clicks and dialog answers idle the main looper, so posted
 * work and fragment changes finish before the next assertion. Effects on the server are checked by
 * reading rows through StandInServer.
 */
package com.dranelor.amoghprogress.structure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.spl_trans.SelectEditLocationFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Structure movement: categories, transmittals, their members and location, opened from the home menu. */
public class StrMovementTest extends StandInCase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment current(ActiveDeviceActivity activity) {
        return activity.getCurrentFragment(1);
    }

    private static View screen(ActiveDeviceActivity activity) {
        return current(activity).getView();
    }

    private static void click(ActiveDeviceActivity activity, int id) {
        screen(activity).findViewById(id).performClick();
        idle();
    }

    private static void type(ActiveDeviceActivity activity, int id, String text) {
        ((EditText) screen(activity).findViewById(id)).setText(text);
    }

    private static String text(ActiveDeviceActivity activity, int id) {
        return ((TextView) screen(activity).findViewById(id)).getText().toString();
    }

    private static List<String> titles(ActiveDeviceActivity activity) {
        ListView list = screen(activity).findViewById(R.id.listview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((ImageAndTextItemModel) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * Finds the row by title and clicks it, using its position as both position and id. A title
     * that is not listed gives -1, so callers first wait for the title to appear.
     */
    private static void tapRow(ActiveDeviceActivity activity, String title) {
        int position = titles(activity).indexOf(title);
        ((ListView) screen(activity).findViewById(R.id.listview)).performItemClick(null, position, position);
        idle();
    }

    /** The options menu as the activity builds it for the current screen. */
    private static Menu menu(ActiveDeviceActivity activity) {
        // The PopupMenu only supplies an empty Menu for the activity to fill through
        // onCreatePanelMenu. This lets the test reach action views such as the search box without
        // a toolbar.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /**
     * Presses the given button on the most recently shown dialog, so call it right after the
     * dialog has opened.
     */
    private static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Collects the member numbers stored for one transmittal of project "2", in row order. The
     * tests use it to see what saves and deletes actually sent.
     */
    private static List<String> transMembers(String transId) {
        List<String> members = new ArrayList<>();
        StandInServer.rows("strTransItems", "projId", "2", "transId", transId)
                .forEach(row -> members.add(row.get("MemberNo").getAsString()));
        return members;
    }

    /** Home "Movement", the category and the subcontractor (spinner position), then Next. */
    private static ActiveDeviceActivity openTransmittals(String category, int subconPosition) throws Exception {
        signInTo(2, "Pipe Rack Steel", ActivityScope.Structure);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "Movement");
        assertTrue(current(activity) instanceof StrMoveCatFragment);
        RadioGroup categories = screen(activity).findViewById(R.id.radioGroup);
        Spinner subcons = screen(activity).findViewById(R.id.subconSpinner);
        // Both radio buttons and both spinner entries load asynchronously. Acting before they
        // arrive would click nothing or select a position that does not exist yet.
        waitFor(() -> categories.getChildCount() == 2 && subcons.getCount() == 2);
        // Clicks every radio button whose label matches the category exactly; with no match, no
        // button is clicked.
        for (int i = 0; i < categories.getChildCount(); i++) {
            if (((RadioButton) categories.getChildAt(i)).getText().toString().equals(category)) {
                categories.getChildAt(i).performClick();
            }
        }
        subcons.setSelection(subconPosition);
        click(activity, R.id.btnNext);
        assertTrue(current(activity) instanceof StrMoveFragment);
        return activity;
    }

    /** The transmittal's members screen, opened from its row in the list of Dispatch to Site by NSF. */
    private static ActiveDeviceActivity openTransmittal(String serialNo, int memberCount) throws Exception {
        // Subcontractor position 0 is chosen, so the list holds only that subcontractor's
        // transmittals of this category.
        ActiveDeviceActivity activity = openTransmittals("Dispatch to Site", 0);
        waitFor(() -> titles(activity).contains(serialNo));
        tapRow(activity, serialNo);
        assertTrue(current(activity) instanceof StrMoveItemsFragment);
        waitFor(() -> titles(activity).size() == memberCount);
        return activity;
    }

    /** From the members screen, the add screen by its button. */
    private static void openAddMembers(ActiveDeviceActivity activity) {
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof StrMoveAddItemFragment);
    }

    @Test
    public void listsTheTransmittalsOfTheCategoryAndSubconAndSearchesThem() throws Exception {
        ActiveDeviceActivity activity = openTransmittals("Dispatch to Site", 0);
        // Exact list equality also checks the order, and that transmittals of other categories or
        // subcontractors are left out.
        waitFor(() -> titles(activity).equals(List.of("PRS-DSP-0001", "PRS-DSP-0002")));
        assertEquals("Dispatch to Site", activity.getSupportActionBar().getTitle());

        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        search.setQuery("dsp-0002", false);
        idle();
        assertEquals(List.of("PRS-DSP-0002"), titles(activity));
        // An empty query brings back the full list of two.
        search.setQuery("", false);
        idle();
        assertEquals(2, titles(activity).size());
    }

    @Test
    public void aNewTransmittalTakesTheNextNumberAndOpensItsMembers() throws Exception {
        ActiveDeviceActivity activity = openTransmittals("Dispatch to Site", 0);
        waitFor(() -> titles(activity).size() == 2);
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof StrMoveNewFragment);
        assertEquals("Northern Steel Fabricators", text(activity, R.id.txtSubcon));

        // The next number follows NSF's own transmittals of the category (CES's PRS-DSP-0007 aside).
        suggestNextNumber(activity);
        assertEquals("PRS-DSP-0003", text(activity, R.id.autoCompleteTextView));
        type(activity, R.id.edtIssueDate, "02-Mar-2026");
        click(activity, R.id.btnNext);

        waitFor(() -> current(activity) instanceof StrMoveItemsFragment);
        // The saved row's subconId and catId show that the choices made on the category screen
        // reached the server with the new transmittal.
        JsonObject row = StandInServer.rows("strTransmittals", "serialNo", "PRS-DSP-0003").get(0);
        assertEquals(3, row.get("subconId").getAsInt());
        assertEquals(1, row.get("catId").getAsInt());
        assertEquals("02-Mar-2026", row.get("createDate").getAsString());
        assertEquals("PRS-DSP-0003", activity.getSupportActionBar().getTitle());
        // A new transmittal has no members, so the list header shows the empty message instead of
        // a total.
        waitFor(() -> "No items added".equals(text(activity, R.id.txtListTitle)));
        assertTrue(titles(activity).isEmpty());
    }

    /** Waits for the transmittal numbers, then takes the new-number dialog's suggestion. */
    private static void suggestNextNumber(ActiveDeviceActivity activity) throws InterruptedException {
        // The adapter must hold its two existing numbers before the add icon is tapped, because
        // the suggestion is worked out from them. The positive button then puts the suggestion
        // into the field.
        AutoCompleteTextView number = screen(activity).findViewById(R.id.autoCompleteTextView);
        waitFor(() -> number.getAdapter().getCount() == 2);
        click(activity, R.id.addImageView);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aTransmittalIsRefusedWithoutADateOrWithANumberInUseAndKeepsItsSuggestions() throws Exception {
        ActiveDeviceActivity activity = openTransmittals("Dispatch to Site", 0);
        click(activity, R.id.fab);
        suggestNextNumber(activity);
        click(activity, R.id.btnNext);
        // The suggestion fills the number but not the date, so Next is refused with a toast before
        // anything is sent.
        assertEquals("Enter issue date!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.autoCompleteTextView, "PRS-DSP-0001");
        type(activity, R.id.edtIssueDate, "02-Mar-2026");
        click(activity, R.id.btnNext);
        // Reusing a number already taken fails on the server. The screen stays put and the project
        // still has its four transmittal rows.
        waitFor(() -> "Failed to save!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(activity) instanceof StrMoveNewFragment);
        assertEquals(4, StandInServer.rows("strTransmittals", "projId", "2").size());

        // The numbers fetched before the failed save still give the next one.
        click(activity, R.id.addImageView);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("PRS-DSP-0003", text(activity, R.id.autoCompleteTextView));
    }

    /**
     * Runs under a French locale, and the suggested number must come out exactly as it does in the
     * default locale.
     */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void theNextNumberIsRightOnADeviceInAnotherLanguage() throws Exception {
        ActiveDeviceActivity activity = openTransmittals("Dispatch to Site", 0);
        click(activity, R.id.fab);
        suggestNextNumber(activity);
        assertEquals("PRS-DSP-0003", text(activity, R.id.autoCompleteTextView));
    }

    @Test
    public void addsTypedAndScannedMembersToATransmittalAndDeletesOne() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("PRS-DSP-0001", 2);
        assertEquals("Total (2)", text(activity, R.id.txtListTitle));
        openAddMembers(activity);
        assertEquals("PRS-DSP-0001", text(activity, R.id.txtTransNo));

        type(activity, R.id.edtMemberNo, "PR-101-B1");
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 1);
        click(activity, R.id.cameraImageView);
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // Delivers the scanner's result as if the scanner activity had returned it. The field
        // keeps the whole scanned code, slash and prefix included, while the listed member is the
        // part after the slash.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Constants.BARCODE_ID_KEY, "PR-101/PR-101-B2"));
        idle();
        assertEquals("PR-101/PR-101-B2", text(activity, R.id.edtMemberNo));
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).equals(List.of("PR-101-B1", "PR-101-B2")));

        // Save all sends the pending members and returns to the members screen. There the two
        // existing members come first, then the two added ones, both in the list and in the server
        // rows.
        click(activity, R.id.saveAllImageView);
        waitFor(() -> current(activity) instanceof StrMoveItemsFragment && titles(activity).size() == 4);
        assertEquals(List.of("PR-101-C1", "PR-102-C1", "PR-101-B1", "PR-101-B2"), titles(activity));
        assertEquals("Total (4)", text(activity, R.id.txtListTitle));
        assertEquals(List.of("PR-101-C1", "PR-102-C1", "PR-101-B1", "PR-101-B2"), transMembers("1"));

        // The ListView has no layout in the test, so it is measured and laid out at a fixed size
        // to create its row views. Child 1 is the second row, PR-102-C1, whose delete icon is
        // clicked.
        ListView list = screen(activity).findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.getChildAt(1).findViewById(R.id.deleteImageView).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("PR-101-C1", "PR-101-B1", "PR-101-B2"), titles(activity));
        assertEquals("Total (3)", text(activity, R.id.txtListTitle));
        // The list and total change as soon as the delete is confirmed, while removal of the
        // server row is awaited separately.
        waitFor(() -> transMembers("1").equals(List.of("PR-101-C1", "PR-101-B1", "PR-101-B2")));
    }

    @Test
    public void unknownMembersAndOnesAlreadyOnTheTransmittalAreNotAdded() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("PRS-DSP-0001", 2);
        openAddMembers(activity);

        // Looked up in turn: the unknown number, the member already on it and project 1's member add nothing.
        type(activity, R.id.edtMemberNo, "PR-999\nPR-102-C1\nPR-900-C1\nPR-101-B1");
        // Each line of the field is sent as its own member number. Only the last line is known, in
        // this project and not yet on the transmittal, so exactly one row should appear.
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).size() == 1);
        // Idling after the wait lets any lookups still pending finish, so the single-row check
        // also shows that the other lines added nothing.
        idle();
        assertEquals(List.of("PR-101-B1"), titles(activity));

        type(activity, R.id.edtMemberNo, "");
        click(activity, R.id.addItemImageView);
        // An empty field is refused on the device with a toast, so it is checked straight after
        // the click without waiting.
        assertEquals("Enter member number!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMapOpensAtTheSavedLocationAndTheChosenOneIsSaved() throws Exception {
        ActiveDeviceActivity activity = openTransmittal("PRS-DSP-0001", 2);
        // Calling onMenuItemSelected with the menu's item runs the same handler a toolbar tap
        // would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(R.id.action_set_gps_location));
        waitFor(() -> current(activity) instanceof SelectEditLocationFragment);
        SelectEditLocationFragment map = (SelectEditLocationFragment) current(activity);
        // The map fragment receives the transmittal id and its saved coordinates as arguments,
        // compared here to within 1e-9.
        assertEquals(1, map.getArguments().getInt(SelectEditLocationFragment.ITEM_ID_KEY));
        assertEquals(25.2048, map.getArguments().getDouble(SelectEditLocationFragment.LATITUDE_KEY), 1e-9);
        assertEquals(55.2708, map.getArguments().getDouble(SelectEditLocationFragment.LONGITTUDE_KEY), 1e-9);

        // Google's map never becomes ready here: the marker is set as a tap on the map sets it.
        Field marker = SelectEditLocationFragment.class.getDeclaredField("lastMarkerOptions");
        // Reflection writes the private field that holds the last chosen marker.
        marker.setAccessible(true);
        marker.set(map, new MarkerOptions().position(new LatLng(25.25, 55.3)));
        // Going back from the map is what saves the chosen position to the transmittal and returns
        // to the members screen.
        activity.onBackPressed();
        idle();

        assertTrue(current(activity) instanceof StrMoveItemsFragment);
        JsonObject trans = StandInServer.rows("strTransmittals", "transId", "1").get(0);
        // The latitude is awaited because the save runs asynchronously; the longitude is checked
        // once the latitude has arrived.
        waitFor(() -> trans.get("Latitude").getAsDouble() == 25.25);
        assertEquals(55.3, trans.get("Longitude").getAsDouble(), 1e-9);
    }
}
