/*
 * Runs the single test of this class from a plain main method through JUnitCore, so the
 * Robolectric runner named in @RunWith supplies the Android environment and the screen set by
 * @Config. main hands the activity name to the test through the system property demo.activity, so
 * it must be set before runClasses. The test builds the activity, drains the main looper in
 * rounds, draws the decor view to a PNG and prints the non-empty texts of visible TextViews and
 * the latest toast.
 */
package com.ixtalor.newsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts an activity of the demo app as Android would under Robolectric (MainActivity, the launcher activity of
 * the manifest, or the one named by the first argument, e.g. TestActivty), lets the SDK's start-up requests reach
 * the stand-in backend, then saves a screenshot and prints the texts on the screen. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DemoLauncher {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("demo.activity", args[0]);
        }
        Result result = JUnitCore.runClasses(DemoLauncher.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The argument is a simple class name in this package, e.g. TestActivty becomes
        // com.ixtalor.newsdk.TestActivty; asSubclass throws ClassCastException for a class that is
        // not an Activity, which fails the test.
        Class<? extends Activity> type = Class.forName("com.ixtalor.newsdk."
                + System.getProperty("demo.activity", "MainActivity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Thirty rounds of idle plus a 100 ms sleep give about three seconds: idle runs what is
        // queued on the main looper, and the sleep gives work on other threads time to post back
        // to it.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // At xhdpi one dp is two pixels, so the 360dp by 640dp screen is 720 by 1280 pixels;
        // createBitmap throws if the view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/demo-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getAbsolutePath());
        System.out.println("texts on the screen:");
        printTexts(root);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Walks the tree depth first, a parent before its children in child order; a view that is not
     * VISIBLE is skipped with its whole subtree, and Buttons print too since they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
