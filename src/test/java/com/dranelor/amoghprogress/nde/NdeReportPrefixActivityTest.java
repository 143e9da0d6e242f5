package com.dranelor.amoghprogress.nde;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The NDE report prefixes of the project: list, add, edit and delete. */
public class NdeReportPrefixActivityTest extends StandInCase {

    /**
     * Recreated by `openPrefixes` before every test.
     */
    private NdeReportPrefixActivity activity;

    /** The screen as the settings menu opens it (no extras), with the seeded prefixes listed. */
    @Before
    public void openPrefixes() throws Exception {
        signInTo(1, "Refinery Piping", ActivityScope.Piping);
        // Built with no intent extras, as the settings menu opens it.
        activity = Robolectric.buildActivity(NdeReportPrefixActivity.class).setup().get();
        // The two seeded prefixes load asynchronously, so tests start only once both are listed.
        waitFor(() -> list().getCount() == 2);
    }

    private ListView list() {
        return activity.findViewById(R.id.listview);
    }

    private ImageAndTextItemModel row(int position) {
        return (ImageAndTextItemModel) list().getItemAtPosition(position);
    }

    private static AlertDialog latestDialog() {
        // A click posts the dialog to the main looper, so it is idled first or the latest dialog
        // could be stale.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idled after the click so the dialog's callback, and any request it starts, has run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void prefixesOfTheProjectAreListed() {
        assertEquals("Gulf Piping Contractors (RT-1)", row(0).getTitle());
        assertEquals("RT1-GPC-", row(0).getSubTitle());
        assertEquals("Gulf Piping Contractors (PT)", row(1).getTitle());
    }

    @Test
    public void addedPrefixIsStoredForTheSubconAndNdeTypeAndListed() throws Exception {
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        Spinner subcons = dialog.findViewById(R.id.subconSpinner);
        Spinner ndeTypes = dialog.findViewById(R.id.ndeSpinner);
        // The spinners fill asynchronously; choices exist only once two subcontractors and four
        // NDE types are loaded.
        waitFor(() -> subcons.getCount() == 2 && ndeTypes.getCount() == 4);
        // Position 1 is subcontractor id 2 and NDE type position 2 is type id 3, shown as "PT" in
        // the new row's title.
        subcons.setSelection(1);
        ndeTypes.setSelection(2);
        ((EditText) dialog.findViewById(R.id.edtReportPrefix)).setText("PT-DSE-");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> list().getCount() == 3);
        assertEquals(1, StandInServer.rows("ndeReportPrefixes", "projId", "1", "subconId", "2", "ndeTypeId", "3",
                "reportPrefix", "PT-DSE-").size());
        assertEquals("Delta Site Erectors (PT)", row(2).getTitle());
        assertEquals("PT-DSE-", row(2).getSubTitle());
    }

    @Test
    public void addBeforeTheChoicesLoadSendsNothing() throws Exception {
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        Spinner ndeTypes = dialog.findViewById(R.id.ndeSpinner);
        ((EditText) dialog.findViewById(R.id.edtReportPrefix)).setText("X-");
        // Clicked while the spinners are still empty and without `press`, so no looper work runs
        // before the choices are awaited.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the choices gives any request the early click could have started time to
        // arrive.
        waitFor(() -> ndeTypes.getCount() == 4);

        // The table and the list both keep the two seeded prefixes, so the early press sent
        // nothing.
        assertEquals(2, StandInServer.table("ndeReportPrefixes").size());
        assertEquals(2, list().getCount());
    }

    @Test
    public void editedPrefixIsStoredAndListed() throws Exception {
        // Clicking position 1 opens the edit dialog for the second row, the PT prefix of
        // subcontractor 1.
        list().performItemClick(null, 1, 1);
        AlertDialog dialog = latestDialog();
        // The prefix field is located by walking the dialog's views, not by id.
        EditText prefix = findEditText(dialog.getWindow().getDecorView());
        assertEquals("PT-GPC-", prefix.getText().toString());
        prefix.setText("PT-G-");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> "PT-G-".equals(row(1).getSubTitle()));
        // The same subcontractor and NDE type row now holds the new prefix.
        assertEquals(1, StandInServer.rows("ndeReportPrefixes", "subconId", "1", "ndeTypeId", "3", "reportPrefix", "PT-G-").size());
    }

    @Test
    public void deletedPrefixIsRemovedAfterConfirming() throws Exception {
        list().getChildAt(0).findViewById(R.id.deleteImageView).performClick();
        AlertDialog confirm = latestDialog();
        // Cancelling the confirmation must leave both stored prefixes in place.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, StandInServer.table("ndeReportPrefixes").size());

        list().getChildAt(0).findViewById(R.id.deleteImageView).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> StandInServer.table("ndeReportPrefixes").size() == 1);
        waitFor(() -> list().getCount() == 1);
        // The first row (RT-1) is gone, so the PT row moves to position 0.
        assertEquals("Gulf Piping Contractors (PT)", row(0).getTitle());
    }

    /**
     * Searches depth-first in child order and returns the first `EditText` found, the view itself
     * included; returns null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
