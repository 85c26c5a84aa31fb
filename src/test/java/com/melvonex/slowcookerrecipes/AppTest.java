package com.melvonex.slowcookerrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.RecipeServer;

/** Base of the app's tests: the backend replacement runs for each test and the app points at it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public abstract class AppTest {

    protected RecipeServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so its requests, up and country start fresh and nothing one
        // test sets carries into the next.
        server = new RecipeServer();
        server.pointAppHere();
    }

    /** What a test started is answered before its server goes, so that no request reaches the next test's. */
    @After
    public void stopServer() {
        waitForTasks();
        server.stop();
    }

    /** The body the backend replacement answers for the endpoint, asked on this machine. */
    protected static String fetch(String endpoint) throws java.io.IOException {
        // The port is whatever http.proxyPort holds now, so after refusePlainHttp this call is
        // refused as well.
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/" + endpoint);
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, giving background tasks time; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before the deadline, so one that already holds returns even
        // when time has run out.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the results background tasks posted to the main thread, so the condition sees
            // them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The 20 ms pause gives background threads time to run between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets no plain-http request through any more, as on a network that carries only https; answers the old proxy port. */
    protected static String refusePlainHttp() throws java.io.IOException {
        String plain = System.getProperty("http.proxyPort");
        // Port 0 asks for any free port; it is closed when the try ends, so requests sent to it as
        // a proxy are refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // The old port is handed back so a test can put plain http back.
        return plain;
    }

    /** Runs the main looper, its frames too, until no AsyncTask is running or waiting and none is started anew. */
    protected static void waitForTasks() {
        // The task and active counts are only on ThreadPoolExecutor, not on Executor.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long seen;
        do {
            // getTaskCount counts every task ever scheduled; if it grew while waiting, a finished
            // task started another, and the loop waits again.
            seen = pool.getTaskCount();
            // Moving the clock 100 ms lets delayed posts and frames run, not only what is already
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        } while (pool.getTaskCount() != seen);
    }

    /** Lets background work finish for a moment, running the main looper meanwhile. */
    protected static void settle() {
        // A fixed 600 ms, for when no single condition marks the end of the background work.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view hides its whole subtree; empty TextViews add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    protected static String screen(Activity a) {
        return String.join(" | ", texts(a.getWindow().getDecorView()));
    }

    /** Clicks the view showing the text, or the nearest parent that listens for clicks. */
    protected static void clickText(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no view shows " + text + ": " + String.join(" | ", texts(root)));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The first shown view under root whose text is the given text, or null. */
    protected static TextView withText(View root, String text) {
        // Depth first, so the first match in layout order wins; hidden subtrees are skipped.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
