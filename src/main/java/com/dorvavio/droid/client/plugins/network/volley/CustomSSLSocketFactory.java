/*
 * Builds the TLS socket factories for the app's HTTP stack: getSSLSocketFactory combines a client
 * key store loaded from a raw resource (its id and password come from the "EnvironmentConfig"
 * preferences) with a trust manager that defers to the platform's default trust managers.
 * getMseberaSockFactory wraps that factory for the cz.msebera HTTP client with a hostname verifier
 * that, for the two fixed service hosts, also runs validateCertificate. validateCertificate chains
 * trustedChain, isExpired, isSignatureAlgorithmStrong, isHostNameValid and isSelfSignedCertificate
 * on the leaf certificate, turning each failure into an SSLException. The remaining public helpers
 * read the client certificate, also from a preference-named raw resource, or compare certificate
 * fields.
 */
package com.dorvavio.droid.client.plugins.network.volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.X509TrustManagerExtensions;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import cz.msebera.android.httpclient.conn.ssl.DistinguishedNameParser;
import cz.msebera.android.httpclient.conn.ssl.X509HostnameVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public class CustomSSLSocketFactory {
	private static final String PROD_HOST_NAME = "services.restaurants.example";
	private static final String STAGE_HOST_NAME = "servicesqa.restaurants.example";
	private static final String CERTIFICATE_PIN_PROD = "jZMmSKmhMOrWg/mnM9/OCvVJAlB9VGTHezm0Vl3xdaI=";
	private static final String CERTIFICATE_PIN_STAGE = "EWhwT5mU7+J4l6Qorg7aG8G8FdQEvCkjMEmsLJSOChk=";
	final Context context;
	String sslKeyResId;
	String sslKeyPass;
	static CustomSSLSocketFactory customSSLSocketFactory;

	/**
	 * Lazily creates one shared instance; later calls ignore their context argument and reuse the
	 * first caller's.
	 */
	public static CustomSSLSocketFactory getInstance(Context context){
		if(customSSLSocketFactory == null){
			customSSLSocketFactory = new CustomSSLSocketFactory(context);
		}
		return customSSLSocketFactory;
	}

	public CustomSSLSocketFactory(Context context) {
		this.context = context;
	}

	/**
	 * Throws NumberFormatException if the stored "SSLPath" value is not a decimal integer.
	 */
	public KeyStore getClientKeyStore() throws KeyStoreException, CertificateException,
			NoSuchAlgorithmException, IOException {

		SharedPreferences prefs = context.getSharedPreferences("EnvironmentConfig", 0);
		sslKeyResId = prefs.getString("SSLPath", "0");
		sslKeyPass = prefs.getString("SSLPass", "NOT_FOUND");
		InputStream stream = context.getResources().openRawResource(Integer.parseInt(sslKeyResId));
		KeyStore mClientKeyStore = KeyStore.getInstance("pkcs12");
		// The password read from "SSLPass" decrypts the PKCS#12 file; a wrong password makes load
		// throw IOException.
		mClientKeyStore.load(stream, sslKeyPass.toCharArray());
		stream.close();
		return mClientKeyStore;
	}

	@SuppressWarnings("deprecation")
	protected KeyManager[] getKeyManagers() throws IOException, GeneralSecurityException {
		String keyAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(keyAlgorithm);
		// Keys are recovered from the client key store with a null password.
		kmf.init(getClientKeyStore(), null);
		return kmf.getKeyManagers();
	}

	/**
	 * Returns a single trust manager that rejects every client-certificate check and validates
	 * server chains against the platform's default trust store.
	 */
	protected TrustManager[] getTrustManagers() {
		X509TrustManager trustManager = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
					throws CertificateException {
				throw new CertificateException("Client certificates not supported!");
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        /*
         * null and empty chain checks
         */
			if (chain == null) {
				throw new IllegalArgumentException(
						"checkServerTrusted: X509Certificate array is null.");
			}

			if (chain.length <= 0) {
				throw new IllegalArgumentException(
						"checkServerTrusted: X509Certificate is empty.");
			}
			try {
				// Initialising with a null KeyStore selects the system's default CA certificates,
				// so each returned manager must accept the chain or the handshake fails.
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
				trustManagerFactory.init((KeyStore) null);

				for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
					((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
				}
			} catch (Exception e) {
				// Any failure from the default managers, including their own CertificateException,
				// is rewrapped so only CertificateException leaves this method.
				throw new CertificateException(e.toString());
			}
			X509Certificate x509Certificate = chain[0];
		}

		   @Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[]{};
			}
		};

	   return new TrustManager[]{ trustManager};
	 }

	/**
	 * Case-insensitive comparison of the full distinguished-name string, for example "CN=A, O=B"
	 * matches "cn=a, o=b".
	 */
	public boolean isTrustedIssuer(Principal issuer, String clientIssuer) {
		if(issuer.getName().equalsIgnoreCase(clientIssuer)){
			return true;
		}
		return false;
	}

	public String getClientIssuer() {
		// getClientCertificate returns null when the certificate cannot be loaded, so this call
		// then throws NullPointerException.
		return getClientCertificate().getIssuerDN().getName();
	}

	public boolean isSignatureAlgorithmStrong(X509Certificate cert) {
		String signManAlgoName = cert.getSigAlgName();
		// Only this exact name passes; for example "SHA384withRSA" or "SHA256withECDSA" returns
		// false.
		if(signManAlgoName.equalsIgnoreCase("SHA256withRSA")){
			return true;
		}
		return false;
	}

	public String getServerHostName(X509Certificate x509Certificate) {
		// Returns the first DNS subject alternative name, or null when the certificate has none.
		List<String> subjectAltNames = getSubjectAltNames(x509Certificate, 2);
		return (subjectAltNames != null && !subjectAltNames.isEmpty()) ? subjectAltNames.get(0) : null;
	}

	/**
	 * hostName must not be null, since it is lowercased before matching.
	 */
	public boolean isHostNameValid(String hostName, X509Certificate cert) {
		hostName = hostName.toLowerCase(Locale.US);
		List<String> subjectAltNames = getSubjectAltNames(cert, 2);

		boolean hasDns = false;
		for (String cn : subjectAltNames) {
			hasDns = true;
			if (verifyHostname(hostName, cn)) {
				return true;
			}
		}

		// The subject's most specific CN is consulted only when the certificate carries no DNS
		// alternative names at all.
		if (!hasDns) {
			X500Principal x500Principal = cert.getSubjectX500Principal();
			DistinguishedNameParser parser = new DistinguishedNameParser(x500Principal);
			String cn = parser.findMostSpecific("cn");
			if (cn != null) {
				return verifyHostname(hostName, cn);
			}
		}
		return false;
	}

	public boolean isExpired(X509Certificate cert) {
		Date notAfterDate = cert.getNotAfter();
		Date notBeforeDate = cert.getNotBefore();
		Date todayDate = new Date();

		try {
			// checkValidity throws when the current time lies outside the certificate's
			// notBefore..notAfter window, and either case counts as expired.
			cert.checkValidity(new Date());
		} catch (CertificateExpiredException e) {
			e.printStackTrace();
			return true;
		} catch (CertificateNotYetValidException e) {
			e.printStackTrace();
			return true;
		}

		// The product is positive when both comparisons agree, for example notAfter later than
		// today (+1) and today later than notBefore (+1) gives 1 and false; a zero from either
		// side (today equal to a bound) or a sign mismatch gives true.
		return notAfterDate.compareTo(todayDate) * todayDate.compareTo(notBeforeDate) <= 0;
	}

	public boolean isCertificateValid(PublicKey publicKey, String expectedKey) {

		// Throws ClassCastException for a non-RSA key; the comparison uses the hex string of the
		// whole encoded key, not only the modulus, with leading zero bytes dropped by BigInteger.
		RSAPublicKey publickey = (RSAPublicKey) publicKey;
		String publickeyValue = new BigInteger(1,publickey.getEncoded()).toString(16);

		if(!expectedKey.equalsIgnoreCase(publickeyValue)){
			return false;
		}
		return true;
	}

	public String getClientPublicKeyEncoded() {
		RSAPublicKey rsaPublicKey = getClientPublicKey();
		// Hex of the full X.509 encoding of the client's public key, in the same form
		// isCertificateValid compares against.
		BigInteger publicKeyModulus = new BigInteger(1, rsaPublicKey.getEncoded());
		return publicKeyModulus.toString(16);
	}

	public SSLSocketFactory getSSLSocketFactory(){
		try {
			// Updates the device's security provider through Google Play services before the TLS
			// context is created.
			ProviderInstaller.installIfNeeded(this.context);
			TrustManager[] trustManagers = getTrustManagers();
			KeyManager[] keyManagers = getKeyManagers();
			SSLContext context = SSLContext.getInstance("TLS");
			// A null SecureRandom lets the SSLContext choose its default source.
			context.init(keyManagers,trustManagers,null);
			return context.getSocketFactory();
		} catch (IOException e) {
			Log.e("ERROR", "an exception was thrown",e);
		} catch (GeneralSecurityException e){
			Log.e("ERROR", "an exception was thrown", e);
		}catch (GooglePlayServicesNotAvailableException e) {
			Log.e("ERROR","an exception was thrown",e);
		}catch (GooglePlayServicesRepairableException e){
			Log.e("ERROR","an exception was thrown",e);
		}
		// Every caught failure is only logged, so callers receive null instead of an exception.
		return null;
	}

	public cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory getMseberaSockFactory(){
		final X509HostnameVerifier defaultHostnameVerifier =
				cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		X509HostnameVerifier x509HostnameVerifier = new X509HostnameVerifier() {
			@Override
			public void verify(String host, SSLSocket ssl) throws IOException {
				defaultHostnameVerifier.verify(host, ssl);
				// The default browser-compatible check runs first for every host; the extra
				// certificate validation is applied only to the two fixed service hosts.
				if (STAGE_HOST_NAME.equalsIgnoreCase(host) || PROD_HOST_NAME.equalsIgnoreCase(host)) {
					try {
						validateCertificate(ssl.getSession().getPeerCertificates(), host);
					} catch (SSLException e) {
						// Socket verification may only throw IOException, so the SSLException is
						// wrapped unchecked here.
						throw new RuntimeException(e);
					}
				}
			}

			@Override
			public boolean verify(String host, SSLSession ssls) {
				// Session verification accepts only the two fixed hosts: any other host returns
				// false, while the socket overload above lets other hosts through after the
				// default check.
				if (STAGE_HOST_NAME.equalsIgnoreCase(host) || PROD_HOST_NAME.equalsIgnoreCase(host)) {
					try {
						validateCertificate(ssls.getPeerCertificates(), host);
						return defaultHostnameVerifier.verify(host, ssls);
					} catch (SSLException e) {
						throw new RuntimeException(e);
					}
				}
				return false;
			}

			@Override
			public void verify(String host, X509Certificate cert) throws SSLException {
				defaultHostnameVerifier.verify(host, cert);
			}

			@Override
			public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
				defaultHostnameVerifier.verify(host, cns, subjectAlts);
			}

		};

		// If getSSLSocketFactory failed, its null result is passed into this constructor.
		return new cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory(getSSLSocketFactory(), x509HostnameVerifier);
	}
	private void validateCertificate(Certificate[] certificates, String hostname) throws SSLException {
		try {
			List<X509Certificate> x509Certificates = trustedChain(certificates, hostname);
			// An empty or null trusted chain ends the checks without error; an untrusted chain has
			// already thrown in trustedChain.
			if(x509Certificates == null || x509Certificates.isEmpty())
				return;

			X509Certificate x509Certificate = x509Certificates.get(0);
			if(isExpired(x509Certificate)){
				throw new CertificateException("Certificate Expired.");
			}

			if(!isSignatureAlgorithmStrong(x509Certificate)){
				throw new CertificateException("Certificate signature algorithm not strong.");
			}

			// The hostname matched against the leaf comes from the configured environment
			// preference, not from the host argument.
			String serverHostname = getClientHostName();
			if(!isHostNameValid(serverHostname, x509Certificate)){
				throw new CertificateException("Certificate hostname invalid.");
			}

			// getBasicConstraints returns -1 for a non-CA certificate, so a leaf that is a CA
			// fails this step.
			if(isSelfSignedCertificate(x509Certificate.getBasicConstraints())){
				throw new CertificateException("Certificate is self signed");
			}
		} catch (CertificateException cce) {
			throw new SSLException(cce);
		}

	}

	private List<X509Certificate> trustedChain(Certificate[] certificates, String hostname) throws SSLException {
		// Throws ArrayStoreException if any peer certificate is not an X509Certificate.
		X509Certificate[] x509Certificates = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
		String authType = "RSA";
		try {
			TrustManagerFactory factory;
		    try {
				factory = TrustManagerFactory.getInstance("X509");
				factory.init((KeyStore) null);
			} catch (Exception e) {
				throw new CertificateException(e.toString());
		    }
			X509TrustManager tm = (X509TrustManager) factory.getTrustManagers()[0];
			// X509TrustManagerExtensions checks the chain against the platform trust store for
			// this hostname and returns the trusted chain, leaf first, or throws
			// CertificateException.
			return new X509TrustManagerExtensions(tm).checkServerTrusted(x509Certificates, authType, hostname);
		}
	 	catch (CertificateException cexception) {
			throw new SSLException(cexception);
		}
	}

	private RSAPublicKey getClientPublicKey() {
		X509Certificate x509Certificate = getClientCertificate();

		BigInteger serialNumber = x509Certificate.getSerialNumber();
		// Throws ClassCastException if the client certificate carries a non-RSA key.
		RSAPublicKey rsapublickey = (RSAPublicKey)x509Certificate.getPublicKey();

		return rsapublickey;
	}

	private X509Certificate getClientCertificate() {

		String CertResId = "";
		X509Certificate certificate = null;
		try {
			InputStream mClientCertificateStream;

			SharedPreferences prefs = context.getSharedPreferences("EnvironmentConfig", 0);
			CertResId = prefs.getString("CertificatePath", "0");
			// The resource id is the integer stored as a string under "CertificatePath".
			mClientCertificateStream = context.getResources().openRawResource(Integer.parseInt(CertResId));
			CertificateFactory mClientCertificateFactory;
			mClientCertificateFactory = CertificateFactory.getInstance("X509");
			certificate = (X509Certificate)mClientCertificateFactory.generateCertificate(mClientCertificateStream);

			return certificate;
		}catch (Exception e) {
			// Any failure, including a bad resource id or parse error, is logged and the method
			// returns null.
			Log.i(this.toString(),"E = "+e);

		} return certificate;
	}


	/**
	 * Matching is case-sensitive on the hostname; only the pattern is lowercased, and
	 * isHostNameValid lowercases the hostname before calling.
	 */
	public boolean verifyHostname(String hostname, String pattern) {
		if (hostname == null
				|| hostname.length() == 0
				|| hostname.startsWith(".")
				|| hostname.endsWith("..")
				|| pattern == null || pattern.length() == 0
				|| pattern.startsWith(".") || pattern.endsWith("..")) {
			return false;
		}
		/*
		 * For matching purposes, treat "a.b.com." equal to "a.b.com" so
		 * ensure both have a final '.' for exact match handling
		 */
		if (!hostname.endsWith(".")) {
			// After this step, "a.b.com" and "a.b.com." compare equal because both end with a dot.
			hostname += ".";
		}

		if (!pattern.endsWith(".")) {
			pattern += ".";
		}

		pattern = pattern.toLowerCase(Locale.US);
		if (!pattern.contains("*")) {
			/*
			 * normal matching (no wildcard present)
			 */
			return hostname.equals(pattern);
		} else if (pattern.startsWith("*.")
				&& pattern.indexOf('*', 1) == -1) {
			/*
			 * will work only if the '*' is first char in pattern
			 */
			if (hostname.length() < pattern.length()) {
				return false;
			} else if ("*.".equals(pattern)) {
				return false;
			}

			/*
			 * ensure suffix is a substring from first wildcard
			 */
			String suffix = pattern.substring(pattern.indexOf('*') + 1);

			if (!hostname.endsWith(suffix)) {
				return false;
			}
			// Check to make sure that the wildcard is not crossing multiple subs
			final int suffixStartIndexInHostname = hostname.length()
					- suffix.length();
			if (suffixStartIndexInHostname <= 0) {
				return true;
			}
			final int prevDotIndex = hostname.lastIndexOf('.',
					suffixStartIndexInHostname - 1);
			return prevDotIndex == -1;
		} else {
			// error out if wildcard is not in the first subdomain
			return false;
		}
	}


	/**
	 * Each alternative-name entry is a list of [Integer type, value]; type 2 is the X.509 dNSName
	 * kind. Entries that are short, typeless or have a null value are skipped, and a parse failure
	 * yields an empty list.
	 */
	private static List<String> getSubjectAltNames(X509Certificate certificate,
			int type) {
		List<String> result = new ArrayList<String>();
		try {
			Collection<List<?>> subjectAltNames = certificate
					.getSubjectAlternativeNames();
			if (subjectAltNames == null) {
				return Collections.emptyList();
			}
			for (List<?> subjectAltName : subjectAltNames) {
				if (subjectAltName == null || subjectAltName.size() < 2) {
					continue;
				}
				Integer altNameType = (Integer) subjectAltName.get(0);
				if (altNameType == null) {
					continue;
				}
				if (altNameType.intValue() == type) {
					String altName = (String) subjectAltName.get(1);
					if (altName != null) {
						result.add(altName);
					}
				}
			}
		} catch (CertificateParsingException e) {
			return Collections.emptyList();
		}

		return result;
	}

	private String getClientHostName(){
		return PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(context);
	}

	/*
	* Reports a certificate as self signed when its Basic Constraints
	* value is not -1, i.e. when it is a CA certificate.
	** */
	public boolean isSelfSignedCertificate(int basicConstraints){
		if(basicConstraints != -1){
			return true;
		} else {
			return false;
		}
	}

}
