/*
 * Exercises the Material Receive (MRV) screens through Robolectric: the MRV list, the add form,
 * the item list of one MRV and the add-item form. Each screen is reached by a chain of open
 * helpers, where every helper builds on the one before and waits until that screen's spinners,
 * adapters or rows have loaded. Tests drive views by id. They then check both what the UI shows
 * and what StandInServer recorded, reading rows back with rows and table. Each helper asserts the
 * fragment type before returning, so a navigation failure shows up at the step that broke rather
 * than in a later assertion.
 */
package com.dranelor.amoghprogress.mat_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_manage.mrv.MMMRVAddFragment;
import com.dranelor.amoghprogress.mat_manage.mrv.MMMRVAddItemFragment;
import com.dranelor.amoghprogress.mat_manage.mrv.MMMRVFragment;
import com.dranelor.amoghprogress.mat_manage.mrv.MMMRVItemsFragment;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

public class MMMrvTest extends MaterialManageCase {

    /**
     * Opens Material Receive for Yard Logistics and waits for its two MRVs. Every other open
     * helper starts here, directly or through openItems, so two rows is the baseline the add test
     * grows to three.
     */
    private static ActiveDeviceActivity openMrvs() throws Exception {
        ActiveDeviceActivity activity = openFeature("Material Receive", "Yard Logistics");
        assertTrue(screen(activity) instanceof MMMRVFragment);
        waitForRows(activity, 2);
        return activity;
    }

