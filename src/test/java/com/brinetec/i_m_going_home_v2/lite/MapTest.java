/*
 * Tests the map screen of MainActivity on the GoogleMap of stubs/, which keeps its markers and
 * polylines as lists and can simulate long presses and info-window clicks. Before each test one
 * point, Spring, and one three-point track, Walk, are saved and MainActivity is started. Each test
 * opens the map from the drawer, takes googleMap_Loc from the fragment in frgmCont and drives it
 * through markers, dialogs and fixes. The rows are then checked through the same NotesDbAdapter
 * the setup opened.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.brinetec.i_m_going_home_v2.lite.MainScreenTest.openFromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map screen, on the Google Maps stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Opened before MainActivity starts; used both to seed rows and to check them.
     */
    private NotesDbAdapter db;
    private MainActivity main;
    /**
     * Row id of Spring, expected as its marker's snippet and in its target row.
     */
    private int spring;
    /**
     * Row id of Walk; its marker's snippet is "way" followed by this id.
     */
    private int walk;

    @Before
    public void savePointAndTrackThenStart() {
        db = new NotesDbAdapter(Device.app()).open();
        spring = (int) db.InsertToOldTable("Spring", 55.0, 37.0);
        walk = (int) db.insertNewNameTrack("Walk");
        for (int i = 0; i < 3; i++) {
            // Three track points 0.001° of latitude apart, all north of Spring.
            db.InsertNewPoint(walk, 55.01 + i * 0.001, 37.0, 5, 150, "Walk");
        }
        main = Device.startMain();
    }

    @After
    public void endWhatTheTestStarted() {
        Device.endAll();
    }

    @Test
    public void mapShowsPointsTracksAndThePassedWayWithATutorialOnTheFirstVisit() {
        // Two fixes 0.001° apart make up the passed way, which is drawn in red.
        Device.fix(55.02, 37.02);
        Device.fix(55.021, 37.02);
        GoogleMap map = openMap();

        // One marker per saved point and per track, the point first; the "way" prefix of the
        // snippet tells a track id from a point id.
        assertEquals(2, map.getMarkers().size());
        assertEquals("Spring", map.getMarkers().get(0).getTitle());
        assertEquals(String.valueOf(spring), map.getMarkers().get(0).getSnippet());
        assertEquals("Walk", map.getMarkers().get(1).getTitle());
        assertEquals("way" + walk, map.getMarkers().get(1).getSnippet());
        int trackLines = 0;
        PolylineOptions lastRed = null;
        // Red lines are the passed way and every other line counts as track; Walk's three points
        // must give exactly two.
        for (PolylineOptions line : map.getPolylines()) {
            if (line.getColor() == Color.RED) {
                lastRed = line;
            } else {
                trackLines++;
            }
        }
        assertEquals(2, trackLines);
        // The last red segment must run from the earlier fix to the later one.
        assertEquals(55.021, lastRed.getPoints().get(1).latitude, 1e-9);
        assertEquals(55.02, lastRed.getPoints().get(0).latitude, 1e-9);

        // Five tutorial dialogs follow each other, each closed by its own button; the ids for
        // steps 2 to 5 are found by name.
        for (int step = 1; step <= 5; step++) {
            Dialog tutorial = ShadowDialog.getLatestDialog();
            assertTrue(tutorial.isShowing());
            tutorial.findViewById(step == 1 ? R.id.dialog_marker_touch
                    : getResourceId("dialog_marker_touch_" + step)).performClick();
            Device.idle();
            assertTrue(!tutorial.isShowing());
        }
        Dialog last = ShadowDialog.getLatestDialog();
        openFromDrawer(main, R.id.nav_radar);
        openMap();
        // Reopening the map shows no new dialog, so the tutorial comes on the first visit only.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void longPressSavesANamedPointAndAnEmptyNameSavesNothing() {
        GoogleMap map = openMap();
        // The naming dialog's view is a bare EditText; a positive press saves the point and adds
        // its marker last.
        map.simulateLongClick(new LatLng(55.2, 37.3));
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(naming).getView()).setText("Lake");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Marker lake = map.getMarkers().get(map.getMarkers().size() - 1);
        assertEquals("Lake", lake.getTitle());
        assertEquals(55.2, lake.getPosition().latitude, 1e-9);
        assertEquals(37.3, lake.getPosition().longitude, 1e-9);
        // Spring plus Lake.
        assertEquals(2, db.fetchPoints().getCount());

        map.simulateLongClick(new LatLng(55.3, 37.3));
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog opens for each press; an empty name must only show the empty_name toast,
        // leaving the count at 2.
        assertNotSame(naming, empty);
        ((EditText) shadowOf(empty).getView()).setText("");
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(main.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.fetchPoints().getCount());
    }

    @Test
    public void aMarkersGoStartsTheGuidanceThatMatchesIt() {
        // Five in fix, so GO from a marker starts guidance instead of the no-fix dialog.
        Device.satellites(8, 5);
        GoogleMap map = openMap();
        // Marker 0 is the point and marker 1 the track; each GO must leave one target row of the
        // matching kind and start the matching service.
        goFrom(map, map.getMarkers().get(0));
        assertEquals(Go_home_point_service.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTarget("point", spring);

        goFrom(map, map.getMarkers().get(1));
        assertEquals(Go_home_way_service.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTarget("way", walk);
    }

    /**
     * On a phone the map can come later than the first fix: here the screen is shown, and the fix
     * handed to its listener, before the main looper runs the map's arrival.
     */
    @Test
    public void aFixBeforeTheMapIsReadyIsDrawnFromWhenTheMapComes() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_map, 0);
        // Only the pending transactions run here, not the looper, so the map has not yet arrived
        // when the fix is delivered.
        main.getFragmentManager().executePendingTransactions();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.02);
        fix.setLongitude(37.02);
        // The fix goes straight to the map fragment's listener; mapListener returns null, and this
        // call throws, if none was registered.
        mapListener().onLocationChanged(fix);
        Device.idle();
        // Once the map has arrived, a second fix must join the first in one red segment, showing
        // the early fix was kept.
        Device.fix(55.021, 37.02);
        GoogleMap map = ((mapsFragment) main.getFragmentManager().findFragmentById(R.id.frgmCont)).googleMap_Loc;
        PolylineOptions last = map.getPolylines().get(map.getPolylines().size() - 1);
        assertEquals(55.02, last.getPoints().get(0).latitude, 1e-9);
        assertEquals(55.021, last.getPoints().get(1).latitude, 1e-9);
    }

    @Test
    public void theMapBackFromHelpListensForFixesOnce() {
        GoogleMap map = openMap();
        // GPS listeners with the map open; with no satellites set here, GO ends at the no-fix
        // dialog, whose positive button opens help.
        int listening = listeners();
        goFrom(map, map.getMarkers().get(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof helpFragment);
        main.onBackPressed();
        Device.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof mapsFragment);
        // Back on the map the count must be unchanged, so the returning fragment has not
        // registered a second listener.
        assertEquals(listening, listeners());
    }

    private static int listeners() {
        return shadowOf(Device.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
    }

    /** The listener that the map screen gave the location service. */
    private static LocationListener mapListener() {
        // The first listener of the map fragment's own listener class; null when none is
        // registered.
        for (LocationListener listener : shadowOf(Device.locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
            if (listener instanceof mapsFragment.MyLocationListener) {
                return listener;
            }
        }
        return null;
    }

    private GoogleMap openMap() {
        openFromDrawer(main, R.id.nav_map);
        // The caller relies on the fragment having set its map once the drawer action and idle are
        // done.
        return ((mapsFragment) main.getFragmentManager().findFragmentById(R.id.frgmCont)).googleMap_Loc;
    }

    private void goFrom(GoogleMap map, Marker marker) {
        // The info-window click opens the dialog whose positive button is GO.
        map.simulateInfoWindowClick(marker);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    private void assertTarget(String kind, int id) {
        // Exactly one target row: column 1 holds the id and column 2 the kind, "point" or "way".
        Cursor target = db.fetch_Current_target();
        assertEquals(1, target.getCount());
        target.moveToFirst();
        assertEquals(id, target.getInt(1));
        assertEquals(kind, target.getString(2));
        target.close();
    }

    private int getResourceId(String name) {
        // getIdentifier returns 0 when no id has that name, and findViewById then finds nothing.
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }
}
