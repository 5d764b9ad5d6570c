package com.brinetec.i_m_going_home_v2.lite;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone hands the app in the tests: the location permission, GPS fixes and satellites
 * through Robolectric's LocationManager, and the passing of time on the main looper.
 */
final class Device {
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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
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
