// Stand-in for iText's PdfWriter (AGPL, not used): only the members QRStickerGenerator calls, handing the work on to OpenPDF.
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

// The file the PDF goes to; OpenPDF's writer writes into it.
public class PdfWriter extends FileOutputStream {
    public PdfWriter(String filename) throws FileNotFoundException {
        super(filename);
    }
}
