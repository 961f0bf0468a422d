/*
 * Takes a screenshot of the first screen a user reaches. It finds the launcher activity through
 * the package manager rather than by class name, builds it, and runs two seconds of delayed
 * main-looper work. If an activity was started, it builds that one in the same way, then draws the
 * window into a PNG file.
 */
package com.elnotec.lade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, against the server stand-in: the manifest's launcher intent opens its activity,
 * the splash timer runs, and the screen that then shows is saved as target/screenshots/start.png.
 * Not part of the test run: `mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends AppHarness {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Turns the manifest's class name into a Class that Robolectric can build; asSubclass
        // throws at once if the class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(shown).getNextStartedActivity();
        // Only one hop is followed, so if the second screen starts yet another one, the screenshot
        // still shows the second.
        if (started != null) {
            shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        View root = shown.getWindow().getDecorView().getRootView();
        // The qualifiers give a 360 by 640 dp window, which is 720 by 1280 pixels at xhdpi's
        // factor of 2; createBitmap throws if setup() left a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png").getAbsoluteFile();
        // Creates target/screenshots when it is missing, so the stream below can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + shown.getClass().getSimpleName() + ": " + png);
    }
}
