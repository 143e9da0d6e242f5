/*
 * Checks the RFI add form opened from the spool category's GPC list. The test proposes the next
 * RFI number, saves the form to StandInServer's rfis table and returns to a list that holds the
 * new row. It also checks that save is refused without a number or without a date. openForm waits
 * for both the disciplines and the known numbers, because the form is usable only once both are
 * in.
 */
package com.dranelor.amoghprogress.rfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

public class RfiAddFragmentTest extends RfiCase {

    /** The add form of the spool category's GPC RFIs, with its disciplines and the existing numbers loaded. */
    private static ActiveDeviceActivity openForm() throws Exception {
        ActiveDeviceActivity activity = openRfis(SPOOL_CATEGORY, GPC);
        // The FAB swaps the fragment at slot 1 for RfiAddFragment, which is checked after idling.
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(activity.getCurrentFragment(1) instanceof RfiAddFragment);
        AutoCompleteTextView number = activity.findViewById(R.id.autoCompleteTextView);
        // The number field's adapter holds 4 numbers although the spool list shows only 2, so it
        // spans the subcon's RFIs of every category.
        waitFor(() -> ((Spinner) activity.findViewById(R.id.disciplineSpinner)).getCount() == 3 && number.getAdapter().getCount() == 4);
        return activity;
    }

    private static void type(ActiveDeviceActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void savesANewRfiWithTheNextNumberAndListsIt() throws Exception {
        ActiveDeviceActivity activity = openForm();
        assertEquals(GPC, ((TextView) activity.findViewById(R.id.txtSubcon)).getText().toString());

        activity.findViewById(R.id.addImageView).performClick();
        idle();
        confirm();
        // With 0001 to 0004 taken, the proposal is 0005 under the project name and GPC part, and
        // seq_no_int 5 is saved.
        assertEquals("Refinery Piping-GPC-RFI-0005", ((TextView) activity.findViewById(R.id.autoCompleteTextView)).getText().toString());
        activity.findViewById(R.id.edtIssueDate).performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 2, 14);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // DatePicker months count from zero, so the month index passed to updateDate is saved as
        // the following month's name in create_date.
        idle();
        ((Spinner) activity.findViewById(R.id.disciplineSpinner)).setSelection(1);
        // Discipline position 1 is saved as discip_id 2.
        type(activity, R.id.edtLocation, "Shop 2");
        type(activity, R.id.edtTagNo, "TAG-17");
        type(activity, R.id.edtCreateBy, "Site Engineer");
        // btnNext is the save button on this form.
        activity.findViewById(R.id.btnNext).performClick();

        waitFor(() -> "Item Saved!".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> saved = StandInServer.rows("rfis", "rfi_no", "Refinery Piping-GPC-RFI-0005");
        assertEquals(1, saved.size());
        JsonObject rfi = saved.get(0);
        assertEquals("14-Mar-2026", rfi.get("create_date").getAsString());
        assertEquals("2", rfi.get("discip_id").getAsString());
        assertEquals("Shop 2", rfi.get("location").getAsString());
        assertEquals("TAG-17", rfi.get("tag_no").getAsString());
        assertEquals("Site Engineer", rfi.get("create_by").getAsString());
        assertEquals(5, rfi.get("seq_no_int").getAsInt());

        activity.findViewById(R.id.btnBack).performClick();
        idle();
        // Back returns to the spool list, which reloads to 3 rows.
        waitFor(() -> listed(activity, 3));
        // A new RFI has no status yet: its status popup still opens, with the statuses to choose from.
        tapInRow(list(activity), "Refinery Piping-GPC-RFI-0005", R.id.accesoryImageView);
        assertEquals(3, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.statusSpinner)).getCount());
    }

    @Test
    public void saveIsRefusedWithoutANumberOrADate() throws Exception {
        ActiveDeviceActivity activity = openForm();

        activity.findViewById(R.id.btnNext).performClick();
        idle();
        // The number is checked first, so an empty form gets this toast rather than the date one.
        assertEquals("Enter sequence number!", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.autoCompleteTextView, "Refinery Piping-GPC-RFI-0009");
        activity.findViewById(R.id.btnNext).performClick();
        idle();
        // With a number typed, the missing date is the next refusal.
        assertEquals("Enter date!", ShadowToast.getTextOfLatestToast());
        // rfis still has 5 rows, so neither refused tap saved anything.
        assertEquals(5, StandInServer.rows("rfis").size());
    }
}
