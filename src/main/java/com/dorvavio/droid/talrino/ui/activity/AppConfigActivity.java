/*
 * A subclass supplies the layout and a view id for each setting, then calls the initialize*
 * methods it needs once onCreate has set the layout. Each method finds its view and quietly skips
 * when it is absent. Most settings go through three binders. bindPreferenceSwitch and
 * bindPreferenceText read and write a PreferenceManager entry, and bindConfigText writes a key in
 * the AppConfig preferences file. Each binder shows the stored value before attaching its
 * listener, so only user edits are written back and reported through notifyListener.
 */
package com.dorvavio.droid.talrino.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.KeyFactory;

/**
 * Environment screen: shows the backend settings (environment host, protocol, message
 * encryption, session time-out, BAMS URLs, ...) and stores what the tester changes. The app
 * subclass gives the layout, its view ids and its key factory; each initialize* method binds one
 * setting. Changes are also passed to the listener.
 */
public abstract class AppConfigActivity extends AppCompatActivity {

	/**
	 * Told of each setting changed on this screen, by its key.
	 */
	public interface OnAppConfigChangeListener {
		/**
		 * Called after the value is stored: switches report "true" or "false", and the time-out
		 * reports its decimal minutes.
		 */
		void onAppConfigChanged(String key, String value);
	}

	/** Keys of the settings that have no PreferenceManager constant, in the "AppConfig" preferences. */
	public static final String APP_CONFIG_PREFERENCES = "AppConfig";
	/**
	 * Keys in the AppConfig file used by bindConfigText; the date values are stored trimmed,
	 * exactly as typed, with no format check.
	 */
	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_COMING_SOON_START_DATE = "coming_soon_start_date";
	public static final String KEY_SWEEPSTAKE_START_DATE = "sweepstake_start_date";
	public static final String KEY_CLOSED_ENTRY_DATE = "closed_entry_date";
	public static final String KEY_ANNOUNCEMENT_DATE = "announcement_date";
	public static final String KEY_SWEEPSTAKE_EXPIRATION_DATE = "sweepstake_expiration_date";

	/**
	 * The only two values the protocol switch ever writes.
	 */
	private static final String HTTPS = "https://";
	private static final String HTTP = "http://";

	/**
	 * Null until setListener is called; edits made before then are stored but not reported.
	 */
	private OnAppConfigChangeListener mListener;

	/**
	 * May return null, in which case initializeKeyFactory does nothing.
	 */
	public abstract KeyFactory getKeyFactory();

	public abstract int getLayoutConfig();

	/**
	 * Id of the radio button that keeps the host field editable; initializeEnvironment checks it
	 * by default.
	 */
	public abstract int getRadioEnvironmentId();

	public abstract int getEnvRadioGroupId();

	public abstract int getEnvEditTextId();

	public abstract int getMessageLevelEncryptId();

	public abstract int getStaticContentSwitchId();

	public abstract int getProtocolSwitchViewId();

	public abstract int getSlotId();

	/**
	 * Despite its name this returns a view id, as do getHolidayMessageToggle,
	 * getPushTokenContainer, getInternetTimeContainer and the date getters below.
	 */
	public abstract int getSessionTimeOut();

	public abstract int getHolidayMessageToggle();

	public abstract int getPushTokenContainer();

	public abstract int getBamsWebviewUrlId();

	public abstract int getBamsAddCardUrlId();

	public abstract int getClickToCallId();

	public abstract int getInternetTimeContainer();

	public abstract int getComingSoonStartDate();

	public abstract int getSweepStakeStartDate();

	public abstract int getClosedEntryDate();

	public abstract int getAnnouncementDate();

	public abstract int getSweepStakeExpirationDate();

