package com.talrino.mobile.thecapitalgrille.util.aep;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.MobilePrivacyStatus;
import com.adobe.marketing.mobile.MobileServices;
import com.adobe.marketing.mobile.Places;
import com.adobe.marketing.mobile.Target;
import com.adobe.marketing.mobile.TargetOrder;
import com.adobe.marketing.mobile.TargetParameters;
import com.adobe.marketing.mobile.TargetRequest;
import com.adobe.marketing.mobile.UserProfile;
import com.adobe.marketing.mobile.VisitorID;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adobe Marketing Cloud (AEP) Wrapper.
 *
 *
 */
@SuppressWarnings("unused")
public final class AEPUtils {
    private static final String ADB_LIFETIME_VALUE = "ADB_LIFETIME_VALUE";
    private static final String TIMED_ACTION_START_TIME = "TIMED_ACTION_START_TIME";
    private static final String TIMED_ACTION_ADJUST_START_TIME = "TIMED_ACTION_ADJUST_START_TIME";
    private static final String TIMED_ACTION_CONTEXT_DATA = "TIMED_ACTION_CONTEXT_DATA";
    private static String mid;

    private AEPUtils() {
        //Ignored
    }


    /**
     *
     * @param name The analytics action name
     * @param contextData The context data object that provides data to this
     *            collection call
     *
     *
     */
    public static void trackAction(final String name, final Map<String, String> contextData) {
        MobileCore.trackAction(name, contextData);
    }

    /**
     *
     * @param name The analytics state name
     * @param contextData The context data object that provides data to this
     *            collection call
     *
     *
     */
    public static void trackState(final String name, final Map<String, String> contextData) {
        MobileCore.trackState(name, contextData);
    }

    /**
     *
     * @param location Information about the device location
     * @param contextData The analytics context data to be passed to the Location collection call
     *
     *
     */
    public static void trackLocation(final Location location,
            final Map<String, String> contextData) {

        if (location == null) {
            Log.d("AEPUtils", "Analytics - trackLocation failed, invalid "
                    + "location specified");
            return;
        }

        // Latitude must be a floating point number from -90 to 90 using up to six decimal places
        // Longitude must be a floating point number from -180 to 180. using up to six decimal
        // places
        // Decimal point takes a space
        String latitudeString = String.format(Locale.US, "% 011.6f", location.getLatitude());
        String longitudeString = String.format(Locale.US, "% 011.6f", location.getLongitude());

        // Copies the caller's data so the location keys are never written into the caller's map. A
        // null map just means no extra keys.
        Map<String, String> contextDataMap = new HashMap<>();
        if (contextData != null) {
            contextDataMap.putAll(contextData);
        }
        // Splits the fixed-width string into three pieces. The first is the sign, integer digits
        // and first decimal, trimmed of the leading space for positive values. The second is
        // decimals two and three, and the third is decimals four and five. The sixth decimal at
        // index 10 is never sent. " 040.712776" gives "040.7", "12" and "77", and "-073.935242"
        // gives "-073.9", "35" and "24".
        contextDataMap.put("a.loc.lat.a", latitudeString.substring(0, 6).trim());
        contextDataMap.put("a.loc.lat.b", latitudeString.substring(6, 8));
        contextDataMap.put("a.loc.lat.c", latitudeString.substring(8, 10));
        // Same split for longitude. Three integer digits cover the full range, so -180.0 formats
        // as "-180.000000" and yields "-180.0", "00" and "00".
        contextDataMap.put("a.loc.lon.a", longitudeString.substring(0, 6).trim());
        contextDataMap.put("a.loc.lon.b", longitudeString.substring(6, 8));
        contextDataMap.put("a.loc.lon.c", longitudeString.substring(8, 10));
        // Accuracy is sent only when known and positive, rounded to whole units, so 12.6 becomes
        // "13".
        if (location.hasAccuracy() && location.getAccuracy() > 0) {
            contextDataMap.put("a.loc.acc", String.format(Locale.US, "%.0f",
                    location.getAccuracy()));
        }

        AEPUtils.trackAction("Location", contextDataMap);
    }

