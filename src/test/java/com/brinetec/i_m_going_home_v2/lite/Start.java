package com.brinetec.i_m_going_home_v2.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README (mvn -q test-compile exec:exec@start), not a test: it starts the
 * app in Robolectric, its Android host, as the launcher does, runs the main looper a few seconds,
 * and prints which activity and screen are showing. With native graphics it saves the screen as
 * target/screen.png; where they don't load, it runs again without them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class WithoutNativeGraphics extends Start {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        if (!result.wasSuccessful()) {
            System.out.println("Native graphics did not start (" + result.getFailures().get(0).getMessage()
                    + "); starting without them.");
            result = JUnitCore.runClasses(WithoutNativeGraphics.class);
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("Launcher activity: " + launcherClass.getSimpleName());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        if (opened != null) {
            System.out.println("It opened: " + opened.getComponent().getShortClassName() + " (first start)");
        }
        // Robolectric draws only when asked: this is the frame a screen would show now.
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        System.out.println("Screen in frgmCont: "
                + activity.getFragmentManager().findFragmentById(R.id.frgmCont).getClass().getSimpleName());
        if (activity.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof radarFragment) {
            radarFragment radar = (radarFragment) activity.getFragmentManager().findFragmentById(R.id.frgmCont);
            System.out.println("Radar: " + radar.SatellitesVisibility + "; "
                    + activity.getString(R.string.Current_target) + " " + radar.Current_target_name);
        }

        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved: target/screen.png");
        }
    }
}
