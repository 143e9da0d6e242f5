/*
 * Drives the job-card MIV screens end to end through MaterialCase's helpers. Each test signs in,
 * opens the feature for a subcontractor, and works the list, popup, forms and dialogs as a user
 * would. It then checks both what the screen shows and what the StandInServer tables hold. The
 * helpers build on each other: openMivs lands on the loaded MIV list, openMiv opens one MIV's
 * materials, revisions or spools screen through the row's popup, and pickDate fills the issue date
 * through the real date dialog. Refusal tests check each toast in the order the form validates,
 * then check that no row was written.
 */
package com.dranelor.amoghprogress.mat_piping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.mat_piping.JcMiv.JobcardMivAddFragment;
import com.dranelor.amoghprogress.mat_piping.JcMiv.JobcardMivAddMatFragment;
import com.dranelor.amoghprogress.mat_piping.JcMiv.JobcardMivAddRevFragment;
import com.dranelor.amoghprogress.mat_piping.JcMiv.JobcardMivAddSpoolFragment;
import com.dranelor.amoghprogress.mat_piping.JcMiv.JobcardMivFragment;
import com.dranelor.amoghprogress.mat_piping.JcMiv.JobcardMivMatsFragment;
import com.dranelor.amoghprogress.mat_piping.JcMiv.JobcardMivRevFragment;
import com.dranelor.amoghprogress.mat_piping.JcMiv.JobcardMivSpoolFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** The job-card MIV jobs: the MIV list with search, a new MIV, and its materials, revisions and spools, each listed, added and deleted. */
public class JobcardMivTest extends MaterialCase {
    /**
     * These are the seeded MIV numbers of the subcontractor at spinner position 0, in the order
     * the list shows them. waitForTitles needs the exact order, so a change in seeding or sorting
     * breaks every test that opens this list.
     */
    private static final String MIV_1 = "Refinery Piping-GPC-JCMIV-ST-0001";
    private static final String MIV_2 = "Refinery Piping-GPC-JCMIV-ST-0002";

    /** The MIVs of the first subcontractor (Gulf Piping Contractors), loaded. */
    private static ActiveDeviceActivity openMivs() throws InterruptedException {
        // Each call signs in and opens a new activity through the home menu, so a test that calls
        // it twice works on two separate activities.
        ActiveDeviceActivity activity = openFeature(0, "Jobcard MIV");
        assertTrue(current(activity) instanceof JobcardMivFragment);
        // The list loads asynchronously, so this polls until the titles equal both numbers exactly
        // instead of asserting at once.
        waitForTitles(activity, List.of(MIV_1, MIV_2));
        return activity;
    }

    /** The MIV's screen behind the popup button, with its list loaded. */
    private static ActiveDeviceActivity openMiv(String mivNo, int button, List<String> rows) throws InterruptedException {
        ActiveDeviceActivity activity = openMivs();
        // The row tap shows the MIV's action popup. button is a view id inside that popup, and a
        // non-negative id makes dialogButton check the popup's cancel first and then click that
        // view.
        tapRow(activity, mivNo);
        dialogButton(button);
        // rows must be the full list the opened screen shows, in order; for example, the revisions
        // screen expects "0" and "1".
        waitForTitles(activity, rows);
        return activity;
    }