    /**
     *
     * Tracks the start of a timed action with the specified context data by
     * recording the start of the specified action
     *
     * @param actionName The name of the timed action to start timing
     * @param contextData The analytics context data
     *
     */
    public static void trackTimedActionStart(final String actionName,
            final Map<String, String> contextData) {

        // Times are whole seconds, so elapsed values computed at the end can be off by up to one
        // second.
        final long startTime = currentTimeSeconds();
        final Map<String, Object> attributeMap = new HashMap<>();
        attributeMap.put(TIMED_ACTION_START_TIME, startTime);
        attributeMap.put(TIMED_ACTION_ADJUST_START_TIME, startTime);
        attributeMap.put(TIMED_ACTION_CONTEXT_DATA, contextData);

        // Save timed action start time into user profile
        UserProfile.updateUserAttribute(actionName, attributeMap);
    }

    /**
     *
     * Tracks the end of a timed action by retrieving the action's stored attributes from the user
     * profile and tracking an action call using that name as its name
     *
     * @param actionName The name of the timed action started with trackTimedActionStart
     *
     */
    public static void trackTimedActionEnd(final String actionName) {
        // Retrieve the matching action name
        final List<String> attrs = Collections.singletonList(actionName);
        UserProfile.getUserAttributes(attrs, new AdobeCallback<Map<String, Object>>() {
            @Override
            public void call(final Map<String, Object> attributes) {
                // If the stored attributes exist, collect the analytics call
                final Map<String, Object> value = (Map<String, Object>) attributes.get(actionName);
                if (value != null) {
                    trackTimedActionEndInternal(actionName, value);
                }
            }
        });
    }

    private static void trackTimedActionEndInternal(
            final String actionName, final Map<String, Object> attributes) {

        if (attributes == null) {
            Log.d("AEPUtils", "Analytics - trackTimedActionEnd failed, invalid "
                    + "location specified");
            return;
        }

        Map<String, String> contextData = (Map<String, String>) attributes.get(
                TIMED_ACTION_CONTEXT_DATA);
        if (contextData == null) {
            contextData = new HashMap<>();
        }
        final long actionStartTime = (Long) attributes.get(TIMED_ACTION_START_TIME);
        final long timedActionAdjustStartTime = (Long) attributes.get(
                TIMED_ACTION_ADJUST_START_TIME);

        // Get the current time
        final long currentTime = currentTimeSeconds();

        // Compute total elapsed seconds
        // If there was a start/stop in-app it has already been reported. This requires
        // finding the total elapsed time since the last start/stop in-app call
        long inAppTimeSec = -1;
        // A stored adjusted start of -1 means no in-app time is reported, because inAppTimeSec
        // stays -1 and is skipped below. trackTimedActionStart always stores the same value for
        // both starts, so on that path the two times are equal.
        if (timedActionAdjustStartTime != -1) {
            inAppTimeSec = currentTime - timedActionAdjustStartTime;
        }

        // Worked numbers: a start of 1000 and a current time of 1090 give a total of 90 seconds. A
        // negative result, such as after the device clock moved back, leaves the key out.
        final long totalTimeSec = currentTime - actionStartTime;

        if (totalTimeSec >= 0) {
            contextData.put("a.action.time.total", String.valueOf(totalTimeSec));
        }

        if (inAppTimeSec >= 0) {
            contextData.put("a.action.time.inapp", String.valueOf(inAppTimeSec));
        }

        // Track the action
        AEPUtils.trackAction(actionName, contextData);
    }