    private static ActiveDeviceActivity openAddMrv() throws Exception {
        ActiveDeviceActivity activity = openMrvs();
        view(activity, R.id.fab).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMRVAddFragment);
        // All three counts must be reached before the test goes on: two POs, one store and two
        // number suggestions. Otherwise a selection or a save could act on a spinner or adapter
        // that has not loaded yet.
        waitFor(() -> ((Spinner) view(activity, R.id.spnPO)).getCount() == 2
                && ((Spinner) view(activity, R.id.spnStore)).getCount() == 1
                && ((AutoCompleteTextView) view(activity, R.id.autoCompleteTextView)).getAdapter().getCount() == 2);
        return activity;
    }

    private static ActiveDeviceActivity openItems() throws Exception {
        ActiveDeviceActivity activity = openMrvs();
        // Tapping the row opens a popup whose Items button leads to this MRV's items; items added
        // there are later found under mat_rcv_id 1.
        tapRow(activity, "MY-YLG-MRV-ST-0001");
        tapPopupButton(R.id.btnItems);
        assertTrue(screen(activity) instanceof MMMRVItemsFragment);
        waitForRows(activity, 2);
        return activity;
    }

    private static ActiveDeviceActivity openAddItem() throws Exception {
        ActiveDeviceActivity activity = openItems();
        view(activity, R.id.fab).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMRVAddItemFragment);
        // Only attached adapters are awaited, not their sizes, because the item and MTC code
        // fields are filled by typing rather than by picking a suggestion.
        waitFor(() -> ((AutoCompleteTextView) view(activity, R.id.edtItemCode)).getAdapter() != null
                && ((AutoCompleteTextView) view(activity, R.id.edtMtcCode)).getAdapter() != null);
        return activity;
    }

    private static String text(ActiveDeviceActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void theListShowsTheProjectsMrvsAndSearchesThemAgainAfterAReturn() throws Exception {
        ActiveDeviceActivity activity = openMrvs();
        ListView list = list(activity);
        assertEquals("MY-YLG-MRV-ST-0001", row(list, 0).getTitle());
        assertEquals("MY-MMC-MRV-ST-0002", row(list, 1).getTitle());

        // The lowercase query "mmc" still leaves the MMC row, so matching ignores case and hits
        // part of the number.
        searchView(activity).setQuery("mmc", false);
        waitForRows(activity, 1);
        assertEquals("MY-MMC-MRV-ST-0002", row(list(activity), 0).getTitle());

        tapRow(activity, "MY-MMC-MRV-ST-0002");
        tapPopupButton(R.id.btnItems);
        waitForRows(activity, 1);
        // Going into another MRV's items and back checks that search still works on the restored
        // list. waitFor polls until both the count and the remaining title match, so it tolerates
        // the list refilling after the return.
        goBack(activity);
        assertTrue(screen(activity) instanceof MMMRVFragment);
        searchView(activity).setQuery("ylg", false);
        waitFor(() -> list(activity).getCount() == 1 && "MY-YLG-MRV-ST-0001".equals(row(list(activity), 0).getTitle()));
    }

    @Test
    public void anAddedMrvTakesTheOfferedNumberAndThePosDetailsAndIsListed() throws Exception {
        ActiveDeviceActivity activity = openAddMrv();
        ((Spinner) view(activity, R.id.spnPO)).setSelection(1);
        idle();
        assertEquals("Mechanical", text(activity, R.id.txtDiscipline));
        assertEquals("Valve Makers Ltd", text(activity, R.id.edtSupplier));
        assertEquals("Yard Gate 2", text(activity, R.id.edtDeliveryPoint));

        // The add icon offers the next number in a dialog; acceptOfferedNumber confirms it and
        // returns the text, numbered 0003 after the existing ones.
        view(activity, R.id.addImageView).performClick();
        idle();
        assertEquals("Material Yard-YLG-MRV-ST-0003", acceptOfferedNumber());
        type(activity, R.id.edtIssueDate, "20-Jan-2026");
        type(activity, R.id.edtCreateBy, "Site Engineer");
        type(activity, R.id.edtShipmentNo, "SH-3003");
        // tapAndWaitForToast returns only once the save toast shows, so the server rows below are
        // read after the request has finished.
        tapAndWaitForToast(activity, R.id.btnNext, "MRV Saved!");

        // The saved row must carry the ids behind the picked PO, its discipline and the single
        // store, plus the typed date and the supplier copied from the PO.
        List<JsonObject> saved = StandInServer.rows("mmMrvs", "mat_rcv_no", "Material Yard-YLG-MRV-ST-0003");
        assertEquals(1, saved.size());
        assertEquals(3, saved.get(0).get("project_id").getAsInt());
        assertEquals(2, saved.get(0).get("po_id").getAsInt());
        assertEquals(2, saved.get(0).get("discipline_id").getAsInt());
        assertEquals(6, saved.get(0).get("store_id").getAsInt());
        assertEquals("20-Jan-2026", saved.get(0).get("recv_date").getAsString());
        assertEquals("Valve Makers Ltd", saved.get(0).get("supplier").getAsString());

        view(activity, R.id.btnBack).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMRVFragment);
        // Back on the list, the new MRV is the third row, after the two that were there before.
        waitForRows(activity, 3);
        assertEquals("Material Yard-YLG-MRV-ST-0003", row(list(activity), 2).getTitle());
    }

    @Test
    public void anMrvWithoutNumberOrDateIsRefused() throws Exception {
        ActiveDeviceActivity activity = openAddMrv();
        // Validation runs in order: with nothing entered the number is refused first, and once a
        // number is typed the missing date is refused next. The table keeps its three existing
        // rows, so neither refused attempt was stored.
        tapAndWaitForToast(activity, R.id.btnNext, "Enter sequence number!");

        type(activity, R.id.autoCompleteTextView, "Material Yard-YLG-MRV-ST-0003");
        tapAndWaitForToast(activity, R.id.btnNext, "Enter date!");
        assertEquals(3, StandInServer.table("mmMrvs").size());
    }

    @Test
    public void anAddedItemIsStoredUnderTheMrvAndListed() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        assertEquals("MY-YLG-MRV-ST-0001", text(activity, R.id.txtTransNo));
        type(activity, R.id.edtItemCode, "30020001");
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtPoItem, "30");
        type(activity, R.id.edtMtcCode, "MTC-YD-0002");
        type(activity, R.id.edtRcvdQty, "4");
        // A length of 0 is typed because an empty actual length is refused, as the next test
        // shows; zero itself passes.
        type(activity, R.id.edtActualLen, "0");
        tapAndWaitForToast(activity, R.id.btnSave, "MR Item Saved!");

        // mat_id 303 and tc_id 32 are resolved from the typed codes 30020001 and MTC-YD-0002,
        // while po_item is stored as the typed string "30".
        List<JsonObject> saved = StandInServer.rows("mmMrvItems", "mat_rcv_id", "1", "mr_item", "3");
        assertEquals(1, saved.size());
        assertEquals(303, saved.get(0).get("mat_id").getAsInt());
        assertEquals(32, saved.get(0).get("tc_id").getAsInt());
        assertEquals("30", saved.get(0).get("po_item").getAsString());

        view(activity, R.id.btnBack).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMRVItemsFragment);
        waitForRows(activity, 3);
        // The title counts rows: two existing items plus the new one gives Total (3). The new row
        // shows the item code as title and the MR item as subtitle.
        assertEquals("Total (3)", text(activity, R.id.txtListTitle));
        assertEquals("30020001", row(list(activity), 2).getTitle());
        assertEquals("3", row(list(activity), 2).getSubTitle());
    }

    @Test
    public void anItemOfAnUnknownCodeOrWithoutLengthIsRefused() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        type(activity, R.id.edtItemCode, "30099999");
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtPoItem, "30");
        type(activity, R.id.edtRcvdQty, "4");
        // The unknown code fails its lookup before the length check is reached. Switching to a
        // known code moves the refusal on to the missing actual length.
        tapAndWaitForToast(activity, R.id.btnSave, "Item Code not found!");

        type(activity, R.id.edtItemCode, "30020001");
        tapAndWaitForToast(activity, R.id.btnSave, "Actual length not found!");
        assertEquals(3, StandInServer.table("mmMrvItems").size());
    }

    @Test
    public void aDeletedItemLeavesTheMrv() throws Exception {
        ActiveDeviceActivity activity = openItems();
        // Deleting item 30010002 removes server row rcv_item_id 2. The list then drops to one row
        // and the title to Total (1).
        deleteRow(activity, "30010002");
        waitFor(() -> "MR Item deleted!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandInServer.rows("mmMrvItems", "rcv_item_id", "2").isEmpty());
        assertEquals(1, list(activity).getCount());
        assertEquals("Total (1)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void previewOpensTheMrvReport() throws Exception {
        ActiveDeviceActivity activity = openMrvs();
        tapRow(activity, "MY-MMC-MRV-ST-0002");
        tapPopupButton(R.id.btnPreview);

        // Preview starts WebViewActivity in-app, with the report viewer URL and the tapped MRV's
        // argument passed as the "url" extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").endsWith("/AmoghProject/AmoghReportsWeb/home/ReportViewer?ReportId=101&Arg1=2"));
    }
}
