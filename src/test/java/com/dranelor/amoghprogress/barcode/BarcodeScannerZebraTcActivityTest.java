/*
 * Checks the Zebra scanner screen end to end under Robolectric: it is started with a plain intent,
 * then a scan arrives as a new intent carrying the data-wedge extras. The screen must finish at
 * once with RESULT_OK, returning the scanned text unchanged under "barcode_value" and a numeric
 * "barcode_type".
 */
package com.dranelor.amoghprogress.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dranelor.amoghprogress.BarcodeScannerZebraTcActivity;
import com.dranelor.amoghprogress.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Zebra scanner: DataWedge hands the scan to the open screen as an intent. */
public class BarcodeScannerZebraTcActivityTest extends StandInCase {

    @Test
    public void returnsTheCodeDataWedgeHandsIn() {
        // As HomeFragment starts it, then as DataWedge's intent output delivers a scan.
        ActivityController<BarcodeScannerZebraTcActivity> controller = Robolectric.buildActivity(BarcodeScannerZebraTcActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BarcodeScannerZebraTcActivity.class)).setup();
        // A multi-line QR payload, so the equality check below also shows that line breaks and
        // separators pass through untouched.
        String mrirQr = "MIR-NO / PO-ITEM / MIR-ITEM : MIR-GPC-0001 / 10 / 1\nMAT-CODE : P-CS-06\nSIZE : 6 IN\nDESCRIPTION : PIPE SMLS";

        // newIntent delivers the scan to the already running activity through onNewIntent, the way
        // a repeated broadcast-to-activity output reaches an open screen.
        controller.newIntent(new Intent("com.dranelor.amoghprogress.SCAN")
                .putExtra("com.symbol.datawedge.data_string", mrirQr)
                .putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-QRCODE"));

        BarcodeScannerZebraTcActivity activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(mrirQr, shadowOf(activity).getResultIntent().getStringExtra("barcode_value"));
        // The label type goes in as a string but is read back with getIntExtra, which gives the
        // default 0 unless the activity stores an int, so the activity must turn the label into a
        // number.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("barcode_type", 0));
    }
}
