/*
 * Drives MainActivity end to end under Robolectric: the intro on first start, the radar's
 * satellite and distance readouts, choosing a target from the radar menu, the GO/REC/STOP button
 * and the help screen reached from the no-fix dialog. Each test seeds the database through
 * NotesDbAdapter before Device.startMain, then feeds satellites and fixes through Device, draws a
 * frame and reads the radar fragment's public fields. Radar assertions are made only after draw
 * has rendered a frame. The static helpers radar, openFromDrawer, draw and touch are also used by
 * MapTest and ScreensTest.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the intro and the radar, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs after each test, passed or failed, so a failing test still leaves the next one whatever
     * Device.endAll leaves.
     */
    @After
    public void endWhatTheTestStarted() {
        Device.endAll();
    }

    /**
     * The intro must appear on the first start only: once done is pressed, the MainActivity it
     * starts must not start the intro again.
     */
    @Test
    public void firstStartShowsTheIntroOnceAndDoneOpensTheMainScreen() {
        MainActivity first = Device.activity(MainActivity.class, null).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(MyIntro.class.getName(), intro.getComponent().getClassName());

        // The intro's first requested permission must be fine location.
        MyIntro myIntro = Device.activity(MyIntro.class, intro).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(myIntro).getLastRequestedPermission().requestedPermissions[0]);
        myIntro.findViewById(R.id.done).performClick();
        Intent main = shadowOf(myIntro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(myIntro.isFinishing());

        // Empties the queue of started activities, so the null check below sees nothing left over
        // from the intro.
        while (shadowOf(myIntro).getNextStartedActivity() != null) {
            // the permission request of the intro
        }
        MainActivity second = Device.activity(MainActivity.class, main).setup().get();
        // Null here means the first start was recorded and the second MainActivity goes straight
        // to the main screen.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void radarShowsTheSkyUntilAFixThenTheDistanceToTheTargetInKmOrMiles() throws Exception {
        // Home is saved both as a point and as the current target, so the radar has a target when
        // it starts.
        NotesDbAdapter db = new NotesDbAdapter(Device.app()).open();
        int home = (int) db.InsertToOldTable("Home", 55.0, 37.1);
        db.InsertFromCurrentTargetPoints(home, "Home", 55.0, 37.1);
        db.close();
        MainActivity main = Device.startMain();

        // Six in view and two in fix: the PRNs must be numbered 1 to 6, and two satellites are too
        // few for a position.
        Device.satellites(6, 2);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), main.SatellitPNRList);
        assertEquals(6, main.SatellitElevationList.size());
        assertEquals("Satellites in view 6, in fix 2 satellites", main.SatellitesVisibility);

        // Five in fix, then a fix 0.1° of longitude west of Home; at latitude 55 that is about 6.4
        // km.
        Device.satellites(8, 5);
        Device.fix(55.0, 37.0);
        radarFragment radar = radar(main);
        draw(main);
        float meters = metersBetween(55.0, 37.0, 55.0, 37.1);
        assertEquals("Home", radar.Current_target_name);
        // The cast binds before the division, so both parts are integers: 6385 m, for instance,
        // reads "Distance 6 km 385 m".
        assertEquals("Distance " + (int) meters / 1000 + " km " + (int) meters % 1000 + " m", radar.string_distance);

        // commit rather than apply, so the flag is written before the radar is opened again and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("imperial_units_key", true).commit();
        // Reopening from the drawer gives a new radar fragment, which is why radar(main) is
        // fetched again below.
        openFromDrawer(main, R.id.nav_radar);
        draw(main);
        // Kilometres over 1.609344 give miles, and the fraction times 1760 gives yards: 6.385 km
        // is about 3.9675 miles and reads "3 miles 1702 yards".
        double miles = (meters / 1000) / 1.609344;
        assertEquals("Distance " + (int) miles + " miles " + (int) ((miles - (int) miles) * 1760) + " yards",
                radar(main).string_distance);
    }

    /**
     * Two saved points and no target: choosing the second entry of the radar menu must leave Tent
     * as the one target row.
     */
    @Test
    public void targetButtonMakesTheChosenPointTheCurrentTarget() throws Exception {
        NotesDbAdapter db = new NotesDbAdapter(Device.app()).open();
        db.InsertToOldTable("Car", 55.01, 37.0);
        db.InsertToOldTable("Tent", 55.02, 37.0);
        MainActivity main = Device.startMain();
        Device.satellites(8, 5);
        Device.fix(55.0, 37.0);
        Device.waitForTimer(1300);
        draw(main);

        radarFragment radar = radar(main);
        // Taps the horizontal middle of the menu button, 10 px below its top edge, in the radar
        // view's own coordinates.
        touch(main, (radar.menu_button_left + radar.menu_button_right) / 2, radar.menu_button_top + 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the second entry, Tent; afterwards exactly one target row, of kind "point",
        // must exist.
        shadowOf(dialog).clickOnItem(1);
        draw(main);

        assertEquals("Tent", radar.Current_target_name);
        android.database.Cursor target = db.fetch_Current_target();
        assertTrue(target.moveToFirst());
        assertEquals("point", target.getString(2));
        assertEquals(1, target.getCount());
        target.close();
        db.close();
    }

    /**
     * The first track and the first point both have the id 1. The point lies as far east of the fix
     * as it lies north.
     */
    @Test
    public void aPointChosenAfterATrackIsDrawnAloneAsFarEastAsNorth() throws Exception {
        NotesDbAdapter db = new NotesDbAdapter(Device.app()).open();
        // The track Walk, with two points 0.0002° apart, is made the current target; Corner is
        // then saved as a point, and as each is first in its table both have id 1.
        int walk = (int) db.insertNewNameTrack("Walk");
        db.InsertNewPoint(walk, 55.0, 37.0, 5, 150, "Walk");
        db.InsertNewPoint(walk, 55.0002, 37.0, 5, 150, "Walk");
        db.InsertFromCurrentTarget(walk, "Walk", 55.0, 37.0);
        double north = 0.0009;
        // Dividing by cos 55° (about 0.574) widens the longitude step so the eastward distance,
        // about 100 m, equals the northward one; the straight line is then about 141 m.
        double east = north / Math.cos(Math.toRadians(55.0));
        db.InsertToOldTable("Corner", 55.0 + north, 37.0 + east);
        db.close();
        MainActivity main = Device.startMain();
        Device.satellites(8, 5);
        Device.fix(55.0, 37.0);
        Device.waitForTimer(1300);
        draw(main);
        radarFragment radar = radar(main);
        // While the track is the target, both of its points are drawn as way points.
        assertEquals(2, radar.WayPointArrayX.length);

        touch(main, (radar.menu_button_left + radar.menu_button_right) / 2, radar.menu_button_top + 10);
        // Item 0 is Corner; the radar must then drop the track's way points even though the ids
        // are equal.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        draw(main);
        float meters = metersBetween(55.0, 37.0, 55.0 + north, 37.0 + east);
        assertEquals("Distance 0 km " + (int) meters + " m", radar.string_distance);
        assertEquals(0, radar.WayPointArrayX.length);
        assertTrue(radar.show_target);
        // The target lies more than 10 px right of centre, and its rightward offset equals its
        // upward offset (screen y grows downward) within half a pixel: a bearing of 45°.
        assertTrue(radar.target_x - radar.canvas_x / 2 > 10);
        assertEquals(radar.target_x - radar.canvas_x / 2, radar.canvas_y / 2 - radar.target_y, 0.5);
    }

    /** GO, REC and STOP share the radar's lower left; which one it is depends on the services. */
    @Test
    public void radarButtonsFollowTheModeAndStopEndsEveryService() throws Exception {
        MainActivity main = Device.startMain();
        radarFragment radar = radar(main);
        Device.satellites(8, 5);
        Device.waitForTimer(1300);
        draw(main);
        // Five in fix and no service reported running give the observation mode.
        assertEquals("observation", radar.mode_for_button_sting);
        Device.satellites(8, 2);
        draw(main);
        // With two in fix, the GO tap must show the no-fix message instead of starting guidance.
        touch(main, radar.int_go_button_left + 10, radar.int_go_button_top + 10);
        assertEquals(main.getString(R.string.GPS_NO_FIX_SATTELITE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Device.satellites(8, 5);
        draw(main);
        // With five in fix again, REC opens the target_Fragment screen.
        touch(main, radar.int_rec_button_left + 10, radar.int_rec_button_top + 10);
        Device.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof target_Fragment);

        openFromDrawer(main, R.id.nav_radar);
        // Reports the track recorder as running, so the radar shows the recording mode and the
        // lower left button acts as STOP.
        running(main, GPS_reck_track_service.class);
        Device.waitForTimer(1300);
        radar = radar(main);
        draw(main);
        assertEquals(main.getString(R.string.mode_rec_track), radar.mode);
        touch(main, radar.int_go_button_left + 10, radar.int_go_button_top + 10);
        // STOP stops the way, point and recorder services in this order; each call reads the next
        // entry of the stopped-service queue.
        assertEquals(Go_home_way_service.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(Go_home_point_service.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertEquals(GPS_reck_track_service.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());

        // With no service reported, the same radar fragment must fall back to the undefined mode
        // after the timer runs.
        running(main);
        Device.waitForTimer(1300);
        assertEquals(main.getString(R.string.mode_undefined), radar.mode);
    }

    @Test
    public void goWithoutATargetStartsNothing() {
        MainActivity main = Device.startMain();
        // This test saves no target row, so nothing may be started.
        main.check_and_starting_servis_go_home();
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void helpOpensFromTheNoFixDialogAndBackReturns() {
        MainActivity main = Device.startMain();
        // The dialog's positive button opens help, which hides the fab; back must restore both the
        // radar and the fab.
        main.buildAlertMessageNoSatellitesInFix();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof helpFragment);
        assertEquals(View.GONE, main.fab.getVisibility());

        main.onBackPressed();
        Device.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof radarFragment);
        assertEquals(View.VISIBLE, main.fab.getVisibility());
    }

    static radarFragment radar(MainActivity main) {
        // Casts whatever fills frgmCont; a ClassCastException follows if another screen is
        // showing.
        return (radarFragment) main.getFragmentManager().findFragmentById(R.id.frgmCont);
    }

    static void openFromDrawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Callers read frgmCont right after this returns, so Device.idle has to let the fragment
        // change complete.
        Device.idle();
    }

    /** One frame of the screen, as the display would ask for it. */
    static void draw(MainActivity main) {
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the screen must already be laid out: a zero
        // width or height makes createBitmap throw.
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(),
                screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** A tap at a point of the radar's own view. */
    static void touch(MainActivity main, float x, float y) {
        View radarView = radar(main).getView();
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at one point, 50 ms apart and with no meta state, go straight to the radar
        // view, so x and y are in that view's coordinates, not the screen's.
        radarView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        radarView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Device.idle();
    }

    /** The services the activity manager reports as running, as the radar asks for them. */
    static void running(Context context, Class<?>... services) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningServiceInfo> infos = new java.util.ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(context, service);
            infos.add(info);
        }
        // With no classes the manager reports an empty list, which the radar reads as no service
        // running.
        shadowOf(manager).setServices(services.length == 0 ? Collections.<ActivityManager.RunningServiceInfo>emptyList() : infos);
    }

    static float metersBetween(double latitude1, double longitude1, double latitude2, double longitude2) {
        float[] result = new float[1];
        // distanceBetween writes the distance in metres into result[0], so the expected strings
        // are computed rather than written out by hand.
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, result);
        return result[0];
    }
}
