/*
 * Exercises the screens reached from the fab and the navigation drawer: saving a point, the lists
 * of tracks and points, editing a point, and the settings. Each test starts MainActivity over a
 * database opened through NotesDbAdapter, acts on the screen found in frgmCont, answers list
 * dialogs by item index and reads the rows back. The tests fix the dialog order: item 0 is GO,
 * item 1 deletes a track or edits a point, item 2 deletes a point. The settings test also runs a
 * guidance service through ServicesTest.startGuidance next to the screen.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.app.Fragment;
import android.database.Cursor;
import android.preference.EditTextPreference;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static com.brinetec.i_m_going_home_v2.lite.MainScreenTest.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the fab and the drawer open: saving a point, tracks, points and settings. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Opened before MainActivity starts; used both to seed rows and to check them.
     */
    private NotesDbAdapter db;
    private MainActivity main;

    @Before
    public void startTheApp() {
        db = new NotesDbAdapter(Device.app()).open();
        main = Device.startMain();
    }

    @After
    public void endWhatTheTestStarted() {
        Device.endAll();
    }

    @Test
    public void savingAPointTakesTheFixOrTypedCoordinatesAndAShortNameBecomesTheTime() throws Exception {
        // A fix is in place, so the first save takes 55.5, 37.5 from it.
        Device.fix(55.5, 37.5);
        main.fab.performClick();
        Device.idle();
        View form = screen().getView();
        ((EditText) form.findViewById(R.id.autoCompleteTextView1)).setText("Camp");
        form.findViewById(R.id.onepoints).performClick();
        Device.idle();
        // Saving returns to the radar.
        assertTrue(screen() instanceof radarFragment);

        main.fab.performClick();
        Device.idle();
        form = screen().getView();
        ((EditText) form.findViewById(R.id.autoCompleteTextView1)).setText("x");
        // Manual entry hides recktrak and takes the typed coordinates instead of the fix.
        form.findViewById(R.id.checkBox_manually).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.recktrak).getVisibility());
        ((EditText) form.findViewById(R.id.edit_latitude)).setText("-33.9");
        ((EditText) form.findViewById(R.id.edit_longitude)).setText("18.4");
        form.findViewById(R.id.onepoints).performClick();
        Device.idle();

        Cursor points = db.fetchPoints();
        points.moveToFirst();
        assertEquals("Camp", points.getString(1));
        assertEquals(55.5, points.getDouble(2), 1e-9);
        assertEquals(37.5, points.getDouble(3), 1e-9);
        points.moveToNext();
        SimpleDateFormat time = new SimpleDateFormat("HH:mm dd MMMM yyyy EEEE", Locale.getDefault());
        // Formatting the parsed name must give the name back, so it is a time in exactly the
        // pattern "HH:mm dd MMMM yyyy EEEE" of the default locale.
        assertEquals(points.getString(1), time.format(time.parse(points.getString(1))));
        assertEquals(-33.9, points.getDouble(2), 1e-9);
        assertEquals(18.4, points.getDouble(3), 1e-9);
        points.close();
    }

    @Test
    public void tracksListGoesBackAlongATrackOrDeletesItWithItsPoints() {
        // Walk has two points; Ride has none.
        int walk = (int) db.insertNewNameTrack("Walk");
        db.InsertNewPoint(walk, 55.0, 37.0, 5, 150, "Walk");
        db.InsertNewPoint(walk, 55.001, 37.0, 5, 150, "Walk");
        db.insertNewNameTrack("Ride");
        Device.satellites(8, 5);
        openFromDrawer(main, R.id.nav_tracks);
        ListView list = ((trackFragment) screen()).getListView();
        // Walk must be listed first.
        assertEquals("Walk", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        // Item 0 is GO: one target row of kind "way" for Walk, whose latitude column holds the
        // track's first point, 55.0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Cursor target = db.fetch_Current_target();
        target.moveToFirst();
        assertEquals("way", target.getString(2));
        assertEquals(walk, target.getInt(1));
        assertEquals(55.0, target.getDouble(3), 1e-9);
        target.close();
        assertEquals(Go_home_way_service.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        shadowOf(list).performItemClick(0);
        // Item 1 deletes the track together with its points and its target row, leaving only Ride
        // in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, db.fetch_Current_way(walk).getCount());
        assertEquals(0, db.fetch_Current_target().getCount());
    }

    @Test
    public void pointsGoOffersHelpWithoutAFixAndOtherwiseGuidesToThePoint() {
        db.InsertToOldTable("Spring", 55.0, 37.0);
        int barn = (int) db.InsertToOldTable("Barn", 55.1, 37.1);
        // One in fix, so GO must show the no-fix message and start nothing.
        Device.satellites(8, 1);
        openFromDrawer(main, R.id.nav_points);
        ListView list = ((pointsFragment) screen()).getListView();
        // Barn, saved last, must be listed first.
        assertEquals("Barn", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(main.getString(R.string.GPS_NO_FIX_SATTELITE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedService());

        // Five in fix: the same GO now writes Barn as the target, its name in column 0, and starts
        // point guidance.
        Device.satellites(8, 5);
        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Cursor target = db.fetch_Current_target();
        assertEquals(1, target.getCount());
        target.moveToFirst();
        assertEquals("Barn", target.getString(0));
        assertEquals(barn, target.getInt(1));
        assertEquals("point", target.getString(2));
        target.close();
        assertEquals(Go_home_point_service.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void editingAPointChangesItsRowAndDeletingRemovesItAndItsTargetRow() {
        int spring = (int) db.InsertToOldTable("Spring", 55.0, 37.0);
        db.InsertFromCurrentTargetPoints(spring, "Spring", 55.0, 37.0);
        openFromDrawer(main, R.id.nav_points);
        shadowOf(((pointsFragment) screen()).getListView()).performItemClick(0);
        // Item 1 opens the edit form filled from the row; the latitude shows as "55.0", the string
        // form of the stored double.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.idle();
        View form = screen().getView();
        assertEquals("Spring", ((EditText) form.findViewById(R.id.autoCompleteTextView1)).getText().toString());
        assertEquals("55.0", ((EditText) form.findViewById(R.id.edit_latitude)).getText().toString());
        ((EditText) form.findViewById(R.id.autoCompleteTextView1)).setText("Well");
        ((EditText) form.findViewById(R.id.edit_latitude)).setText("55.2");
        // Only name and latitude are changed; longitude must keep 37.0.
        form.findViewById(R.id.onepoints).performClick();
        Device.idle();

        Cursor point = db.fetchPointsForUpdate(spring);
        point.moveToFirst();
        assertEquals("Well", point.getString(1));
        assertEquals(55.2, point.getDouble(2), 1e-9);
        assertEquals(37.0, point.getDouble(3), 1e-9);
        point.close();

        ListView list = ((pointsFragment) screen()).getListView();
        // The list must show the new name.
        assertEquals("Well", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // Item 2 deletes the point and its target row as well.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db.fetchPoints().getCount());
        assertEquals(0, db.fetch_Current_target().getCount());
    }

    @Test
    public void aSettingsChangeReachesTheRunningGuidanceAtItsNextReport() {
        int spring = (int) db.InsertToOldTable("Spring", 55.0, 37.0);
        db.InsertFromCurrentTargetPoints(spring, "Spring", 55.0, 37.0);
        // The speech engine has to report the default locale as available for the service to
        // speak.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        Go_home_point_service guidance = ServicesTest.startGuidance(Go_home_point_service.class);
        // Two fixes moving from 55.003 to 55.002, toward Spring at 55.0.
        Device.fix(55.003, 37.0);
        Device.fix(55.002, 37.0);

        openFromDrawer(main, R.id.nav_settings);
        settingsFragment settings = (settingsFragment) screen();
        ((SwitchPreference) settings.findPreference("Speak_degrees_key")).setChecked(false);
        ((EditTextPreference) settings.findPreference("Speak_interval_key")).setText("30");
        // Each preference change must be mirrored in the settings table: row 0 is
        // Speak_degrees_key and row 8 holds the interval.
        Cursor rows = db.fetchSetting();
        rows.moveToFirst();
        assertEquals("Speak_degrees_key", rows.getString(0));
        assertEquals("false", rows.getString(1));
        rows.moveToPosition(8);
        assertEquals("30", rows.getString(1));
        rows.close();

        // Runs the next report directly: with degrees off it must speak the distance but not
        // "right way", and the 30 from settings becomes 30000, seconds times 1000.
        guidance.calculate_triangulation_2();
        String spoken = String.join("|", shadowOf(guidance.tts).getSpokenTextList());
        assertTrue(spoken, spoken.contains(" distance "));
        assertFalse(spoken, spoken.contains("right way"));
        assertEquals(30000, guidance.NOTIFY_INTERVAL);
    }

    private Fragment screen() {
        // Null when no fragment fills the container; callers cast the result.
        return main.getFragmentManager().findFragmentById(R.id.frgmCont);
    }
}
