package com.dranelor.amoghprogress.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dranelor.amoghapiandroid.common.Constants;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghprogress.R;

/**
 * Stand-in for the camera barcode scanner: the machines this app is built and run on have no
 * camera, so the scanned value is typed into edtBarcode and OK returns it as a camera scan.
 * Unless the extra fixBarcodeString is false, the value is cleaned up as a spool tag.
 */
public class BarcodeScannerActivity extends AppCompatActivity {

    EditText edtBarcode;
    Button btnOk;
    boolean fixBarcodeString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner);
        setTitle("Scan Barcode");

        fixBarcodeString = getIntent().getBooleanExtra("fixBarcodeString", true);

        edtBarcode = findViewById(R.id.edtBarcode);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> returnBarcode());
    }

    private void returnBarcode() {
        String value = edtBarcode.getText().toString();
        if (fixBarcodeString)
            value = TextHelper.fixSpoolBarCodeString(value);

        Intent data = new Intent();
        data.putExtra(Constants.BARCODE_ID_KEY, value);
        data.putExtra(Constants.BARCODE_TYPE_KEY, Constants.BARCODE_TYPE_PHONE_CAMERA);
        setResult(RESULT_OK, data);
        finish();
    }
}
