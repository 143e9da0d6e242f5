/*
 * Robolectric tests for an RFI's spool list and its add-spool screen. Each test opens RFI 0001
 * through openSpools, which uses helpers inherited from RfiCase. The test then drives the screen
 * by clicks or a scan result, and waitFor covers list loads and saves that finish asynchronously.
 * Every test checks both what the screen shows (rows, the "Total (n)" title, toasts) and the rows
 * StandInServer holds in its rfiSpools table. The fragment at index 1 switches between
 * RfiSpoolsFragment and RfiAddSpoolFragment, and the tests assert which one is showing after each
 * step.
 */
package com.dranelor.amoghprogress.rfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranelor.amoghapiandroid.common.Constants;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;
import com.dranelor.amoghprogress.models.ImageAndTextItemModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class RfiSpoolsFragmentTest extends RfiCase {

    /** RFI 0001's spools (two on the stand-in), listed. */
    private static ActiveDeviceActivity openSpools() throws Exception {
        ActiveDeviceActivity activity = openRfis(SPOOL_CATEGORY, GPC);
        tapAction(activity, "Refinery Piping-GPC-RFI-0001", R.id.btnItems);
        // Index 1 is the slot where the spools list appears, and later tests check the same slot
        // for the add screen.
        assertTrue(activity.getCurrentFragment(1) instanceof RfiSpoolsFragment);
        // Rows load asynchronously, so waitFor polls until both spools are listed.
        waitFor(() -> list(activity).getCount() == 2);
        return activity;
    }

    /** The spools list's FAB: the add screen. */
    private static void openAddSpool(ActiveDeviceActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        // Runs the main looper so the fragment change has been applied before the next assertion.
        idle();
        assertTrue(activity.getCurrentFragment(1) instanceof RfiAddSpoolFragment);
    }

    private static String listTitle(ActiveDeviceActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtListTitle)).getText().toString();
    }

    @Test
    public void addsAScannedSpoolToTheRfi() throws Exception {
        ActiveDeviceActivity activity = openSpools();
        assertEquals("Total (2)", listTitle(activity));
        assertEquals("Spool No: S1", ((ImageAndTextItemModel) list(activity).getItemAtPosition(0)).getSubTitle());
        openAddSpool(activity);

        activity.findViewById(R.id.cameraImageView).performClick();
        // The scanner is started for a result, so the test takes its intent and answers with that
        // same intent to route the barcode back.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        Intent scanned = new Intent().putExtra(Constants.BARCODE_ID_KEY, "ISO-1001/S3");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, scanned);
        idle();
        // The scanned code has no spaces around "/". In the pending list it appears as "ISO-1001 /
        // S3", so the add screen splits the ISO number from the spool number when it adds the
        // spool.
        assertEquals("ISO-1001/S3", ((EditText) activity.findViewById(R.id.edtSpoolNo)).getText().toString());
        activity.findViewById(R.id.addItemImageView).performClick();
        // The add screen's pending list starts empty, so one added spool gives a count of 1.
        waitFor(() -> list(activity).getCount() == 1);
        assertEquals("ISO-1001 / S3", title(list(activity), 0));
        activity.findViewById(R.id.saveAllImageView).performClick();

        // Saving returns to the spools list, and listed waits until the reload shows the new third
        // spool.
        waitFor(() -> activity.getCurrentFragment(1) instanceof RfiSpoolsFragment && listed(activity, 3));
        assertEquals("Total (3)", listTitle(activity));
        assertEquals(1, StandInServer.rows("rfiSpools", "rfi_id", "1", "spool_id", "3").size());
    }

    @Test
    public void deletesASpoolFromTheRfi() throws Exception {
        ActiveDeviceActivity activity = openSpools();

        // The row picked by "ISO-1001" is spool 1, as the last assertion of this test confirms.
        tapInRow(list(activity), "ISO-1001", R.id.deleteImageView);
        // The delete is sent only after the confirmation dialog is accepted.
        confirm();

        waitFor(() -> "Item deleted!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list(activity).getCount());
        assertEquals("Total (1)", listTitle(activity));
        assertEquals(1, StandInServer.rows("rfiSpools", "rfi_id", "1").size());
        assertEquals(0, StandInServer.rows("rfiSpools", "rfi_id", "1", "spool_id", "1").size());
    }

    @Test
    public void anUnknownSpoolIsNotPickedAndOneAlreadyOnTheRfiIsNotAddedAgain() throws Exception {
        ActiveDeviceActivity activity = openSpools();
        openAddSpool(activity);

        ((EditText) activity.findViewById(R.id.edtSpoolNo)).setText("ISO-1001 / S9\nISO-1001 / S1\nISO-1002 / S2");
        activity.findViewById(R.id.addItemImageView).performClick();
        // The lookups run one after another, so the unknown spool's answer came before the last one's.
        waitFor(() -> list(activity).getCount() == 2);
        ListView pending = list(activity);
        assertEquals("ISO-1001 / S1", title(pending, 0));
        assertEquals("ISO-1002 / S2", title(pending, 1));
        activity.findViewById(R.id.saveAllImageView).performClick();

        // The spool already on the RFI is refused, so the screen stays open and says so.
        waitFor(() -> "Some spools could not be saved!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getCurrentFragment(1) instanceof RfiAddSpoolFragment);
        // Spool 1 still has exactly one row, so the refused save added no duplicate. ISO-1002 / S2
        // is stored as spool_id 5.
        assertEquals(1, StandInServer.rows("rfiSpools", "rfi_id", "1", "spool_id", "1").size());
        assertEquals(1, StandInServer.rows("rfiSpools", "rfi_id", "1", "spool_id", "5").size());
        activity.onBackPressed();
        // After going back, the list reloads with three spools: the two original ones plus spool
        // 5.
        waitFor(() -> activity.getCurrentFragment(1) instanceof RfiSpoolsFragment && listed(activity, 3));
    }
}