    private static void pickDate(ActiveDeviceActivity activity) {
        // Tapping the date field opens a DatePickerDialog, which the next line takes as the latest
        // dialog shown.
        click(activity, R.id.edtIssueDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is the third month of the year; the saved
        // issue_date in the add test carries that month's short name.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the picker's callback has written the date into the field before
        // the caller reads or saves the form.
        idle();
    }

    @Test
    public void listShowsTheChosenSubcontractorsMivsAndSearchesAfterGoingBack() throws Exception {
        // The subcontractor at position 1 sees only its own MIV, which shows the list is filtered
        // by the chosen subcontractor. The openMivs call below starts a fresh activity for
        // position 0.
        ActiveDeviceActivity other = openFeature(1, "Jobcard MIV");
        waitForTitles(other, List.of("Refinery Piping-DSE-JCMIV-ST-0001"));

        ActiveDeviceActivity activity = openMivs();
        // Each MIV row's subtitle is its job card number.
        assertEquals(List.of("JC-GPC-0001", "JC-GPC-0002"), subtitles(activity));
        // The lower-case query still matches MIV_2's upper-case number, so the search ignores
        // case. It runs after a trip to the add screen and back, so the search box must still work
        // on the rebuilt list.
        searchAfterGoingBack(activity, "st-0002");

        assertEquals(List.of(MIV_2), titles(activity));
    }

    @Test
    public void addStoresTheMivWithItsJobCardSubconAndStoreAndBackShowsIt() throws Exception {
        ActiveDeviceActivity activity = openMivs();
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof JobcardMivAddFragment);
        AutoCompleteTextView number = screen(activity).findViewById(R.id.autoCompleteTextView);
        // The number field suggests the two existing MIV numbers. Waiting for both ensures the
        // form's first load has finished before anything is picked.
        waitFor(() -> number.getAdapter().getCount() == 2);
        // The add icon with its positive confirmation fills in the next free number, which is
        // expected below to be one past the two seeded MIVs.
        click(activity, R.id.addImageView);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        pickDate(activity);
        type(activity, R.id.edtCreateBy, "Site Engineer");
        // Job card position 1 is the second job card, which is saved as wo_id 2.
        pick(activity, R.id.spnJobCard, 1);
        assertEquals("JC-GPC-0002", ((Spinner) screen(activity).findViewById(R.id.spnJobCard)).getSelectedItem());
        // Choosing the material subcontractor at position 1 reloads the store spinner. The wait
        // below expects it to narrow to that subcontractor's single store, saved as store_id 3,
        // with mat_sc_id 2.
        pick(activity, R.id.spnMatSubCon, 1);
        Spinner stores = screen(activity).findViewById(R.id.spnMatStore);
        waitFor(() -> "DSE Site Store".equals(stores.getSelectedItem()) && stores.getCount() == 1);
        type(activity, R.id.edtRemarks, "For shop");
        // Next validates and saves the MIV. The waits below poll until the server call has
        // finished.
        click(activity, R.id.btnNext);

        String newMiv = "Refinery Piping-GPC-JCMIV-ST-0003";
        assertEquals(newMiv, number.getText().toString());
        waitFor(() -> "MIV Saved!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = StandInServer.rows("jobcardMivs", "issue_no", newMiv).get(0);
        assertEquals("05-Mar-2024", row.get("issue_date").getAsString());
        assertEquals("2", row.get("wo_id").getAsString());
        // sc_id comes from the subcontractor chosen on the select screen (position 0), not from
        // the material subcontractor spinner, which gives mat_sc_id.
        assertEquals("1", row.get("sc_id").getAsString());
        assertEquals("2", row.get("mat_sc_id").getAsString());
        assertEquals("3", row.get("store_id").getAsString());
        assertEquals("For shop", row.get("remarks").getAsString());
        // Saving an MIV must not also create an MRV with the same number.
        assertTrue(StandInServer.rows("mrvs", "mat_rcv_no", newMiv).isEmpty());

        // Back returns to the MIV list, which reloads and must show the new MIV last, with the
        // chosen job card as its subtitle.
        click(activity, R.id.btnBack);
        waitForTitles(activity, List.of(MIV_1, MIV_2, newMiv));
        assertEquals("JC-GPC-0002", subtitles(activity).get(2));
    }

    @Test
    public void addIsRefusedWithoutANumberADateOrAJobCard() throws Exception {
        // Removes every job card of subcontractor 1 before the screen opens. The job card spinner
        // then has nothing to select, so the third check reaches the job card rule.
        StandInServer.rows("spoolJobcards", "sc_id", "1").forEach(StandInServer.table("spoolJobcards")::remove);
        ActiveDeviceActivity activity = openMivs();
        click(activity, R.id.fab);

        // With an empty form, the number is checked first. Each later step fills one more field to
        // reach the next rule, in order: number, date, job card.
        click(activity, R.id.btnNext);
        assertEquals("Enter sequence number!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.autoCompleteTextView, "Refinery Piping-GPC-JCMIV-ST-0003");
        click(activity, R.id.btnNext);
        assertEquals("Enter date!", ShadowToast.getTextOfLatestToast());

        pickDate(activity);
        click(activity, R.id.btnNext);
        assertEquals("Select Job Card!", ShadowToast.getTextOfLatestToast());
        // The table's seeded count is unchanged, so none of the refused saves wrote a row.
        assertEquals(3, StandInServer.rows("jobcardMivs").size());
    }

    @Test
    public void materialsListTheMivsMaterials() throws Exception {
        ActiveDeviceActivity activity = openMiv(MIV_1, R.id.btnMaterials, List.of("PIPE-CS-6-S40", "ELB-CS-6-90"));

        assertTrue(current(activity) instanceof JobcardMivMatsFragment);
        // Quantities are shown as decimals, for example 12.0.
        assertEquals(List.of("Qty: 12.0", "Qty: 4.0"), subtitles(activity));
        assertEquals("Total (2)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void addMaterialStoresItWithTheChosenRevisionAndBackShowsIt() throws Exception {
        ActiveDeviceActivity activity = openMiv(MIV_1, R.id.btnMaterials, List.of("PIPE-CS-6-S40", "ELB-CS-6-90"));
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof JobcardMivAddMatFragment);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        // The item code suggestions load asynchronously, so the code is set only once the adapter
        // exists and the form can match it to a material.
        waitFor(() -> itemCode.getAdapter() != null);
        // Revision position 1 shows revision "1", which is saved as issue_rev_id 2; the revision
        // delete test shows the same id for revision "1".
        pick(activity, R.id.spnMivRev, 1);
        assertEquals("1", ((Spinner) screen(activity).findViewById(R.id.spnMivRev)).getSelectedItem());
        // The code is set directly on the AutoCompleteTextView, without picking from the dropdown;
        // the save still resolves it to mat_id 3.
        itemCode.setText("FLG-CS-6-WN");
        type(activity, R.id.edtRcvdQty, "6");
        type(activity, R.id.edtActualLen, "0");
        type(activity, R.id.edtHeatNo, "H-9001");
        click(activity, R.id.btnSave);

        waitFor(() -> "MIV Material Saved!".equals(ShadowToast.getTextOfLatestToast()));
        // The new row is found by MIV id 1 and material id 3.
        JsonObject row = StandInServer.rows("jobcardMivMats", "issue_id", "1", "mat_id", "3").get(0);
        assertEquals("2", row.get("issue_rev_id").getAsString());
        assertEquals("6", row.get("qty").getAsString());
        assertEquals("H-9001", row.get("heat_no").getAsString());

        click(activity, R.id.btnBack);
        waitForTitles(activity, List.of("PIPE-CS-6-S40", "ELB-CS-6-90", "FLG-CS-6-WN"));
        // The quantity typed as 6 comes back in the list as 6.0.
        assertEquals("Qty: 6.0", subtitles(activity).get(2));
    }

    @Test
    public void addMaterialIsRefusedForAnUnknownCodeNoRevisionOrNoQty() throws Exception {
        ActiveDeviceActivity activity = openMivs();
        tapRow(activity, MIV_2);
        dialogButton(R.id.btnMaterials);
        // MIV_2 has no materials, so the wait checks the empty header text and an empty list
        // instead of using waitForTitles.
        waitFor(() -> "No items added".equals(text(activity, R.id.txtListTitle)) && titles(activity).isEmpty());
        click(activity, R.id.fab);
        AutoCompleteTextView itemCode = screen(activity).findViewById(R.id.edtItemCode);
        Spinner revisions = screen(activity).findViewById(R.id.spnMivRev);
        // Both the item codes and the revisions must be loaded; otherwise the revision check could
        // fail only because the spinner was still empty.
        waitFor(() -> itemCode.getAdapter() != null && revisions.getAdapter() != null);

        // A prefix of a real code is refused, so the code has to match a material in full.
        itemCode.setText("FLG-CS-6");
        click(activity, R.id.btnSave);
        assertEquals("Item Code not found!", ShadowToast.getTextOfLatestToast());

        itemCode.setText("FLG-CS-6-WN");
        type(activity, R.id.edtRcvdQty, "6");
        type(activity, R.id.edtActualLen, "0");
        click(activity, R.id.btnSave);
        // The code and quantity are now valid. The next rule fails because MIV_2 has no revision
        // to choose.
        assertEquals("MIV Revision not found!", ShadowToast.getTextOfLatestToast());

        // Two Back presses leave the add form and then the materials screen, returning to the MIV
        // list.
        back(activity);
        back(activity);
        tapRow(activity, MIV_1);
        dialogButton(R.id.btnMaterials);
        click(activity, R.id.fab);
        AutoCompleteTextView code = screen(activity).findViewById(R.id.edtItemCode);
        // MIV_1 has revisions, so revision position 0 passes and only the missing quantity remains
        // to be refused.
        pick(activity, R.id.spnMivRev, 0);
        waitFor(() -> code.getAdapter() != null);
        code.setText("FLG-CS-6-WN");
        click(activity, R.id.btnSave);
        assertEquals("Qty not found!", ShadowToast.getTextOfLatestToast());
        // The whole table holds only MIV_1's two seeded materials, so no refused save added one.
        assertEquals(2, StandInServer.rows("jobcardMivMats").size());
    }

    @Test
    public void deleteMaterialRemovesItFromTheStandInAndTheList() throws Exception {
        ActiveDeviceActivity activity = openMiv(MIV_1, R.id.btnMaterials, List.of("PIPE-CS-6-S40", "ELB-CS-6-90"));

        // deleteRow lays out the list so row views exist, taps that row's delete icon and confirms
        // the dialog.
        deleteRow(activity, "ELB-CS-6-90");

        waitFor(() -> "MIV Item deleted!".equals(ShadowToast.getTextOfLatestToast()));
        // ELB-CS-6-90 is the row with issue_item_id 2.
        assertTrue(StandInServer.rows("jobcardMivMats", "issue_item_id", "2").isEmpty());
        assertEquals(List.of("PIPE-CS-6-S40"), titles(activity));
        // The header count follows the delete without reopening the screen.
        assertEquals("Total (1)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void addRevisionStoresItAndBackShowsIt() throws Exception {
        ActiveDeviceActivity activity = openMiv(MIV_1, R.id.btnRevisions, List.of("0", "1"));
        assertTrue(current(activity) instanceof JobcardMivRevFragment);
        // Revision rows keep the "Qty:" prefix in the subtitle, but it carries the MIVR number.
        assertEquals(List.of("Qty: MIVR-101", "Qty: MIVR-102"), subtitles(activity));
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof JobcardMivAddRevFragment);
        // On this form, edtRcvdQty takes the MIVR number and edtActualLen takes the remarks, as
        // the saved row below shows.
        type(activity, R.id.edtRev, "2");
        type(activity, R.id.edtRcvdQty, "MIVR-103");
        type(activity, R.id.edtActualLen, "Flanges added");
        click(activity, R.id.btnSave);

        waitFor(() -> "Revision Saved!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = StandInServer.rows("jobcardMivRevs", "issue_id", "1", "rev_no", "2").get(0);
        assertEquals("MIVR-103", row.get("mivr_no").getAsString());
        assertEquals("Flanges added", row.get("rev_remarks").getAsString());
        // No field typed here supplies the issuer; the saved value is "App".
        assertEquals("App", row.get("rev_issue_by").getAsString());

        click(activity, R.id.btnBack);
        // After Back, the new revision is listed after the two seeded ones.
        waitForTitles(activity, List.of("0", "1", "2"));
    }

    @Test
    public void addRevisionIsRefusedWithoutARevisionOrMivrNumber() throws Exception {
        ActiveDeviceActivity activity = openMiv(MIV_1, R.id.btnRevisions, List.of("0", "1"));
        click(activity, R.id.fab);

        // The revision number is checked before the MIVR number.
        click(activity, R.id.btnSave);
        assertEquals("Revision no not found!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edtRev, "2");
        click(activity, R.id.btnSave);
        assertEquals("MIVR not found!", ShadowToast.getTextOfLatestToast());
        // The table still holds only the two seeded revisions.
        assertEquals(2, StandInServer.rows("jobcardMivRevs").size());
    }

    @Test
    public void deleteRevisionRemovesItFromTheStandInAndTheList() throws Exception {
        ActiveDeviceActivity activity = openMiv(MIV_1, R.id.btnRevisions, List.of("0", "1"));

        // No toast is asserted for this delete, so the wait below polls the table instead.
        deleteRow(activity, "1");

        // Revision "1" is the row with issue_rev_id 2.
        waitFor(() -> StandInServer.rows("jobcardMivRevs", "issue_rev_id", "2").isEmpty());
        assertEquals(List.of("0"), titles(activity));
        assertEquals("Total (1)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void spoolsListTheMivsSpoolsAndDeleteRemovesOneFromTheStandIn() throws Exception {
        // Spool rows are titled by the ISO part and subtitled by the spool part, so both rows show
        // S1.
        ActiveDeviceActivity activity = openMiv(MIV_1, R.id.btnSpools, List.of("ISO-1001", "ISO-1002"));
        assertTrue(current(activity) instanceof JobcardMivSpoolFragment);
        assertEquals(List.of("S1", "S1"), subtitles(activity));
        // This screen's header reads "Total Spools" rather than "Total".
        assertEquals("Total Spools (2)", text(activity, R.id.txtListTitle));

        deleteRow(activity, "ISO-1002");

        // ISO-1002's spool is spl_id 4 on MIV 1.
        waitFor(() -> StandInServer.rows("jobcardMivSpools", "issue_id", "1", "spl_id", "4").isEmpty());
        assertEquals(List.of("ISO-1001"), titles(activity));
        assertEquals("Total Spools (1)", text(activity, R.id.txtListTitle));
    }

    @Test
    public void addSpoolsTypedAndScannedLooksThemUpAndSavesTheNewOnes() throws Exception {
        ActiveDeviceActivity activity = openMiv(MIV_1, R.id.btnSpools, List.of("ISO-1001", "ISO-1002"));
        click(activity, R.id.fab);
        assertTrue(current(activity) instanceof JobcardMivAddSpoolFragment);

        // Three lines are typed at once, each one spool in "ISO / spool" form.
        type(activity, R.id.edtSpoolNo, "ISO-1001 / S2\nISO-1001 / S1\nISO-1003 / S9");
        click(activity, R.id.addItemImageView);
        // Only the first line is added. ISO-1001 with S1 is already on this MIV, and ISO-1003 / S9
        // is left out too, so the pending list holds a single entry.
        waitFor(() -> titles(activity).equals(List.of("ISO-1001 / S2")));
        click(activity, R.id.cameraImageView);
        // The camera icon starts the barcode scanner activity, whose result the next step feeds
        // back.
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanner result carries the code in the "barcode_value" extra, which the screen
        // copies into the spool field; idle runs the delivery.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("barcode_value", "ISO-1002 / S2"));
        idle();
        assertEquals("ISO-1002 / S2", text(activity, R.id.edtSpoolNo));
        click(activity, R.id.addItemImageView);
        waitFor(() -> titles(activity).equals(List.of("ISO-1001 / S2", "ISO-1002 / S2")));

        // Saving all pending spools returns to the MIV's spool list, which should then hold the
        // two seeded rows and the two new ones.
        click(activity, R.id.saveAllImageView);
        waitFor(() -> current(activity) instanceof JobcardMivSpoolFragment && titles(activity).size() == 4);
        assertEquals("MIV Spool Saved!", ShadowToast.getTextOfLatestToast());
        // New spools are listed after the seeded ones, in the order they were added.
        assertEquals(List.of("ISO-1001", "ISO-1002", "ISO-1001", "ISO-1002"), titles(activity));
        assertEquals(List.of("S1", "S1", "S2", "S2"), subtitles(activity));
        // Exactly one row links spool 5 to MIV 1, so the save wrote it once.
        assertEquals(1, StandInServer.rows("jobcardMivSpools", "issue_id", "1", "spl_id", "5").size());
    }
}
