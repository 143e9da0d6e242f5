// Stand-in for iText's Div (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

public class Div extends BlockElement {
    public Div add(BlockElement element) {
        children.add(element);
        return this;
    }

    // OpenPDF has no div: a one-cell table, full width, with no border or padding, holds the children.
    @Override
    public Element toOpenPdf(float width, float height) {
        PdfPCell cell = cellOf(width, height, 0);
        cell.setBorder(Rectangle.NO_BORDER);
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100);
        table.addCell(cell);
        return table;
    }
}