	public abstract int getChannelId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first: every initialize* method looks up its views with
		// findViewById and finds nothing if called earlier.
		setContentView(getLayoutConfig());
	}

	/**
	 * The BAMS URLs are bound here; the subclass binds the other settings after this.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initializeBamsUrls();
	}

	public void setListener(OnAppConfigChangeListener listener) {
		// Replaces any earlier listener; passing null stops all reports.
		mListener = listener;
	}

	/**
	 * Writes the key factory's key material to the EnvironmentConfig preferences.
	 */
	protected void initializeKeyFactory() {
		KeyFactory keyFactory = getKeyFactory();
		if (keyFactory != null) {
			keyFactory.initialize(this);
		}
	}

	/**
	 * The host field shows CONFIG_ENVIRONMENT and stores edits; it is editable while the
	 * environment radio button is checked.
	 */
	protected void initializeEnvironment() {
		final EditText envEditText = (EditText) findViewById(getEnvEditTextId());
		RadioGroup radioGroup = (RadioGroup) findViewById(getEnvRadioGroupId());
		// Without the host field nothing is bound, even if the radio group exists.
		if (envEditText == null) {
			return;
		}
		bindPreferenceText(envEditText, PreferenceManager.CONFIG_ENVIRONMENT);
		if (radioGroup != null) {
			// The button is checked before the listener is attached, so the field has to be
			// enabled here by hand.
			radioGroup.check(getRadioEnvironmentId());
			envEditText.setEnabled(true);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any other radio button disables editing but leaves the stored host
					// unchanged.
					envEditText.setEnabled(checkedId == getRadioEnvironmentId());
				}
			});
		}
	}

	protected void intializeMessageLevelEncryptionSwitcher() {
		bindPreferenceSwitch(getMessageLevelEncryptId(), PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED);
	}

	/**
	 * Checked means https://, unchecked http://.
	 */
	protected void initializeProtocolSwitcher() {
		CompoundButton protocolSwitch = (CompoundButton) findViewById(getProtocolSwitchViewId());
		if (protocolSwitch == null) {
			return;
		}
		protocolSwitch.setChecked(HTTPS.equalsIgnoreCase(PreferenceManager.CONFIG_PROTOCOL.getStringValue(this)));
		protocolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String protocol = isChecked ? HTTPS : HTTP;
				PreferenceManager.CONFIG_PROTOCOL.setStringValue(AppConfigActivity.this, protocol);
				notifyListener(PreferenceManager.CONFIG_PROTOCOL.getKey(), protocol);
			}
		});
	}

	protected void initializeStaticContentPreviewSwitcher() {
		bindPreferenceSwitch(getStaticContentSwitchId(), PreferenceManager.STATIC_CONTENT_PREVIEW);
	}

	/**
	 * Session time-out in minutes.
	 */
	protected void initializeSessionTimeOut() {
		TextView view = (TextView) findViewById(getSessionTimeOut());
		if (view == null) {
			return;
		}
		// Shown as decimal text; the watcher is added after setText, so showing the value does not
		// write it back.
		view.setText(String.valueOf(PreferenceManager.SESSION_TIME_OUT.getIntegerValue(this)));
		view.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable editable) {
				try {
					// Trimmed before parsing, so " 20 " stores 20. An empty field, letters, or a
					// number outside int range throw and are ignored below.
					int minutes = Integer.parseInt(editable.toString().trim());
					PreferenceManager.SESSION_TIME_OUT.setIntegerValue(AppConfigActivity.this, minutes);
					notifyListener(PreferenceManager.SESSION_TIME_OUT.getKey(), String.valueOf(minutes));
				} catch (NumberFormatException e) {
					// Not a number yet: the stored time-out stays.
				}
			}
		});
	}

	protected void initializeHolidaySwitcher() {
		bindPreferenceSwitch(getHolidayMessageToggle(), PreferenceManager.SIMULATE_HOLIDAY);
	}

	/**
	 * Shows the push token.
	 */
	protected void initializeNotificationToken() {
		TextView view = (TextView) findViewById(getPushTokenContainer());
		if (view != null) {
			// Read once per call, so a token stored later does not refresh this field; the field
			// writes nothing back.
			view.setText(PreferenceManager.NOTIFICATION_TOKEN.getStringValue(this));
		}
	}

	protected void initializeClickToCall() {
		bindPreferenceText((TextView) findViewById(getClickToCallId()), PreferenceManager.CLICKTOCALL_NUMBER);
	}

	protected void initializeBamsUrls() {
		bindPreferenceText((TextView) findViewById(getBamsWebviewUrlId()), PreferenceManager.CONFIG_BAMS_WEBVIEW_URL);
		bindPreferenceText((TextView) findViewById(getBamsAddCardUrlId()), PreferenceManager.CONFIG_BAMS_ADD_CARD_URL);
	}

	protected void initializeInternetTimeSwitcher() {
		bindPreferenceSwitch(getInternetTimeContainer(), PreferenceManager.INTERNET_TIME);
	}

	protected void initializeChannelId() {
		bindConfigText(getChannelId(), KEY_CHANNEL_ID);
	}

	protected void initializeReservationTimeSlot() {
		bindPreferenceText((TextView) findViewById(getSlotId()), PreferenceManager.TIME_SLOT);
	}

	protected void initializeComingSoonStartDate() {
		bindConfigText(getComingSoonStartDate(), KEY_COMING_SOON_START_DATE);
	}

	protected void initializeSweepStakeStartDate() {
		bindConfigText(getSweepStakeStartDate(), KEY_SWEEPSTAKE_START_DATE);
	}

	protected void initializeClosedEntryDate() {
		bindConfigText(getClosedEntryDate(), KEY_CLOSED_ENTRY_DATE);
	}

	protected void initializeAnnouncementDate() {
		bindConfigText(getAnnouncementDate(), KEY_ANNOUNCEMENT_DATE);
	}

	protected void initializeSweepStakeExpirationDate() {
		bindConfigText(getSweepStakeExpirationDate(), KEY_SWEEPSTAKE_EXPIRATION_DATE);
	}

	private void bindPreferenceSwitch(int viewId, final PreferenceManager preference) {
		View view = findViewById(viewId);
		// instanceof also rejects a missing view (null), so an absent or non-switch view leaves
		// the preference untouched.
		if (!(view instanceof CompoundButton)) {
			return;
		}
		CompoundButton button = (CompoundButton) view;
		// Set before the listener is attached, so loading the stored value is not reported as a
		// change.
		button.setChecked(preference.getBooleanValue(this));
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preference.setBooleanValue(AppConfigActivity.this, isChecked);
				notifyListener(preference.getKey(), String.valueOf(isChecked));
			}
		});
	}

	private void bindPreferenceText(TextView view, final PreferenceManager preference) {
		if (view == null) {
			return;
		}
		// Filled before the watcher is added; otherwise loading the stored value would store and
		// report it again.
		view.setText(preference.getStringValue(this));
		view.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Runs after every keystroke: typing abc stores and reports a, then ab, then abc,
				// each trimmed.
				String value = editable.toString().trim();
				preference.setStringValue(AppConfigActivity.this, value);
				notifyListener(preference.getKey(), value);
			}
		});
	}

	private void bindConfigText(int viewId, final String key) {
		TextView view = (TextView) findViewById(viewId);
		if (view == null) {
			return;
		}
		// One private AppConfig file holds the channel and date keys; a key that was never written
		// shows as an empty field.
		final SharedPreferences preferences = getSharedPreferences(APP_CONFIG_PREFERENCES, Context.MODE_PRIVATE);
		view.setText(preferences.getString(key, ""));
		view.addTextChangedListener(new AfterTextChanged() {
			@Override
			public void afterTextChanged(Editable editable) {
				String value = editable.toString().trim();
				// apply() updates the in-memory preferences at once and writes to disk in the
				// background, so a read right after sees the new value.
				preferences.edit().putString(key, value).apply();
				notifyListener(key, value);
			}
		});
	}

	private void notifyListener(String key, String value) {
		if (mListener != null) {
			mListener.onAppConfigChanged(key, value);
		}
	}

	/**
	 * Leaves only afterTextChanged to implement; the other two callbacks do nothing.
	 */
	private abstract static class AfterTextChanged implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
