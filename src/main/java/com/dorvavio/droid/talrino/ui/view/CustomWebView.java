/*
 * A WebView that applies fixed settings when it is built, installs its own clients, and re-runs a
 * JavaScript snippet through loadUrl on page start, on every resource load and on page finish. The
 * snippet comes from text or from a raw resource. Once setValidCertivicate has loaded a reference
 * certificate, each finished page's server certificate goes through validateSecurity, which checks
 * it against that reference. A failed check hides the view and stops loading instead of reporting
 * the finish. Page, URL, progress and error events are forwarded to an optional OnCustomWebView
 * listener.
 */
package com.dorvavio.droid.talrino.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvavio.droid.common.utils.LOG;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

public class CustomWebView extends WebView {

    private static final int ALT_DNS_NAME = 2;
    /**
     * Inline script text. When non-empty it takes priority over mJsFileLocation.
     */
    private String mJsScript = null;
    /**
     * Raw resource id of a script file; -1 means no file is set.
     */
    private int mJsFileLocation = -1;
    private OnCustomWebView mOnCustomWebView = null;
    /**
     * When true, shouldOverrideUrlLoading loads each navigated URL in this same view.
     */
    private boolean isHandlingWithWebView = true;

    private static final String TAG = CustomWebView.class.getSimpleName();
    /**
     * Reference certificate, null until setValidCertivicate succeeds. getClientIssuer and
     * getClientPublicKey dereference it, which is why onPageFinished checks it for null before
     * calling validateSecurity.
     */
    private X509Certificate certificate;

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    public void setInjectScript(String script) {
        this.mJsScript = script;
    }

    public void setInjectScriptFileLocation(int fileLocation) {
        this.mJsFileLocation = fileLocation;
    }

    public void setOnWebViewListener(OnCustomWebView onCustomWebView) {
        this.mOnCustomWebView = onCustomWebView;
    }

    public boolean isHandlingWithWebView() {
        return isHandlingWithWebView;
    }

    public void setIsHandlingWithWebView(boolean handlingWithWebView) {
        isHandlingWithWebView = handlingWithWebView;
    }

    /**
     * Runs from every constructor, so every instance gets the same settings and clients.
     */
    private void init() {
        setSettings();
        setWebChromeClient(new CustomWebChromeClient());
        setWebViewClient(new CustomWebViewClient());
    }

