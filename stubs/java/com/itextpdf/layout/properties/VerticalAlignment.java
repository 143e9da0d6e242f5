// Stand-in for iText's VerticalAlignment (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.layout.properties;

import com.lowagie.text.Element;

public enum VerticalAlignment {
    TOP(Element.ALIGN_TOP);

    private final int openPdfAlignment;

    VerticalAlignment(int openPdfAlignment) {
        this.openPdfAlignment = openPdfAlignment;
    }

    // The same alignment as OpenPDF's Element.ALIGN_* value.
    public int toOpenPdf() {
        return openPdfAlignment;
    }
}
