package com.dorvavio.droid;

import android.app.Application;
import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.IPListSimpleObject;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.dorvavio.droid.common.utils.ConfigurationParser;
import com.dorvavio.droid.common.utils.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ConfigurationManager implements ConfigurationParser.ConfigParseListener {

	/**
	 * Description : Interface to be implemented by class which wishes to get
	 * notification when default configurations are loaded.
	 * 
	 */
	public interface OcfConfigListener {
		/**
		 * This method will be invoked once the default configuration get loaded
		 * into memory.
		 * 
		 * @param configPlist
		 *            [String][Required] - Complete plist which contains all the
		 *            default configurations.
		 */
		public void onConfigurationInitialized(String configPlist);
	}

	private static final String TAG = ConfigurationManager.class.getSimpleName();
	private static boolean isInitialized = false;
	private ConfigChangeObserver observer = null;
	private Dict rootDict = null;
	private Handler handler = null;
	private List<OcfConfigListener> configChangeListener = null;
	private Properties mOCFProperties = null;

	/**
	 * Only one instance per process: a second construction throws even if the first instance is no
	 * longer used, because the flag is static and never reset.
	 */
	public ConfigurationManager(Application application) {
		if (isInitialized) {
			throw new ExceptionInInitializerError("Not able to initialize again." + "Already initialized");
		}
		// Background loads run on this dedicated thread, so plist parsing for
		// loadConfigInBackground happens off the caller's thread.
		HandlerThread mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		handler = new MsgHandler(mHandlerThread.getLooper(), this, application.getApplicationContext());
		isInitialized = true;
	}

	/**
	 * This method should be invoked after the object is created and before any
	 * operation is performed.
	 * 
	 * @param application
	 *            application whose assets hold the default configuration.
	 * @param defaultConfigListener
	 *            listener notified once the default configuration is loaded.
	 */
	public void initDefaultConfig(Application application, OcfConfigListener defaultConfigListener) {
		// The plist is parsed synchronously here, so the listener is notified before this method
		// returns if the asset exists; a missing asset is only logged.
		loadConfigInForeground(application.getApplicationContext(), "ocf.plist", defaultConfigListener);
		// Stays null if the properties file cannot be read, and clubPropInForeground then fails on
		// its first key.
		mOCFProperties = loadPropInForeground("ocf_config.properties");
	}

	public void addConfigChangeListener(OcfConfigListener listener) {
		if (configChangeListener == null) {
			configChangeListener = new ArrayList<OcfConfigListener>();
		}
		configChangeListener.add(listener);
	}

	public void removeConfigChangeListener(OcfConfigListener listener) {
		if (configChangeListener != null) {
			configChangeListener.remove(listener);
		}
	}

	/**
	 * Queues the file name for the handler thread; a null listener is added to the list and later
	 * skipped during notification.
	 */
	public synchronized void loadConfigInBackground(String filename, OcfConfigListener listener) {
		LOG.d(TAG, "[Initializing PList onCreateComponent file][" + filename + "]", false);
		addConfigChangeListener(listener);
		Message mMsg = handler.obtainMessage();
		mMsg.obj = filename;
		handler.sendMessage(mMsg);
	}

	public ConfigChangeObserver getObserver() {
		return observer;
	}

	public void setObserver(ConfigChangeObserver observer) {
		this.observer = observer;
	}

	public synchronized void loadConfigInForeground(Context appContext, String filename, OcfConfigListener listener) {
		LOG.d(TAG, "[Initializing PList onCreateComponent file][" + filename + "]", false);
		addConfigChangeListener(listener);
		// Foreground loads share the handler's parser, so onPlistParsed runs on the calling thread
		// instead of the handler thread.
		ConfigurationParser parser = ((MsgHandler) handler).getConfigParser();
		loadFromFile(appContext, filename, parser);
	}

	public synchronized Properties loadPropInForeground(String filename) {
		LOG.d(TAG, "[Initializing properties from onCreateComponent file][" + filename + "]", false);
		ConfigurationParser parser = ((MsgHandler) handler).getConfigParser();
		try {
			return parser.getProperties(filename);
		} catch (IOException e) {
			LOG.e(TAG, e);
			return null;
		}
	}

	/**
	 * Copies every key from the given file into the framework properties, overwriting keys that
	 * already exist; the result is always null, so callers must read the merged values elsewhere.
	 */
	public synchronized Properties clubPropInForeground(String filename) {
		LOG.d(TAG, "[Clubbing app specif properties with ocf properties][" + filename + "]", false);
		ConfigurationParser parser = ((MsgHandler) handler).getConfigParser();
		try {
			Properties properties = parser.getProperties(filename);
			for (Object key : Collections.list(properties.propertyNames())) {
				Object value = properties.get(key);
				mOCFProperties.put(key, value);
			}
		} catch (IOException e) {
			LOG.e(TAG, e);
		}
		return null;
	}

	@Override
	public void onPlistParsed(PList plist) {
		LOG.d(TAG, "[Plist loaded.]", false);
		if (rootDict == null) {
			rootDict = (Dict) plist.getRootElement();
		} else {
			// Merges one level deep: for a top-level key present in both, entries of the new dict
			// overwrite same-named entries of the old one. For example, root {A:{x:1,y:2}} merged
			// with {A:{y:3},B:{z:4}} gives {A:{x:1,y:3},B:{z:4}}. Both values must be dicts or the
			// cast throws.
			Map<String, Object> map = ((Dict) plist.getRootElement()).getConfigMap();
			Map<String, Object> rootDictMap = rootDict.getConfigMap();
			for (String key : map.keySet()) {
				if (rootDictMap.containsKey(key)) {
					Dict rootConfigDict = (Dict) rootDictMap.get(key);
					Dict newConfigDict = (Dict) map.get(key);
					rootConfigDict.getConfigMap().putAll(newConfigDict.getConfigMap());
				} else {
					rootDictMap.put(key, map.get(key));
				}
			}
		}
		// Iterate a copy: listeners may remove themselves while being notified
		for (OcfConfigListener listener : new ArrayList<OcfConfigListener>(configChangeListener)) {
			if (listener == null) {
				continue;
			}
			// Every listener gets the just-parsed plist, not the merged root.
			listener.onConfigurationInitialized(plist.toString());
		}
	}

	/**
	 * This method finds the configuration for the given key and returns the
	 * value associated to it.
	 * 
	 * @param key
	 *            [String][Required] - Key whose value is required to be
	 *            returned.
	 * 
	 * @return [String]- Value associated with key.
	 */
	public String getString(String key) {
		if (rootDict == null) {
			return null;
		}
		// The cast assumes the key maps to a simple value; a dict at that key throws
		// ClassCastException, as does a value of another type in the typed getters.
		IPListSimpleObject obj = (IPListSimpleObject) rootDict.getConfigurationObject(key);
		if (obj == null) {
			return null;
		}
		return (String) obj.getValue();
	}

	/**
	 * This method finds the configuration for the given key and returns the
	 * value associated to it.
	 * 
	 * @param key
	 *            [String][Required] - Key whose value is required to be
	 *            returned.
	 * @param defaultValue
	 *            [String][Required] - Value to be returned as default value
	 * 
	 * @return [String]- Value associated with key.
	 */
	public String getString(String key, String defaultValue) {
		String value = getString(key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * This method finds the configuration for the given key and returns the
	 * value associated to it.
	 * 
	 * @param key
	 *            [String][Required] - Key whose value is required to be
	 *            returned.
	 * 
	 * @return [Integer]- Value associated with key.
	 */
	public Integer getInteger(String key) {
		if (rootDict == null) {
			return null;
		}
		IPListSimpleObject obj = (IPListSimpleObject) rootDict.getConfigurationObject(key);
		if (obj == null) {
			return null;
		}
		return (Integer) obj.getValue();
	}

	/**
	 * This method finds the configuration for the given key and returns the
	 * value associated to it.
	 * 
	 * @param key
	 *            [String][Required] - Key whose value is required to be
	 *            returned.
	 * @param defaultValue
	 *            [Integer][Required] - Value to be returned as default value
	 * 
	 * @return [Integer]- Value associated with key.
	 */
	public Integer getInteger(String key, Integer defaultValue) {
		Integer value = getInteger(key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * This method finds the configuration for the given key and returns the
	 * value associated to it.
	 * 
	 * @param key
	 *            [String][Required] - Key whose value is required to be
	 *            returned.
	 * @param defaultValue
	 *            [Double][Required] - Value to be returned as default value
	 * 
	 * @return [Double]- Value associated with key.
	 */
	public Double getReal(String key, Double defaultValue) {
		Double value = getReal(key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * This method finds the configuration for the given key and returns the
	 * value associated to it.
	 * 
	 * @param key
	 *            [String][Required] - Key whose value is required to be
	 *            returned.
	 * 
	 * @return [Double]- Value associated with key.
	 */
	public Double getReal(String key) {
		if (rootDict == null) {
			return null;
		}
		IPListSimpleObject obj = (IPListSimpleObject) rootDict.getConfigurationObject(key);
		if (obj == null) {
			return null;
		}
		return (Double) obj.getValue();
	}

	/**
	 * This method finds the configuration for the given key and returns the
	 * value associated to it.
	 * 
	 * @param key
	 *            [String][Required] - Key whose value is required to be
	 *            returned.
	 * @param defaultValue
	 *            [Boolean][Required] - Value to be returned as default value
	 * 
	 * @return [Boolean]- Value associated with key.
	 */
	public Boolean getBoolean(String key, Boolean defaultValue) {
		Boolean value = getBoolean(key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * This method finds the configuration for the given key and returns the
	 * value associated to it.
	 * 
	 * @param key
	 *            [String][Required] - Key whose value is required to be
	 *            returned.
	 * 
	 * @return [Boolean]- Value associated with key.
	 */
	public Boolean getBoolean(String key) {
		if (rootDict == null) {
			return null;
		}
		IPListSimpleObject obj = (IPListSimpleObject) rootDict.getConfigurationObject(key);
		if (obj == null) {
			return null;
		}
		return (Boolean) obj.getValue();
	}

	/**
	 * Reads an absolute path from the file system and any other name from the assets. Does nothing
	 * for a null parser or an empty name; read and parse errors are logged, not thrown, and the
	 * stream is always closed.
	 */
	private static void loadFromFile(Context appContext, String filename, ConfigurationParser parser) {
		if (parser == null || TextUtils.isEmpty(filename)) {
			return;
		}
		InputStream inputStream = null;
		try {
			inputStream = new File(filename).isAbsolute() ? new FileInputStream(filename) : appContext.getResources().getAssets().open(filename);
			parser.parseEnvironment(inputStream);
		} catch (FileNotFoundException e) {
			LOG.e(TAG, e);
		} catch (IOException e) {
			LOG.e(TAG, e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOG.e(TAG, e);
				}
			}
		}
	}

	private static class MsgHandler extends Handler {

		private ConfigurationParser configParser = null;
		private Context appContext;

		public MsgHandler(Looper looper, ConfigurationParser.ConfigParseListener listener, Context appContext) {
			super(looper);
			this.configParser = new ConfigurationParser(listener);
			this.appContext = appContext;
		}

		public ConfigurationParser getConfigParser() {
			return configParser;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages without a file name are ignored.
			if (msg.obj != null) {
				String filename = (String) msg.obj;
				loadFromFile(appContext, filename, this.configParser);
			}
		}
	}

	public static class ConfigChangeObserver extends FileObserver {

		private ConfigurationManager manager = null;
		private String watchedPath = null;

		public ConfigChangeObserver(String path, ConfigurationManager manager) {
			super(path, FileObserver.ALL_EVENTS);
			this.manager = manager;
			this.watchedPath = path;
		}

		@Override
		public void onEvent(final int event, String path) {
			if (path == null) {
				return;
			}
			// A write, modification or deletion in the watched path reloads the changed file on
			// the handler thread, merging it over the current configuration; a deleted file is
			// only logged as missing.
			if ((event & FileObserver.CLOSE_WRITE) != 0 || (event & FileObserver.MODIFY) != 0 || (event & FileObserver.DELETE) != 0) {
				manager.loadConfigInBackground(new File(watchedPath, path).getPath(), null);
			}
		}
	}
}
