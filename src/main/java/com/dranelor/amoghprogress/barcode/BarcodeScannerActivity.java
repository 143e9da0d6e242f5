package com.dranelor.amoghprogress.barcode;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dranelor.amoghapiandroid.common.Constants;
import com.dranelor.amoghapiandroid.helper.TextHelper;
import com.dranelor.amoghprogress.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a barcode with the phone's camera: the camera app takes a picture (ACTION_IMAGE_CAPTURE,
 * whose result carries the picture as a Bitmap) and ZXing finds the code in its pixels. The code
 * is returned as a camera scan; unless the extra fixBarcodeString is false, it is cleaned up as a
 * spool tag. Where there is no camera (the machines this app is built and tested on), the picture
 * is whatever comes back as the camera app's result.
 */
public class BarcodeScannerActivity extends AppCompatActivity {

    TextView txtMessage;
    Button btnScan;
    boolean fixBarcodeString;

    ActivityResultLauncher<String> cameraPermissionLauncher;
    ActivityResultLauncher<Void> takePictureLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner);
        setTitle("Scan Barcode");

        fixBarcodeString = getIntent().getBooleanExtra("fixBarcodeString", true);

        txtMessage = findViewById(R.id.txtMessage);
        btnScan = findViewById(R.id.btnScan);
        btnScan.setOnClickListener(v -> takePicture());

        takePictureLauncher = registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::decodePicture);
        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            if (granted)
                takePicture();
            else
                txtMessage.setText("The camera is not allowed");
        });

        if (savedInstanceState == null)
            takePicture();
    }

    /**
     * The app asks for the CAMERA permission in its manifest, so the camera app may only be started
     * once the permission is granted.
     */
    private void takePicture() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
            return;
        }
        try {
            takePictureLauncher.launch(null);
        } catch (ActivityNotFoundException e) {
            txtMessage.setText("No camera app found");
        }
    }

    /**
     * A cancelled picture (null) closes the scanner; a picture without a code asks for another.
     */
    private void decodePicture(Bitmap picture) {
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            returnBarcode(new MultiFormatReader().decode(bitmap, hints).getText());
        } catch (NotFoundException e) {
            txtMessage.setText("No barcode found in the picture");
        }
    }

    private void returnBarcode(String value) {
        if (fixBarcodeString)
            value = TextHelper.fixSpoolBarCodeString(value);

        Intent data = new Intent();
        data.putExtra(Constants.BARCODE_ID_KEY, value);
        data.putExtra(Constants.BARCODE_TYPE_KEY, Constants.BARCODE_TYPE_PHONE_CAMERA);
        setResult(RESULT_OK, data);
        finish();
    }
}
