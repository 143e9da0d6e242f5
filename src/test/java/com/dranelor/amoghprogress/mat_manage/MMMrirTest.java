/*
 * Robolectric tests for the MRIR screens under Yard Logistics. They cover listing, searching after
 * a return and previewing MRIRs, and adding one with the offered number, an MRV and a PO. They
 * also cover refusing one without an MRV number, and adding, refusing and deleting its items. The
 * open helpers chain: openAddMrir and openItems start from openMrirs, and openAddItem starts from
 * openItems, each waiting for the loads its screen needs. Saved MRIRs and items are checked in
 * StandInServer tables.
 */
package com.dranelor.amoghprogress.mat_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_manage.mrir.MMMRIRAddFragment;
import com.dranelor.amoghprogress.mat_manage.mrir.MMMRIRAddItemFragment;
import com.dranelor.amoghprogress.mat_manage.mrir.MMMRIRFragment;
import com.dranelor.amoghprogress.mat_manage.mrir.MMMRIRItemsFragment;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

public class MMMrirTest extends MaterialManageCase {

    private static ActiveDeviceActivity openMrirs() throws Exception {
        ActiveDeviceActivity activity = openFeature("MRIR", "Yard Logistics");
        assertTrue(screen(activity) instanceof MMMRIRFragment);
        waitForRows(activity, 2);
        return activity;
    }

