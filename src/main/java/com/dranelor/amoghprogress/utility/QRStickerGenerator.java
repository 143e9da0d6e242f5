/*
 * Turns MrvQRItem records into a PDF of stickers and reads the text of such a sticker's QR code
 * back into an item. generatePDF opens the writer and chooses one font for the whole run, either
 * the bundled Roboto asset or a standard Helvetica-Bold. For each item it then renders a QR bitmap
 * into a cache PNG, loads that file into iText and adds a two-column table with text on the left
 * and the QR on the right. Closing the document writes the file. The four "label : value" lines
 * that generatePDF encodes are the format ParseMirQR splits, so the two must change together.
 */
package com.dranelor.amoghprogress.utility;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.itextpdf.io.font.FontProgramFactory;
import com.itextpdf.io.font.PdfEncodings;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Div;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.VerticalAlignment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

public class QRStickerGenerator {

    /**
     * Returns null when there are fewer than four lines. Each line is split on ":", and a value is
     * kept only when exactly two parts result, so a value that itself contains a colon leaves its
     * field null. For example, "MIR-NO / PO-ITEM / MIR-ITEM : M1 / 10 / 2" sets mrirNo M1, poItem
     * 10 and mirItem 2.
     */
    public static MrvQRItem ParseMirQR(String qr) {

        // Only "\n" is split on. A trailing "\r" from CRLF text stays on each value until trim()
        // removes it.
        String[] lines = qr.split("\n");

        if (lines.length < 4) {
            System.out.println("Invalid input format");
            return null;
        }

        MrvQRItem item = new MrvQRItem();

        // Parse first line
        String[] firstLine = lines[0].split(":");
        if (firstLine.length == 2) {
            // The header values must be separated by " / " with spaces and must number exactly
            // three, or all three fields stay null.
            String[] headerSplit = firstLine[1].trim().split(" / ");
            if (headerSplit.length == 3) {
                item.mrirNo = headerSplit[0].trim();       // MIR-NO
                item.poItem = headerSplit[1].trim();      // PO-ITEM
                item.mirItem = headerSplit[2].trim();     // MIR-ITEM
            }
        }

        // Parse MAT-CODE
        String[] matLine = lines[1].split(":");
        if (matLine.length == 2) {
            item.matCode1 = matLine[1].trim();
        }

        // Parse SIZE
        String[] sizeLine = lines[2].split(":");
        if (sizeLine.length == 2) {
            // Inch marks are stripped, so a size of 2" is stored as 2.
            item.itemSize = sizeLine[1].replace("\"", "").trim();
        }

        // Parse DESCRIPTION
        String[] descLine = lines[3].split(":");
        if (descLine.length == 2) {
            item.longDesc = descLine[1].trim();
        }

        return item;
    }
    /**
     * Items are added one after another to a single document on the fixed page size. The layout
     * engine places them across pages.
     */
    public static void generatePDF(Context context, List<MrvQRItem> items, String pdfPath) throws Exception {

        PdfWriter writer = new PdfWriter(pdfPath);
        PdfDocument pdf = new PdfDocument(writer);

        // A wide, short sticker page of 800 by 280 points.
        PageSize pageSize = new PageSize(800, 280);

        Document document = new Document(pdf, pageSize);
        document.setMargins(10, 10, 10, 10);

        // Load font from assets, falling back to Helvetica-Bold when it is not bundled
        PdfFont robotoFont;
        boolean loaded = false;
        String fontFile = "roboto-bold.ttf";
        try {
            // The asset folder is listed first so that a missing font falls back quietly. The
            // match ignores case, and the asset's real file name is kept because open() needs the
            // exact name.
            String[] fontFiles = context.getAssets().list("fonts");

            if (fontFiles != null) {
                for (String file : fontFiles) {
                    if ("roboto-bold.ttf".equalsIgnoreCase(file)) {
                        fontFile = file;
                        loaded = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (loaded) {
            InputStream fontStream = context.getAssets().open("fonts/" + fontFile);
            byte[] fontBytes = new byte[fontStream.available()];
            fontStream.read(fontBytes);
            fontStream.close();

            com.itextpdf.io.font.FontProgram fontProgram =
                    FontProgramFactory.createFont(fontBytes);

            // IDENTITY_H with embedding puts the font's glyphs in the PDF, so the sticker text
            // renders the same on any viewer.
            robotoFont = PdfFontFactory.createFont(fontProgram, PdfEncodings.IDENTITY_H, PdfFontFactory.EmbeddingStrategy.PREFER_EMBEDDED);
        } else {  robotoFont = PdfFontFactory.createFont("Helvetica-Bold"); }

        for (MrvQRItem item : items) {
            float pageWidth = pageSize.getWidth();

            // Left column: block of text
            Div textBlock = new Div();

            textBlock.add(new Paragraph("MRIR-NO: " + safe(item.mrirNo)).setFont(robotoFont).setFontSize(12));
            textBlock.add(new Paragraph("PO-NO: " + safe(item.poNo)).setFont(robotoFont).setFontSize(12));
            textBlock.add(new Paragraph("MAT-CODE1: " + safe(item.matCode1)).setFont(robotoFont).setFontSize(12));
            // The prefix is printed directly before poItem with no separator, so prefix P- and
            // poItem 10 show as P-10 in the third slot.
            textBlock.add(new Paragraph("PO-ITEM / MR-ITEM / PO-ITEM(With Prefix) / PIP-NUMBER: " + safe(item.poItem) + " / " + safe(item.mirItem) + " / " + safe(item.poItemPrefix) +safe(item.poItem) + " / " + safe(item.pipeNumber)).setFont(robotoFont).setFontSize(12));
            textBlock.add(new Paragraph("HEAT-NO: " + safe(item.heatNo)).setFont(robotoFont).setFontSize(12));
            textBlock.add(new Paragraph("MTC-NO: " + safe(item.mtcNo)).setFont(robotoFont).setFontSize(12));
            String mat = safe(item.itemName)+ " / " +safe(item.itemSize);
            textBlock.add(new Paragraph("ITEM-NAME/ ITEM-SIZE: " + mat).setFont(robotoFont).setFontSize(12));
            // Printed by string concatenation, so a quantity of 5 shows as 5.0.
            textBlock.add(new Paragraph("ACE-GLOB-QTY: " + item.aceGlobalQty).setFont(robotoFont).setFontSize(12));
            textBlock.add(new Paragraph("AREA / TIE-IN: " + item.areaTieIn).setFont(robotoFont).setFontSize(12));

            // Right column: QR image
            String qrData = "MIR-NO / PO-ITEM / MIR-ITEM : " + safe(item.mrirNo) + " / " + safe(item.poItem) + " / " + safe( item.mirItem)+
                    "\nMAT-CODE : "+ safe(item.matCode1)+
                    "\nSIZE : "+ safe(item.itemSize)+
                    "\nDESCRIPTION : "+ safe(item.longDesc);
            // Rendered at 600 by 600 pixels. setAutoScale and the 400-point maximum height then
            // shrink it to fit its cell.
            Bitmap qrBitmap = generateQRCode(qrData, 600, 600);
            // The same cache file is overwritten for each item, so it must be flushed and closed
            // before iText loads it on the next step.
            File tempQR = new File(context.getCacheDir(), "temp_qr.png");
            FileOutputStream out = new FileOutputStream(tempQR);
            qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            Image qrImage = new Image(ImageDataFactory.create(tempQR.getAbsolutePath()));
            qrImage.setAutoScale(true);
            qrImage.setMaxHeight(400);


            // 2-column table
            Table table = new Table(new float[]{520, 280});
            table.setWidth(pageWidth - 20);

            Cell leftCell = new Cell().add(textBlock)
                    .setBorder(null)
                    .setMinHeight(140)
                    .setMaxHeight(280)
                    .setVerticalAlignment(VerticalAlignment.TOP);

            Cell rightCell = new Cell().add(qrImage)
                    .setBorder(null)
                    .setPadding(0)
                    .setMinHeight(200)
                    .setMaxHeight(280)
                    .setVerticalAlignment(VerticalAlignment.TOP);

            table.addCell(leftCell);
            table.addCell(rightCell);

            document.add(table);

        }

        document.close();
        writer.close();
    }

    /* -------------------- Helper -------------------- */

    private static Bitmap generateQRCode(String data, int width, int height) throws Exception {
        // A UTF-8 hint lets non-ASCII description text be encoded. The BitMatrix is produced at
        // the requested size, and each set module is painted black and every other pixel white in
        // an opaque RGB_565 bitmap.
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, width, height, hints);
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return bmp;
    }

    /**
     * Turns null into an empty string, so a missing value prints as blank after its label.
     */
    private static String safe(String s) {
        return s == null ? "" : s;
    }
}
