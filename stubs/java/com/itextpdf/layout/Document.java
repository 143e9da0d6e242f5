// Stand-in for iText's Document (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.BlockElement;

public class Document {
    private final com.lowagie.text.Document document;
    private final com.lowagie.text.pdf.PdfWriter writer;

    public Document(PdfDocument pdfDoc, PageSize pageSize) {
        document = new com.lowagie.text.Document(pageSize);
        writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, pdfDoc.getWriter());
    }

    // iText's order is top, right, bottom, left.
    public void setMargins(float topMargin, float rightMargin, float bottomMargin, float leftMargin) {
        document.setMargins(leftMargin, rightMargin, topMargin, bottomMargin);
    }

    // Opened on the first element, so that margins set after construction hold from the first
    // page; the element is laid out in the page's area inside the margins.
    public Document add(BlockElement element) {
        if (!document.isOpen()) {
            document.open();
        }
        document.add(element.toOpenPdf(document.right() - document.left(), document.top() - document.bottom()));
        return this;
    }

    // With nothing added, iText writes one blank page; OpenPDF is told the page is not empty.
    public void close() {
        if (!document.isOpen()) {
            document.open();
            writer.setPageEmpty(false);
        }
        document.close();
    }
}
