package com.dranelor.amoghprogress;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.dranelor.amoghapiandroid.common.Constants;

/**
 * Stand-in for the Zebra TC barcode scanner: the machines this app is built and run on have no
 * Zebra scanner (nor its EMDK), so the scanned value is typed into edtBarcode and OK returns it,
 * unchanged, as a scanner read.
 */
public class BarcodeScannerZebraTcActivity extends AppCompatActivity {

    EditText edtBarcode;
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner);
        setTitle("Scan Barcode");

        edtBarcode = findViewById(R.id.edtBarcode);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> returnBarcode());
    }

    private void returnBarcode() {
        Intent data = new Intent();
        data.putExtra(Constants.BARCODE_ID_KEY, edtBarcode.getText().toString());
        data.putExtra(Constants.BARCODE_TYPE_KEY, Constants.BARCODE_TYPE_SCANNER);
        setResult(RESULT_OK, data);
        finish();
    }
}
