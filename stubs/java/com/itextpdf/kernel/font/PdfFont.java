// Stand-in for iText's PdfFont (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.kernel.font;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

// An OpenPDF Font on the font's BaseFont; Paragraph sets the size on a copy.
public class PdfFont extends Font {
    PdfFont(BaseFont baseFont) {
        super(baseFont);
    }
}
