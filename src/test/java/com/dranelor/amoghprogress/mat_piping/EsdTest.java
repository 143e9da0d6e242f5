/*
 * Drives the ESD screens through helpers inherited from MaterialCase and checks the results both
 * on screen and in the StandInServer tables. Most tests start at openReports, which opens the
 * feature for the subcontractor at index 0 and waits until its two reports are listed. openItems
 * goes on from there: it taps a report and chooses Items in its action dialog. Tests that change
 * data read the stored rows back by field values, then go back to check that the list reloads with
 * the change. Tests that start other activities inspect the next started intent without running
 * it.
 */
package com.dranelor.amoghprogress.mat_piping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.mat_piping.esd.ESDAddFragment;
import com.dranelor.amoghprogress.mat_piping.esd.ESDAddItemFragment;
import com.dranelor.amoghprogress.mat_piping.esd.ESDFragment;
import com.dranelor.amoghprogress.mat_piping.esd.ESDItemsFragment;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The ESD (excess/shortage/damage) jobs: the reports list with search, a new report, its items, a new item, deleting one, approval and preview. */
public class EsdTest extends MaterialCase {
    /**
     * ESD-0001 is approved and ESD-0002 is open; later tests depend on this, because only the open
     * report's items offer the add button.
     */
    private static final String ESD_APPROVED = "Refinery Piping-GPC-ESD-0001";
    private static final String ESD_OPEN = "Refinery Piping-GPC-ESD-0002";

    /** The reports of the first subcontractor (Gulf Piping Contractors), loaded. */
    private static ActiveDeviceActivity openReports() throws InterruptedException {
        // Index 0 picks the first subcontractor, and the list must settle on exactly these two
        // reports before a test goes on.
        ActiveDeviceActivity activity = openFeature(0, "Excess/Shortage/Damage");
        assertTrue(current(activity) instanceof ESDFragment);
        waitForTitles(activity, List.of(ESD_APPROVED, ESD_OPEN));
        return activity;
    }

    private static ActiveDeviceActivity openItems(String repNo, List<String> items) throws InterruptedException {
        ActiveDeviceActivity activity = openReports();
        tapRow(activity, repNo);
        dialogButton(R.id.btnItems);
        assertTrue(current(activity) instanceof ESDItemsFragment);
        waitForTitles(activity, items);
        return activity;
    }