    private void setSettings() {
        // History, form data and cache are cleared on construction, so each instance starts with
        // no stored state from earlier pages.
        clearHistory();
        clearFormData();
        clearCache(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The initial zoom is 50 percent, combined with overview mode and a wide viewport.
        setInitialScale(50);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setBuiltInZoomControls(true);
        setPadding(0, 0, 0, 0);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);

        // setMixedContentMode exists only from Lollipop on, so older devices keep their default
        // behaviour.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * The parsed X509Certificate is rebuilt from the "x509-certificate" bytes in SslCertificate's
     * saved Bundle. It returns null when the bundle holds no bytes or when parsing throws.
     */
    private X509Certificate getX509Certificate(SslCertificate sslCertificate) {
        Bundle bundle = SslCertificate.saveState(sslCertificate);
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes == null) {
            return null;
        } else {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate cert = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                return (X509Certificate) cert;
            } catch (CertificateException e) {
                return null;
            }
        }
    }

    /**
     * Loads the certificate that loaded pages are validated against and enables the check.
     *
     * @param certiResId raw resource id of the certificate file
     */
    public void setValidCertivicate(int certiResId) {
        // Any exception is only printed and isSecurityEnabled keeps its previous value, so a
        // resource that cannot be read or parsed never turns the checks on.
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = getResources().openRawResource(certiResId);;
            certificate = (X509Certificate) cf.generateCertificate(caInput);
            caInput.close();
            isSecurityEnabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only setValidCertivicate sets this to true, and nothing in this class sets it back to false.
     */
    private boolean isSecurityEnabled = false;

    /**
     * The checks run in a fixed order and the first failure throws with its own message. For
     * example, a certificate from another issuer fails on the issuer check before its dates are
     * looked at. The reference certificate must already be loaded.
     */
    public void validateSecurity(X509Certificate cert) throws CertificateException {
        if (!isTrustedIssuer(cert, getClientIssuer())) {
            throw new CertificateException("Certificate Issuer not trusted.");
        } else if (isExpired(cert)) {
            throw new CertificateException("Certificate Expired.");
        } else if (!isSignatureAlgorithmStrong(cert)) {
            throw new CertificateException("Certificate signature algorithm not strong.");
        } else if (isSelfSignedCertificate(cert)) {
            throw new CertificateException("Certificate is self signed");
        } else if (!isCertificateValid(cert, getClientPublicKeyEncoded())) {
            throw new CertificateException("Certificate not trusted.");
        }
    }

    /**
     * Returns the public key of the loaded certificate, hex encoded.
     */
    public String getClientPublicKeyEncoded() {
        // The key is cast to RSAPublicKey, so a non-RSA reference key throws ClassCastException.
        // BigInteger with signum 1 reads the encoded bytes as an unsigned number, so its hex form
        // drops leading zero bytes. isCertificateValid builds the same form, which keeps the two
        // comparable.
        RSAPublicKey rsa = getClientPublicKey();
        return new BigInteger(1, rsa.getEncoded()).toString(16);
    }

    /**
     * Returns the public key of the loaded certificate.
     */
    private RSAPublicKey getClientPublicKey() {
        final X509Certificate rsaCert = certificate;
        BigInteger serialNum = rsaCert.getSerialNumber();
        return (RSAPublicKey) rsaCert.getPublicKey();
    }

    /**
     * Throws NullPointerException if no reference certificate has been loaded.
     */
    public String getClientIssuer() {
        return certificate.getIssuerDN().getName();
    }

    /**
     * Verify the certificate ISSUER.
     */
    public boolean isTrustedIssuer(X509Certificate cert, String issuerDN) {
        // Only the issuer DN names are compared, as strings and ignoring case. The issuer's
        // signature is not verified here.
        String issuer = cert.getIssuerDN().getName();
        if (issuer.equalsIgnoreCase(issuerDN)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isExpired(X509Certificate cert) {
        Date endDate = cert.getNotAfter();//date
        Date beginDate = cert.getNotBefore();//date
        Date currentDate = new Date();
        // checkValidity throws for a certificate that is expired or not yet valid, and either
        // exception makes this method return true.
        try {
            cert.checkValidity(new Date());
        } catch (CertificateExpiredException e) {
            e.printStackTrace();
            return true;
        } catch (CertificateNotYetValidException e) {
            e.printStackTrace();
            return true;
        }

        // Date.compareTo gives -1, 0 or 1. Because checkValidity has already passed, both values
        // here are 0 or 1.
        int checkBeginDtr = currentDate.compareTo(beginDate);  //if checkBeginDate > 0 then the current date is passed the begin date
        int checkEndDtr = endDate.compareTo(currentDate);     //checkEnd compares the end date and current date. If checkEnd > 0 then the end date is after the current date

        // The product is positive only when both comparisons are 1. Example: the window runs from
        // January to December and now is June, so 1 * 1 = 1 and the method returns false. If now
        // equals the begin or end instant exactly, the product is 0 and the method returns true.
        checkBeginDtr = checkBeginDtr * checkEndDtr;
        if (checkBeginDtr > 0) {
            return false;//exp date valid
        }
        return true;
    }

    public boolean isSignatureAlgorithmStrong(X509Certificate cert) {
        String sigAlgoritm = cert.getSigAlgName();
        // Only the exact name SHA256withRSA counts. Any other algorithm name, SHA384withRSA
        // included, returns false.
        if (sigAlgoritm.equalsIgnoreCase("SHA256withRSA")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSelfSignedCertificate(X509Certificate cert) {
        int pathlenConstraint = cert.getBasicConstraints();//return -1 if cert is not CA
        // Any value other than -1, including 0 or Integer.MAX_VALUE for an unlimited path, makes
        // this return true and fails validateSecurity.
        if (pathlenConstraint == -1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isCertificateValid(X509Certificate certificate, String origRSAKey) {
        // The page key is hex-encoded the same way as in getClientPublicKeyEncoded and compared
        // ignoring case, so any difference in the key bytes fails. A non-RSA page key throws
        // ClassCastException, which onPageFinished catches.
        RSAPublicKey rsa = (RSAPublicKey) certificate.getPublicKey();
        String clientRsaKey = new BigInteger(1, rsa.getEncoded()).toString(16);
        if (!origRSAKey.equalsIgnoreCase(clientRsaKey)) {
            return false;
        } else {
            return true;
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The snippet is injected before the superclass call and before the listener is told
            // about the new page.
            injectScript();
            super.onPageStarted(view, url, favicon);
            // some people needs to know when a new page has started loading
            if (mOnCustomWebView != null) {
                mOnCustomWebView.onPageStarted(url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL on its own. When handling is
            // off, this method loads nothing and only the listener sees the URL.
            if (isHandlingWithWebView()) {
                view.loadUrl(url);
            }
            // some people needs to know when the url's change
            if (mOnCustomWebView != null) {
                mOnCustomWebView.onShouldOverrideUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            // With security enabled, the snippet and the finish callback run only after
            // validateSecurity passes.
            if (isSecurityEnabled) {
                SslCertificate sslCertificate = view.getCertificate();
                X509Certificate x509Certificate = sslCertificate != null ? getX509Certificate(sslCertificate) : null;
                // If the page has no certificate, the certificate cannot be parsed, or no
                // reference is loaded, the view is hidden and loading stops.
                if (x509Certificate != null && certificate != null) {
                    try {
                        validateSecurity(x509Certificate);
                        injectScript();
                        // some people needs to know when the loading has finished
                        if (mOnCustomWebView != null) {
                            mOnCustomWebView.onPageFinished(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        view.setVisibility(GONE);
                        view.stopLoading();
                    }
                } else {
                    view.setVisibility(GONE);
                    view.stopLoading();
                }
            } else {
                injectScript();
                // some people needs to know when the loading has finished
                if (mOnCustomWebView != null) {
                    mOnCustomWebView.onPageFinished(url);
                }
            }

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Injection repeats on every resource load, so the snippet can run many times for a
            // single page.
            injectScript();
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mOnCustomWebView != null) {
                // Only this int/String overload of onReceivedError forwards errors to the
                // listener.
                mOnCustomWebView.OnError(errorCode, description);
            }
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            // Client-certificate requests get the default WebViewClient handling.
            super.onReceivedClientCertRequest(view, request);
        }

        private void injectScript() {
            String jsSting = getJavaScriptSting();
            if (jsSting != null) {
                // The script text is passed to loadUrl unchanged and is used as the URL.
                CustomWebView.this.loadUrl(jsSting);
            }
        }

        private String getJavaScriptSting() {
            String jsString = null;
            // An empty string counts as unset, so the file is used instead.
            if (!TextUtils.isEmpty(mJsScript)) {
                jsString = mJsScript;
            } else if (mJsFileLocation != -1) {
                InputStream inputStream = getContext().getResources()
                        .openRawResource(mJsFileLocation);
                BufferedReader bufferedReader = null;
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    // readLine strips line terminators and the lines are joined with nothing
                    // between them. A line comment in the file therefore swallows every line that
                    // follows it.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    // After an exception jsString stays null and nothing is injected. The file is
                    // read again on every call.
                    jsString = stringBuilder.toString();
                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                    LOG.w(TAG, e.getMessage());
                } finally {
                    // Closing the reader also closes the raw resource stream it wraps.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            Log.e("ERROR", "an exception was thrown", e);
                            LOG.w(TAG, e.getMessage());
                        }
                    }
                }
            }
            return jsString;
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // some people needs to know when the progress has changed
            if (mOnCustomWebView != null) {
                // Only the fact of a change is passed on; newProgress is not forwarded.
                mOnCustomWebView.onProgressChanged();
            }
        }
    }

    public interface OnCustomWebView {
        public void onShouldOverrideUrl(String url);

        public void onPageStarted(String url);

        public void onPageFinished(String url);

        public void onProgressChanged();

        public void OnError(int errorcode, String description);
    }

}
