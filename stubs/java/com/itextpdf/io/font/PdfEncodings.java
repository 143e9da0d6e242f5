// Stand-in for iText's PdfEncodings (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.io.font;

import com.lowagie.text.pdf.BaseFont;

public class PdfEncodings {
    // OpenPDF's name for the same encoding: PdfFontFactory hands it to BaseFont, which then writes each character by its glyph id.
    public static final String IDENTITY_H = BaseFont.IDENTITY_H;
}
