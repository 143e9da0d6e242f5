/*
 * Robolectric tests for the material request screens under Yard Logistics. They cover listing and
 * searching requests, adding a request with the offered transfer number and refusing one without
 * number or date. They also cover listing and deleting items, adding an item by typed code or by
 * scanned sticker, the item validation order, and the preview report link. The open helpers chain:
 * openAddRequest and openItems start from openRequests, and openAddItem starts from openItems.
 * Each helper waits until its screen's spinners, adapters or rows hold the counts the seeded data
 * gives. Saved records are read back from StandInServer tables rather than from the screens.
 */
package com.dranelor.amoghprogress.mat_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_manage.req.MMMatReqAddFragment;
import com.dranelor.amoghprogress.mat_manage.req.MMMatReqAddItemFragment;
import com.dranelor.amoghprogress.mat_manage.req.MMMatReqFragment;
import com.dranelor.amoghprogress.mat_manage.req.MMMatReqItemsFragment;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

public class MMMatReqTest extends MaterialManageCase {

    /** The QR text on the sticker of MY-YLG-MRIR-0001's item 2 (PO item 20, material 302 under PO 1). */
    private static final String STICKER = "MIR-NO / PO-ITEM / MIR-ITEM : MY-YLG-MRIR-0001 / 20 / 2\nMAT-CODE : 30010002"
            + "\nSIZE : 4 in\nDESCRIPTION : Elbow 90 long radius";

    /**
     * The subcontractor's list holds two requests; later tests that add a request expect three
     * rows in it.
     */
    private static ActiveDeviceActivity openRequests() throws Exception {
        ActiveDeviceActivity activity = openFeature("Material Request", "Yard Logistics");
        assertTrue(screen(activity) instanceof MMMatReqFragment);
        waitForRows(activity, 2);
        return activity;
    }

