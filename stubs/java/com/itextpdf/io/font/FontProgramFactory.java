// Stand-in for iText's FontProgramFactory (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.io.font;

public class FontProgramFactory {
    public static FontProgram createFont(byte[] fontProgram) {
        return new FontProgram(fontProgram);
    }
}
