/*
 * Tests of the home-screen widget and Widget44UpdateService, which draws it. Setup seeds the point
 * "Spring" as the current target and places a widget through the AppWidgetManager shadow. The
 * provider answers by starting the update service, which setup then builds and starts with the
 * recorded intent. Tests feed satellites, fixes and sensor events, wait for the service's timer,
 * and read the widget's view again. Switching targets, the go and stop buttons, removal of the
 * last widget and the compass are each checked.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget as a launcher places it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private AppWidgetManager widgets;
    private int widgetId;
    private Widget44UpdateService service;

    @Before
    public void placeTheWidget() {
        shadowOf(Device.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        NotesDbAdapter db = new NotesDbAdapter(Device.app()).open();
        // The target is stored before the widget is placed, so the service reads it on its first
        // start.
        db.InsertFromCurrentTargetPoints(1, "Spring", 55.0, 37.0);
        db.close();
        widgets = AppWidgetManager.getInstance(Device.app());
        // Placing the widget runs the provider's update, which must start Widget44UpdateService.
        widgetId = shadowOf(widgets).createWidget(Widget44.class, R.layout.widget44);
        Intent start = shadowOf(Device.app()).getNextStartedService();
        assertEquals(Widget44UpdateService.class.getName(), start.getComponent().getClassName());
        service = Device.service(Widget44UpdateService.class, start).create().startCommand(0, 1).get();
    }

    @After
    public void endWhatTheTestStarted() {
        Device.endAll();
    }

    @Test
    public void placingItStartsItsServiceWhichDrawsTheRadarForTheCurrentTarget() throws Exception {
        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals("Spring", service.Current_target_name);
        // The radar picture exists even before any fix, while go stays hidden.
        assertNotNull(((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imageViewWidget)).getDrawable()).getBitmap());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.button_go_Widget).getVisibility());

        // After satellites, a fix and one timer run, both go and stop are shown.
        Device.satellites(8, 4);
        Device.fix(55.001, 37.0);
        Device.waitForTimer(1300);
        widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.button_go_Widget).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.button_stop_Widget).getVisibility());
    }

    /** The first track and the first point both have the id 1. */
    @Test
    public void aPointChosenAfterATrackIsDrawnWithoutTheTrack() throws Exception {
        NotesDbAdapter db = new NotesDbAdapter(Device.app()).open();
        int walk = (int) db.insertNewNameTrack("Walk");
        db.InsertNewPoint(walk, 55.01, 37.0, 5, 150, "Walk");
        db.InsertNewPoint(walk, 55.011, 37.0, 5, 150, "Walk");
        // Clears any earlier target before the track becomes the target.
        db.DeleteFromCurrentTarget(walk);
        db.InsertFromCurrentTarget(walk, "Walk", 55.01, 37.0);
        Device.satellites(8, 4);
        Device.fix(55.0, 37.1);
        Device.fix(55.001, 37.0);
        Device.waitForTimer(1300);
        assertEquals("Walk", service.Current_target_name);
        // The target position is the track's first point. The next check works out as 225 − 1.25 ×
        // 217 × 17000 = −4611025.
        assertEquals(55.01, service.LAT_point_key_from_position, 1e-9);
        // The newest fix is the centre, 225 px in, at 450 / 360 px a degree of longitude.
        assertEquals(225 - 450 / 360.0 * (37.0 + 180) * 17000, service.X_Sdvig, 1e-6);

        // The track is replaced by point 1, so the id alone can't tell which kind is the target.
        db.DeleteFromCurrentTarget(walk);
        db.InsertFromCurrentTargetPoints(1, "Spring", 55.0, 37.0);
        db.close();
        Device.waitForTimer(1300);
        assertEquals("Spring", service.Current_target_name);
        assertEquals(55.0, service.LAT_point_key_from_position, 1e-9);
        // Once a point is the target, no way cursor is kept, so the track is not drawn.
        assertNull(service.Current_Way_Cursor);
    }

    @Test
    public void goStartsTheGuidanceOfTheTargetAndStopStopsIt() throws Exception {
        Device.satellites(8, 4);
        Device.waitForTimer(1300);
        View widget = shadowOf(widgets).getViewFor(widgetId);
        // The target is a point, so go starts point guidance.
        widget.findViewById(R.id.button_go_Widget).performClick();
        Device.idle();
        assertEquals(Go_home_point_service.class.getName(),
                shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());

        // Stop stops both guidance services, way first, whichever is running.
        widget.findViewById(R.id.button_stop_Widget).performClick();
        Device.idle();
        assertEquals(Go_home_way_service.class.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(Go_home_point_service.class.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void removingTheLastWidgetStopsTheServiceWhichDrawsItsSleepPicture() {
        // ACTION_APPWIDGET_DISABLED is the broadcast a provider gets when its last widget is
        // removed; the provider then stops the update service.
        Device.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(Device.app(), Widget44.class));
        Device.idle();
        assertEquals(Widget44UpdateService.class.getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        // Destroying the service records it in DestroedWidget and draws the widget with go hidden.
        Device.end(service);
        assertEquals(1, service.DestroedWidget);
        assertEquals(View.INVISIBLE, shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.button_go_Widget).getVisibility());
    }

    @Test
    public void theCompassTurnsThePicture() {
        SensorManager sensors = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[] {127.6f, 0, 0}).build());
        // The raw reading of 127.6 is kept as 130, not as given.
        assertEquals(130, service.Azimuth);
    }
}
