/*
 * Tests the PDF of QR stickers built for a whole MRIR or for one of its items. Each test walks
 * from the Material Management MRIR list to a sticker screen and taps Create Stickers. It then
 * checks that a view intent for the cache file qr_pdf.pdf was started through the FileProvider
 * with read permission, and opens that file with PdfReader. The image on each page is decoded back
 * to QR text with ZXing and compared with the expected sticker text, so the check covers page
 * contents, not just that a file exists. Before each test the FileProvider cache is cleared so
 * that its roots follow that test's own data directory.
 */
package com.dranelor.amoghprogress.mat_manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dranelor.amoghprogress.ActiveDeviceActivity;
import com.dranelor.amoghprogress.R;
import com.dranelor.amoghprogress.mat_manage.mrir.MRIRStickerFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

public class MrirStickerTest extends MaterialManageCase {

    /**
     * FileProvider keeps the roots it found in a static cache; each test here has a new data
     * directory, as a phone keeps one, so the roots of an earlier test are forgotten.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private and static in FileProvider, so it is read by reflection with a null
        // receiver; left uncleared, getUriForFile could resolve against a root from an earlier
        // test's directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Yields an empty string while another screen is shown, so waitFor can poll the title across
     * the screen switch without a failing cast.
     */
    private static String title(ActiveDeviceActivity activity) {
        return screen(activity) instanceof MRIRStickerFragment
                ? ((TextView) view(activity, R.id.txtTitle)).getText().toString() : "";
    }

    /** Creates the stickers and checks the PDF viewer is asked to show the app's file; returns the PDF. */
    private static PdfReader createStickers(ActiveDeviceActivity activity) throws Exception {
        view(activity, R.id.btnCreateStickers).performClick();
        idle();
        File file = new File(activity.getCacheDir(), "qr_pdf.pdf");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The data must equal the content URI the provider authority builds for the same cache
        // file.
        assertEquals(FileProvider.getUriForFile(activity, "com.dranelor.amoghprogress.provider", file), viewer.getData());
        // Masking keeps only the read-grant bit, so other flags set on the intent do not fail the
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return new PdfReader(file.getPath());
    }

    /** The text of the QR code drawn on the page, read back with ZXing. */
    private static String qrText(PdfReader pdf, int page) throws Exception {
        // Reads only the first XObject in the page's resources, so the QR image must be the first
        // image drawn on each page.
        PdfDictionary xobjects = pdf.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        PRStream image = (PRStream) PdfReader.getPdfObject(xobjects.get(xobjects.getKeys().iterator().next()));
        int width = image.getAsNumber(PdfName.WIDTH).intValue();
        int height = image.getAsNumber(PdfName.HEIGHT).intValue();
        // The decoded stream is read as three bytes per pixel, red, green, blue; for pixel i they
        // sit at 3i, 3i+1 and 3i+2.
        byte[] rgb = PdfReader.getStreamBytes(image);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0xFF turns each signed byte into 0 to 255 before packing as 0xRRGGBB;
            // for example, bytes FF, 00 and 80 give 0xFF0080.
            pixels[i] = (rgb[3 * i] & 0xFF) << 16 | (rgb[3 * i + 1] & 0xFF) << 8 | (rgb[3 * i + 2] & 0xFF);
        }
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // HybridBinarizer turns luminance into black and white for the reader; decode throws when
        // it finds no QR code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void stickersOfAnMrirMakeAPageWithAQrCodePerItem() throws Exception {
        ActiveDeviceActivity activity = openFeature("MRIR", "Yard Logistics");
        waitForRows(activity, 2);
        tapRow(activity, "MY-YLG-MRIR-0001");
        tapPopupButton(R.id.btnQRSticker);
        // The sticker screen's title counts the items, so "Items Count: 2" shows that both items
        // of the MRIR have loaded.
        waitFor(() -> "Items Count: 2".equals(title(activity)));

        PdfReader pdf = createStickers(activity);
        // One page per item, in item order: item 1 (PO item 10) on page 1 and item 2 (PO item 20)
        // on page 2.
        assertEquals(2, pdf.getNumberOfPages());
        assertEquals("MIR-NO / PO-ITEM / MIR-ITEM : MY-YLG-MRIR-0001 / 10 / 1\nMAT-CODE : 30010001\nSIZE : 4 in"
                + "\nDESCRIPTION : Pipe, carbon steel, seamless", qrText(pdf, 1));
        assertEquals("MIR-NO / PO-ITEM / MIR-ITEM : MY-YLG-MRIR-0001 / 20 / 2\nMAT-CODE : 30010002\nSIZE : 4 in"
                + "\nDESCRIPTION : Elbow 90 long radius", qrText(pdf, 2));
    }

    @Test
    public void theStickerOfOneItemIsOnePage() throws Exception {
        ActiveDeviceActivity activity = openFeature("MRIR", "Yard Logistics");
        waitForRows(activity, 2);
        tapRow(activity, "MY-YLG-MRIR-0001");
        tapPopupButton(R.id.btnItems);
        waitForRows(activity, 2);
        tapRow(activity, "30010002");
        // Tapping an item row leads to a sticker screen for that single item, titled with its MIR
        // item number.
        waitFor(() -> "MRIR Item: 2".equals(title(activity)));

        PdfReader pdf = createStickers(activity);
        assertEquals(1, pdf.getNumberOfPages());
        assertEquals("MIR-NO / PO-ITEM / MIR-ITEM : MY-YLG-MRIR-0001 / 20 / 2\nMAT-CODE : 30010002\nSIZE : 4 in"
                + "\nDESCRIPTION : Elbow 90 long radius", qrText(pdf, 1));
    }
}
