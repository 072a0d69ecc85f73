package com.talrino.mobile.thecapitalgrille;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.ui.ShadowGeocoderPlace;
import com.talrino.mobile.thecapitalgrille.ui.ShadowLoadingWebView;

import stub.backend.BackendServer;

/**
 * Drives the app as a user would under Robolectric: launches the manifest's launcher activity, follows the
 * activities it starts, taps views by text or id name, types into fields, presses back and waits for the
 * network and the main looper. Used by the start command (StartApp) and by the job tests.
 */
public class AppDriver {

    private static BackendServer backend;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> started = new ArrayDeque<>();
    private final Set<Intent> forResult = new HashSet<>();
    private String lastToast;
    private Intent lastOutside;
    private boolean outsideShown;
    private boolean inOtherApp;
    private Bitmap frame;

    /**
     * Starts the backend stand-in on this machine (a free port, so that several runs can go side by side) and
     * points the app's settings at it, as the environment screen would: the environment, Google's geocoder and the
     * card processor's token services.
     */
    public static synchronized void startBackend() {
        startBackend(0);
    }

    /** As {@link #startBackend()}, on the given port (0: a free one) when the stand-in isn't running yet. */
    public static synchronized void startBackend(int port) {
        if (backend == null) {
            backend = BackendServer.start(port);
        }
        Context app = RuntimeEnvironment.getApplication();
        String here = "127.0.0.1:" + backend.getPort();
        PreferenceManager.CONFIG_ENVIRONMENT.setStringValue(app, here);
        PreferenceManager.CONFIG_GOOGLE_GEOCODE_URL.setStringValue(app, "http://" + here + "/maps/api/geocode/json");
        PreferenceManager.CONFIG_CORS_STAGE_URL.setStringValue(app, "http://" + here + "/mAccountsWeb");
        PreferenceManager.CONFIG_PAYEEZY_URL.setStringValue(app, "http://" + here);
    }

    /** A phone in Washington DC with location allowed (needs the ShadowGeocoderPlace shadow). */
    public static void phoneInWashington() {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(38.9);
        here.setLongitude(-77.03);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ShadowGeocoderPlace.setRegion("District of Columbia");
    }

    /** Launches the app through its launcher intent, as the home screen of a device would. */
    public static AppDriver launch() {
        startBackend();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        AppDriver driver = new AppDriver();
        driver.start(main);
        driver.waitIdle(500);
        return driver;
    }

    /**
     * Starts the backend stand-in and opens the app with an intent from outside (a link, a tapped notification),
     * resolved through the manifest as the system would.
     */
    public static AppDriver open(Intent intent) {
        startBackend();
        Intent resolved = new Intent(intent);
        if (resolved.getComponent() == null) {
            resolved.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(resolved, 0);
            if (info == null) {
                throw new IllegalArgumentException("no activity of the app handles " + intent);
            }
            resolved.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        AppDriver driver = new AppDriver();
        driver.start(resolved);
        driver.waitIdle(500);
        return driver;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            clearTop(intent.getComponent().getClassName());
        }
        // a phone used by touch: its windows are in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            if (forResult.remove(intent)) {
                // started for a result: it knows its caller (getCallingActivity), as on a device
                shadowOf(c.get()).setCallingActivity(activity().getComponentName());
            }
            stack.push(c.setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP, as the system does it: when an activity of that class is in the stack, it and the
     * activities above it are finished (a standard activity is then made anew).
     */
    private void clearTop(String cls) {
        boolean inStack = false;
        for (ActivityController<? extends Activity> c : stack) {
            inStack |= c.get().getClass().getName().equals(cls);
        }
        while (inStack) {
            Activity a = stack.pop().get();
            a.finish();
            inStack = !a.getClass().getName().equals(cls);
        }
    }

    /**
     * The next activity the app started. Robolectric hands out the latest start first; when the app starts two at
     * once (home with CLEAR_TOP, then a screen on it), they are taken in the order the app started them.
     */
    private Intent nextStarted() {
        if (started.isEmpty()) {
            for (Intent i = shadowOf(activity()).getNextStartedActivity(); i != null; i = shadowOf(activity()).getNextStartedActivity()) {
                ShadowActivity.IntentForResult r = shadowOf(activity()).peekNextStartedActivityForResult();
                if (r != null && r.intent == i) {
                    shadowOf(activity()).getNextStartedActivityForResult();
                    if (r.requestCode >= 0) {
                        forResult.add(i);
                    }
                }
                started.push(i);
            }
        }
        return started.poll();
    }

    public Activity activity() {
        return stack.peek().get();
    }

    /** Runs the main looper and lets background threads (network) deliver, for about the given time. */
    public void waitIdle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrame();
            follow();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /**
     * Draws the screen once, as the device does every frame: scrolling views (a pager turning its page) move on in
     * computeScroll, which only drawing calls.
     */
    private void drawFrame() {
        if (stack.isEmpty()) {
            return;
        }
        View v = root().getRootView();
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            if (frame == null || frame.getWidth() != v.getWidth() || frame.getHeight() != v.getHeight()) {
                frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            }
            v.draw(new Canvas(frame));
        }
    }