    /**
     *
     * Tracks the increase in lifetime `amount` and persists a trackAction() collection call using
     * "LifetimeValueIncrease" as its name and passes relevant context data and lifetime value and
     * increase in lifetime values in the context data.
     *
     * @param amount The the amount the lifetime value has increased
     * @param contextData The analytics context data
     *
     */
    public static void trackLifetimeValueIncrease(final BigDecimal amount,
            final Map<String, String> contextData) {
        // Runs off the calling thread because reading the lifetime value blocks until the user
        // profile callback arrives. Each call gets its own new thread, so concurrent increases may
        // be applied in any order.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                trackLifetimeValueIncreaseInternal(amount, contextData);
            }
        });
    }

    /**
     * Synchronized on the class so the read, add and write of the stored lifetime value for one
     * increase do not interleave with another increase running on a different thread.
     */
    private static synchronized void trackLifetimeValueIncreaseInternal(
            final BigDecimal amount, final Map<String, String> contextData) {

        // Zero is accepted and still produces a tracked action. Only null or negative amounts are
        // rejected.
        if (amount == null || amount.signum() == -1) {
            Log.d("AEPUtils", "Analytics - trackLifetimeValueIncrease failed, "
                    + "invalid amount specified");
            return;
        }

        // Update the current lifetime value
        incrementLifetimeValue(amount);

        // Build the context data
        final Map<String, String> contextDataMap = new HashMap<>();
        if (contextData != null) {
            contextDataMap.putAll(contextData);
        }

        // If the current lifetime can be successfully fetched add it to the data to be tracked
        if (getLifetimeValue() != null) {
            contextDataMap.put("a.ltv.amount", getLifetimeValue().toString());
            // Worked numbers: a stored "10.00" increased by 5.5 is stored as "15.50". This sends
            // "15.50" as the amount and "5.5" as the increase.
            contextDataMap.put("a.ltv.increase", amount.toString());
            AEPUtils.trackAction("LifetimeValueIncrease", contextDataMap);
        }
    }

    /**
     *
     * Sets the value of the lifetime value counter
     *
     * @param amount The value the lifetime value should be set to
     *
     */
    public static void setLifetimeValue(final BigDecimal amount) {
        try {
            // The value is stored as a string because getLifetimeValue casts the attribute back to
            // String. Null or negative amounts reset the value to "0.00" instead of being ignored.
            if (amount != null && amount.signum() != -1) {
                UserProfile.updateUserAttribute(ADB_LIFETIME_VALUE, amount.toString());

            } else {
                UserProfile.updateUserAttribute(ADB_LIFETIME_VALUE, "0.00");
            }
        } catch (final Exception e) {
            Log.e("AEPUtils", "Analytics - Error updating lifetime value: "
                    + e.getMessage(), e);
        }
    }

    /**
     *
     * Returns the current lifetime value - if a non-existent, or invalid lifetime value is found
     * 0 is returned.  The only way this function will return null is if some error occurs when
     * reading the value from the user profile
     *
     * @return The current lifetime value - this will be 0 if no lifetime value exists
     *
     */
    private static BigDecimal getLifetimeValue() {
        BigDecimal result = null;

        try {
            final AdobeCallbackFuture<Map<String, Object>> future = new AdobeCallbackFuture<>();
            final List<String> attrs = Collections.singletonList(ADB_LIFETIME_VALUE);
            UserProfile.getUserAttributes(attrs, future);
            // Blocks the calling thread, with no timeout, until the user profile callback fires.
            final Map<String, Object> userAttributes = future.get();
            if (userAttributes == null) {
                result = BigDecimal.valueOf(0);
            } else {
                String value = (String) userAttributes.get(ADB_LIFETIME_VALUE);
                if (value == null) {
                    value = "0";
                }
                // A missing map or attribute counts as zero. Text that is not a number also
                // becomes zero through the NumberFormatException branch. A stored value that is
                // not a String fails the cast, is caught by the general handler, and the method
                // returns null.
                result = new BigDecimal(value);
            }
        } catch (NumberFormatException nfe) {
            result = BigDecimal.valueOf(0);
        } catch (final Exception e) {
            Log.e("AEPUtils", "Analytics - " +
                    "Error getting current lifetime value: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     *
     * Increments the current persisted lifetime value by the value specified
     *
     * @param amount The amount to increment the current lifetime value by - a null or negative
     * amount leaves the lifetime value unchanged
     *
     */
    private static void incrementLifetimeValue(final BigDecimal amount) {
        final BigDecimal currentAmount = getLifetimeValue();

        // Don't try and increase the lifetime value if a valid positive increase value or
        // current lifetime value cannot be retrieved
        if (amount == null || amount.signum() == -1 || currentAmount == null) {
            return;
        }

        setLifetimeValue(currentAmount.add(amount));
    }

    /**
     *
     * Returns a url with visitor information appended to it in a format 3rd party solutions expect.
     *
     * @param baseURL the base url to append visitor data to
     * @return The base URL with the visitor information appended, or null if interrupted
     *
     */
    public static String appendToURL(final String baseURL) {
        // Blocks with no timeout until the identity callback returns the URL. If interrupted, the
        // method returns null.
        AdobeCallbackFuture<String> future = new AdobeCallbackFuture<>();
        Identity.appendVisitorInfoForURL(baseURL, future);
        String result = null;
        try {
            result = future.get();
        } catch (final InterruptedException e) {
            Log.e("AEPUtils", "Analytics - " +
                    "Error getting appendVisitorInfoForURL value: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     *
     * Set the authentication state for the application to be authenticated
     *
     * @param authenticatedIDs A map of visitor customer IDs
     *
     */
    public static void syncIdentifiersWithAuthenticated(final Map<String, String> authenticatedIDs) {
        Identity.syncIdentifiers(authenticatedIDs, VisitorID.AuthenticationState.AUTHENTICATED);
    }

    /**
     *
     * Used to invoke a Target call
     *
     * @param mBox A text name of the mBox to pull the offer for
     * @param parameterMap The context data to be used
     * @param defaultContent A string representing the default content - this is used in
     *            cases where a server side error of some sort occurs preventing content from
     *            being pulled
     *
     */
    public static void target(final String mBox, final Map<String, String> parameterMap,
            final String defaultContent) {
        TargetParameters parameters = new TargetParameters.Builder().parameters(parameterMap).build();
        List<TargetRequest> requests = Collections.singletonList(new TargetRequest(mBox, parameters, defaultContent, new AdobeCallback<String>() {
            @Override
            public void call(final String mboxRequestResponse) {
                // The mBox name is used as the log tag for the returned content.
                Log.d(mBox, mboxRequestResponse);
            }
        }));
        Target.retrieveLocationContent(requests, null);
    }

    /**
     *
     * The TargetCall is used for order sending back purchase details to Target
     *
     * @param mBox A text name of the mBox to pull the offer for
     * @param orderId A text ID of the order
     * @param orderTotal The total of the order
     * @param purchasedProductIds String list of the products purchased
     *
     */
    public static void targetOrder(final String mBox, final String orderId, final double orderTotal,
            final List<String> purchasedProductIds) {
        TargetOrder order = new TargetOrder(orderId, orderTotal, purchasedProductIds);
        TargetParameters parameters = new TargetParameters.Builder(null).order(order).build();
        List<TargetRequest> requests = Collections.singletonList(new TargetRequest(mBox, parameters, null, new AdobeCallback<String>() {
            @Override
            public void call(final String mboxRequestResponse) {
                Log.d(mBox, String.valueOf(mboxRequestResponse));
            }
        }));
        Target.retrieveLocationContent(requests, null);
    }

    /**
     *
     * Used to fetch the current system time in seconds (actually returns the current unix time in
     * seconds i.e. seconds elapsed since January 1, 1970)
     *
     * @return The current system time in seconds
     *
     */
    private static long currentTimeSeconds() {
        // Integer division truncates, so 1999 milliseconds become 1 second.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Set the push notification identifier
     *
     * @param deviceToken The push notification identifier
     *
     *
     */
    public static void setPushIdentifier(final String deviceToken) {
        MobileCore.setPushIdentifier(deviceToken);
    }

    /**
     * Passes an install referrer intent received by a BroadcastReceiver to the SDK in order to
     * identify new installs tracked from external campaigns
     *
     * @param context The receiver's context
     * @param intent The intent passed to the receiver
     *
     *
     */
    public static void processReferrer(final Context context, final Intent intent) {
        MobileServices.processReferrer(context, intent);
    }

    /**
     * Runs the given task on a background thread and sets its result as the advertising
     * identifier. Errors thrown by the task are logged and the identifier is left unchanged.
     *
     * @param task The task that obtains the advertising identifier
     *
     */
    public static void submitAdvertisingIdentifierTask(final AdvertisingIdentifierTask task) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null identifier from the task is passed on unchanged, and only an
                    // exception skips the call. A new thread is created for every call.
                    MobileCore.setAdvertisingIdentifier(task.execute());
                } catch (final Exception e) {
                    Log.e("AEPUtils", "Analytics - Error while submitAdvertisingIdentifierTask: "
                            + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * <p>
     * The AdvertisingIdentifierTask interface provides a mechanism for setting advertising
     * identifiers asynchronously on an operating system specific identifier of your choice.
     * </p>
     * <p>
     * If your application needs to run an asynchronous task to obtain the identifier
     * then it can be passed to
     * {@link #submitAdvertisingIdentifierTask(AdvertisingIdentifierTask)}.
     * The task attempts to obtain an OS specific identifier and returns either {@code null}
     * or the identifier obtained.
     * </p>
     *
     *
     */
    public interface AdvertisingIdentifierTask {

        /**
         * <p>
         * Attempts to obtain an operating specific advertising identifier.
         * </p>
         * <p>
         * The returned value, including {@code null}, is passed on as the advertising
         * identifier. Throwing an exception results in the advertising identifier not being set.
         * </p>
         *
         * @return {@code null} or advertising identifier obtained from the OS.
         *
         *
         * @throws Exception if there was an error obtaining the advertising identifier.
         */
        String execute() throws Exception;
    }

    /**
     *
     * The {@code AdobeCallbackFuture} is a thread-safe implementation of a {@link Future} and
     * {@link AdobeCallback} which allows callers to block on the result of an asynchronous
     * operation in an API which uses the AdobeCallback construct to return the result value.
     *
     * @see java.util.concurrent.Future
     * @see AdobeCallback
     *
     *
     * @param <T> the type of the result value
     *
     */
    public static final class AdobeCallbackFuture<T> implements Future<T>, AdobeCallback<T> {

        private volatile T result = null;
        private volatile boolean cancelled = false;
        private final CountDownLatch countDownLatch;

        /**
         * Constructs an {@link AdobeCallback} and {@link Future} which can be used together to
         * turn any API which returns a value using {@link AdobeCallback#call(Object)} into an
         * API which can be used synchronously.
         */
        public AdobeCallbackFuture() {
            countDownLatch = new CountDownLatch(1);
        }

        /**
         * Cancels a call to {@link #get()} or {@link #get(long, TimeUnit)}, which then return
         * without a result.
         *
         * @param mayInterruptIfRunning has no effect, {@link AdobeCallbackFuture} does not support interruption.
         *
         * @return {@code false} if the result has been passed to {@link #call(Object)} otherwise
         * {@code true}.
         */
        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            // Once the latch is at zero, from call or an earlier cancel, cancel reports false and
            // changes nothing.
            if (isDone()) {
                return false;
            }

            // Releases any waiting get calls, which then return the current result. That is null
            // unless call has already run.
            countDownLatch.countDown();
            this.cancelled = true;

            return true;
        }

        /**
         * Returns {@code true} if a previous call to {@link #cancel(boolean)} was made successfully.
         *
         * @return {@code true} if the call to {@link #cancel(boolean)} was made successfully.
         */
        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Returns {@code true} if {@link #call(Object)} has been invoked or the future has been
         * cancelled, {@code false} otherwise.
         *
         * @return {@inheritDoc}
         */
        @Override
        public boolean isDone() {
            // The latch starts at one and only ever goes down, so once done the future stays done.
            return countDownLatch.getCount() == 0;
        }


        /**
         * Waits for the result to be returned by {@link #call(Object)} before returning.
         *
         * @return the result of the call
         *
         * @throws InterruptedException if the {@link Thread} is interrupted while waiting for
         * the result to be returned.
         *
         */
        @Override
        public T get() throws InterruptedException {
            countDownLatch.await();
            return result;
        }

        /**
         * Waits for the result to be returned by {@link #call(Object)} before returning or the
         * timeout provided elapses.
         *
         * @param timeout the maximum amount of time to block waiting for the result
         * @param unit the unit timeout is measured in
         *
         * @return the result of the call or {@code null} if the timeout elapsed and {@link #call(Object)}
         * was not called.
         *
         * @throws InterruptedException if the {@link Thread} is interrupted while waiting for
         * the result to be returned.
         *
         */
        @Override
        public T get(final long timeout, final TimeUnit unit) throws InterruptedException {
            // The await result is ignored, so a timeout returns null. Callers cannot tell that
            // apart from a null result delivered by call.
            countDownLatch.await(timeout, unit);
            return result;
        }

        /**
         * Called to return the result of an API call and unblock any calls to {@link #get()}
         * or {@link #get(long, TimeUnit)}.
         *
         * @param result the result of the operation which triggered the callback.
         */
        @Override
        public void call(final T result) {
            // The result is written before the latch is released, so a woken get sees it. A call
            // after cancel still stores the result, and counting down a latch already at zero does
            // nothing.
            this.result = result;
            countDownLatch.countDown();
        }
    }

    /**
     *
     * This call is used to start gathering Lifecycle data and must be called in your main activity
     * to be sure Lifecycle data is sent each time the app is launched.
     *
     * @param act The activity whose application is passed to the SDK
     *
     *
     */
    public static void lifecycleStart(final Activity act) {
        // The application must be set before lifecycle starts, and act must not be null.
        MobileCore.setApplication(act.getApplication());
        MobileCore.lifecycleStart(null);
    }

    /**
     *
     * This call is used to pass additional context data into the lifecycle session
     *
     * @param additionalContextData A map containing key-value pairs
     *
     *
     */
    public static void lifecycleStart(final Map<String, String> additionalContextData) {
        MobileCore.lifecycleStart(additionalContextData);
    }

    /**
     *
     * Should be called in the main activity onPause to determine the pause time of the app which
     * is used to compute the total elapsed time between app open/close events
     *
     *
     */
    public static void lifecyclePause() {
        MobileCore.lifecyclePause();
    }

    /**
     *
     * Allows for SDK logs to be show in Logcat
     *
     * @param enabled If true debug logging will be displayed, otherwise only errors
     *
     *
     */
    public static void setDebugLogging(final boolean enabled) {
        MobileCore.setLogLevel(enabled ? LoggingMode.DEBUG : LoggingMode.ERROR);
    }

    /**
     *
     * This method initializes the AEP SDK interface and configures the application identifier
     * that will be used across all data gathering calls made from the application
     *
     * @param application The application passed to the SDK
     * @param aepConsoleId The application identifier assigned by Marketing Cloud for this application
     *
     *
     */
    public static void init(final Application application, final String aepConsoleId) {
        try {
            initInternal(application, aepConsoleId);
        } catch (InvalidInitException e) {
            // Only InvalidInitException is caught here. Failures reported later through start's
            // callback are logged in that callback.
            Log.e("AEPUtils", "Analytics - Error getting while start: " + e.getMessage(), e);
        }
    }

    private static void initInternal(final Application application, final String aepConsoleId) throws InvalidInitException {
        // Order matters here: the application is set first, then the extensions are registered,
        // then start runs. The configuration and identity calls run only in start's success
        // callback.
        MobileCore.setApplication(application);
        Identity.registerExtension();
        Analytics.registerExtension();
        UserProfile.registerExtension();
        Target.registerExtension();
        Places.registerExtension();
        Lifecycle.registerExtension();

        MobileCore.start(new AdobeCallbackWithError<Object>() {
            @Override
            public void fail(AdobeError adobeError) {
                Log.e("AEPUtils", "Analytics - Error getting while start: "
                        + adobeError.getErrorName());
            }

            @Override
            public void call(final Object o) {
                // Opt-in and app ID configuration happen only after start succeeds. If start
                // fails, neither happens and mid stays null.
                MobileCore.setPrivacyStatus(MobilePrivacyStatus.OPT_IN);
                MobileCore.configureWithAppID(aepConsoleId);
                MobileCore.getSdkIdentities(new AdobeCallbackWithError<String>() {
                    @Override
                    public void fail(AdobeError adobeError) {
                        Log.e("AEPUtils", "Analytics - Error getting while MID: "
                                        + adobeError.getErrorName());
                    }

                    @Override
                    public void call(final String json) {
                        // mid is written from the SDK callback. getMid returns null until this
                        // runs, and also when parsing finds no namespaceId entry.
                        mid = parseMID(json);
                        Log.d("AEPUtils", "Analytics - MID" + mid);
                    }
                });
            }
        });
    }

    /**
     *
     * @return The Marketing Cloud ID parsed from the SDK identities.  This is null until
     *         init() has completed and the identities have been parsed
     *
     */
    public static String getMid() {
        return mid;
    }

    /**
     *
     * @return The analytics SDK version
     *
     */
    public static String getVersion() {
        return MobileCore.extensionVersion();
    }

    /**
     * Converts a map of &lt;String, Object&gt; to a string map
     *
     * @param objectMap The map of key-value pairs of type &lt;String, Object&gt; to be converted to a map
     *            of &lt;String, String&gt;
     *
     * @return A map with values of type &lt;String, String&gt; representing the Object values in
     * {@code objectMap} as strings
     *
     */
    @Deprecated
    public static Map<String, String> convertObjectMapToStringMap(final Map<String, Object> objectMap) {
        final Map<String, String> result = new HashMap<>();

        if (objectMap == null) {
            return result;
        }

        for (final Map.Entry<String, Object> entry : objectMap.entrySet()) {
            final Object objectValue = entry.getValue();

            // Null values are dropped, so the result can have fewer keys than the input. A null
            // map gives an empty one, and every call returns a new map.
            if (objectValue == null) {
                continue;
            }

            // If the object is a string it can be added as-is otherwise the .toString()
            // method of the object will be used to get its string representation
            if (objectValue instanceof String) {
                result.put(entry.getKey(), (String) objectValue);
            } else {
                result.put(entry.getKey(), String.valueOf(objectValue));
            }
        }

        return result;
    }

    /**
     * Parse the MID from a JSON string returned - this will only work for getSDKIdentities()
     * response
     *
     * @param sdkIdentities The Identities JSON response
     *
     * @return The extracted Marketing Cloud ID
     *
     */
    private static String parseMID(final String sdkIdentities) {
        String result = null;
        try {
            final JSONObject responseJSON = new JSONObject(sdkIdentities);

            final JSONArray users = responseJSON.getJSONArray("users");
            final int userLength = users.length();

            // Scans users and their IDs in order and returns the value of the first ID whose type
            // is "namespaceId", ignoring case. Users without "userIDs" are skipped. A missing
            // "users" array or malformed JSON is logged and gives null.
            for (int userIdx = 0; userIdx < userLength; ++userIdx) {
                final JSONObject user = users.getJSONObject(userIdx);

                if (!user.has("userIDs")) {
                    continue;
                }

                final JSONArray userIDs = user.getJSONArray("userIDs");
                final int userIDsLength = userIDs.length();

                for (int userIDIdx = 0; userIDIdx < userIDsLength; ++userIDIdx) {
                    final JSONObject currentID = userIDs.getJSONObject(userIDIdx);

                    // Check if this is the namespaceId ID
                    if (currentID.has("type")
                            && currentID.has("value")
                            && "namespaceId".equalsIgnoreCase(currentID.getString("type"))) {
                        result = currentID.getString("value");
                        return result;
                    }
                }
            }
        } catch (final JSONException e) {
            Log.e("AEPUtils", "Analytics - Error getting while Parsing MID: " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * Sets the visitor ID (provisioned analytics identifier)
     *
     * @param id The new visitor identifier to set
     *
     */
    public static void setVisitorIdentifier(final String id) {
        Analytics.setVisitorIdentifier(id);
    }
}
