/*
 * Exercises the Material Transfer screens. It covers list and search, adding a transfer against a
 * material request, the item list with deletion, adding items by typing or by scanning a sticker
 * QR, the order of validation messages, and the transfer note preview. As in the other feature
 * tests, open helpers chain the list, add form, items and add-item screens. Each helper waits
 * until that screen's spinners and autocomplete adapters hold the expected counts. Results are
 * checked both in the UI and in StandInServer's mmTransfers and mmTransferItems tables.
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
import com.dranelor.amoghprogress.mat_manage.transfer.MMTransferAddFragment;
import com.dranelor.amoghprogress.mat_manage.transfer.MMTransferAddItemFragment;
import com.dranelor.amoghprogress.mat_manage.transfer.MMTransferFragment;
import com.dranelor.amoghprogress.mat_manage.transfer.MMTransferItemsFragment;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

public class MMTransferTest extends MaterialManageCase {

    /** The QR text on the sticker of MY-YLG-MRIR-0001's item 2 (PO item 20, material 302 under PO 1). */
    private static final String STICKER = "MIR-NO / PO-ITEM / MIR-ITEM : MY-YLG-MRIR-0001 / 20 / 2\nMAT-CODE : 30010002"
            + "\nSIZE : 4 in\nDESCRIPTION : Elbow 90 long radius";

    private static ActiveDeviceActivity openTransfers() throws Exception {
        ActiveDeviceActivity activity = openFeature("Material Transfer", "Yard Logistics");
        assertTrue(screen(activity) instanceof MMTransferFragment);
        waitForRows(activity, 2);
        return activity;
    }

    private static ActiveDeviceActivity openAddTransfer() throws Exception {
        ActiveDeviceActivity activity = openTransfers();
        view(activity, R.id.fab).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMTransferAddFragment);
        // All five counts must load: one from-store, two to-stores, three sub-areas and two
        // suggestions each for number and request. The add test picks the second to-store and
        // second request, so acting earlier could hit a shorter list.
        waitFor(() -> spinner(activity, R.id.fromStoreSpinner).getCount() == 1
                && spinner(activity, R.id.toStoreSpinner).getCount() == 2
                && spinner(activity, R.id.spnSubArea).getCount() == 3
                && ((AutoCompleteTextView) view(activity, R.id.seqNoAutocomplete)).getAdapter().getCount() == 2
                && ((AutoCompleteTextView) view(activity, R.id.matReqAutocomplete)).getAdapter().getCount() == 2);
        return activity;
    }

    private static ActiveDeviceActivity openItems() throws Exception {
        ActiveDeviceActivity activity = openTransfers();
        tapRow(activity, "MY-YLG-MT-0001");
        tapPopupButton(R.id.btnItems);
        assertTrue(screen(activity) instanceof MMTransferItemsFragment);
        waitForRows(activity, 2);
        return activity;
    }

    /** Opens the add-item screen and waits for every PO, heat and drum number (no material yet). */
    private static ActiveDeviceActivity openAddItem() throws Exception {
        ActiveDeviceActivity activity = openItems();
        view(activity, R.id.fab).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMTransferAddItemFragment);
        // The counts 2, 4 and 4 are the full lists before any material is chosen. The scan test
        // relies on PO and heat number shrinking to one entry once a sticker fixes the material.
        waitFor(() -> ((AutoCompleteTextView) view(activity, R.id.edtItemCode)).getAdapter() != null
                && spinner(activity, R.id.spnPO).getCount() == 2 && spinner(activity, R.id.spnHeatNo).getCount() == 4
                && spinner(activity, R.id.spnDrumNo).getCount() == 4);
        return activity;
    }

    private static String text(ActiveDeviceActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static Spinner spinner(ActiveDeviceActivity activity, int id) {
        // The helper only fixes the return type to Spinner, so the waitFor lambdas can call
        // getCount without casting.
        return view(activity, id);
    }

    /** Taps the material request suggestion at the position, as the drop-down hands it on. */
    private static void pickMatReq(ActiveDeviceActivity activity, int position) {
        AutoCompleteTextView matReq = view(activity, R.id.matReqAutocomplete);
        // A separate ListView carrying the field's adapter is passed as parent, so the listener
        // gets a parent whose adapter holds the suggestion at that position.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(matReq.getAdapter());
        // Passing false keeps setText from filtering again. The listener is then called directly
        // with the position as id, because a typed text alone does not record the request id, as
        // the refusal test shows.
        matReq.setText(matReq.getAdapter().getItem(position).toString(), false);
        matReq.getOnItemClickListener().onItemClick(dropDown, null, position, position);
        idle();
    }

    @Test
    public void theListShowsTheSubcontractorsTransfersAndSearchesThemAgainAfterAReturn() throws Exception {
        ActiveDeviceActivity activity = openTransfers();
        ListView list = list(activity);
        assertEquals("MY-YLG-MT-0001", row(list, 0).getTitle());
        assertEquals("MY-YLG-MT-0002", row(list, 1).getTitle());

        // "0002" matches only MY-YLG-MT-0002. Its items screen shows "No items added" instead of a
        // Total count because it has no items.
        searchView(activity).setQuery("0002", false);
        waitForRows(activity, 1);
        tapRow(activity, "MY-YLG-MT-0002");
        tapPopupButton(R.id.btnItems);
        waitFor(() -> "No items added".equals(text(activity, R.id.txtListTitle)));
        // Coming back and searching again checks that search still filters on the restored list.
        goBack(activity);
        assertTrue(screen(activity) instanceof MMTransferFragment);
        searchView(activity).setQuery("0001", false);
        waitFor(() -> list(activity).getCount() == 1 && "MY-YLG-MT-0001".equals(row(list(activity), 0).getTitle()));
    }

    @Test
    public void anAddedTransferAgainstARequestTakesTheOfferedNumberAndIsListed() throws Exception {
        ActiveDeviceActivity activity = openAddTransfer();
        view(activity, R.id.addImageView).performClick();
        idle();
        // The offered number is the transfer numbered 0003, and it is stored as transf_no.
        assertEquals("Material Yard-YLG-MAT-TRANS-0003", acceptOfferedNumber());
        // Picking the second request is what stores mat_req_id 2 with number MY-YLG-MR-0002.
        pickMatReq(activity, 1);
        type(activity, R.id.edtIssueDate, "06-Feb-2026");
        type(activity, R.id.edtCreateBy, "Site Engineer");
        // The only from-store is saved as a_store_id 6, and the second to-store as b_store_id 7.
        spinner(activity, R.id.toStoreSpinner).setSelection(1);
        idle();
        tapAndWaitForToast(activity, R.id.btnSave, "Material Transfer Saved!");

        List<JsonObject> saved = StandInServer.rows("mmTransfers", "transf_no", "Material Yard-YLG-MAT-TRANS-0003");
        assertEquals(1, saved.size());
        JsonObject transfer = saved.get(0);
        assertEquals(3, transfer.get("project_id").getAsInt());
        assertEquals(5, transfer.get("sc_id").getAsInt());
        // seq_no 3 matches the trailing 0003 of the accepted number.
        assertEquals(3, transfer.get("seq_no").getAsInt());
        assertEquals(2, transfer.get("mat_req_id").getAsInt());
        assertEquals("MY-YLG-MR-0002", transfer.get("mat_req_no").getAsString());
        assertEquals(6, transfer.get("a_store_id").getAsInt());
        assertEquals(7, transfer.get("b_store_id").getAsInt());
        assertEquals("06-Feb-2026", transfer.get("create_date").getAsString());

        view(activity, R.id.btnBack).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMTransferFragment);
        waitForRows(activity, 3);
        // Here the new transfer is row 0, whereas the MRV list puts its new entry last.
        assertEquals("Material Yard-YLG-MAT-TRANS-0003", row(list(activity), 0).getTitle());
    }

    @Test
    public void aTransferWithoutNumberOrDateIsRefusedAndOneWithoutPickedRequestIsSavedWithout() throws Exception {
        ActiveDeviceActivity activity = openAddTransfer();
        // Validation runs in order, number first and then date; the table keeps its three rows, so
        // neither refused attempt was stored.
        tapAndWaitForToast(activity, R.id.btnSave, "Enter Transfer number!");

        type(activity, R.id.seqNoAutocomplete, "Material Yard-YLG-MAT-TRANS-0003");
        tapAndWaitForToast(activity, R.id.btnSave, "Enter date!");
        assertEquals(3, StandInServer.table("mmTransfers").size());

        // The request number is only typed, not picked from the drop-down, so the save goes
        // through but stores mat_req_id 0.
        type(activity, R.id.matReqAutocomplete, "MY-YLG-MR-0002");
        type(activity, R.id.edtIssueDate, "06-Feb-2026");
        tapAndWaitForToast(activity, R.id.btnSave, "Material Transfer Saved!");
        assertEquals(0, StandInServer.rows("mmTransfers", "transf_no", "Material Yard-YLG-MAT-TRANS-0003").get(0)
                .get("mat_req_id").getAsInt());
    }

    @Test
    public void theItemsOfATransferAreListedAndADeletedOneLeavesIt() throws Exception {
        ActiveDeviceActivity activity = openItems();
        assertEquals("Total (2)", text(activity, R.id.txtListTitle));
        assertEquals("30010001", row(list(activity), 0).getTitle());
        // The subtitle joins paint code, heat number and quantity, with the quantity as a double,
        // 12.0.
        assertEquals("Paint:PS-1 ,H#:H-7781 ,QTY:12.0", row(list(activity), 0).getSubTitle());

        deleteRow(activity, "30010002");
        waitFor(() -> "Item deleted!".equals(ShadowToast.getTextOfLatestToast()));
        // After the delete toast, server row transf_item_id 2 is gone and the title drops to Total
        // (1).
        assertTrue(StandInServer.rows("mmTransferItems", "transf_item_id", "2").isEmpty());
        assertEquals(1, list(activity).getCount());
        assertEquals("Total (1)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void anItemTypedWithPoHeatAndDrumNumberIsStoredAndListed() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        assertEquals("MY-YLG-MT-0001", text(activity, R.id.txtTransNo));
        type(activity, R.id.edtItemCode, "30020001");
        // Index 1 of PO, and index 3 of heat and drum, are saved as po_id 2, heat H-7795 and drum
        // D-301. idle lets the selection listeners run before typing continues.
        spinner(activity, R.id.spnPO).setSelection(1);
        spinner(activity, R.id.spnHeatNo).setSelection(3);
        spinner(activity, R.id.spnDrumNo).setSelection(3);
        idle();
        type(activity, R.id.edtMrItem, "1");
        type(activity, R.id.edtPaintCode, "PS-2");
        type(activity, R.id.edtBoxNo, "BX-7");
        type(activity, R.id.edtNoOfPcs, "2");
        type(activity, R.id.edtTransfQty, "2");
        tapAndWaitForToast(activity, R.id.btnSave, "MR Item Saved!");

        // The row is found by transfer 1 and mat_id 303, the id resolved from code 30020001, the
        // same as in the MRV item test.
        List<JsonObject> saved = StandInServer.rows("mmTransferItems", "transf_id", "1", "mat_id", "303");
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).get("po_id").getAsInt());
        assertEquals("H-7795", saved.get(0).get("heat_no").getAsString());
        assertEquals("D-301", saved.get(0).get("cable_drum_no").getAsString());
        assertEquals("BX-7", saved.get(0).get("box_no").getAsString());
        assertEquals("1", saved.get(0).get("mr_item_no").getAsString());

        view(activity, R.id.btnBack).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMTransferItemsFragment);
        waitForRows(activity, 3);
        assertEquals("Total (3)", text(activity, R.id.txtListTitle));
        // The new third row's subtitle carries the typed paint code, the picked heat number and
        // the transfer quantity 2 printed as 2.0.
        assertEquals("Paint:PS-2 ,H#:H-7795 ,QTY:2.0", row(list(activity), 2).getSubTitle());
    }

    @Test
    public void aStickerScannedWithTheCameraFillsTheItemWithItsPoAndHeatNumbers() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        // The scanned text fills the code 30010002 and the MR item 2 taken from the sticker's MIR
        // item, and sets the quantity to 12.0. It also narrows PO and heat to one entry each. The
        // wait also checks for a selected PO, since the count alone can be reached before a
        // selection is made.
        scanWithCamera(activity, STICKER);
        waitFor(() -> spinner(activity, R.id.spnPO).getCount() == 1 && spinner(activity, R.id.spnPO).getSelectedItem() != null
                && spinner(activity, R.id.spnHeatNo).getCount() == 1);
        assertEquals("30010002", text(activity, R.id.edtItemCode));
        assertEquals("2", text(activity, R.id.edtMrItem));
        assertEquals("12.0", text(activity, R.id.edtTransfQty));
        assertEquals("PO-YD-1001", spinner(activity, R.id.spnPO).getSelectedItem().toString());
        assertEquals("D-201", spinner(activity, R.id.spnDrumNo).getItemAtPosition(0));

        // Only pieces still needs typing. Material 302 already had a row under transfer 1, so the
        // new row is index 1, with po_id 1, heat H-7790 and quantity 12.
        type(activity, R.id.edtNoOfPcs, "12");
        tapAndWaitForToast(activity, R.id.btnSave, "MR Item Saved!");
        List<JsonObject> saved = StandInServer.rows("mmTransferItems", "transf_id", "1", "mat_id", "302");
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(1).get("po_id").getAsInt());
        assertEquals("H-7790", saved.get(1).get("heat_no").getAsString());
        assertEquals(12, saved.get(1).get("transf_qty").getAsInt());
    }

    @Test
    public void anItemWithoutKnownCodeMrItemQuantityOrPiecesIsRefused() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        // Checks run in this order: empty or unknown code, MR item, transfer quantity, then
        // pieces. The table keeps its two rows throughout.
        tapAndWaitForToast(activity, R.id.btnSave, "Item Code not found!");

        type(activity, R.id.edtItemCode, "30099999");
        tapAndWaitForToast(activity, R.id.btnSave, "Item Code not found!");

        type(activity, R.id.edtItemCode, "30010001");
        tapAndWaitForToast(activity, R.id.btnSave, "MR Item not found!");

        type(activity, R.id.edtMrItem, "1");
        tapAndWaitForToast(activity, R.id.btnSave, "Transfer Qty not found!");

        type(activity, R.id.edtTransfQty, "3");
        tapAndWaitForToast(activity, R.id.btnSave, "Number of Pieces not found!");
        assertEquals(2, StandInServer.table("mmTransferItems").size());
    }

    @Test
    public void previewOpensTheTransferNote() throws Exception {
        ActiveDeviceActivity activity = openTransfers();
        tapRow(activity, "MY-YLG-MT-0002");
        tapPopupButton(R.id.btnPreview);

        // Preview starts WebViewActivity with the report viewer URL for the tapped transfer,
        // passed as the "url" extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").endsWith("/AmoghProject/AmoghReportsWeb/home/ReportViewer?ReportId=28&Arg1=2"));
    }
}
