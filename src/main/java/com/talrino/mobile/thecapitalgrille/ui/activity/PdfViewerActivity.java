/*
 * Downloads the PDF named by the EXTRA_PDF_URL extra and shows it in a paged viewer. onCreate
 * starts RemotePDFViewPager with this activity as the download listener. On success, a
 * PDFPagerAdapter is built from the file name taken from the URL, attached to the pager, and the
 * pager is added to the layout. Failure shows a toast. The spinner stays visible until one of
 * those two callbacks hides it, and onDestroy closes the adapter.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library.remote.DownloadFile;
import com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library.util.FileUtil;

/**
 * <br>PdfViewerActivity</br>Class will render the PDF.
 */
public class PdfViewerActivity extends AppCompatActivity implements
        DownloadFile.Listener {

    public static final String EXTRA_PDF_URL = "pdfUrl";

    private RemotePDFViewPager mRemotePDFViewPager;
    private PDFPagerAdapter mPdfPagerAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout mPdfLayout;
    private ImageView mCloseButton;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        mPdfLayout = findViewById(R.id.pdf_layout);
        mCloseButton = findViewById(R.id.close_button);

        // Without extras, no download starts and the close button gets no listener, so the spinner
        // keeps showing.
        if (getIntent().getExtras() != null) {
            mUrl = getIntent().getExtras().getString(EXTRA_PDF_URL);
            mRemotePDFViewPager = new RemotePDFViewPager(this, mUrl, this);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {

        // The adapter is given the file name extracted from the URL, not the destinationPath
        // passed in.
        mPdfPagerAdapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        mRemotePDFViewPager.setAdapter(mPdfPagerAdapter);
        updateLayout();
        mProgressBar.setVisibility(View.GONE);
    }

    private void updateLayout() {
        // The pager is added only after a successful download, so an empty viewer is never shown.
        mPdfLayout.addView(mRemotePDFViewPager,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onFailure(Exception e) {
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, "Unable to load PDF", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        // Every progress callback keeps the spinner shown; it is hidden on success or failure.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only after onSuccess, so it is null when the download failed or never
        // finished.
        if(mPdfPagerAdapter != null) {
            mPdfPagerAdapter.close();
        }
    }
}
