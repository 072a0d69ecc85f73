/*
 * Small stand-in for the vendored PdfViewPager library (es.voghdev.pdfviewpager), whose classes
 * are missing from the source. NOT the original library: a minimal replacement written from
 * PdfViewerActivity, downloading with HttpURLConnection and rendering with
 * android.graphics.pdf.PdfRenderer.
 */
package com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on a background thread and reports progress, success or failure to its
 * Listener on the main thread.
 */
public class DownloadFile {

    public interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }

    private static final int BUFFER_SIZE = 8192;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public DownloadFile(Listener listener) {
        this.listener = listener;
    }

    public void download(final String url, final String destinationPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runDownload(url, destinationPath);
                    postSuccess(url, destinationPath);
                } catch (final IOException e) {
                    postFailure(e);
                }
            }
        }, "DownloadFile").start();
    }

    private void runDownload(String url, String destinationPath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.connect();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            final int total = connection.getContentLength();
            File destination = new File(destinationPath);
            if (destination.getParentFile() != null) {
                destination.getParentFile().mkdirs();
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                int done = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    postProgress(done, total);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void postProgress(final int progress, final int total) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgressUpdate(progress, total);
                }
            }
        });
    }

    private void postSuccess(final String url, final String destinationPath) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(url, destinationPath);
                }
            }
        });
    }

    private void postFailure(final Exception e) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }
}
