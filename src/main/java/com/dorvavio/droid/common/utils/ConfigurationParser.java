/*
 * Parses a plist from a stream or a named file with the PListXMLParser library and reports the
 * resulting PList to the ConfigParseListener given at construction. parseEnvironment delegates to
 * parsePListFile, which installs a fresh handler pointing back to this object. That handler calls
 * onPListParseDone when parsing finishes. A separate helper loads a Properties file from the
 * classpath.
 */
package com.dorvavio.droid.common.utils;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Custom Plist parser.
 *
 */
public class ConfigurationParser implements PListXMLHandler.PListParserListener {

	/** The log tag. */
	private static final String TAG = "ConfigurationParser";

	/** The configuration listener. */
	private ConfigParseListener mConfigParseListener = null;

	/** The config Plist Parser. */
	private PListXMLParser mPListParser = null;


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.longevitysoft.android.xml.plist.PListXMLHandler.PListParserListener
	 * #onPListParseDone()
	 */
	@Override
	public synchronized void onPListParseDone(PList result,
			PListXMLHandler.ParseMode mode) {
		// With a null listener the parse result is dropped without notice.
		if (null != mConfigParseListener) {
			mConfigParseListener.onPlistParsed(result);
		}
	}

	/** The interface ConfigParseListener. */
	public interface ConfigParseListener {

		/**
		 * This function will be called when the configuration is parsed.
		 *
		 * @param result the result
		 */
		public void onPlistParsed(PList result);
	}

	/**
	 * Sets the listener.
	 *
	 * @param listener the listener
	 */
	public ConfigurationParser(ConfigParseListener listener) {
		this.mConfigParseListener = listener;
	}

	/**
	 * Parses the environment.
	 *
	 * @param plistFile            the plist file
	 */
	public void parseEnvironment(InputStream plistFile) {
		parsePListFile(plistFile, null);
	}

	public void parseEnvironment(String pFileName) {
		parsePListFile(null, pFileName);
	}

	/**
	 * Parses the p list file.
	 *
	 * @param plistFile            the plist file
	 */
	private void parsePListFile(InputStream plistFile, String pFileName) {

		try {
			// The parser is created once and reused across calls; only the handler is replaced
			// each time, so every parse reports back through this object.
			if (mPListParser == null)
				mPListParser = new PListXMLParser();

			final PListXMLHandler handler = new PListXMLHandler();
			handler.setParseListener(this);
			mPListParser.setHandler(handler);


			// The stream takes priority when both are given; if both are null nothing is parsed
			// and the listener is never called.
			if(plistFile != null){
				mPListParser.parse(plistFile);
			}else if(pFileName != null){
				mPListParser.parse(pFileName);
			}
		} catch (final FileNotFoundException e) {
			// I/O failures are only logged, so the listener gets no callback and the caller sees
			// no error.
			CommonUtils.printStackTrace(e, TAG);
		} catch (final IOException e) {
			CommonUtils.printStackTrace(e, TAG);
		}
	}


	/**
	 * Method to get properties file.
	 *
	 * @param propertyFileName the property file name
	 * @return the properties
	 * @throws IOException Exception
	 */
	public Properties getProperties(String propertyFileName)
			throws IOException {

		// The name is resolved by this class's class loader, so a name such as app.properties
		// means a resource at the classpath root, with no leading slash.
		Properties prop = new Properties();
		// use the current class loader to read the property file
		InputStream inputStream = ConfigurationParser.class
				.getClassLoader().getResourceAsStream(propertyFileName);
		// Check whether the property file is available or not
		if (inputStream == null) {
			// The class loader returns null rather than throwing for an absent resource, so the
			// missing file is turned into a FileNotFoundException here.
			throw new FileNotFoundException("property file '"
					+ propertyFileName + "' not found in the classpath");
		}
		// load the inputStream using load() method
		prop.load(inputStream);
		return prop;
	}
}
