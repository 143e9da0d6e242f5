/*
 * Tests the screen that shows one MRIR item looked up from a scanned QR code. The scan helper
 * signs in to the material yard and taps the home item. It then picks a scanner button in the
 * dialog that opens and checks which scanner activity was started. Instead of running that
 * activity, it feeds the activity a result intent carrying the text under barcode_value. One test
 * hands in a sticker's text, checks the rows shown, and checks that their count is unchanged after
 * leaving the screen and coming back. The other hands in text with no sticker layout and expects a
 * refusal toast and an empty list.
 */
package com.dranelor.amoghprogress.mat_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dranelor.amoghapiandroid.common.ActivityScope;
import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.BarcodeScannerZebraTcActivity;
import com.dranelor.amoghprogress.MrirItemViewFragment;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.barcode.BarcodeScannerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MrirItemByQrTest extends MaterialManageCase {

    /** The QR text on the sticker of MY-YLG-MRIR-0001's item 2 (PO item 20). */
    private static final String STICKER = "MIR-NO / PO-ITEM / MIR-ITEM : MY-YLG-MRIR-0001 / 20 / 2\nMAT-CODE : 30010002"
            + "\nSIZE : 4 in\nDESCRIPTION : Elbow 90 long radius";

    /** Opens View MRIR Using QR Code, picks the scanner and hands its scan back as the scanner does. */
    private static ActiveDeviceActivity scan(int scannerButton, Class<? extends Activity> scanner, String value) throws Exception {
        signInTo(3, "Material Yard", ActivityScope.MaterialManage);
        ActiveDeviceActivity activity = openHome();
        tapHomeItem(activity, "View MRIR Using QR Code");
        // The home tap opens a dialog of scanner choices, and the button id decides which scanner
        // activity is started; the assertion below checks that choice.
        ShadowDialog.getLatestDialog().findViewById(scannerButton).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(scanner.getName(), started.getComponent().getClassName());
        // The started scanner activity never runs; its answer is injected directly as RESULT_OK
        // with the scanned text under the barcode_value extra.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("barcode_value", value));
        idle();
        assertTrue(screen(activity) instanceof MrirItemViewFragment);
        return activity;
    }

    /**
     * Collects every row title in list order, so the test can check for fields with contains and
     * not depend on their order.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(row(list, i).getTitle());
        }
        return rows;
    }

    @Test
    public void aStickerScannedWithTheCameraShowsItsItemOnceEachReturn() throws Exception {
        ActiveDeviceActivity activity = scan(R.id.btnPhoneCamera, BarcodeScannerActivity.class, STICKER);
        waitFor(() -> list(activity).getCount() > 0);
        List<String> rows = rows(list(activity));
        assertTrue(rows.contains("mir_no: MY-YLG-MRIR-0001"));
        assertTrue(rows.contains("mir_item: 2"));
        assertTrue(rows.contains("po_item: 20"));
        assertTrue(rows.contains("mat_code1: 30010002"));
        assertTrue(rows.contains("heat_no: H-7790"));
        assertTrue(rows.contains("Accepted Qty: 12.0"));
        assertTrue(rows.contains("mrv_number: MY-YLG-MRV-ST-0001"));
        assertTrue(rows.contains("store_name: Yard Store A"));
        // No row may start with mat_id or po_id, while the fields checked above each appear as a
        // "name: value" row.
        assertFalse(rows.stream().anyMatch(row -> row.startsWith("mat_id") || row.startsWith("po_id")));

        // Replacing the screen with an empty Fragment and going back makes the item view build its
        // list again.
        activity.showFragment(new Fragment(), "Other");
        idle();
        goBack(activity);
        assertTrue(screen(activity) instanceof MrirItemViewFragment);
        waitFor(() -> list(activity).getCount() > 0);
        // The sleep plus idle gives any late reload time to add rows; the count must still equal
        // the first load's, so returning does not append the rows a second time.
        Thread.sleep(500);
        idle();
        assertEquals(rows.size(), list(activity).getCount());
    }

    @Test
    public void aZebraScanThatIsNoStickerIsRefused() throws Exception {
        // On a Zebra device the scanner button is enabled (the EMDK is there); the tap is the one it takes.
        ActiveDeviceActivity activity = scan(R.id.btnBarcodeScanner, BarcodeScannerZebraTcActivity.class, "SPL-000123");

        // A scan that lacks the sticker layout is refused with this toast and fills no rows.
        assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity).getCount());
    }
}