    /** Starts activities the current one asked for and drops finished ones. */
    private void follow() {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity().getPackageName())) {
                Activity previous = activity();
                start(next);
                if (previous.isFinishing()) {
                    removeFinished();
                }
                changed = true;
            } else if (next != null) {
                // handed to another app (browser, maps, dialer, an SDK's app by its class): kept so that it can be shown
                lastOutside = next;
                outsideShown = false;
                inOtherApp = true;
                changed = true;
            } else if (activity().isFinishing() && stack.size() > 1) {
                removeFinished();
                changed = true;
            }
        }
    }

    private void removeFinished() {
        List<ActivityController<? extends Activity>> all = new ArrayList<>(stack);
        for (ActivityController<? extends Activity> c : all) {
            if (!c.get().isFinishing()) {
                // the screen coming back was covered: it is paused, gets the result, then resumes (its fragments too)
                if (c != all.get(0)) {
                    c.pause();
                }
                break;
            }
        }
        for (int i = 0; i + 1 < all.size(); i++) {
            if (all.get(i).get().isFinishing()) {
                deliverResult(all.get(i).get(), all.get(i + 1).get());
            }
        }
        List<ActivityController<? extends Activity>> keep = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().isFinishing()) {
                keep.add(c);
            }
        }
        stack.clear();
        for (int i = keep.size() - 1; i >= 0; i--) {
            stack.push(keep.get(i));
        }
        if (!stack.isEmpty()) {
            stack.peek().resume();
        }
    }

    /** Hands a finished activity's result to the one below it if that one started it for a result, as the system does. */
    private static void deliverResult(Activity finished, Activity starter) {
        try {
            shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started without a request code: nothing to hand back
        }
    }

    private View root() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return activity().getWindow().getDecorView();
    }

    /** The latest dialog if it is showing over the current activity (not one left by a finished screen). */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c == activity() ? dialog : null;
    }

    /** Taps as tap does while the stand-in approves payments (it declines them otherwise), and lets it answer. */
    public void tapApproved(String what, long millis) {
        BackendServer.setPaymentsApproved(true);
        try {
            tap(what);
            waitIdle(millis);
        } finally {
            BackendServer.setPaymentsApproved(false);
        }
    }

    /**
     * Taps the first shown view whose id name or text is {@code what}, preferring one that is on screen, else the
     * first whose content description (an image button's words) is {@code what}.
     */
    public void tap(String what) {
        tapIn(root(), what);
    }

    /** Taps the row showing {@code what} of the open pop-up list (a ListPopupWindow, a drop-down). */
    public void pick(String what) {
        List<View> popups = popups();
        if (popups.isEmpty()) {
            throw new IllegalStateException("no pop-up list open to pick " + what);
        }
        tapIn(popups.get(popups.size() - 1), what);
    }

    private void tapIn(View root, String what) {
        inOtherApp = false;
        View v = find(root, what, true);
        if (v == null) {
            v = find(root, what);
        }
        for (int pass = 0; v == null && pass < 2; pass++) {
            // an image button by its words (its content description), on screen first
            v = find(root, what, pass == 0, true);
        }
        if (v == null) {
            v = scrollTo(root, what);
        }
        if (v == null && tapLink(root, what)) {
            return;
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing to tap: " + what);
        }
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.hasOnClickListeners()) {
                // a row that handles its own clicks gets the tap, as on a device
                v = p;
                break;
            }
            if (p.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                waitIdle(200);
                return;
            }
            if (p.isClickable() || p.hasOnClickListeners()) {
                v = p;
                break;
            }
        }
        if (v.isFocusableInTouchMode()) {
            // a touch gives a text field the focus
            v.requestFocus();
        }
        v.performClick();
        waitIdle(200);
    }

    /**
     * Taps the link showing {@code what} on a shown web page loaded as data: its address goes to the page's client,
     * as a tap on it does (without a client, or if the client lets it, the page loads it). False if no page has it.
     */
    private boolean tapLink(View v, String what) {
        if (!v.isShown()) {
            return false;
        }
        if (page(v) != null) {
            // a page loaded with loadData has no base address
            ShadowWebView.LoadDataWithBaseURL last = ((ShadowLoadingWebView) Shadow.extract(v)).getLastLoadDataWithBaseURL();
            String base = last == null ? null : last.baseUrl;
            for (Element a : Jsoup.parse(page(v), base == null ? "" : base).select("a[href]")) {
                if (what.equalsIgnoreCase(a.text().trim())) {
                    WebViewClient client = ((WebView) v).getWebViewClient();
                    if (client == null || !client.shouldOverrideUrlLoading((WebView) v, a.absUrl("href"))) {
                        ((WebView) v).loadUrl(a.absUrl("href"));
                    }
                    waitIdle(200);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapLink(((ViewGroup) v).getChildAt(i), what)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page a WebView shows if it was loaded as data (under ShadowLoadingWebView), else null. */
    private static String page(View v) {
        return v instanceof WebView && Shadow.extract(v) instanceof ShadowLoadingWebView
                ? ((ShadowLoadingWebView) Shadow.extract(v)).getPage() : null;
    }

    /** Scrolls each shown list row by row, as a user would, until a row shows {@code what}; null if none does. */
    private View scrollTo(View v, String what) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                waitIdle(0);
                View found = find(list, what, true);
                if (found != null) {
                    return found;
                }
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = scrollTo(g.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types text into the field with the given id name. */
    public void type(String id, String text) {
        inOtherApp = false;
        View v = find(root(), id);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("no field: " + id);
        }
        ((EditText) v).setText(text);
        waitIdle(100);
    }

    /**
     * Sends the keyboard's action key (search, done, next, go: what the field asks the keyboard for) from the
     * field with the given id name, as the soft keyboard does.
     */
    public void ime(String id) {
        inOtherApp = false;
        View v = find(root(), id);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("no field: " + id);
        }
        v.requestFocus();
        EditorInfo info = new EditorInfo();
        v.onCreateInputConnection(info);
        ((EditText) v).onEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        waitIdle(200);
    }

    /** Turns the shown number picker's wheel to the choice {@code what} (its shown text or number). */
    public void number(String what) {
        NumberPicker p = findOf(root(), NumberPicker.class);
        if (p == null) {
            throw new IllegalStateException("no number picker shown");
        }
        spin(p, what, false);
        waitIdle(200);
    }

    /** Picks the day YYYY-MM-DD in the open date picker and presses its OK. */
    public void date(String ymd) {
        String[] p = ymd.split("-");
        int y = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]) - 1, d = Integer.parseInt(p[2]);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog material = materialDatePicker();
        Dialog dialog = dialog();
        if (material != null) {
            if (material.isOutOfRange(y, m, d)) {
                throw new IllegalArgumentException("the date picker doesn't offer " + ymd);
            }
            // what a tap on the day in the month view calls
            material.onDayOfMonthSelected(y, m, d);
            waitIdle(100);
            tap("mdtp_ok");
        } else if (dialog instanceof DatePickerDialog) {
            DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
            picker.updateDate(y, m, d);
            if (picker.getYear() != y || picker.getMonth() != m || picker.getDayOfMonth() != d) {
                throw new IllegalArgumentException("the date picker doesn't offer " + ymd);
            }
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitIdle(200);
        } else {
            // a three-wheel date picker (a birthday): the month wheel names its months, the year wheel goes past 31
            NumberPicker year = null, month = null, day = null;
            for (NumberPicker w : wheels(dialog == null ? null : dialog.getWindow().getDecorView(), new ArrayList<>())) {
                if (w.getDisplayedValues() != null) {
                    month = w;
                } else if (w.getMaxValue() > 31) {
                    year = w;
                } else {
                    day = w;
                }
            }
            if (year == null || month == null || day == null) {
                throw new IllegalStateException("no date picker open");
            }
            // the year first, then the month, then the day: each may hold the next within its limits
            spin(year, p[0], false);
            spin(month, label(month, month.getMinValue() + m), false);
            spin(day, p[2], false);
            if (year.getValue() != y || month.getValue() != month.getMinValue() + m || day.getValue() != d) {
                throw new IllegalArgumentException("the date picker doesn't offer " + ymd);
            }
            tap(dialog.getContext().getString(android.R.string.ok));
        }
    }

    /** The shown number pickers (wheels) in {@code v}, added to {@code out}. */
    private static List<NumberPicker> wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker && v.isShown()) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup && v.isShown()) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                wheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Turns the open time picker's wheels to HH:MM (24-hour) and presses its OK. */
    public void time(String hhmm) {
        Dialog dialog = dialog();
        TimePicker tp = dialog == null ? null : findOf(dialog.getWindow().getDecorView(), TimePicker.class);
        if (!(dialog instanceof AlertDialog) || tp == null) {
            throw new IllegalStateException("no time picker open");
        }
        int h = Integer.parseInt(hhmm.split(":")[0]);
        String[] want = {String.valueOf(tp.is24HourView() ? h : (h + 11) % 12 + 1), hhmm.split(":")[1], h < 12 ? "AM" : "PM"};
        NumberPicker[] wheels = {wheel(tp, "hour"), wheel(tp, "minute"), tp.is24HourView() ? null : wheel(tp, "amPm")};
        // the app's own wheel listeners may hold a wheel inside the allowed times: a few turns, as a user would;
        // a wheel held back at a limit is turned the other way round
        for (int turn = 0; turn < 3 && !shows(wheels, want); turn++) {
            for (int i = 0; i < wheels.length; i++) {
                if (wheels[i] != null && !spin(wheels[i], want[i], false)) {
                    spin(wheels[i], want[i], true);
                }
            }
        }
        if (!shows(wheels, want)) {
            throw new IllegalArgumentException("the time picker doesn't offer " + hhmm);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle(200);
    }

    private static NumberPicker wheel(TimePicker tp, String name) {
        return (NumberPicker) tp.findViewById(tp.getResources().getIdentifier(name, "id", "android"));
    }

    private static boolean shows(NumberPicker[] wheels, String[] want) {
        for (int i = 0; i < wheels.length; i++) {
            if (wheels[i] != null && !same(label(wheels[i], wheels[i].getValue()), want[i])) {
                return false;
            }
        }
        return true;
    }

    /** A wheel's shown text for a value. */
    private static String label(NumberPicker p, int value) {
        String[] shown = p.getDisplayedValues();
        return shown != null ? shown[value - p.getMinValue()] : String.valueOf(value);
    }

    /** A choice is named by its text or its number ("4" for "4 Guests"). */
    private static boolean same(String label, String what) {
        if (label.trim().equalsIgnoreCase(what.trim())) {
            return true;
        }
        try {
            return Integer.parseInt(label.trim().split("\\s+")[0]) == Integer.parseInt(what.trim());
        } catch (NumberFormatException notNumbers) {
            return false;
        }
    }

    /**
     * Turns a wheel one row at a time (the short way round when it wraps, the long way with {@code otherWay}) to the
     * choice {@code what}; each row that passes reaches the wheel's listener, as a user's swipe does. It stops where
     * the listener holds the wheel back. Says whether the wheel shows the choice.
     */
    private static boolean spin(NumberPicker p, String what, boolean otherWay) {
        int target = Integer.MIN_VALUE;
        for (int v = p.getMinValue(); v <= p.getMaxValue(); v++) {
            if (same(label(p, v), what)) {
                target = v;
                break;
            }
        }
        if (target == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("no choice " + what + " on the wheel: " + choices(p));
        }
        int n = p.getMaxValue() - p.getMinValue() + 1;
        // the direction is decided once: the long way round passes the half-way row without turning back
        int ahead = (target - p.getValue() + n) % n;
        int step = p.getWrapSelectorWheel() ? ((ahead <= n - ahead) != otherWay ? 1 : -1) : (target > p.getValue() ? 1 : -1);
        for (int i = 0; i < n && p.getValue() != target; i++) {
            int old = p.getValue();
            int next = old + step;
            next = next > p.getMaxValue() ? p.getMinValue() : next < p.getMinValue() ? p.getMaxValue() : next;
            p.setValue(next);
            // Robolectric keeps the wheel's listener in its shadow
            NumberPicker.OnValueChangeListener l = ((ShadowNumberPicker) Shadow.extract(p)).getOnValueChangeListener();
            if (l != null) {
                l.onValueChange(p, old, next);
            }
            if (p.getValue() != next) {
                break;
            }
        }
        return p.getValue() == target;
    }

    private static String choices(NumberPicker p) {
        String[] shown = p.getDisplayedValues();
        return shown != null ? String.join(", ", Arrays.copyOfRange(shown, 0, p.getMaxValue() - p.getMinValue() + 1))
                : p.getMinValue() + "-" + p.getMaxValue();
    }

    /** The open date picker of the MaterialDateTimePicker library (a dialog fragment of the current activity), or null. */
    private com.wdullaer.materialdatetimepicker.date.DatePickerDialog materialDatePicker() {
        if (activity() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity()).getSupportFragmentManager().getFragments()) {
                if (f instanceof com.wdullaer.materialdatetimepicker.date.DatePickerDialog
                        && ((com.wdullaer.materialdatetimepicker.date.DatePickerDialog) f).getDialog() != null
                        && ((com.wdullaer.materialdatetimepicker.date.DatePickerDialog) f).getDialog().isShowing()) {
                    return (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) f;
                }
            }
        }
        return null;
    }

    /** The first shown view of the given class in {@code v}, or null. */
    private static <T extends View> T findOf(View v, Class<T> cls) {
        if (!v.isShown()) {
            return null;
        }
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findOf(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown pop-up windows of the current activity (a ListPopupWindow's list, a tooltip), the latest last. */
    private List<View> popups() {
        List<View> out = new ArrayList<>();
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w.isShown() && w.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) w.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && ((WindowManager.LayoutParams) w.getLayoutParams()).type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                Context c = w.getContext();
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                if (c == activity()) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    /**
     * Answers the open permission prompt (the system's, for the permissions the app asked for) with "allow" or
     * "deny", as the user does: the permissions are granted or not and the app gets the answer.
     */
    public void permission(String answer) {
        Intent prompt = lastOutside;
        if (!inOtherApp || prompt == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(prompt.getAction())) {
            throw new IllegalStateException("no permission prompt open");
        }
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, "allow".equals(answer) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if ("allow".equals(answer)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        inOtherApp = false;
        shadowOf(activity()).receiveResult(prompt, Activity.RESULT_OK, new Intent(prompt.getAction())
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        waitIdle(200);
    }

    /** Presses back; just after the app handed the user to another app (a browser, maps), back returns from it. */
    public void back() {
        if (inOtherApp) {
            inOtherApp = false;
            waitIdle(200);
            return;
        }
        activity().onBackPressed();
        waitIdle(200);
        if (activity().isFinishing() && stack.size() > 1) {
            removeFinished();
        }
    }

    /**
     * The user switches to another app (home) and comes back at once: the screen is paused and stopped, then
     * restarted and resumed, with nothing else run in between (an answer on its way arrives after the return).
     */
    public void leaveAndReturn() {
        stack.peek().pause().stop().restart().resume();
    }

    private View find(View v, String what) {
        return find(v, what, false);
    }

    private View find(View v, String what, boolean onScreen) {
        return find(v, what, onScreen, false);
    }

    /**
     * With {@code onScreen}, skips views outside the window (e.g. the pages of a pager beside the current one); with
     * {@code described}, matches a view's content description (an image button's words) instead of its id or text.
     */
    private View find(View v, String what, boolean onScreen, boolean described) {
        if (!v.isShown() || (onScreen && !v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return null;
        }
        if (described && v.getContentDescription() != null
                && what.equalsIgnoreCase(v.getContentDescription().toString().trim())) {
            return v;
        }
        if (!described && v.getId() != View.NO_ID) {
            try {
                if (what.equals(v.getResources().getResourceEntryName(v.getId()))) {
                    return v;
                }
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (!described && v instanceof TextView && what.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // An open drawer lies over the content: look there first (a closed one is not shown).
            boolean drawerFirst = g instanceof androidx.drawerlayout.widget.DrawerLayout;
            for (int k = 0; k < g.getChildCount(); k++) {
                int i = drawerFirst ? g.getChildCount() - 1 - k : k;
                View found = find(g.getChildAt(i), what, onScreen, described);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The latest intent the app handed to another app (e.g. a browser for a web page), or null. */
    public Intent lastOutsideIntent() {
        return lastOutside;
    }

    /** The screen's visible text: activity, open dialog and the latest toast. */
    public String screenText() {
        StringBuilder sb = new StringBuilder("[" + activity().getClass().getSimpleName() + "]\n");
        collect(activity().getWindow().getDecorView(), sb);
        Dialog dialog = dialog();
        if (dialog != null) {
            sb.append("[dialog]\n");
            collect(dialog.getWindow().getDecorView(), sb);
        }
        for (View popup : popups()) {
            sb.append("[pop-up]\n");
            collect(popup, sb);
        }
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog material = materialDatePicker();
        if (material != null) {
            com.wdullaer.materialdatetimepicker.date.MonthAdapter.CalendarDay day = material.getSelectedDay();
            sb.append(String.format("[date picker] %d-%02d-%02d, from %s to %s", day.getYear(), day.getMonth() + 1,
                    day.getDay(), ymd(material.getMinDate()), ymd(material.getMaxDate())));
            if (material.getDisabledDays() != null && material.getDisabledDays().length > 0) {
                sb.append(", not on");
                Calendar[] off = material.getDisabledDays().clone();
                Arrays.sort(off);
                for (Calendar c : off) {
                    sb.append(' ').append(ymd(c));
                }
            }
            sb.append('\n');
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            sb.append("[toast] ").append(toast).append('\n');
            lastToast = toast;
        }
        if (lastOutside != null && !outsideShown) {
            sb.append("[to another app] ").append(lastOutside.getAction() != null || lastOutside.getComponent() == null
                    ? lastOutside.getAction() : lastOutside.getComponent().flattenToShortString()).append(' ').append(lastOutside.getDataString()).append('\n');
            outsideShown = true;
        }
        return sb.toString();
    }

    private static String ymd(Calendar c) {
        return c == null ? "-" : String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof NumberPicker) {
            NumberPicker p = (NumberPicker) v;
            sb.append("[number picker] ").append(label(p, p.getValue())).append(" of ").append(choices(p)).append('\n');
            return;
        }
        if (v instanceof DatePicker) {
            DatePicker p = (DatePicker) v;
            Calendar min = Calendar.getInstance();
            min.setTimeInMillis(p.getMinDate());
            Calendar max = Calendar.getInstance();
            max.setTimeInMillis(p.getMaxDate());
            sb.append(String.format("[date picker] %d-%02d-%02d, from %s to %s%n", p.getYear(), p.getMonth() + 1,
                    p.getDayOfMonth(), ymd(min), ymd(max)));
            return;
        }
        if (page(v) != null) {
            // a page loaded as data: its text, as the page shows it
            sb.append("[web page]\n");
            for (Element e : Jsoup.parse(page(v)).body().getAllElements()) {
                if (!e.ownText().trim().isEmpty()) {
                    sb.append(e.ownText().trim()).append('\n');
                }
            }
            return;
        }
        if (v instanceof ProgressBar && ((ProgressBar) v).isIndeterminate()) {
            // a spinner: something is still loading
            sb.append("[spinner]\n");
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (t.isEmpty() && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "(" + ((EditText) v).getHint() + ")";
            }
            if (!t.isEmpty()) {
                sb.append(t).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Saves a PNG of the current screen (needs GraphicsMode NATIVE). */
    public File screenshot(File file) throws Exception {
        View v = root().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
