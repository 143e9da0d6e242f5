// Stand-in for iText's BlockElement (AGPL, not used): what the element stand-ins share, the elements they hold and their hand-over to OpenPDF.
package com.itextpdf.layout.element;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.List;

public abstract class BlockElement {
    final List<BlockElement> children = new ArrayList<>();

    // The OpenPDF element for this one, laid out in an area of the given width and height.
    public abstract Element toOpenPdf(float width, float height);

    // An OpenPDF cell holding the children, each laid out inside the padding.
    PdfPCell cellOf(float width, float height, float padding) {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(padding);
        for (BlockElement child : children) {
            cell.addElement(child.toOpenPdf(width - 2 * padding, height - 2 * padding));
        }
        return cell;
    }
}
