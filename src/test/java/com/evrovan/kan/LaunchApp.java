/*
 * Drives a full launch under Robolectric and reports the result on standard output. launch starts
 * the launcher activity and steps the main looper for a while so that asynchronous loading can
 * land. It then walks the view tree with print, reports any dialog that is showing and any
 * activity the app started, and renders the decor view into a PNG. Native graphics mode is what
 * gives the drawn bitmap real pixels.
 */
package com.evrovan.kan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: `mvn -q test -Dtest=LaunchApp`. It starts the app as a launcher does,
 * lets the main looper run, prints what the screen shows and saves it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        KanApplication app = (KanApplication) RuntimeEnvironment.getApplication();
        Activity activity = Harness.start(Harness.launchIntent());
        // Thirty rounds of 100 ms looper time plus a 50 ms sleep give about three seconds of app
        // time and 1.5 seconds of real time for background work.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " (" + app.getString(R.string.app_name) + ")");
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
        }
        // Takes the queued intent without starting it, so the app stays on its first screen.
        Intent next = Harness.nextStarted();
        if (next != null) {
            System.out.println("next activity: " + next);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // WebView is itself a ViewGroup, so it is checked first, which prints its URL instead of
        // descending into it. The tab strip likewise prints its children as tabs and is not
        // recursed.
        if (view instanceof WebView) {
            System.out.println("web view: " + ((WebView) view).getUrl());
        } else if (view.getId() == R.id.tabstrip) {
            ViewGroup tabs = (ViewGroup) view;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                System.out.println("tab " + i + ": " + (tab instanceof ImageView
                        ? "icon " + view.getResources().getResourceEntryName(shadowOf(((ImageView) tab).getDrawable()).getCreatedFromResId())
                        : ((TextView) tab).getText()));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
