/*
 * Shared setup for the Robolectric tests. The update server starts once per JVM and is reached
 * through the http proxy system properties, so app requests to any http host arrive there and are
 * collected in its requests list, which awaitRequest drains. Network state is set through the
 * ConnectivityManager shadow. Waiting works by stepping the main looper while background threads
 * run. Activities that the app starts are read from the application shadow and launched with
 * start.
 */
package com.evrovan.kan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evrovan.kan.stub.KanServer;
import com.evrovan.kan.ui.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the server stand-in behind the proxy settings, the network, waiting. */
public final class Harness {
    /**
     * Static so that the server and its port outlive a single test; server() creates it on first
     * use.
     */
    private static KanServer server;

    /** Starts the stand-in once, offering version 1.1 (code 2) of this app, and points the JVM's proxy at it. */
    public static synchronized KanServer server() throws IOException {
        if (server == null) {
            // A temporary file holding a minimal zip, which is given to the server along with the
            // details of the offered package.
            File apk = File.createTempFile("kan-update", ".apk");
            writeZip(apk);
            server = new KanServer(0, apk, "com.evrovan.kan", "1.1", 2, "修复问题", false);
        }
        // Runs on every call, not only at creation, so the proxy points back at the shared server
        // even after a test has called proxy with another port.
        proxy(server.port());
        return server;
    }

    public static void proxy(int port) {
        // HttpURLConnection reads these properties for http URLs, so requests go to the local
        // machine whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Waits for the server stand-in to receive a request holding every part given, and takes it. */
    public static String awaitRequest(String... parts) throws InterruptedException {
        // A one-element array lets the lambda keep the match it found.
        String[] found = new String[1];
        waitUntil(() -> (found[0] = takeRequest(parts)) != null);
        return found[0];
    }

    private static String takeRequest(String... parts) {
        for (String request : server.requests) {
            String decoded = URLDecoder.decode(request, StandardCharsets.UTF_8);
            // Decoding first lets callers match the plain text of encoded query values. remove
            // succeeds only for the caller that takes the request, so each recorded request is
            // returned to at most one wait.
            if (Arrays.stream(parts).allMatch(decoded::contains) && server.requests.remove(request)) {
                return decoded;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for work that comes back from other threads. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor advances the paused main looper's clock and runs the tasks that are due, and
            // the sleep then gives worker threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Makes the given network the active, connected one; a null type name means no network. */
    public static void network(int type, String typeName, String extraInfo) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (typeName != null) {
            // The network has subtype 0 and is available. The type name has no setter, so it is
            // written into the mTypeName field directly.
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", typeName);
            shadowOf(info).setExtraInfo(extraInfo);
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    public static void wifi() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", null);
    }

    public static void mobile() {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", null);
    }

    public static void offline() {
        // The type is ignored because a null type name leaves the info null.
        network(0, null, null);
    }

    /** Starts the activity that an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so only explicit intents work; setup runs
        // the activity from create through resume.
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    public static Intent launchIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The home screen, paused as when another screen opens over it; the screens start from it. */
    public static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class, launchIntent()).setup().pause().get();
    }

    public static Intent nextStarted() {
        // Removes the intent from the shadow's queue, so a second call returns the next intent or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity that the app starts. */
    public static Intent awaitStarted() throws InterruptedException {
        // Peeks, so the intent stays queued until nextStarted removes it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    public static void writeZip(File file) throws IOException {
        file.getParentFile().mkdirs();
        // Closing the stream through try-with-resources writes the zip's central directory,
        // without which the file would not read as a zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[16]);
        }
    }
}
