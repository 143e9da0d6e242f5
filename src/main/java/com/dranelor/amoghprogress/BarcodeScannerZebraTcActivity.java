package com.dranelor.amoghprogress;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dranelor.amoghapiandroid.common.Constants;

/**
 * Scans with a Zebra TC device's own scanner. The device's DataWedge reads the code when the
 * trigger is pressed and hands it to the app as an intent: the app's DataWedge profile has its
 * intent output on, with action SCAN_ACTION delivered by startActivity, so the intent reaches this
 * screen (singleTop, on top while it waits) in onNewIntent, with the code in DataWedge's
 * data_string extra. The code is returned unchanged as a scanner read. No Zebra device is here: a
 * test hands the intent in the same way.
 */
public class BarcodeScannerZebraTcActivity extends AppCompatActivity {

    public static final String SCAN_ACTION = "com.dranelor.amoghprogress.SCAN";
    public static final String DATAWEDGE_DATA_STRING = "com.symbol.datawedge.data_string";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner_zebra);
        setTitle("Scan Barcode");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (SCAN_ACTION.equals(intent.getAction()) && intent.hasExtra(DATAWEDGE_DATA_STRING))
            returnBarcode(intent.getStringExtra(DATAWEDGE_DATA_STRING));
    }

    private void returnBarcode(String value) {
        Intent data = new Intent();
        data.putExtra(Constants.BARCODE_ID_KEY, value);
        data.putExtra(Constants.BARCODE_TYPE_KEY, Constants.BARCODE_TYPE_SCANNER);
        setResult(RESULT_OK, data);
        finish();
    }
}
