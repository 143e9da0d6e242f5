// Stand-in for iText's ImageDataFactory (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.io.image;

import java.io.IOException;

public class ImageDataFactory {
    // The image data is OpenPDF's own Image, read from the file.
    public static com.lowagie.text.Image create(String filename) throws IOException {
        return com.lowagie.text.Image.getInstance(filename);
    }
}
