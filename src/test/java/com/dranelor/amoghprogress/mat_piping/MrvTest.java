package com.dranelor.amoghprogress.mat_piping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.PdfViewerActivity2;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVAddFragment;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVAddItemFragment;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVFragment;
import com.dranelor.amoghprogress.mat_piping.mrv.MRVItemsFragment;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** Choosing the subcontractor and feature, and the MRV jobs: list, add, items, approval and preview. */
public class MrvTest extends MaterialCase {
    /**
     * Seeded MRV that behaves as approved: its items list hides the add button, and its preview
     * button reads "View PDF".
     */
    private static final String MRV_APPROVED = "Refinery Piping-GPC-MRV-ST-0001";
    private static final String MRV_OPEN = "Refinery Piping-GPC-MRV-ST-0002";
    private static final String MRV_PDF = "http://" + StandInServer.centralUrl().getRawAuthority() + "/AmoghProject/ApprovalPdf/1/1/1.pdf";

    /** The MRV list of the first subcontractor (Gulf Piping Contractors), loaded. */
    private static ActiveDeviceActivity openMrvs() throws InterruptedException {
        // Index 0 is the first subcontractor in the spinner, Gulf Piping Contractors, whose MRV
        // numbers carry "GPC".
        ActiveDeviceActivity activity = openFeature(0, "Material Receive");
        // The list loads asynchronously, so callers only act once both seeded titles are present.
        waitForTitles(activity, List.of(MRV_APPROVED, MRV_OPEN));
        return activity;
    }

    private static ActiveDeviceActivity openItems(String mrvNo, List<String> items) throws InterruptedException {
        ActiveDeviceActivity activity = openMrvs();
        // Tapping a row opens a dialog of actions, and btnItems in it switches to the items
        // screen.
        tapRow(activity, mrvNo);
        dialogButton(R.id.btnItems);
        // Checked before waiting, so the fragment switch is asserted separately from the items
        // that load afterwards.
        assertTrue(current(activity) instanceof MRVItemsFragment);
        waitForTitles(activity, items);
        return activity;
    }

    @Test
    public void selectActionListsTheSubcontractorsAndFeaturesAndRefusesNextWithoutAFeature() throws Exception {
        ActiveDeviceActivity activity = openSelectAction();
        Spinner subcons = screen(activity).findViewById(R.id.subconSpinner);
        assertEquals(2, subcons.getCount());
        assertEquals("Gulf Piping Contractors", subcons.getItemAtPosition(0));
        assertEquals("Delta Site Erectors", subcons.getItemAtPosition(1));
        assertEquals(6, ((RadioGroup) screen(activity).findViewById(R.id.radioGroup)).getChildCount());

        // No feature radio button is checked, so Next must refuse with a toast and leave the
        // screen in place.
        click(activity, R.id.btnNext);

        assertEquals("Select an activity!", ShadowToast.getTextOfLatestToast());
        assertTrue(current(activity) instanceof SelectActionFragment);
    }

    @Test
    public void listShowsTheChosenSubcontractorsMrvsAndSearchesAfterGoingBack() throws Exception {
        // Index 1 picks Delta Site Erectors, whose only MRV carries "DSE", showing the list is
        // filtered by the chosen subcontractor.
        ActiveDeviceActivity other = openFeature(1, "Material Receive");
        assertTrue(current(other) instanceof MRVFragment);
        waitForTitles(other, List.of("Refinery Piping-DSE-MRV-ST-0001"));

        ActiveDeviceActivity activity = openMrvs();
        // The lower-case query still matches "ST-0002", so the search is case-insensitive and
        // narrows the list to the open MRV alone.
        searchAfterGoingBack(activity, "st-0002");

        assertEquals(List.of(MRV_OPEN), titles(activity));
    }

    @Test
    public void addStoresTheMrvWithTheOfferedNumberAndTheListShowsIt() throws Exception {
        ActiveDeviceActivity activity = openMrvs();
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof MRVAddFragment);
        AutoCompleteTextView number = screen(activity).findViewById(R.id.autoCompleteTextView);
        // Waits for the offered sequence numbers (two entries) so Next can fill in the next free
        // number.
        waitFor(() -> number.getAdapter().getCount() == 2);
        // Position 1 of each spinner maps to id 2 in the stored row, as checked below.
        pick(activity, R.id.spnStore, 1);
        pick(activity, R.id.spnPO, 1);

