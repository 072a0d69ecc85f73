/*
 * Small stand-in for the vendored PdfViewPager library (es.voghdev.pdfviewpager), whose classes
 * are missing from the source. NOT the original library: a minimal replacement written from
 * PdfViewerActivity, downloading with HttpURLConnection and rendering with
 * android.graphics.pdf.PdfRenderer.
 */
package com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library.remote.DownloadFile;
import com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

/**
 * ViewPager that downloads a remote PDF into the cache directory when it is created, named after
 * the URL's file name (see PDFPagerAdapter), and reports to the given listener.
 */
public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        setId(generateViewId());
        File destination = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(pdfUrl));
        new DownloadFile(listener).download(pdfUrl, destination.getAbsolutePath());
    }

    public RemotePDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
