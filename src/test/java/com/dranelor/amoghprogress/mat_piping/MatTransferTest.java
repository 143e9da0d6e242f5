/*
 * Checks the material transfer screens through MaterialCase's helpers: the list and its search,
 * the add form with its from and to stores and material scope, one transfer's items, and the
 * approval and preview launched from a row's popup. openTransfers lands on the loaded list for the
 * subcontractor at position 0. openAdd fills the parts of the add form that every add test shares
 * and returns the scope group. openItems opens the first transfer's items. Each test checks the
 * screen and then the StandInServer rows.
 */
package com.dranelor.amoghprogress.mat_piping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.mat_piping.transfer.MatTransferAddFragment;
import com.dranelor.amoghprogress.mat_piping.transfer.MatTransferAddItemFragment;
import com.dranelor.amoghprogress.mat_piping.transfer.MatTransferFragment;
import com.dranelor.amoghprogress.mat_piping.transfer.MatTransferItemsFragment;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The material transfer jobs: list, add with from and to stores and a scope, items, approval and preview. */
public class MatTransferTest extends MaterialCase {
    /**
     * These are the seeded transfer numbers in list order; waitForTitles needs them exact.
     */
    private static final String TRANSFER_1 = "Refinery Piping-GPC-MAT-TRANS-0001";
    private static final String TRANSFER_2 = "Refinery Piping-GPC-MAT-TRANS-0002";
    /**
     * The first transfer's items, in list order.
     */
    private static final List<String> ITEMS = List.of("PIPE-CS-6-S40", "FLG-CS-6-WN");

    private static ActiveDeviceActivity openTransfers() throws InterruptedException {
        ActiveDeviceActivity activity = openFeature(0, "Material Transfer");
        assertTrue(current(activity) instanceof MatTransferFragment);
        waitForTitles(activity, List.of(TRANSFER_1, TRANSFER_2));
        return activity;
    }

