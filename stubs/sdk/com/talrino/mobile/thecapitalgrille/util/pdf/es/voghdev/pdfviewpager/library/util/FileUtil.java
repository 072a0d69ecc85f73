/*
 * Small stand-in for the vendored PdfViewPager library (es.voghdev.pdfviewpager), whose classes
 * are missing from the source. NOT the original library: a minimal replacement written from
 * PdfViewerActivity, downloading with HttpURLConnection and rendering with
 * android.graphics.pdf.PdfRenderer.
 */
package com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library.util;

import android.net.Uri;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * The last path segment of the URL, without query or fragment, e.g. "menu.pdf" for
     * "https://host/files/menu.pdf?v=2".
     */
    public static String extractFileNameFromURL(String url) {
        if (url == null) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            String path = url;
            int cut = path.indexOf('?');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        return name;
    }
}
