// Stand-in for iText's Image (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.lowagie.text.Element;

public class Image extends BlockElement {
    private final com.lowagie.text.Image image;
    private boolean autoScale;
    private float maxHeight = Float.MAX_VALUE;

    public Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public Image setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
        return this;
    }

    public Image setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    // Auto-scaled, the image fits the area (keeping its shape), else it keeps its size; either
    // way no taller than maxHeight.
    @Override
    public Element toOpenPdf(float width, float height) {
        com.lowagie.text.Image scaled = com.lowagie.text.Image.getInstance(image);
        scaled.scaleToFit(autoScale ? width : image.getWidth(),
                Math.min(maxHeight, autoScale ? height : image.getHeight()));
        // Stops OpenPDF's cells from widening it to their full width.
        scaled.setWidthPercentage(0);
        return scaled;
    }
}