    /** The add form with its numbers, stores and scopes loaded, and a number and a date typed. */
    private static RadioGroup openAdd(ActiveDeviceActivity activity) throws InterruptedException {
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof MatTransferAddFragment);
        AutoCompleteTextView number = screen(activity).findViewById(R.id.seqNoAutocomplete);
        RadioGroup scopes = screen(activity).findViewById(R.id.scopeRadioGroup);
        // The number suggestions and the scope radio buttons both load from the server. Scopes are
        // later checked by child index, so both must be present before the form is filled.
        waitFor(() -> number.getAdapter().getCount() == 2 && scopes.getChildCount() == 2);
        // From store position 0 and to store position 2 are saved as store_id_a 1 and store_id_b
        // 3.
        pick(activity, R.id.fromStoreSpinner, 0);
        pick(activity, R.id.toStoreSpinner, 2);
        // The date is typed straight into the field here, without the picker.
        type(activity, R.id.edtIssueDate, "21-Mar-2024");
        // No scope is checked yet, so callers can either test the scope rule or pick a scope.
        return scopes;
    }

    private static ActiveDeviceActivity openItems() throws InterruptedException {
        ActiveDeviceActivity activity = openTransfers();
        tapRow(activity, TRANSFER_1);
        // The popup's Items button opens the transfer's item list.
        dialogButton(R.id.btnItems);
        assertTrue(current(activity) instanceof MatTransferItemsFragment);
        waitForTitles(activity, ITEMS);
        return activity;
    }

    @Test
    public void listShowsTheSubcontractorsTransfersAndSearchesAfterGoingBack() throws Exception {
        ActiveDeviceActivity activity = openTransfers();

        // The lower-case query still finds the upper-case number after a trip to the add screen
        // and back.
        searchAfterGoingBack(activity, "trans-0002");

        assertEquals(List.of(TRANSFER_2), titles(activity));
    }

    @Test
    public void addStoresTheTransferWithItsStoresAndScopeAndTheListShowsIt() throws Exception {
        ActiveDeviceActivity activity = openTransfers();
        RadioGroup scopes = openAdd(activity);
        // The add icon with its positive confirmation fills in the next free number, which is
        // expected below to follow the two seeded transfers.
        click(activity, R.id.addImageView);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        type(activity, R.id.edtCreateBy, "Site Engineer");
        // The second scope button should read "Contractor supply", and its text is what the row
        // stores as mat_scope_code.
        RadioButton contractorSupply = (RadioButton) scopes.getChildAt(1);
        assertEquals("Contractor supply", contractorSupply.getText().toString());
        scopes.check(contractorSupply.getId());
        click(activity, R.id.btnSave);

        String newTransfer = "Refinery Piping-GPC-MAT-TRANS-0003";
        assertEquals(newTransfer, text(activity, R.id.seqNoAutocomplete));
        waitFor(() -> "Material Transfer Saved!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = StandInServer.rows("matTransfers", "transf_no", newTransfer).get(0);
        // proj_id 1 matches the project the tests sign in to.
        assertEquals("1", row.get("proj_id").getAsString());
        assertEquals("1", row.get("store_id_a").getAsString());
        assertEquals("3", row.get("store_id_b").getAsString());
        assertEquals("Contractor supply", row.get("mat_scope_code").getAsString());
        assertEquals("Site Engineer", row.get("create_by").getAsString());

        // Back reloads the list with the new transfer last.
        click(activity, R.id.btnBack);
        waitForTitles(activity, List.of(TRANSFER_1, TRANSFER_2, newTransfer));
    }

    @Test
    public void addIsRefusedWithoutAScope() throws Exception {
        ActiveDeviceActivity activity = openTransfers();
        openAdd(activity);
        // A number is typed by hand instead of generated, so the scope is the only rule left
        // unmet.
        type(activity, R.id.seqNoAutocomplete, "Refinery Piping-GPC-MAT-TRANS-0003");

        click(activity, R.id.btnSave);

        assertEquals("Select material scope!", ShadowToast.getTextOfLatestToast());
        // The table's seeded count is unchanged, so nothing was saved.
        assertEquals(3, StandInServer.rows("matTransfers").size());
    }

    @Test
    public void itemsListTheTransfersItems() throws Exception {
        ActiveDeviceActivity activity = openItems();

        // Item subtitles join the paint code, heat number and quantity, with the quantity shown as
        // a decimal.
        assertEquals("Paint:P1 ,H#:H-5521 ,QTY:4.0", subtitles(activity).get(0));
        assertEquals("Total (2)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void addItemStoresItAndTheItemsListShowsIt() throws Exception {
        ActiveDeviceActivity activity = openItems();
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof MatTransferAddItemFragment);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        // Waits for the item code suggestions before setting a code that the form must resolve to
        // a material.
        waitFor(() -> itemCode.getAdapter() != null);
        itemCode.setText("ELB-CS-6-90");
        type(activity, R.id.edtHeatNo, "H-77");
        type(activity, R.id.edtPaintCode, "P2");
        // edtQty is stored as no_of_pcs.
        type(activity, R.id.edtQty, "5");
        type(activity, R.id.edtActualLen, "0");
        click(activity, R.id.btnSave);

        // This screen's save toast reads "MR Item Saved!".
        waitFor(() -> "MR Item Saved!".equals(ShadowToast.getTextOfLatestToast()));
        // ELB-CS-6-90 resolves to mat_id 2 on transfer 1.
        JsonObject row = StandInServer.rows("matTransferItems", "transf_id", "1", "mat_id", "2").get(0);
        assertEquals("5", row.get("no_of_pcs").getAsString());
        assertEquals("H-77", row.get("heat_no").getAsString());

        click(activity, R.id.btnBack);
        waitForTitles(activity, List.of("PIPE-CS-6-S40", "FLG-CS-6-WN", "ELB-CS-6-90"));
        // The third row shows the typed paint code, the heat number, and 5 as 5.0.
        assertEquals("Paint:P2 ,H#:H-77 ,QTY:5.0", subtitles(activity).get(2));
    }

    @Test
    public void addItemIsRefusedForAnUnknownItemCodeOrAMissingQuantity() throws Exception {
        ActiveDeviceActivity activity = openItems();
        click(activity, R.id.fab);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        waitFor(() -> itemCode.getAdapter() != null);
        // Actual length is filled up front so that only the code and the quantity can fail.
        type(activity, R.id.edtActualLen, "0");

        // A prefix of a real code is refused; the code must match in full.
        itemCode.setText("ELB-CS-6");
        click(activity, R.id.btnSave);
        assertEquals("Item Code not found!", ShadowToast.getTextOfLatestToast());

        itemCode.setText("ELB-CS-6-90");
        click(activity, R.id.btnSave);
        // The quantity is checked after the code, and the message calls it the received quantity.
        assertEquals("Received Qty not found!", ShadowToast.getTextOfLatestToast());
        // Transfer 1 still has only its two seeded items.
        assertEquals(2, StandInServer.rows("matTransferItems", "transf_id", "1").size());
    }

    @Test
    public void deleteItemRemovesItFromTheStandInAndTheList() throws Exception {
        ActiveDeviceActivity activity = openItems();

        deleteRow(activity, "FLG-CS-6-WN");

        // FLG-CS-6-WN is the item with transf_item_id 2. The wait polls the table until the delete
        // has gone through.
        waitFor(() -> StandInServer.rows("matTransferItems", "transf_item_id", "2").isEmpty());
        assertEquals(1, StandInServer.rows("matTransferItems", "transf_id", "1").size());
        assertEquals(List.of("PIPE-CS-6-S40"), titles(activity));
    }

    @Test
    public void approvalAndPreviewOpenForTheTransfer() throws Exception {
        ActiveDeviceActivity activity = openTransfers();
        tapRow(activity, TRANSFER_1);
        // Approval starts EApprovalActivity with the transfer's id and number; activity_id 5 is
        // the value this screen passes.
        dialogButton(R.id.btnApproval);
        Intent approval = shadowOf(activity).getNextStartedActivity();
        assertEquals(EApprovalActivity.class.getName(), approval.getComponent().getClassName());
        assertEquals(5, approval.getIntExtra("activity_id", 0));
        assertEquals(1, approval.getIntExtra("trans_id", 0));
        assertEquals(TRANSFER_1, approval.getStringExtra("trans_no"));

        // The row is tapped again to bring the popup back for Preview.
        tapRow(activity, TRANSFER_1);
        dialogButton(R.id.btnPreview);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // The report URL is built from the project base URL, with Arg1 carrying the transfer id 1.
        assertEquals(SettingsUtility.getBaseUrlProj(activity) + "/AmoghReportsWeb/home/ReportViewer?ReportId=28&Arg1=1",
                report.getStringExtra("url"));
    }
}
