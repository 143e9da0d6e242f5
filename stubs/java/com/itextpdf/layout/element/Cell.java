// Stand-in for iText's Cell (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.VerticalAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

public class Cell extends BlockElement {
    // OpenPDF keeps a cell's border in a Rectangle; this one is its default box, null is none.
    private Rectangle border = new PdfPCell();
    private float padding = 2;
    private float minHeight;
    private float maxHeight = Float.MAX_VALUE;
    private VerticalAlignment verticalAlignment = VerticalAlignment.TOP;

    public Cell add(BlockElement element) {
        children.add(element);
        return this;
    }

    public Cell setBorder(Rectangle border) {
        this.border = border;
        return this;
    }

    public Cell setPadding(float padding) {
        this.padding = padding;
        return this;
    }

    public Cell setMinHeight(float minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public Cell setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Cell setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
        return this;
    }

    @Override
    public Element toOpenPdf(float width, float height) {
        PdfPCell cell = cellOf(width, Math.min(height, maxHeight), padding);
        cell.setMinimumHeight(minHeight);
        cell.setVerticalAlignment(verticalAlignment.toOpenPdf());
        if (border == null) {
            cell.setBorder(Rectangle.NO_BORDER);
        } else {
            cell.cloneNonPositionParameters(border);
        }
        return cell;
    }
}