        click(activity, R.id.addImageView);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        click(activity, R.id.edtIssueDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March; the field then reads and stores
        // "05-Mar-2024".
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper work so the date callback writes into the issue date field
        // before Next reads it.
        idle();
        type(activity, R.id.edtCreateBy, "Site Engineer");
        type(activity, R.id.edtSupplier, "Alloy Fittings LLC");
        click(activity, R.id.btnNext);

        String newMrv = "Refinery Piping-GPC-MRV-ST-0003";
        // With ST-0001 and ST-0002 taken, the number written back into the field is ST-0003.
        assertEquals(newMrv, number.getText().toString());
        waitFor(() -> "MRV Saved!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = StandInServer.rows("mrvs", "mat_rcv_no", newMrv).get(0);
        assertEquals("05-Mar-2024", row.get("recv_date").getAsString());
        assertEquals("2", row.get("store_id").getAsString());
        // sc_id 1 comes from the subcontractor chosen in `openMrvs`, not from anything on this
        // form.
        assertEquals("1", row.get("sc_id").getAsString());
        assertEquals("2", row.get("po_id").getAsString());
        assertEquals("Alloy Fittings LLC", row.get("supplier").getAsString());

        // Going back reloads the list, which must now include the new MRV after the two seeded
        // ones.
        click(activity, R.id.btnBack);
        waitForTitles(activity, List.of(MRV_APPROVED, MRV_OPEN, newMrv));
    }

    @Test
    public void addSavedAfterGoingBackStillTellsTheUser() throws Exception {
        ActiveDeviceActivity activity = openMrvs();
        click(activity, R.id.fab);
        pick(activity, R.id.spnStore, 1);
        type(activity, R.id.autoCompleteTextView, "Refinery Piping-GPC-MRV-ST-0003");
        type(activity, R.id.edtIssueDate, "05-Mar-2024");
        // The form view is held so Back can be pressed on it right after Next, before the save has
        // finished.
        View form = screen(activity);
        form.findViewById(R.id.btnNext).performClick();
        form.findViewById(R.id.btnBack).performClick();

        // The toast must still appear although the form was left, and the count of 1 shows the
        // save ran exactly once.
        waitFor(() -> "MRV Saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StandInServer.rows("mrvs", "mat_rcv_no", "Refinery Piping-GPC-MRV-ST-0003").size());
    }

    @Test
    public void addIsRefusedWithoutANumberOrAStore() throws Exception {
        // Removes every store of subcontractor 1, so the store spinner has nothing to pick.
        StandInServer.rows("stores", "subconId", "1").forEach(StandInServer.table("stores")::remove);
        ActiveDeviceActivity activity = openMrvs();
        click(activity, R.id.fab);
        type(activity, R.id.edtIssueDate, "05-Mar-2024");

        // The number is checked before the store: with both missing, the number message wins.
        click(activity, R.id.btnNext);
        assertEquals("Enter sequence number!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.autoCompleteTextView, "Refinery Piping-GPC-MRV-ST-0003");
        click(activity, R.id.btnNext);
        assertEquals("Store not found!", ShadowToast.getTextOfLatestToast());
        // Still the three seeded MRVs (two GPC, one DSE), so neither refused attempt stored
        // anything.
        assertEquals(3, StandInServer.rows("mrvs").size());
    }

    @Test
    public void itemsListTheMrvsItemsAndAnApprovedMrvIsReadOnly() throws Exception {
        ActiveDeviceActivity activity = openItems(MRV_OPEN, List.of("PIPE-SS-2-S10", "ELB-CS-6-90"));
        // The title counts the loaded items, two for the open MRV.
        assertEquals("Total (2)", text(activity, R.id.txtListTitle));
        assertEquals(View.VISIBLE, screen(activity).findViewById(R.id.fab).getVisibility());

        back(activity);
        tapRow(activity, MRV_APPROVED);
        dialogButton(R.id.btnItems);
        waitForTitles(activity, List.of("PIPE-CS-6-S40"));
        // For the approved MRV the add button is gone, leaving its items read-only.
        assertEquals(View.GONE, screen(activity).findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void addItemStoresItAndTheItemsListShowsIt() throws Exception {
        ActiveDeviceActivity activity = openItems(MRV_OPEN, List.of("PIPE-SS-2-S10", "ELB-CS-6-90"));
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof MRVAddItemFragment);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        AutoCompleteTextView mtcCode = screen(activity).findViewById(R.id.edtMtcCode);
        // Both code fields need their suggestion adapters loaded, because the codes are resolved
        // against those suggestions on save.
        waitFor(() -> itemCode.getAdapter() != null && mtcCode.getAdapter() != null);
        itemCode.setText("FLG-CS-6-WN");
        mtcCode.setText("MTC-GST-1002");
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtPoItem, "30");
        type(activity, R.id.edtRcvdQty, "4");
        type(activity, R.id.edtActualLen, "0");
        click(activity, R.id.btnSave);

        waitFor(() -> "MR Item Saved!".equals(ShadowToast.getTextOfLatestToast()));
        // mat_rcv_id 2 is the open MRV; mat_id 3 and tc_id 2 are the ids the item and MTC codes
        // resolved to.
        JsonObject row = StandInServer.rows("mrvItems", "mat_rcv_id", "2", "mr_item", "3").get(0);
        assertEquals("3", row.get("mat_id").getAsString());
        assertEquals("2", row.get("tc_id").getAsString());
        assertEquals("30", row.get("po_item").getAsString());

        click(activity, R.id.btnBack);
        waitForTitles(activity, List.of("PIPE-SS-2-S10", "ELB-CS-6-90", "FLG-CS-6-WN"));
        // The new item is third in the reloaded list, and its subtitle reads "3".
        assertEquals("3", subtitles(activity).get(2));
    }

    @Test
    public void addItemIsRefusedForAnUnknownItemCodeOrAMissingQuantity() throws Exception {
        ActiveDeviceActivity activity = openItems(MRV_OPEN, List.of("PIPE-SS-2-S10", "ELB-CS-6-90"));
        click(activity, R.id.fab);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        waitFor(() -> itemCode.getAdapter() != null);
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtPoItem, "30");
        type(activity, R.id.edtActualLen, "0");

        // The lower-case code is refused, so item codes are matched case-sensitively.
        itemCode.setText("flg-cs-6-wn");
        click(activity, R.id.btnSave);
        assertEquals("Item Code not found!", ShadowToast.getTextOfLatestToast());

        itemCode.setText("FLG-CS-6-WN");
        // The received quantity was never typed, so the second check fires once the code resolves;
        // item code is validated before quantity.
        click(activity, R.id.btnSave);
        assertEquals("Received Qty not found!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, StandInServer.rows("mrvItems", "mat_rcv_id", "2").size());
    }

    @Test
    public void deleteItemRemovesItFromTheStandInAndTheList() throws Exception {
        ActiveDeviceActivity activity = openItems(MRV_OPEN, List.of("PIPE-SS-2-S10", "ELB-CS-6-90"));

        deleteRow(activity, "ELB-CS-6-90");

        // rcv_item_id 3 is the ELB item; waiting on its removal covers the asynchronous delete.
        waitFor(() -> StandInServer.rows("mrvItems", "rcv_item_id", "3").isEmpty());
        assertEquals(1, StandInServer.rows("mrvItems", "mat_rcv_id", "2").size());
        assertEquals(List.of("PIPE-SS-2-S10"), titles(activity));
        // The total in the title follows the list, dropping from 2 to 1.
        assertEquals("Total (1)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void approvalOpensEApprovalForTheMrv() throws Exception {
        ActiveDeviceActivity activity = openMrvs();
        tapRow(activity, MRV_APPROVED);
        dialogButton(R.id.btnApproval);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EApprovalActivity.class.getName(), intent.getComponent().getClassName());
        // activity_id 1 is the MRV approval activity, and trans_id 1 is the approved MRV's own id.
        assertEquals(1, intent.getIntExtra("activity_id", 0));
        assertEquals(1, intent.getIntExtra("trans_id", 0));
        assertEquals(MRV_APPROVED, intent.getStringExtra("trans_no"));
        // The approved MRV reports its approval as complete and passes its PDF address along.
        assertTrue(intent.getBooleanExtra("approval_completed", false));
        assertEquals(MRV_PDF, intent.getStringExtra("approval_pdf_url"));
    }

    @Test
    public void previewOpensTheWebReportUntilApprovedAndThenThePdf() throws Exception {
        ActiveDeviceActivity activity = openMrvs();
        tapRow(activity, MRV_OPEN);
        dialogButton(R.id.btnPreview);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // For an unapproved MRV, preview opens report 101 in the web view, with Arg1 set to the
        // MRV id (2 for the open MRV).
        assertEquals(SettingsUtility.getBaseUrlProj(activity) + "/AmoghReportsWeb/home/ReportViewer?ReportId=101&Arg1=2",
                report.getStringExtra("url"));

        tapRow(activity, MRV_APPROVED);
        // For an approved MRV the same dialog button is relabelled, and it opens the PDF viewer
        // titled with the MRV number.
        assertEquals("View PDF", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnPreview)).getText().toString());
        dialogButton(R.id.btnPreview);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity2.class.getName(), pdf.getComponent().getClassName());
        assertEquals(MRV_PDF, pdf.getStringExtra("pdf_url"));
        assertEquals(MRV_APPROVED, pdf.getStringExtra("title"));
    }
}
