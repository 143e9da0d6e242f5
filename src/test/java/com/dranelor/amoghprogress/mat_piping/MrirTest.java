/*
 * Checks the MRIR screens through MaterialCase's helpers: the list, the add form with its MRV and
 * PO lookups, one MRIR's items, and the approval and preview actions. Those actions differ between
 * an open MRIR and an approved one. Row taps go through actions, which waits for the popup itself,
 * because for an approved MRIR the popup appears only after its PDF has been looked up. In the
 * approved case the PDF URL is passed to approval and opened with a view intent; in the open case
 * a web report opens instead.
 */
package com.dranelor.amoghprogress.mat_piping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.dranelor.amoghapiandroid.helper.SettingsUtility;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.e_approval.EApprovalActivity;
import com.dranelor.amoghprogress.mat_piping.mrir.MRIRAddFragment;
import com.dranelor.amoghprogress.mat_piping.mrir.MRIRAddItemFragment;
import com.dranelor.amoghprogress.mat_piping.mrir.MRIRFragment;
import com.dranelor.amoghprogress.mat_piping.mrir.MRIRItemsFragment;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;
import com.dranelor.amoghprogress.web_view.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The MRIR jobs: list, add with MRV and PO lookups, items, approval and preview. */
public class MrirTest extends MaterialCase {
    /**
     * Two seeded MRIRs: the first is open and the second approved, which decides the preview
     * button's label and target.
     */
    private static final String MRIR_OPEN = "Refinery Piping-GPC-MRIR-0001";
    private static final String MRIR_APPROVED = "Refinery Piping-GPC-MRIR-0002";
    /**
     * The approved MRIR's PDF URL as the screen is expected to build it: plain http on the central
     * server's host and port, followed by a fixed path.
     */
    private static final String MRIR_PDF = "http://" + StandInServer.centralUrl().getRawAuthority() + "/AmoghProject/ApprovalPdf/1/2/2.pdf";
    private static final List<String> ITEMS = List.of("PIPE-CS-6-S40", "ELB-CS-6-90");

    private static ActiveDeviceActivity openMrirs() throws InterruptedException {
        ActiveDeviceActivity activity = openFeature(0, "MRIR");
        assertTrue(current(activity) instanceof MRIRFragment);
        waitForTitles(activity, List.of(MRIR_OPEN, MRIR_APPROVED));
        return activity;
    }

