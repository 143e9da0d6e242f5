// Stand-in for AndroidPdfViewer's PDFView (no registry serves it): only the members PdfViewerActivity2 calls; OpenPDF counts the pages, which are shown as a count, not drawn.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;

import java.io.InputStream;

public class PDFView extends TextView {

    public interface OnLoadCompleteListener {
        void loadComplete(int nbPages);
    }

    public interface OnErrorListener {
        void onError(Throwable t);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {
        private final InputStream stream;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        // Reads the PDF off the main thread (the stream may be a network one), then shows the page
        // count and calls onLoad on the main thread. A PDF that can't be read shows the error and
        // calls onError instead of onLoad.
        public void load() {
            Handler mainThread = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try (InputStream in = stream) {
                    PdfReader reader = new PdfReader(in);
                    int nbPages = reader.getNumberOfPages();
                    reader.close();
                    mainThread.post(() -> {
                        setText(nbPages == 1 ? "1 page" : nbPages + " pages");
                        if (onLoadCompleteListener != null) {
                            onLoadCompleteListener.loadComplete(nbPages);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mainThread.post(() -> {
                        setText("Cannot read PDF: " + e.getMessage());
                        if (onErrorListener != null) {
                            onErrorListener.onError(e);
                        }
                    });
                }
            }).start();
        }
    }
}
