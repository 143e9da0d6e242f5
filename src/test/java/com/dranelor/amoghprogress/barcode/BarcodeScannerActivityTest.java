/*
 * Drives the camera barcode scanner without a camera: each test answers the capture the scanner
 * started with a Bitmap built here, then checks the result it set. takePicture needs a capture
 * already started, since it takes that recorded intent. The cases are a QR code returned as read,
 * a spool tag rewritten by default, a codeless picture then a cancelled retry, and a refused
 * camera permission.
 */
package com.dranelor.amoghprogress.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.StandInCase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The camera scanner: the camera app's picture comes back as its result, and ZXing reads the code in it. */
public class BarcodeScannerActivityTest extends StandInCase {

    /**
     * Grants CAMERA before the activity is built, so the scanner finds it granted; the permission
     * test builds the activity directly instead.
     */
    public static BarcodeScannerActivity open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(BarcodeScannerActivity.class, intent).setup().get();
    }

    private static Intent scanner() {
        return new Intent(RuntimeEnvironment.getApplication(), BarcodeScannerActivity.class);
    }

    /** The camera app's answer to the capture the scanner started: its picture as the "data" Bitmap. */
    public static void takePicture(Activity activity, Bitmap picture) {
        // Takes the capture the scanner started; if none was started this fails with an exception,
        // and the assert fails if it is not an image capture.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // A null picture plays the user backing out: RESULT_CANCELED with no data; otherwise
        // RESULT_OK with the Bitmap under "data".
        shadowOf(activity).receiveResult(capture.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().putExtra("data", picture));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture of a QR code that ZXing made, with a white margin. */
    public static Bitmap qrPicture(String text) throws Exception {
        // ZXing makes a matrix of at least 240 by 240, the code's modules centred with a white
        // margin around them.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        return picture(matrix.getWidth(), matrix.getHeight(), (x, y) -> matrix.get(x, y));
    }

    private interface Dark {
        boolean at(int x, int y);
    }

    private static Bitmap picture(int width, int height, Dark dark) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) sits at y * width + x, so in a 120-wide picture
                // (5, 2) is at index 245.
                pixels[y * width + x] = dark.at(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void returnsTheMrirQrCodeInThePictureAsItIs() throws Exception {
        // As HomeFragment's "View MRIR details by QR code" starts it.
        String mrirQr = "MIR-NO / PO-ITEM / MIR-ITEM : MIR-GPC-0001 / 10 / 1\nMAT-CODE : P-CS-06\nSIZE : 6 IN\nDESCRIPTION : PIPE SMLS";
        // fixBarcodeString false keeps the text as read, line breaks and slashes included.
        BarcodeScannerActivity activity = open(scanner().putExtra("fixBarcodeString", false));

        takePicture(activity, qrPicture(mrirQr));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(mrirQr, shadowOf(activity).getResultIntent().getStringExtra("barcode_value"));
        // The scanner must also set barcode_type to 1; the 0 default makes a missing extra fail.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("barcode_type", 0));
    }

    @Test
    public void aSpoolTagIsCleanedUpUnlessTheCallerSaysNot() throws Exception {
        // As FitupActivity starts it: no extra, so the spool tag is cleaned up.
        BarcodeScannerActivity activity = open(scanner());

        takePicture(activity, qrPicture("ISO-1001_SPL-01 REV A"));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With no extra the tag is rewritten: "ISO-1001_SPL-01 REV A" becomes "ISO-1001/SPL-01",
        // the underscore made a slash and the revision dropped.
        assertEquals("ISO-1001/SPL-01", shadowOf(activity).getResultIntent().getStringExtra("barcode_value"));
    }

    @Test
    public void aPictureWithoutACodeAsksForAnotherAndCancelCloses() {
        BarcodeScannerActivity activity = open(scanner());

        // Checkerboard of 30 by 40 pixel blocks: (0, 0) gives 0 + 0, even, so black, and (30, 0)
        // gives 1, so white; it holds no code.
        takePicture(activity, picture(120, 120, (x, y) -> (x / 30 + y / 40) % 2 == 0));
        assertFalse(activity.isFinishing());
        assertEquals("No barcode found in the picture", ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString());

        // The scan button starts a new capture, which takePicture answers with no picture, that
        // is, a cancel.
        activity.findViewById(R.id.btnScan).performClick();
        takePicture(activity, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutTheCameraPermissionItAsksForItAndARefusalTakesNoPicture() {
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class, scanner()).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Delivers the refusal by hand, as the system dialog would, with the request's own code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The camera is not allowed", ((TextView) activity.findViewById(R.id.txtMessage)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
