/*
 * Robolectric tests of the GPS services: track recording, way and point guidance, the stop
 * services, and the speech-data prompt. Each test starts with fine location granted and a settings
 * row in the app database. It seeds targets through NotesDbAdapter, feeds fixes with Device.fix,
 * and reads what the service said from the TextToSpeech shadow's list. startGuidance creates and
 * starts a guidance service the way startService would, then reports its speech engine as ready.
 * tapNotificationAndExpectStopOf follows notification 102 to its stop service.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static com.brinetec.i_m_going_home_v2.lite.MainScreenTest.metersBetween;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Track recording, way and point guidance, and the services that stop them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Opened before every test and used to seed tracks, points, the current target and settings
     * that the services read back.
     */
    private NotesDbAdapter db;

    @Before
    public void openDatabaseWithSettings() {
        // Granted before any service is created; one test denies it again to check that teardown
        // still releases the service's resources.
        shadowOf(Device.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        db = new NotesDbAdapter(Device.app()).open();
        // Gives the services a settings row; the empty-settings test deletes it afterwards to
        // reach the defaults.
        db.insert_setting();
    }

    @After
    public void endWhatTheTestStarted() {
        // JUnit runs this even when a test fails, so a service or activity left running does not
        // leak into the next test.
        Device.endAll();
    }

    @Test
    public void recTrackNamesTheNewestTrackAndTheRecorderStoresEachFixUnderIt() {
        // The new track "Forest" is expected at older + 1, so the assertions below rely on track
        // ids counting up by one.
        int older = (int) db.insertNewNameTrack("Older");
        MainActivity main = Device.startMain();
        // Device.idle lets the click's fragment change land before the fragment lookup below.
        main.fab.performClick();
        Device.idle();
        target_Fragment target = (target_Fragment) main.getFragmentManager().findFragmentById(R.id.frgmCont);
        ((EditText) target.getView().findViewById(R.id.autoCompleteTextView1)).setText("Forest");
        // With a name typed, the record button swaps the container to radarFragment and asks for
        // the recording service.
        target.getView().findViewById(R.id.recktrak).performClick();
        Device.idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof radarFragment);

        // Robolectric records startService without running it, so the service is built and started
        // here with the very intent the activity sent.
        Intent rec = shadowOf(main).getNextStartedService();
        assertEquals(GPS_reck_track_service.class.getName(), rec.getComponent().getClassName());
        Device.service(GPS_reck_track_service.class, rec).create().startCommand(0, 1);
        // Two fixes 0.001° of latitude apart; both must land under the new track, the later one
        // last.
        Device.fix(55.0, 37.0);
        Device.fix(55.001, 37.0);

        Cursor points = db.fetch_Current_way(older + 1);
        assertEquals(2, points.getCount());
        points.moveToLast();
        assertEquals(55.001, points.getDouble(0), 1e-9);
        points.close();
        // The older track gets nothing, so recording goes to the newest name, not to an earlier
        // track.
        assertEquals(0, db.fetch_Current_way(older).getCount());
    }

    /** A walk north from home, P0 to P4, recorded fix by fix, followed back. */
    @Test
    public void wayGuidanceSpeaksTheTurnAndTheDistanceLeftAlongTheTrack() {
        // Five points on meridian 37.0, each 0.001° (about 111 m) further north, with home at P0.
        int track = (int) db.insertNewNameTrack("Walk");
        for (int i = 0; i <= 4; i++) {
            db.InsertNewPoint(track, 55.0 + i * 0.001, 37.0, 5, 150, "Walk");
        }
        db.InsertFromCurrentTarget(track, "Walk", 55.0, 37.0);
        // Making the default locale available lets speech start; the install-prompt test leaves
        // this out.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        Go_home_way_service service = startGuidance(Go_home_way_service.class);

        // Heading east 20 m north of P4: the way back lies to the right.
        Device.fix(55.0042, 36.999);
        Device.fix(55.0042, 37.0);
        // Called directly so the report is spoken now, without waiting for the service's own
        // schedule.
        service.calculate_triangulation_2();

        // Expected distance: segments P4→P3, P3→P2 and P2→P1 (the loop stops at i = 2), about 3 ×
        // 111 m, plus the straight 0.0002° (about 22 m) from the fix to P4, cut to an int.
        float alongTrack = 0;
        for (int i = 4; i > 1; i--) {
            alongTrack = alongTrack + metersBetween(55.0 + i * 0.001, 37.0, 55.0 + (i - 1) * 0.001, 37.0);
        }
        int distance = (int) (alongTrack + metersBetween(55.0042, 37.0, 55.004, 37.0));
        // Joining with "|" keeps the phrase boundaries, so the checks can require "Go to Walk"
        // first and match whole phrases.
        String spoken = String.join("|", shadowOf(service.tts).getSpokenTextList());
        assertTrue(spoken, spoken.startsWith("Go to Walk|"));
        assertTrue(spoken, spoken.matches(".*\\| turn right \\d+ degrees \\|.*"));
        assertTrue(spoken, spoken.contains(" distance " + distance + " metres "));
    }

    @Test
    public void anEmptyTrackStopsTheWayGuidance() {
        // A track with no points, set as the target.
        int track = (int) db.insertNewNameTrack("Empty");
        db.InsertFromCurrentTarget(track, "Empty", 55.0, 37.0);
        // Only created, never started: onCreate alone must notice the empty track and start the
        // stop service.
        Device.service(Go_home_way_service.class, null).create();

        Intent stop = shadowOf(Device.app()).getNextStartedService();
        assertEquals(stop_GPS_go_home_way_service.class.getName(), stop.getComponent().getClassName());
        stop_GPS_go_home_way_service stopService =
                Device.service(stop_GPS_go_home_way_service.class, stop).create().startCommand(0, 1).get();
        assertEquals(Go_home_way_service.class.getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(stopService).isStoppedBySelf());
    }

    @Test
    public void pointGuidanceSpeaksTheStraightDistanceAndStopsOnArrival() {
        // The id returned for the saved point becomes the target id.
        int spring = (int) db.InsertToOldTable("Spring", 55.0, 37.0);
        db.InsertFromCurrentTargetPoints(spring, "Spring", 55.0, 37.0);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        Go_home_point_service service = startGuidance(Go_home_point_service.class);

        // Moving south, straight at Spring, which is why "on the right way" is expected.
        Device.fix(55.003, 37.0);
        Device.fix(55.002, 37.0);
        service.calculate_triangulation_2();
        String spoken = String.join("|", shadowOf(service.tts).getSpokenTextList());
        assertTrue(spoken, spoken.startsWith("Go to Spring|"));
        assertTrue(spoken, spoken.contains("| you are on the right way |"));
        // The straight line from the last fix to the point, 0.002° or about 222 m.
        assertTrue(spoken, spoken.contains(" distance " + (int) metersBetween(55.002, 37.0, 55.0, 37.0) + " metres "));

        // About 5.5 m from Spring counts as arrival.
        Device.fix(55.00005, 37.0);
        assertEquals(" You have arrived at Spring", shadowOf(service.tts).getLastSpokenText());
        // The service stops itself a few seconds after the arrival phrase, so the main looper is
        // run 6 s ahead.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aShakeGivesAReportWhenTheShakeSettingIsOn() {
        // The shake report is tied to this setting.
        db.UpdateSettingPreference("shake_key", "true");
        db.InsertFromCurrentTargetPoints(1, "Spring", 55.0, 37.0);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        Go_home_point_service service = startGuidance(Go_home_point_service.class);
        Device.fix(55.003, 37.0);
        Device.fix(55.002, 37.0);

        // Only one phrase has been spoken before the shake, so the distance checked below comes
        // from the shake itself.
        assertEquals(1, shadowOf(service.tts).getSpokenTextList().size());

        SensorManager sensors = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer reading of 25 m/s² on z, well above gravity's 9.81, serves as the
        // shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 25}).build());
        String spoken = String.join("|", shadowOf(service.tts).getSpokenTextList());
        assertTrue(spoken, spoken.contains(" distance " + (int) metersBetween(55.002, 37.0, 55.0, 37.0) + " metres "));
    }

    @Test
    public void guidanceOnAnEmptySettingsTableReportsWithTheDefaults() {
        // Opens the "data" file directly and empties TABLE_SETTING behind the adapter, so no
        // settings row is left.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(Device.app().getDatabasePath("data").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        file.delete("TABLE_SETTING", null, null);
        file.close();
        db.InsertFromCurrentTargetPoints(1, "Spring", 55.0, 37.0);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        Go_home_point_service service = startGuidance(Go_home_point_service.class);
        Device.fix(55.003, 37.0);
        Device.fix(55.002, 37.0);
        service.calculate_triangulation_2();
        String spoken = String.join("|", shadowOf(service.tts).getSpokenTextList());
        assertTrue(spoken, spoken.contains(" distance " + (int) metersBetween(55.002, 37.0, 55.0, 37.0) + " metres "));
        // With no settings row, the service falls back to 50000.
        assertEquals(50000, service.NOTIFY_INTERVAL);
    }

    @Test
    public void guidanceEndedWithoutTheLocationPermissionStillLetsGoOfThePhone() {
        shadowOf(Device.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        db.InsertFromCurrentTargetPoints(1, "Spring", 55.0, 37.0);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        Go_home_point_service service = startGuidance(Go_home_point_service.class);
        // Ending the service must still release the wake lock and shut down speech, even though
        // location was refused.
        Device.end(service);
        assertFalse(service.wakeLock.isHeld());
        assertTrue(shadowOf(service.tts).isShutdown());
    }

    /** Each guidance notification, tapped, starts the stop service of that guidance. */
    @Test
    public void aTapOnTheGuidanceNotificationStopsThatGuidance() throws Exception {
        // A one-point track is enough to start way guidance and post its notification.
        int track = (int) db.insertNewNameTrack("Walk");
        db.InsertNewPoint(track, 55.0, 37.0, 5, 150, "Walk");
        db.InsertFromCurrentTarget(track, "Walk", 55.0, 37.0);
        startGuidance(Go_home_way_service.class);
        tapNotificationAndExpectStopOf(stop_GPS_go_home_way_service.class, Go_home_way_service.class);

        // The track target is removed first, so the next guidance reads the point target.
        db.DeleteFromCurrentTarget(track);
        db.InsertFromCurrentTargetPoints(1, "Spring", 55.0, 37.0);
        startGuidance(Go_home_point_service.class);
        tapNotificationAndExpectStopOf(stop_GPS_go_home_point_service.class, Go_home_point_service.class);
    }

    @Test
    public void speechThatCannotSpeakSendsTheUserToInstallSpeechData() {
        // No language availability is added here, so the speech engine cannot speak in the default
        // locale.
        db.InsertFromCurrentTargetPoints(1, "Spring", 55.0, 37.0);
        Go_home_point_service service = startGuidance(Go_home_point_service.class);
        assertTrue(shadowOf(service).isStoppedBySelf());

        Intent install = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(TTS_insert.class.getName(), install.getComponent().getClassName());
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        TTS_insert activity = Device.activity(TTS_insert.class, install).create().get();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
        // TTS_insert opens the speech-data installer and then finishes.
        assertTrue(activity.isFinishing());
    }

    /** A guidance service as startService runs it, once its speech engine has started. */
    static <T extends Go_home_way_service> T startGuidance(Class<T> serviceClass) {
        // Compiling with Go_home_point_service means it extends Go_home_way_service. This creates
        // the service and runs onStartCommand with flags 0 and startId 1.
        T service = Device.service(serviceClass, null).create().startCommand(0, 1).get();
        // Calls the service's own init listener with SUCCESS, as the engine would once ready;
        // speech and its language check start only from there.
        shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    private static void tapNotificationAndExpectStopOf(Class<?> stopClass, Class<?> guidanceClass) throws Exception {
        NotificationManager manager = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both guidance services post under id 102, so one lookup serves either one.
        Notification notification = shadowOf(manager).getNotification(102);
        // Fires the notification's PendingIntent; idling lets the resulting startService be
        // recorded.
        notification.contentIntent.send();
        Device.idle();
        Intent stop = shadowOf(Device.app()).getNextStartedService();
        assertEquals(stopClass.getName(), stop.getComponent().getClassName());
        // asSubclass turns the Class<?> into a Service class and fails if it is anything else.
        Device.service(stopClass.asSubclass(android.app.Service.class), stop).create().startCommand(0, 1);
        assertEquals(guidanceClass.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
    }
}