    private static ActiveDeviceActivity openAddRequest() throws Exception {
        ActiveDeviceActivity activity = openRequests();
        view(activity, R.id.fab).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMatReqAddFragment);
        // All five spinners and the sequence number adapter must be loaded before a test selects
        // positions, since positions such as 1 or 2 below only exist once these counts are
        // reached.
        waitFor(() -> ((Spinner) view(activity, R.id.fromStoreSpinner)).getCount() == 2
                && ((Spinner) view(activity, R.id.toStoreSpinner)).getCount() == 2
                && ((Spinner) view(activity, R.id.spnDiscipline)).getCount() == 3
                && ((Spinner) view(activity, R.id.spnSubArea)).getCount() == 3
                && ((Spinner) view(activity, R.id.spnArea)).getCount() == 2
                && ((AutoCompleteTextView) view(activity, R.id.seqNoAutocomplete)).getAdapter().getCount() == 2);
        return activity;
    }

    private static ActiveDeviceActivity openItems(String request, int count) throws Exception {
        ActiveDeviceActivity activity = openRequests();
        tapRow(activity, request);
        tapPopupButton(R.id.btnItems);
        assertTrue(screen(activity) instanceof MMMatReqItemsFragment);
        // Besides the row count, the list title must have changed from Items, so the Total text
        // the tests read has already been set by the load.
        waitFor(() -> list(activity).getCount() == count && !text(activity, R.id.txtListTitle).equals("Items"));
        return activity;
    }

    private static ActiveDeviceActivity openAddItem() throws Exception {
        // Request MY-YLG-MR-0001 holds two items, and new items are added under it.
        ActiveDeviceActivity activity = openItems("MY-YLG-MR-0001", 2);
        view(activity, R.id.fab).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMatReqAddItemFragment);
        // A non-null item code adapter shows the codes for autocomplete have arrived.
        waitFor(() -> ((AutoCompleteTextView) view(activity, R.id.edtItemCode)).getAdapter() != null);
        return activity;
    }

    private static String text(ActiveDeviceActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * view's return type is inferred here, so this helper only gives the call site a Spinner.
     */
    private static Spinner spinner(ActiveDeviceActivity activity, int id) {
        return view(activity, id);
    }

    /** Types the item code and presses Done on the keyboard, and waits for its POs and heat numbers. */
    private static void enterItemCode(ActiveDeviceActivity activity, String code, int pos, int heatNos) throws InterruptedException {
        type(activity, R.id.edtItemCode, code);
        ((AutoCompleteTextView) view(activity, R.id.edtItemCode)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> spinner(activity, R.id.spnPO).getCount() == pos && spinner(activity, R.id.spnHeatNo).getCount() == heatNos);
    }

    @Test
    public void theListShowsTheSubcontractorsRequestsAndSearchesThemAgainAfterAReturn() throws Exception {
        ActiveDeviceActivity activity = openRequests();
        ListView list = list(activity);
        assertEquals("MY-YLG-MR-0001", row(list, 0).getTitle());
        assertEquals("MY-YLG-MR-0002", row(list, 1).getTitle());

        // Passing false sets the query without submitting it, yet the list still filters down to
        // one row.
        searchView(activity).setQuery("0002", false);
        waitForRows(activity, 1);
        tapRow(activity, "MY-YLG-MR-0002");
        tapPopupButton(R.id.btnItems);
        // MY-YLG-MR-0002 has no items, so its items screen shows this title instead of a total.
        waitFor(() -> "No items added".equals(text(activity, R.id.txtListTitle)));
        goBack(activity);
        assertTrue(screen(activity) instanceof MMMatReqFragment);
        // After coming back from the items screen, a new query must filter again and show only the
        // matching request.
        searchView(activity).setQuery("0001", false);
        waitFor(() -> list(activity).getCount() == 1 && "MY-YLG-MR-0001".equals(row(list(activity), 0).getTitle()));
    }

    @Test
    public void anAddedRequestTakesTheOfferedNumberAndIsListed() throws Exception {
        ActiveDeviceActivity activity = openAddRequest();
        view(activity, R.id.addImageView).performClick();
        idle();
        // The add icon offers the next transfer number, and accepting it fills the number field.
        assertEquals("Material Yard-YLG-MAT-TRANS-0003", acceptOfferedNumber());
        type(activity, R.id.edtIssueDate, "05-Feb-2026");
        type(activity, R.id.edtCreateBy, "Site Engineer");
        // The selected positions map to the saved fields: to-store 1 gives req_to_store_id 7,
        // discipline 1 gives discipline_id 2, and sub area 2 gives area_l1 B-01.
        spinner(activity, R.id.toStoreSpinner).setSelection(1);
        spinner(activity, R.id.spnDiscipline).setSelection(1);
        spinner(activity, R.id.spnSubArea).setSelection(2);
        idle();
        tapAndWaitForToast(activity, R.id.btnSave, "Material Transfer Saved!");

        List<JsonObject> saved = StandInServer.rows("mmMatReqs", "mat_req_no", "Material Yard-YLG-MAT-TRANS-0003");
        assertEquals(1, saved.size());
        JsonObject request = saved.get(0);
        // The project is saved twice, as an int in project_id and as a string in proj_id; seq_no 3
        // matches the sequence in the accepted number.
        assertEquals(3, request.get("project_id").getAsInt());
        assertEquals("3", request.get("proj_id").getAsString());
        assertEquals(5, request.get("sc_id").getAsInt());
        assertEquals(3, request.get("seq_no").getAsInt());
        // req_from is the from-store name, taken from that spinner's default selection since the
        // test never changes it.
        assertEquals("Yard Store A", request.get("req_from").getAsString());
        assertEquals(7, request.get("req_to_store_id").getAsInt());
        assertEquals(2, request.get("discipline_id").getAsInt());
        assertEquals("B-01", request.get("area_l1").getAsString());
        assertEquals("05-Feb-2026", request.get("mat_req_date").getAsString());

        view(activity, R.id.btnBack).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMatReqFragment);
        // After going back, the new request is listed first.
        waitForRows(activity, 3);
        assertEquals("Material Yard-YLG-MAT-TRANS-0003", row(list(activity), 0).getTitle());
    }

    @Test
    public void aRequestWithoutNumberOrDateIsRefused() throws Exception {
        ActiveDeviceActivity activity = openAddRequest();
        // The number is checked before the date, so the number's toast comes first while both are
        // missing.
        tapAndWaitForToast(activity, R.id.btnSave, "Enter Transfer number!");

        type(activity, R.id.seqNoAutocomplete, "Material Yard-YLG-MAT-TRANS-0003");
        tapAndWaitForToast(activity, R.id.btnSave, "Enter date!");
        // The mmMatReqs table has three rows before these saves, so three afterwards means neither
        // refused save wrote anything.
        assertEquals(3, StandInServer.table("mmMatReqs").size());
    }

    @Test
    public void theItemsOfARequestAreListedAndADeletedOneLeavesIt() throws Exception {
        ActiveDeviceActivity activity = openItems("MY-YLG-MR-0001", 2);
        assertEquals("Total (2)", text(activity, R.id.txtListTitle));
        assertEquals("30010001", row(list(activity), 0).getTitle());
        // Row subtitles use the form H#:heat ,PO:po number.
        assertEquals("H#:H-7781 ,PO:PO-YD-1001", row(list(activity), 0).getSubTitle());

        // Deleting code 30010002 removes mr_item_no 2 of request 1 and keeps item 1; the list and
        // its Total title drop to 1.
        deleteRow(activity, "30010002");
        waitFor(() -> "Item deleted!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandInServer.rows("mmMatReqItems", "mat_req_id", "1", "mr_item_no", "2").isEmpty());
        assertEquals(1, StandInServer.rows("mmMatReqItems", "mat_req_id", "1", "mr_item_no", "1").size());
        assertEquals(1, list(activity).getCount());
        assertEquals("Total (1)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void anItemTypedByCodeTakesItsPoAndHeatNumberAndIsListed() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        assertEquals("MY-YLG-MR-0001", text(activity, R.id.txtTransNo));
        // Code 30010001 yields one PO and two heat numbers; position 1 of the heat spinner is
        // H-7782.
        enterItemCode(activity, "30010001", 1, 2);
        assertEquals("PO-YD-1001", spinner(activity, R.id.spnPO).getItemAtPosition(0).toString());
        assertEquals("H-7782", spinner(activity, R.id.spnHeatNo).getItemAtPosition(1));
        spinner(activity, R.id.spnPO).setSelection(0);
        spinner(activity, R.id.spnHeatNo).setSelection(1);
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtRequiredQty, "5");
        type(activity, R.id.edtRequiredDate, "10-Feb-2026");
        type(activity, R.id.edtRequiredLocation, "Bay 3");
        tapAndWaitForToast(activity, R.id.btnSave, "MR Item Saved!");

        List<JsonObject> saved = StandInServer.rows("mmMatReqItems", "mat_req_id", "1", "mr_item_no", "3");
        assertEquals(1, saved.size());
        // Code 30010001 is saved as mat_id 301, and the selected PO as po_id 1.
        assertEquals(301, saved.get(0).get("mat_id").getAsInt());
        assertEquals(1, saved.get(0).get("po_id").getAsInt());
        assertEquals("H-7782", saved.get(0).get("heat_no").getAsString());
        assertEquals(5, saved.get(0).get("req_qty").getAsInt());
        assertEquals("Bay 3", saved.get(0).get("rqrd_location").getAsString());

        view(activity, R.id.btnBack).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMatReqItemsFragment);
        waitFor(() -> list(activity).getCount() == 3);
        assertEquals("Total (3)", text(activity, R.id.txtListTitle));
        // The new item is the second row, with heat H-7782 under the same PO.
        assertEquals("H#:H-7782 ,PO:PO-YD-1001", row(list(activity), 1).getSubTitle());
    }

    @Test
    public void aScannedStickerFillsTheItemWithItsPo() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        // Scanning fills the item code, MR item 2, quantity 12.0 and the selected PO, and leaves
        // one heat number; only the date is left to type.
        scanWithCamera(activity, STICKER);
        waitFor(() -> spinner(activity, R.id.spnPO).getSelectedItem() != null && spinner(activity, R.id.spnHeatNo).getCount() == 1);
        assertEquals("30010002", text(activity, R.id.edtItemCode));
        assertEquals("2", text(activity, R.id.edtMrItem));
        assertEquals("12.0", text(activity, R.id.edtRequiredQty));
        assertEquals("PO-YD-1001", spinner(activity, R.id.spnPO).getSelectedItem().toString());
        assertEquals("H-7790", spinner(activity, R.id.spnHeatNo).getItemAtPosition(0));

        type(activity, R.id.edtRequiredDate, "10-Feb-2026");
        tapAndWaitForToast(activity, R.id.btnSave, "MR Item Saved!");
        List<JsonObject> saved = StandInServer.rows("mmMatReqItems", "mat_req_id", "1", "mat_id", "302");
        // Material 302 already had one item under request 1, so saving adds a second row, and the
        // test reads index 1 as the new one.
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(1).get("po_id").getAsInt());
        assertEquals("H-7790", saved.get(1).get("heat_no").getAsString());
    }

    @Test
    public void anItemWithoutKnownCodePoQuantityOrDateIsRefused() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        // The checks run in a fixed order: a missing code and an unknown code give the same toast,
        // then PO, quantity and date.
        tapAndWaitForToast(activity, R.id.btnSave, "Item Code not found!");

        type(activity, R.id.edtItemCode, "30099999");
        tapAndWaitForToast(activity, R.id.btnSave, "Item Code not found!");

        // Typing a known code without pressing Done does not load its POs, so the PO check refuses
        // the save.
        type(activity, R.id.edtItemCode, "30010001");
        tapAndWaitForToast(activity, R.id.btnSave, "PO Number not found!");

        enterItemCode(activity, "30010001", 1, 2);
        spinner(activity, R.id.spnPO).setSelection(0);
        tapAndWaitForToast(activity, R.id.btnSave, "Required Qty not found!");

        type(activity, R.id.edtRequiredQty, "5");
        tapAndWaitForToast(activity, R.id.btnSave, "Required Date not found!");
        // Three rows before and after means none of the refused saves wrote an item.
        assertEquals(3, StandInServer.table("mmMatReqItems").size());
    }

    @Test
    public void previewOpensTheRequestsReport() throws Exception {
        ActiveDeviceActivity activity = openRequests();
        tapRow(activity, "MY-YLG-MR-0002");
        tapPopupButton(R.id.btnPreview);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // The report URL passes 2 as Arg1 for the tapped request, with ReportId 0.
        assertTrue(started.getStringExtra("url").endsWith("/AmoghProject/AmoghReportsWeb/home/ReportViewer?ReportId=0&Arg1=2"));
    }
}
