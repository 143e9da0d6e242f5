// Stand-in for iText's Paragraph (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.font.PdfFont;
import com.lowagie.text.Element;
import com.lowagie.text.Font;

public class Paragraph extends BlockElement {
    private final String text;
    private Font font = new Font(Font.HELVETICA);
    private float fontSize = 12;

    public Paragraph(String text) {
        this.text = text;
    }

    public Paragraph setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public Paragraph setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    @Override
    public Element toOpenPdf(float width, float height) {
        Font sized = new Font(font);
        sized.setSize(fontSize);
        return new com.lowagie.text.Paragraph(text, sized);
    }
}
