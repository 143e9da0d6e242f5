// Stand-in for iText's Table (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

public class Table extends BlockElement {
    private final float[] columnWidths;
    private float width;

    // Column widths in points; the table is as wide as they add up to until setWidth.
    public Table(float[] pointColumnWidths) {
        columnWidths = pointColumnWidths;
        for (float columnWidth : pointColumnWidths) {
            width += columnWidth;
        }
    }

    public Table setWidth(float width) {
        this.width = width;
        return this;
    }

    public Table addCell(Cell cell) {
        children.add(cell);
        return this;
    }

    // The columns share the width in the proportion of the widths given.
    @Override
    public Element toOpenPdf(float areaWidth, float areaHeight) {
        PdfPTable table = new PdfPTable(columnWidths);
        table.setTotalWidth(width);
        table.setLockedWidth(true);
        float[] absoluteWidths = table.getAbsoluteWidths();
        for (int i = 0; i < children.size(); i++) {
            table.addCell((PdfPCell) children.get(i).toOpenPdf(absoluteWidths[i % columnWidths.length], areaHeight));
        }
        return table;
    }
}
