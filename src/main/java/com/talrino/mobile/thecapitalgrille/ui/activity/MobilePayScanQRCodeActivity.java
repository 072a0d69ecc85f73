/*
 * Shows a full-screen QR scanner and returns the first decoded code to the activity that started
 * it. The ZXing view is the whole content, and the camera runs only between onResume and onPause.
 * handleResult puts the decoded text in the result intent under KEY_QR_CODE_DATA with RESULT_OK,
 * then finishes.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class MobilePayScanQRCodeActivity extends AppCompatActivity  implements ZXingScannerView.ResultHandler {
    private static final String TAG = "QrCodeActivity";
    public static final String KEY_QR_CODE_DATA = "QR_CODE_DATA";
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
        // The handler is attached before the camera starts, so the first decoded frame reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
        // Stopping the camera on pause releases it while the activity is hidden; onResume starts
        // it again.
        mScannerView.stopCamera();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is kept across recreation.
        outState.clear();
    }

    @Override
    public void handleResult(Result result) {

        Intent intent = new Intent();
        intent.putExtra(KEY_QR_CODE_DATA, result.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
