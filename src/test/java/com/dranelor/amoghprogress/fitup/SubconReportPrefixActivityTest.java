/*
 * Tests the settings screen that keeps each subcontractor's fit-up and welding report prefixes for
 * the signed-in project, against StandInServer. Before each test the screen opens without extras
 * and waits for the project's single row. Add, edit and delete each go through an AlertDialog
 * whose button handler is flushed from the main looper. Each test then checks both the stored rows
 * and the redrawn list.
 */
package com.dranelor.amoghprogress.fitup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.SubconReportPrefixActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The subcontractors' fit-up and welding report prefixes of the project: list, add, edit and delete. */
public class SubconReportPrefixActivityTest extends StandInCase {

    /**
     * Rebuilt by openPrefixes before every test, so no test sees another's dialogs or rows.
     */
    private SubconReportPrefixActivity activity;

    /** The screen as the settings menu opens it (no extras), with the project's prefixes listed. */
    @Before
    public void openPrefixes() throws Exception {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        activity = Robolectric.buildActivity(SubconReportPrefixActivity.class).setup().get();
        // The table starts with two rows but only one belongs to project 1, so the list shows just
        // that one.
        waitFor(() -> list().getCount() == 1);
    }

    private ListView list() {
        return activity.findViewById(R.id.listview);
    }

    private ImageAndTextItemModel row(int position) {
        return (ImageAndTextItemModel) list().getItemAtPosition(position);
    }

    /**
     * Idles first because the dialog can be shown from posted work, and getLatestDialog only sees
     * it once that work has run.
     */
    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click so the button's handler and anything it posts have run before the
     * caller checks results.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void prefixesOfTheProjectAreListed() {
        assertEquals("Gulf Piping Contractors", row(0).getTitle());
        // The subtitle joins both prefixes as "Fitup: x | Welding: y".
        assertEquals("Fitup: FU-GPC- | Welding: WD-GPC-", row(0).getSubTitle());
    }

    @Test
    public void addedPrefixesAreStoredForTheSubconAndListed() throws Exception {
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        Spinner subcons = dialog.findViewById(R.id.subconSpinner);
        // The dialog's subcontractors load after it opens. Index 1 is the one with no prefixes
        // yet, which the new row then names in its title.
        waitFor(() -> subcons.getCount() == 2);
        // Passing false selects without animation, so the selection takes effect at once.
        subcons.setSelection(1, false);
        ((EditText) dialog.findViewById(R.id.edtFitupRepPrefix)).setText("FU-DSE-");
        ((EditText) dialog.findViewById(R.id.edtWeldRepPrefix)).setText("WD-DSE-");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The new prefixes are appended as the second row, at index 1.
        waitFor(() -> list().getCount() == 2);
        assertEquals(1, StandInServer.rows("subconReportPrefixes", "projId", "1", "subconId", "2",
                "fitupPrefix", "FU-DSE-", "weldingPrefix", "WD-DSE-").size());
        assertEquals("Delta Site Erectors", row(1).getTitle());
        assertEquals("Fitup: FU-DSE- | Welding: WD-DSE-", row(1).getSubTitle());
    }

    @Test
    public void editedPrefixesAndContinuousAreStoredAndListed() throws Exception {
        // Tapping a row opens the same dialog filled with that row's prefixes and continuous flag.
        list().performItemClick(null, 0, 0);
        AlertDialog dialog = latestDialog();
        EditText fitupPrefix = dialog.findViewById(R.id.edtFitupRepPrefix);
        CheckBox continuous = dialog.findViewById(R.id.continuousCheckBox);
        assertEquals("FU-GPC-", fitupPrefix.getText().toString());
        assertFalse(continuous.isChecked());
        fitupPrefix.setText("FIT-GPC-");
        continuous.setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> "Fitup: FIT-GPC- | Welding: WD-GPC-".equals(row(0).getSubTitle()));
        // The checked continuous box is stored as "Y".
        assertEquals(1, StandInServer.rows("subconReportPrefixes", "projId", "1", "subconId", "1",
                "fitupPrefix", "FIT-GPC-", "fitupWeldingContinuous", "Y").size());
    }

    @Test
    public void deletedPrefixesAreRemovedAfterConfirming() throws Exception {
        // getChildAt needs the row laid out, which Robolectric's setup provides; each row carries
        // its own delete icon.
        list().getChildAt(0).findViewById(R.id.deleteImageView).performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the confirmation leaves both stored rows in place.
        assertEquals(2, StandInServer.table("subconReportPrefixes").size());

        list().getChildAt(0).findViewById(R.id.deleteImageView).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The row is deleted on the server first, then the list empties when it reloads.
        waitFor(() -> StandInServer.table("subconReportPrefixes").size() == 1);
        waitFor(() -> list().getCount() == 0);
    }
}
