// Stand-in for iText's FontProgram (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.io.font;

public class FontProgram {
    private final byte[] fontData;

    FontProgram(byte[] fontData) {
        this.fontData = fontData;
    }

    // The font file's bytes, from which PdfFontFactory makes the OpenPDF font.
    public byte[] getFontData() {
        return fontData;
    }
}