    /**
     * Clicks every radio button whose text matches exactly; with no match the group is left as it
     * was and no error is raised.
     */
    private static void pickRadio(ActiveDeviceActivity activity, String text) {
        RadioGroup group = screen(activity).findViewById(R.id.radioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(text)) {
                group.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void listShowsTheChosenSubcontractorsReportsAndSearchesAfterGoingBack() throws Exception {
        // The subcontractor at index 1 shows only its own single report, so the lists differ by
        // subcontractor.
        ActiveDeviceActivity other = openFeature(1, "Excess/Shortage/Damage");
        waitForTitles(other, List.of("Refinery Piping-DSE-ESD-0001"));

        ActiveDeviceActivity activity = openReports();
        // The lower-case query "esd-0002" still leaves the ESD-0002 report as the only row.
        searchAfterGoingBack(activity, "esd-0002");

        assertEquals(List.of(ESD_OPEN), titles(activity));
    }

    @Test
    public void listOpensFromMaterialManagementToo() throws Exception {
        // Project 3 is entered through Material Management, not the piping feature list, and it
        // shows its own yard report.
        signInTo(3, "Material Yard", ActivityScope.MaterialManage);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "Material Management");
        Spinner subcons = screen(activity).findViewById(R.id.subconSpinner);
        waitFor(() -> subcons.getCount() == 2);
        pickRadio(activity, "Excess/Shortage/Damage");
        click(activity, R.id.btnNext);

        assertTrue(current(activity) instanceof ESDFragment);
        waitForTitles(activity, List.of("MY-YLG-ESD-0001"));
    }

    @Test
    public void addIsOfferedOnlyWithTheSpoolMovementEditRole() throws Exception {
        // Removes every SPOOL_MOVEMENT_EDIT role row of this user on project 1 before the list
        // opens, so the add button must end up hidden.
        StandInServer.rows("roles", "emailId", EMAIL, "projId", "1", "roleName", "SPOOL_MOVEMENT_EDIT").forEach(StandInServer.table("roles")::remove);
        ActiveDeviceActivity activity = openFeature(0, "Excess/Shortage/Damage");
        waitForTitles(activity, List.of(ESD_APPROVED, ESD_OPEN));

        assertTrue(((FloatingActionButton) screen(activity).findViewById(R.id.fab)).isOrWillBeHidden());
    }

    @Test
    public void addStoresTheReportWithTheOfferedNumberAndBackShowsIt() throws Exception {
        ActiveDeviceActivity activity = openReports();
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof ESDAddFragment);
        AutoCompleteTextView number = screen(activity).findViewById(R.id.seqNoAutocomplete);
        AutoCompleteTextView mrv = screen(activity).findViewById(R.id.mrvNumberAutocomplete);
        // Both the number and the MRV suggestions must have loaded before the offered number is
        // accepted.
        waitFor(() -> number.getAdapter().getCount() == 2 && mrv.getAdapter().getCount() == 2);

        // The add icon opens a number dialog whose positive button accepts the offered number,
        // which later reads ESD-0003, the next after the subcontractor's two reports.
        click(activity, R.id.addImageView);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        click(activity, R.id.edtIssueDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the stored rep_date is
        // 05-Mar-2024.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(activity, R.id.edtCreateBy, "Site Engineer");
        pickRadio(activity, "TRANSFER RECEIVE");
        // TRANSFER RECEIVE relabels the source field; the MRV typed after it is stored as
        // trans_recv_id 2, with mat_rcv_id left at 0.
        assertEquals("TRANSFER RECEIVE:", text(activity, R.id.txtSourceTitle));
        mrv.setText("Refinery Piping-GPC-MRV-ST-0002");
        click(activity, R.id.btnSave);

        String newEsd = "Refinery Piping-GPC-ESD-0003";
        assertEquals(newEsd, number.getText().toString());
        waitFor(() -> "MRIR Saved!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = StandInServer.rows("esds", "rep_no", newEsd).get(0);
        assertEquals("05-Mar-2024", row.get("rep_date").getAsString());
        assertEquals("1", row.get("sc_id").getAsString());
        assertEquals("TRANSFER RECEIVE", row.get("esd_source").getAsString());
        assertEquals("2", row.get("trans_recv_id").getAsString());
        assertEquals("0", row.get("mat_rcv_id").getAsString());
        assertEquals("Site Engineer", row.get("created_by").getAsString());

        back(activity);
        assertTrue(current(activity) instanceof ESDFragment);
        waitForTitles(activity, List.of(ESD_APPROVED, ESD_OPEN, newEsd));
    }

    @Test
    public void addIsRefusedWithoutANumberAnMrvOrADate() throws Exception {
        ActiveDeviceActivity activity = openReports();
        click(activity, R.id.fab);

        // Save checks number, then MRV, then date, and stops at the first one missing; each step
        // fills one more field to reach the next message.
        click(activity, R.id.btnSave);
        assertEquals("Enter MRIR number!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.seqNoAutocomplete, "Refinery Piping-GPC-ESD-0003");
        click(activity, R.id.btnSave);
        assertEquals("Enter MRV number!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.mrvNumberAutocomplete, "Refinery Piping-GPC-MRV-ST-0002");
        click(activity, R.id.btnSave);
        assertEquals("Enter date!", ShadowToast.getTextOfLatestToast());
        // None of the refused saves adds a row, so the esds table still holds its 4 rows.
        assertEquals(4, StandInServer.rows("esds").size());
    }

    @Test
    public void itemsListTheReportsItemsByMirItemAndAnApprovedReportIsReadOnly() throws Exception {
        ActiveDeviceActivity activity = openItems(ESD_OPEN, List.of("ELB-CS-6-90", "PIPE-SS-2-S10"));
        // Each subtitle pairs a MIR item with its PO item, in MIR item order.
        assertEquals(List.of("Item:1 ,PO Item:10", "Item:2 ,PO Item:20"), subtitles(activity));
        assertEquals("Total (2)", text(activity, R.id.txtListTitle));
        assertEquals(View.VISIBLE, screen(activity).findViewById(R.id.fab).getVisibility());

        back(activity);
        tapRow(activity, ESD_APPROVED);
        dialogButton(R.id.btnItems);
        waitForTitles(activity, List.of("PIPE-CS-6-S40"));
        // The approved report's items are read-only: the add button is GONE, not just hidden.
        assertEquals(View.GONE, screen(activity).findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void addItemStoresItWithItsCategoryAndBackShowsIt() throws Exception {
        ActiveDeviceActivity activity = openItems(ESD_OPEN, List.of("ELB-CS-6-90", "PIPE-SS-2-S10"));
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof ESDAddItemFragment);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        waitFor(() -> itemCode.getAdapter() != null);
        // SHORTAGE is stored as excp_flg S.
        pickRadio(activity, "SHORTAGE");
        itemCode.setText("FLG-CS-6-WN");
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtPoItem, "30");
        type(activity, R.id.edtEsdQty, "5");
        type(activity, R.id.edtHeatNo, "H-8001");
        click(activity, R.id.btnSave);

        waitFor(() -> "MRIR Item Saved!".equals(ShadowToast.getTextOfLatestToast()));
        // excp_id 2 is the open report ESD-0002, the same id that approval sends as trans_id.
        JsonObject row = StandInServer.rows("esdItems", "excp_id", "2", "mir_item", "3").get(0);
        assertEquals("S", row.get("excp_flg").getAsString());
        // The typed item code FLG-CS-6-WN is stored by its mat_id, 3, not as text.
        assertEquals("3", row.get("mat_id").getAsString());
        assertEquals("30", row.get("po_item").getAsString());
        assertEquals("5", row.get("excp_qty").getAsString());
        assertEquals("MRIR", row.get("esd_source").getAsString());

        back(activity);
        waitForTitles(activity, List.of("ELB-CS-6-90", "PIPE-SS-2-S10", "FLG-CS-6-WN"));
    }

    @Test
    public void addItemIsRefusedForAnUnknownItemCodeOrAMissingField() throws Exception {
        ActiveDeviceActivity activity = openItems(ESD_OPEN, List.of("ELB-CS-6-90", "PIPE-SS-2-S10"));
        click(activity, R.id.fab);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        waitFor(() -> itemCode.getAdapter() != null);

        // The lower-case code is refused while the upper-case one passes, so the item code must
        // match exactly in case.
        itemCode.setText("flg-cs-6-wn");
        click(activity, R.id.btnSave);
        assertEquals("Item Code not found!", ShadowToast.getTextOfLatestToast());

        itemCode.setText("FLG-CS-6-WN");
        click(activity, R.id.btnSave);
        // The checks run item code, MIR item, PO item, heat number; the ESD quantity is never
        // filled, yet heat number is the message reached last.
        assertEquals("MIR Item not found!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edtMrItem, "3");
        click(activity, R.id.btnSave);
        assertEquals("PO Item not found!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edtPoItem, "30");
        click(activity, R.id.btnSave);
        assertEquals("Heat Number not found!", ShadowToast.getTextOfLatestToast());
        // The refused saves leave only the report's two original items.
        assertEquals(2, StandInServer.rows("esdItems", "excp_id", "2").size());
    }

    @Test
    public void deleteItemRemovesItFromTheStandInAndTheList() throws Exception {
        ActiveDeviceActivity activity = openItems(ESD_OPEN, List.of("ELB-CS-6-90", "PIPE-SS-2-S10"));

        deleteRow(activity, "ELB-CS-6-90");

        waitFor(() -> "ESD Item deleted!".equals(ShadowToast.getTextOfLatestToast()));
        // ELB-CS-6-90 is the item stored with excp_item_id 3, so that row must be gone from the
        // table.
        assertTrue(StandInServer.rows("esdItems", "excp_item_id", "3").isEmpty());
        assertEquals(List.of("PIPE-SS-2-S10"), titles(activity));
        assertEquals("Total (1)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void approvalOpensEApprovalForTheReport() throws Exception {
        ActiveDeviceActivity activity = openReports();
        tapRow(activity, ESD_OPEN);
        dialogButton(R.id.btnApproval);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EApprovalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("activity_id", 0));
        // trans_id is the open report's id 2, the same id its items carry as excp_id.
        assertEquals(2, intent.getIntExtra("trans_id", 0));
        assertEquals(ESD_OPEN, intent.getStringExtra("trans_no"));
    }

    @Test
    public void previewOpensTheReportViewer() throws Exception {
        ActiveDeviceActivity activity = openReports();
        tapRow(activity, ESD_OPEN);
        dialogButton(R.id.btnPreview);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The preview URL joins the project's base URL with report 103 and the report's id 2 as
        // Arg1.
        assertEquals(SettingsUtility.getBaseUrlProj(activity) + "/AmoghReportsWeb/home/ReportViewer?ReportId=103&Arg1=2",
                intent.getStringExtra("url"));
    }
}
