// Stand-in for iText's PdfFontFactory (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.kernel.font;

import com.itextpdf.io.font.FontProgram;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

public class PdfFontFactory {
    public enum EmbeddingStrategy {
        PREFER_EMBEDDED(BaseFont.EMBEDDED);

        private final boolean embedded;

        EmbeddingStrategy(boolean embedded) {
            this.embedded = embedded;
        }
    }

    // One of the standard fonts by name (e.g. "Helvetica-Bold"), not embedded.
    public static PdfFont createFont(String fontProgram) throws IOException {
        return new PdfFont(BaseFont.createFont(fontProgram, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED));
    }

    // The ".ttf" name only tells OpenPDF that the bytes hold a TrueType font.
    public static PdfFont createFont(FontProgram fontProgram, String encoding, EmbeddingStrategy embeddingStrategy)
            throws IOException {
        return new PdfFont(BaseFont.createFont("font.ttf", encoding, embeddingStrategy.embedded, false,
                fontProgram.getFontData(), null));
    }
}
