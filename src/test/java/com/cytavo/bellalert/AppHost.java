package com.cytavo.bellalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.SessionLifecycleService;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.ui.AppPrefs;
import app.ui.RequestQueues;

import localserver.LocalServer;

/**
 * The host side of the app under Robolectric: the local server of stubs/ runs on a free port and
 * the app is pointed at it; Firebase is initialised as the device's content provider would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Static, so one server serves every test class in the run; it is started by the first class
     * and never stopped here.
     */
    protected static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the first class to run starts the server; later classes keep its port and the base
        // URL property set below.
        if (server == null) {
            server = new LocalServer();
            // The URL that start() returns becomes the app's base URL, so it must be set before
            // any screen sends a request.
            System.setProperty("bellalert.baseUrl", server.start());
        }
    }

    /** The URLs of the requests that the app's queue has finished, answered or not. */
    protected static final List<String> finished = new CopyOnWriteArrayList<>();
    /**
     * Static, so the listener is added once per run; the list is cleared before each test instead.
     */
    private static boolean listening;

    @Before
    public void initHost() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared per test, so answered() sees only the requests of the current test.
        finished.clear();
        if (!listening) {
            // A CopyOnWriteArrayList lets answered() stream the list while this listener appends
            // to it.
            RequestQueues.getRequestQueue(app).addRequestFinishedListener(request -> finished.add(request.getUrl()));
            listening = true;
        }
        // The device binds Firebase's session service for its client; so does the host.
        Intent session = new Intent(app, SessionLifecycleService.class);
        // Robolectric hands this binder to whoever binds the session service's component, as the
        // device would.
        shadowOf(app).setComponentNameAndServiceForBindService(session.getComponent(),
                Robolectric.setupService(SessionLifecycleService.class).onBind(session));
        // initializeApp throws if the default app already exists, so it runs only when none does.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
    }

    /** Launches the app as its launcher icon does: MainActivity, which goes on to Home. */
    protected static Home start() {
        // setup() runs create, start and resume, so MainActivity has already asked for Home when
        // this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fails if MainActivity's first started screen is anything but Home.
        return follow(main, Home.class);
    }

    /** Opens a screen with the given extras (name, value, name, value, ...). */
    protected static <T extends Activity> T launch(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras go in name, value pairs; an odd count throws on the last name, which has no
        // value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the button that shows the text, on the screen or in a dialog over it. */
    protected static void tap(Activity activity, String text) {
        // The screen's own window is searched first, so its button wins over a dialog's button
        // with the same text.
        List<View> roots = new java.util.ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        // getShownDialogs keeps dialogs that were dismissed, so only those still showing are
        // searched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        for (View root : roots) {
            // isShown also rules out buttons under a hidden parent.
            View button = find(root, v -> v instanceof Button && v.isShown() && ((Button) v).getText().toString().equals(text));
            if (button != null) {
                click(button);
                return;
            }
        }
        throw new AssertionError("no button " + text + " in\n" + screen(activity));
    }

    /** The first view under the given one, itself included, that is wanted. */
    protected static View find(View view, Predicate<View> wanted) {
        // Depth first, parent before children, so the match that comes first in layout order wins.
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view, and lets what the tap started run. */
    protected static void click(View view) {
        // performClick runs the listener at once; idling the main looper runs what it posted, such
        // as starts and dialogs.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The state the local server holds for the app's user. */
    protected static JSONObject user() throws JSONException {
        // The user is keyed by the id the app stores; getOrCreate makes one if the app has none
        // yet.
        return server.userOf(AppPrefs.getOrCreateUserId(RuntimeEnvironment.getApplication()));
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        // The screen is built from the very intent it was started with, so its extras arrive.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // Ten seconds by default.
        return waitFor(condition, 10000);
    }

    protected static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // Wall-clock time, not Robolectric's clock: the 20 ms sleeps give the server's answers
        // time to be posted to the main looper.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is kept, so later sleeps throw at once and the loop polls
                // without pause until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // A timeout returns false; callers assert on the result.
        return false;
    }

    /** Waits until the app's request to the path has been answered. */
    protected static boolean answered(String path) {
        // Matches on the end of the URL, so the path needs its trailing slash, and a URL with a
        // query after the path does not match.
        return waitFor(() -> finished.stream().anyMatch(url -> url.endsWith(path)));
    }

    /** The texts and buttons of the screen and of the dialogs that show over it, a line each. */
    protected static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("-- dialog --\n").append(screenOf(dialog));
            }
        }
        return out.toString();
    }

    protected static String screenOf(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; a button's text is put in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