    private static ActiveDeviceActivity openAddMrir() throws Exception {
        ActiveDeviceActivity activity = openMrirs();
        view(activity, R.id.fab).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMRIRAddFragment);
        // The add screen has one store and two entries in each of the sequence, MRV and PO
        // autocomplete adapters; tests type into these fields only after they are loaded.
        waitFor(() -> ((Spinner) view(activity, R.id.spnStore)).getCount() == 1
                && ((AutoCompleteTextView) view(activity, R.id.seqNoAutocomplete)).getAdapter().getCount() == 2
                && ((AutoCompleteTextView) view(activity, R.id.mrvNumberAutocomplete)).getAdapter().getCount() == 2
                && ((AutoCompleteTextView) view(activity, R.id.poAutocomplete)).getAdapter().getCount() == 2);
        return activity;
    }

    private static ActiveDeviceActivity openItems() throws Exception {
        ActiveDeviceActivity activity = openMrirs();
        tapRow(activity, "MY-YLG-MRIR-0001");
        tapPopupButton(R.id.btnItems);
        assertTrue(screen(activity) instanceof MMMRIRItemsFragment);
        // MY-YLG-MRIR-0001 holds two items, which the item tests build on.
        waitForRows(activity, 2);
        return activity;
    }

    private static ActiveDeviceActivity openAddItem() throws Exception {
        ActiveDeviceActivity activity = openItems();
        view(activity, R.id.fab).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMRIRAddItemFragment);
        // Both the item code and the MTC code adapters must be set before typing, since the saved
        // item resolves both codes.
        waitFor(() -> ((AutoCompleteTextView) view(activity, R.id.edtItemCode)).getAdapter() != null
                && ((AutoCompleteTextView) view(activity, R.id.edtMtcCode)).getAdapter() != null);
        return activity;
    }

    private static String text(ActiveDeviceActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    @Test
    public void theListShowsTheSubcontractorsMrirsSearchesThemAgainAfterAReturnAndPreviewsOne() throws Exception {
        ActiveDeviceActivity activity = openMrirs();
        assertEquals("MY-YLG-MRIR-0001", row(list(activity), 0).getTitle());
        assertEquals("MY-YLG-MRIR-0002", row(list(activity), 1).getTitle());

        tapRow(activity, "MY-YLG-MRIR-0002");
        tapPopupButton(R.id.btnItems);
        // Only the screen switch is awaited, because this visit just sets up the return that the
        // search below is checked after.
        waitFor(() -> screen(activity) instanceof MMMRIRItemsFragment);
        goBack(activity);
        assertTrue(screen(activity) instanceof MMMRIRFragment);
        searchView(activity).setQuery("0002", false);
        waitFor(() -> list(activity).getCount() == 1 && "MY-YLG-MRIR-0002".equals(row(list(activity), 0).getTitle()));

        tapRow(activity, "MY-YLG-MRIR-0002");
        tapPopupButton(R.id.btnPreview);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // Unlike material requests, which use ReportId 0, MRIR previews use ReportId 102, with 2
        // as Arg1 for the tapped MRIR.
        assertTrue(started.getStringExtra("url").endsWith("/AmoghProject/AmoghReportsWeb/home/ReportViewer?ReportId=102&Arg1=2"));
    }

    @Test
    public void anAddedMrirTakesTheOfferedNumberTheMrvAndThePoAndIsListed() throws Exception {
        ActiveDeviceActivity activity = openAddMrir();
        // The subcontractor label is filled from the current yard before anything is typed.
        assertEquals("Yard Logistics", text(activity, R.id.txtSubcon));
        view(activity, R.id.addImageView).performClick();
        idle();
        assertEquals("Material Yard-YLG-MRIR-0003", acceptOfferedNumber());
        // The typed MRV and PO numbers are saved as mrv_id 1 and po_id 1, and store_id 6 comes
        // from the only store in the spinner.
        type(activity, R.id.mrvNumberAutocomplete, "MY-YLG-MRV-ST-0001");
        type(activity, R.id.poAutocomplete, "PO-YD-1001");
        type(activity, R.id.edtIssueDate, "21-Jan-2026");
        type(activity, R.id.edtCreateBy, "Site Engineer");
        type(activity, R.id.edtInvoiceNo, "INV-9003");
        tapAndWaitForToast(activity, R.id.btnSave, "MRIR Saved!");

        List<JsonObject> saved = StandInServer.rows("mmMrirs", "mir_no", "Material Yard-YLG-MRIR-0003");
        assertEquals(1, saved.size());
        assertEquals(3, saved.get(0).get("project_id").getAsInt());
        assertEquals(5, saved.get(0).get("mrir_sc_id").getAsInt());
        assertEquals(1, saved.get(0).get("mrv_id").getAsInt());
        assertEquals(1, saved.get(0).get("po_id").getAsInt());
        assertEquals(6, saved.get(0).get("store_id").getAsInt());
        assertEquals("INV-9003", saved.get(0).get("invoice_no").getAsString());

        view(activity, R.id.btnBack).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMRIRFragment);
        waitForRows(activity, 3);
        assertEquals("Material Yard-YLG-MRIR-0003", row(list(activity), 0).getTitle());
    }

    @Test
    public void anMrirWithoutMrvNumberIsRefused() throws Exception {
        ActiveDeviceActivity activity = openAddMrir();
        // The MRIR number is checked before the MRV number, and three table rows afterwards show
        // that neither refused save wrote anything.
        tapAndWaitForToast(activity, R.id.btnSave, "Enter MRIR number!");

        type(activity, R.id.seqNoAutocomplete, "Material Yard-YLG-MRIR-0003");
        tapAndWaitForToast(activity, R.id.btnSave, "Enter MRV number!");
        assertEquals(3, StandInServer.table("mmMrirs").size());
    }

    @Test
    public void anAddedItemIsStoredUnderTheMrirWithItsNumberAndListed() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        assertEquals("MY-YLG-MRIR-0001", text(activity, R.id.txtTransNo));
        type(activity, R.id.edtItemCode, "30020001");
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtPoItem, "30");
        type(activity, R.id.edtHeatNo, "H-7802");
        type(activity, R.id.edtMtcCode, "MTC-YD-0002");
        // With 4 received, 3 accepted and 1 damaged, the saved excess quantity is expected to be
        // 0.
        type(activity, R.id.edtRcvdQty, "4");
        type(activity, R.id.edtAcceptQty, "3");
        type(activity, R.id.edtDamageQty, "1");
        tapAndWaitForToast(activity, R.id.btnSave, "MRIR Item Saved!");

        List<JsonObject> saved = StandInServer.rows("mmMrirItems", "mir_id", "1", "mir_item", "3");
        assertEquals(1, saved.size());
        // Code 30020001 resolves to mat_id 303, and the MTC code is stored as tc_code.
        assertEquals(303, saved.get(0).get("mat_id").getAsInt());
        assertEquals("MTC-YD-0002", saved.get(0).get("tc_code").getAsString());
        assertEquals(3.0, saved.get(0).get("acpt_qty").getAsDouble(), 0);
        assertEquals(0.0, saved.get(0).get("exc_qty").getAsDouble(), 0);

        view(activity, R.id.btnBack).performClick();
        idle();
        assertTrue(screen(activity) instanceof MMMRIRItemsFragment);
        waitForRows(activity, 3);
        assertEquals("30020001", row(list(activity), 2).getTitle());
        // The new item is listed last, with a subtitle of the form MRIR Item:n ,PO Item:m.
        assertEquals("MRIR Item:3 ,PO Item:30", row(list(activity), 2).getSubTitle());
    }

    @Test
    public void anItemWithoutAcceptedQuantityIsRefused() throws Exception {
        ActiveDeviceActivity activity = openAddItem();
        type(activity, R.id.edtItemCode, "30020001");
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtPoItem, "30");
        type(activity, R.id.edtRcvdQty, "4");
        // The heat number and MTC code are left empty, yet the accepted quantity is the check that
        // refuses the save, so those two are not checked before it.
        tapAndWaitForToast(activity, R.id.btnSave, "Accepted Qty not found!");
        assertEquals(3, StandInServer.table("mmMrirItems").size());
    }

    @Test
    public void aDeletedItemLeavesTheMrir() throws Exception {
        ActiveDeviceActivity activity = openItems();
        assertEquals("MRIR Item:1 ,PO Item:10", row(list(activity), 0).getSubTitle());
        // Deleting code 30010002 removes the row with mir_item_id 2, and the list and its Total
        // title drop to 1.
        deleteRow(activity, "30010002");
        waitFor(() -> "MRIR Item deleted!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandInServer.rows("mmMrirItems", "mir_item_id", "2").isEmpty());
        assertEquals(1, list(activity).getCount());
        assertEquals("Total (1)", text(activity, R.id.txtListTitle));
    }
}