    /** Taps the row and waits for its action popup (an approved MRIR's PDF is looked up first). */
    private static Dialog actions(ActiveDeviceActivity activity, String mirNo) throws InterruptedException {
        // The last dialog before the tap is kept so the wait below ignores it; otherwise a popup
        // left over from an earlier tap would satisfy the wait at once.
        Dialog before = ShadowDialog.getLatestDialog();
        tapRow(activity, mirNo);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static ActiveDeviceActivity openItems() throws InterruptedException {
        ActiveDeviceActivity activity = openMrirs();
        // MRIR_OPEN's popup needs no PDF lookup, but going through actions keeps the wait the same
        // for both kinds.
        actions(activity, MRIR_OPEN);
        dialogButton(R.id.btnItems);
        assertTrue(current(activity) instanceof MRIRItemsFragment);
        waitForTitles(activity, ITEMS);
        return activity;
    }

    @Test
    public void listShowsTheSubcontractorsMrirsAndSearchesAfterGoingBack() throws Exception {
        ActiveDeviceActivity activity = openMrirs();
        // The approved MRIR at position 1 shows the PDF icon.
        assertEquals(R.drawable.pdf_icon, ((ImageAndTextItemModel) list(activity).getItemAtPosition(1)).getImageResId());

        // The lower-case query still finds the upper-case number after the trip to the add screen
        // and back.
        searchAfterGoingBack(activity, "mrir-0002");

        assertEquals(List.of(MRIR_APPROVED), titles(activity));
    }

    @Test
    public void addStoresTheMrirWithItsMrvAndPoAndTheListShowsIt() throws Exception {
        ActiveDeviceActivity activity = openMrirs();
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof MRIRAddFragment);
        AutoCompleteTextView number = screen(activity).findViewById(R.id.seqNoAutocomplete);
        AutoCompleteTextView mrv = screen(activity).findViewById(R.id.mrvNumberAutocomplete);
        AutoCompleteTextView po = screen(activity).findViewById(R.id.poAutocomplete);
        // The number, MRV and PO suggestion lists each load two entries. All three must be loaded
        // so the typed MRV and PO can be matched when saving.
        waitFor(() -> number.getAdapter().getCount() == 2 && mrv.getAdapter().getCount() == 2 && po.getAdapter().getCount() == 2);
        // Store position 1 is saved as store_id 2.
        pick(activity, R.id.spnStore, 1);

        // The add icon with its confirmation generates the next number, which is expected below to
        // follow the two seeded MRIRs.
        click(activity, R.id.addImageView);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // MRV and PO are set as text rather than picked; the save resolves them to mrv_id 2 and
        // po_id 2.
        mrv.setText("Refinery Piping-GPC-MRV-ST-0002");
        po.setText("PO-4500-102");
        type(activity, R.id.edtIssueDate, "20-Mar-2024");
        type(activity, R.id.edtInvoiceNo, "INV-90");
        click(activity, R.id.btnSave);

        String newMrir = "Refinery Piping-GPC-MRIR-0003";
        assertEquals(newMrir, number.getText().toString());
        waitFor(() -> "MRIR Saved!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = StandInServer.rows("mrirs", "mir_no", newMrir).get(0);
        assertEquals("2", row.get("mrv_id").getAsString());
        assertEquals("2", row.get("po_id").getAsString());
        // mrir_sc_id comes from the subcontractor chosen on the select screen, position 0.
        assertEquals("1", row.get("mrir_sc_id").getAsString());
        assertEquals("2", row.get("store_id").getAsString());
        assertEquals("INV-90", row.get("invoice_no").getAsString());

        // Back reloads the list with the new MRIR last.
        click(activity, R.id.btnBack);
        waitForTitles(activity, List.of(MRIR_OPEN, MRIR_APPROVED, newMrir));
    }

    @Test
    public void addIsRefusedWithoutAnMrvNumber() throws Exception {
        ActiveDeviceActivity activity = openMrirs();
        click(activity, R.id.fab);
        // The number and date are filled so that the MRV number is the first rule left unmet.
        type(activity, R.id.seqNoAutocomplete, "Refinery Piping-GPC-MRIR-0003");
        type(activity, R.id.edtIssueDate, "20-Mar-2024");

        click(activity, R.id.btnSave);

        assertEquals("Enter MRV number!", ShadowToast.getTextOfLatestToast());
        // The seeded MRIR count is unchanged, so nothing was saved.
        assertEquals(3, StandInServer.rows("mrirs").size());
    }

    @Test
    public void itemsListTheMrirsItemsByMrirItem() throws Exception {
        ActiveDeviceActivity activity = openItems();

        // Item subtitles show the MRIR item and PO item numbers.
        assertEquals(List.of("MRIR Item:1 ,PO Item:10", "MRIR Item:2 ,PO Item:20"), subtitles(activity));
        assertEquals("Total (2)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void addItemStoresItAndTheItemsListShowsItAfterBack() throws Exception {
        ActiveDeviceActivity activity = openItems();
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof MRIRAddItemFragment);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        AutoCompleteTextView mtcCode = screen(activity).findViewById(R.id.edtMtcCode);
        // Both the item code and MTC suggestion lists must exist before their text is set.
        waitFor(() -> itemCode.getAdapter() != null && mtcCode.getAdapter() != null);
        itemCode.setText("PIPE-SS-2-S10");
        // MTC-ALF-2001 is saved as tc_id 3, and the item code PIPE-SS-2-S10 as mat_id 4.
        mtcCode.setText("MTC-ALF-2001");
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtPoItem, "30");
        type(activity, R.id.edtRcvdQty, "10");
        // Of the three quantities, only the accepted one is checked in the saved row below.
        type(activity, R.id.edtAcceptQty, "9");
        type(activity, R.id.edtDamageQty, "1");
        click(activity, R.id.btnSave);

        waitFor(() -> "MRIR Item Saved!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = StandInServer.rows("mrirItems", "mir_id", "1", "mat_id", "4").get(0);
        assertEquals("3", row.get("mir_item").getAsString());
        assertEquals("3", row.get("tc_id").getAsString());
        assertEquals("9", row.get("acpt_qty").getAsString());

        // Returns with the system Back key instead of the form's Back button, and the list still
        // reloads with the new item last.
        back(activity);
        waitForTitles(activity, List.of("PIPE-CS-6-S40", "ELB-CS-6-90", "PIPE-SS-2-S10"));
        assertEquals("MRIR Item:3 ,PO Item:30", subtitles(activity).get(2));
    }

    @Test
    public void addItemIsRefusedWithoutAnItemCodeOrAnAcceptedQuantity() throws Exception {
        ActiveDeviceActivity activity = openItems();
        click(activity, R.id.fab);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        waitFor(() -> itemCode.getAdapter() != null);
        type(activity, R.id.edtMrItem, "3");
        type(activity, R.id.edtPoItem, "30");
        // No accepted quantity is typed, so once the code is set the save fails on that field.
        type(activity, R.id.edtRcvdQty, "10");

        // The empty item code is refused first.
        click(activity, R.id.btnSave);
        assertEquals("Item Code not found!", ShadowToast.getTextOfLatestToast());

        itemCode.setText("PIPE-SS-2-S10");
        click(activity, R.id.btnSave);
        assertEquals("Accepted Qty not found!", ShadowToast.getTextOfLatestToast());
        // MRIR 1 still has its two seeded items.
        assertEquals(2, StandInServer.rows("mrirItems", "mir_id", "1").size());
    }

    @Test
    public void deleteItemRemovesItFromTheStandInAndTheList() throws Exception {
        ActiveDeviceActivity activity = openItems();

        deleteRow(activity, "PIPE-CS-6-S40");

        // PIPE-CS-6-S40 is the item with mir_item_id 1.
        waitFor(() -> StandInServer.rows("mrirItems", "mir_item_id", "1").isEmpty());
        assertEquals(1, StandInServer.rows("mrirItems", "mir_id", "1").size());
        assertEquals(List.of("ELB-CS-6-90"), titles(activity));
    }

    @Test
    public void anApprovedMrirsApprovalAndPreviewUseItsPdf() throws Exception {
        ActiveDeviceActivity activity = openMrirs();
        Dialog dialog = actions(activity, MRIR_APPROVED);
        // For an approved MRIR, the preview button reads "View PDF".
        assertEquals("View PDF", ((Button) dialog.findViewById(R.id.btnPreview)).getText().toString());
        dialogButton(R.id.btnApproval);
        Intent approval = shadowOf(activity).getNextStartedActivity();
        assertEquals(EApprovalActivity.class.getName(), approval.getComponent().getClassName());
        // The approval intent carries activity_id 2 and the MRIR id 2, marks approval as
        // completed, and passes the PDF URL.
        assertEquals(2, approval.getIntExtra("activity_id", 0));
        assertEquals(2, approval.getIntExtra("trans_id", 0));
        assertTrue(approval.getBooleanExtra("approval_completed", false));
        assertEquals(MRIR_PDF, approval.getStringExtra("approval_pdf_url"));

        // The popup is brought up again, again waiting for a new dialog, to reach the preview.
        actions(activity, MRIR_APPROVED);
        dialogButton(R.id.btnPreview);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        // Preview of an approved MRIR opens the PDF URL with a view intent instead of the in-app
        // web view.
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(MRIR_PDF, pdf.getData().toString());
    }

    @Test
    public void anOpenMrirsPreviewOpensTheWebReport() throws Exception {
        ActiveDeviceActivity activity = openMrirs();
        Dialog dialog = actions(activity, MRIR_OPEN);
        // For an open MRIR, the button reads "Preview".
        assertEquals("Preview", ((Button) dialog.findViewById(R.id.btnPreview)).getText().toString());

        dialogButton(R.id.btnPreview);

        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), report.getComponent().getClassName());
        // The report URL uses the project base URL, with Arg1 carrying the MRIR id 1.
        assertEquals(SettingsUtility.getBaseUrlProj(activity) + "/AmoghReportsWeb/home/ReportViewer?ReportId=102&Arg1=1",
                report.getStringExtra("url"));
    }
}
