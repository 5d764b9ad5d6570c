package com.brinetec.i_m_going_home_v2.lite;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone hands the app in the tests: the location permission, GPS fixes and satellites
 * through Robolectric's LocationManager, the passing of time on the main looper, and the starting
 * and ending of activities and services.
 */
final class Device {
    /** The activities and services that the running test has started and not yet ended. */
    private static final List<ComponentController<?, ?>> started = new ArrayList<>();

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity as the launcher starts it once the intro has run and location is allowed. */
    static MainActivity startMain() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        app().getSharedPreferences(MainActivity.INTRO_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(MainActivity.INTRO_SHOWN, true).commit();
        MainActivity activity = activity(MainActivity.class, null).setup().get();
        idle();
        return activity;
    }

    /** An activity that endAll ends when the test ends. */
    static <T extends Activity> ActivityController<T> activity(Class<T> activityClass, Intent intent) {
        ActivityController<T> activity = Robolectric.buildActivity(activityClass, intent);
        started.add(activity);
        return activity;
    }

    /** A service that endAll ends when the test ends. */
    static <T extends Service> ServiceController<T> service(Class<T> serviceClass, Intent intent) {
        ServiceController<T> service = Robolectric.buildService(serviceClass, intent);
        started.add(service);
        return service;
    }

    /** Ends a started activity or service now, as the phone ends it: endAll leaves it alone. */
    static void end(Object component) {
        for (ComponentController<?, ?> controller : started) {
            if (controller.get() == component) {
                started.remove(controller);
                destroy(controller);
                return;
            }
        }
    }

    /**
     * Ends, newest first, what the test started, through each one's own onPause and onDestroy, which
     * cancel its timers: nothing of one test then runs in the next, which shares the main looper.
     */
    static void endAll() {
        List<ComponentController<?, ?>> ending = new ArrayList<>(started);
        started.clear();
        Collections.reverse(ending);
        for (ComponentController<?, ?> controller : ending) {
            destroy(controller);
        }
    }

    private static void destroy(ComponentController<?, ?> controller) {
        if (controller instanceof ActivityController) {
            ((ActivityController<?>) controller).close();
        } else {
            controller.destroy();
        }
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** One GPS fix, 5 m accurate, two seconds after the last. */
    static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setAltitude(150);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /**
     * A satellite status with this many GPS satellites in view, the first inFix of them in fix,
     * handed to every GpsStatus listener as the location service does.
     */
    static void satellites(int visible, int inFix) {
        GnssStatus.Builder status = new GnssStatus.Builder();
        for (int svid = 1; svid <= visible; svid++) {
            status.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30, 10 * svid, 40 * svid, true, true,
                    svid <= inFix, false, 0, false, 0);
        }
        ((GpsStatusLocationManager) Shadow.extract(locationManager())).sendSatellites(status.build());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a java.util.Timer of the app fire in real time, then runs what it posted. */
    static void waitForTimer(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }
}
