// Stand-in for iText's PageSize (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.kernel.geom;

import com.lowagie.text.Rectangle;

// An OpenPDF Rectangle, which gives getWidth().
public class PageSize extends Rectangle {
    public PageSize(float width, float height) {
        super(width, height);
    }
}
