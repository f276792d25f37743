/*
 * Drives the app's activities under Robolectric while real time passes. The static methods cover
 * the app context, permissions, login and logout through ImLoginManager, and two polling loops.
 * settle runs the main looper for a fixed time and waitFor runs it until a condition holds, both
 * sleeping between rounds so background threads make progress. An instance tracks the current
 * activity and a log of described screens. follow builds and sets up the activity an intent names,
 * and followNext waits for the current screen or the app to start one and follows it. The view
 * helpers walk only visible views.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImResultCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts screens as Android does (each started intent becomes the next activity), lets the main
 * looper and the app's background work run, and reports what each screen shows.
 */
public class ScreenDriver {

    /**
     * The activity most recently built by follow; nextStarted looks at its queue first.
     */
    private Activity current;
    /**
     * One describe line per followed screen, in order, also printed to stdout.
     */
    private final List<String> screens = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_CONTACTS");
    }

    /**
     * Logs a seeded user in through the app's own login manager (login chain, IM websocket) and
     * waits until the IM channel is connected.
     */
    public static void logIn(String user, String password) {
        // Written by whichever callback fires and read by the polling lambda; it is an array
        // because a lambda needs an effectively final holder.
        final String[] result = new String[1];
        // The app's screens create the IM provider on the main thread before anyone logs in.
        ImProvider.getInstance();
        ImLoginManager.getInstance().login(user, password, new ImResultCallback() {
            @Override
            public void onSuccess(Object o) {
                result[0] = "ok";
            }

            @Override
            public void onError(int code, String msg) {
                result[0] = "error " + code + " " + msg;
            }
        });
        // Null until either callback fires; an error is turned into text so that the failed
        // equality check shows the code and message.
        assertTrue("login timed out", waitFor(() -> result[0] != null, 15000));
        assertEquals("ok", result[0]);
        // A successful login result is not yet a connected channel, so the connection is awaited
        // separately.
        assertTrue("IM not connected", waitFor(ImHelper::isImConnected, 10000));
        // An extra 500 ms lets work queued after connecting run before the test continues.
        settle(500);
    }

    /** Logs the current user out through the login manager and closes the IM channel, so another can log in. */
    public static void logOut() {
        // Both outcomes count as done, so a failed logout still goes on to clear the login state.
        final boolean[] done = new boolean[1];
        ImLoginManager.getInstance().logout(new ImResultCallback() {
            @Override
            public void onSuccess(Object o) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
                done[0] = true;
            }
        });
        // Not asserted: after five seconds the login state is cleared anyway.
        waitFor(() -> done[0], 5000);
        ImLoginManager.getInstance().clearLoginState();
        settle(300);
    }

    /** Runs the main looper (delayed messages included) while the app's threads work, for ms. */
    public static void settle(long ms) {
        // Runs at least one round even when ms is 0, because the time check comes after the body.
        long end = System.currentTimeMillis() + ms;
        do {
            // Each round advances the looper by 100 ms and runs what came due, then sleeps 20 ms
            // so other threads can post more work.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds; false when it doesn't within ms. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The condition is tested before any looping, so an already true condition returns at once
        // without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Steps of 50 ms, smaller than settle's, so the condition is tested more often.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(20);
        }
        return true;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so a caller can still see it; the sleep itself just ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Class<T> screen) {
        return (T) follow(new Intent(app(), screen));
    }

    public Activity follow(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the returned activity
            // is already on screen.
            current = Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An intent naming a class that is not on the classpath fails the test as an
            // assertion.
            throw new AssertionError(e);
        }
        // Lets work posted during startup run before the screen is described.
        settle(300);
        String line = describe(current);
        screens.add(line);
        System.out.println("[screen] " + line);
        return current;
    }

    /** The next activity the current screen (or the app) started, or null. */
    public Intent nextStarted() {
        // The current activity's queue is tried first, then the app's, which receives starts made
        // outside an activity, such as a notification's intent.
        Intent intent = current == null ? null : shadowOf(current).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the current screen to start another one and opens it. */
    public Activity followNext(long ms) {
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait;
        // getNextStartedActivity removes it from the queue, so a second call would miss it.
        waitFor(() -> (next[0] = nextStarted()) != null, ms);
        // On timeout the message names the screen still showing, together with its texts.
        assertNotNull("no screen was started after " + (current == null ? "the test" : describe(current)), next[0]);
        return follow(next[0]);
    }

    public Activity current() {
        return current;
    }

    public List<String> screens() {
        // The live list, so a caller holding it also sees screens followed later.
        return screens;
    }

    /** The activity's class and the texts the user can see on it. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // For a screen showing two labels this gives the simple class name followed by the list,
        // such as LoginActivity [a, b].
        return activity.getClass().getSimpleName() + " " + texts;
    }

    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /** Taps the visible text as a user would: the nearest view from it up that handles clicks. */
    public static void clickText(View root, String text) {
        View hit = findText(root, text);
        assertNotNull("no " + text + " in " + visibleTexts(root), hit);
        // Climbs until a view has a click listener, stopping at root or at a parent that is not a
        // View; the final view is clicked even when it has no listener.
        while (!hit.hasOnClickListeners() && hit != root && hit.getParent() instanceof View) {
            hit = (View) hit.getParent();
        }
        hit.performClick();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are skipped, and kept texts are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The first visible TextView under root whose text contains the given text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches on contains, so a short search text can hit a longer label that comes earlier in
        // depth-first order.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (the child of an AdapterView) that shows the text, or null. */
    public static View rowWithText(View root, String text) {
        View view = findText(root, text);
        // Climbs until the parent is an AdapterView, so the result is that row; reaching a parent
        // that is not a View gives null.
        while (view != null && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** A small PNG picture in the app's files dir, as a picker or camera hands one back. */
    public static File pictureFile(String name) throws IOException {
        File file = new File(app().getFilesDir(), name);
        // A 64x48 bitmap filled with one opaque color; the quality 100 below has no effect for
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws the current screen into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        // At least 1x1, because createBitmap rejects zero sizes and a view that has not been laid
        // out reports 0.
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates any missing parent directories before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
