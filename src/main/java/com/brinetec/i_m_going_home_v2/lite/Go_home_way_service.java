/*
 * Runs a background guidance session that leads the user along a stored route toward a chosen
 * target and speaks directions through TextToSpeech. onCreate loads the target and its route
 * points from NotesDbAdapter, reads the voice options, holds a partial wake lock, and starts GPS
 * updates, a fixed-rate Timer and an accelerometer shake detector. onStartCommand records the
 * start time and puts the service in the foreground. Each GPS fix is appended to a temporary track
 * table, adds to the distance travelled, and ends the session inside the finishing radius of the
 * target. Each timer tick or shake runs calculate_triangulation_2, which compares the newest fix
 * with an earlier fix and a route point, then announces turn angle, clock direction, distance,
 * speed, times and altitude. Timer work is posted to a main-thread Handler, so it shares the many
 * mutable fields with the location and sensor callbacks on one thread.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Go_home_way_service extends Service{

    /**
     * Set to 1 when the route point lies left of the direction of travel and 0 when it lies right.
     * It keeps its previous value when the bearing difference is exactly 0 or ±180.
     */
    int lefrait;
    NotesDbAdapter mDbHelper;
    /**
     * Route points of the current target, kept open for the whole session. find_point_on_way moves
     * through it backwards from the last row, and onDestroy closes it.
     */
    public Cursor Current_Way_Cursor;
    public Cursor Current_target_Cursor;
    String Current_target_name;
    int Current_target_id;
    String Current_target_is_way;
    /**
     * Built by the GPS status listener from the counts of satellites seen and used in the fix.
     * Satellites is static, so every instance shares it.
     */
    public String SatellitesVisibility;
    public int SatellitesInFix = 0;
    public static int Satellites;

    /**
     * CurrentTime is taken at each announcement and GoingTime in onStartCommand, and their
     * difference is the elapsed time.
     */
    long CurrentTime;
    long GoingTime;
    /**
     * Announcement interval in seconds from the settings, and NOTIFY_INTERVAL holds it in
     * milliseconds.
     */
    long New_Interval;

    double Latitudeon_distance_ALL_route;
    double Longitude_distance_ALL_route;
    double Latitudeon_distance_ALL_route_old;
    double Longitude_distance_ALL_route_old;
    double LAT_TempTabl,LON_TempTabl,ACCURACY_TempTabl,TotalAccuracy_TempTabl;
    float distance_ALL_route,distance_distance_to_route,Total_distance_ALL_route,Current_For_length,Current_For_length_total,Way_For_length;
    float distanceInMeters,bearing_current_way;
    float distanceInMeters_TempTabl,bearing_current_way_TempTabl;
    /**
     * Index of the route point nearest the user, chosen by find_point_on_way. It starts at the
     * last route index and keeps its previous value when no route point lies within 20 m.
     */
    int number_of_points_of_convergence_path;
    /**
     * Route point accuracy plus fix accuracy; a route point closer than this counts as reached.
     * The initial 30 is replaced on the first find_point_on_way run.
     */
    double TotalAccuracy = 30;
    int TempTablCursorCount;
    /**
     * Number_Current_Way tracks the index of the route point the turn is measured to.
     * Number_Current_Way_onLocationChanged is only assigned the route point count.
     */
    int Number_Current_Way,Number_Current_Way_onLocationChanged;
    int speed;
    String levopravo,TTStriangulation;
    String text;

    int speed_kmh,speed_mph;
    private static final int NOTIFY_ID = 102;
    /** Started by a tap on the notification. Go_home_point_service sets its own. */
    Class<?> stop_service_class = stop_GPS_go_home_way_service.class;

    PowerManager.WakeLock wakeLock;

    int ini_bearing_current_way;

    /**
     * Period of the announcement timer in milliseconds. getpref rewrites it, but the Timer keeps
     * the period it had when onCreate scheduled it.
     */
    public long NOTIFY_INTERVAL = 60000;

    /**
     * Created while the service is constructed on the main thread, so runnables posted to it run
     * on the main thread.
     */
    private Handler mHandler = new Handler();

    private Timer mTimer = null;

    NotificationManager nm;

    TextToSpeech tts;

    double start_latitude,start_longitude,start_altitude,start_accuracy;
    double endLatitude,endLongitude,endAccuracy;
    /**
     * latitude_current_old and longitude_current_old hold the previous fix, and 0 marks that no
     * fix has arrived yet.
     */
    double accuracy,latitude,longitude,altitude,latitude_current_old = 0,longitude_current_old = 0,accuracy_current,latitude_current,longitude_current,altitude_current;
    LocationManager mlocManager;
    LocationListener mlocListener;
    GpsStatus.Listener myGPSListener;

    SharedPreferences prefs;
    SharedPreferences.OnSharedPreferenceChangeListener listener;

    /**
     * Sum in metres of straight-line distances between consecutive fixes. It feeds the spoken
     * distance travelled and the remaining-time estimate.
     */
    float distance_traveled = 0;
    float distance_traveled_in_cycle = 0;
    float distance_stopped;
    int int_distance_traveled = 0;
    /**
     * Finishing radius in metres, parsed from precision_finishing; a fix closer than this to the
     * target ends the session.
     */
    int int_precision_finishing;
    /**
     * Target coordinates read with the current target. They serve as the finishing point and seed
     * endLatitude before find_point_on_way runs.
     */
    double LAT_point_key_from_position,LON_point_key_from_position;

    String Speak_degrees,Speak_hors,Speak_distans,Speak_speed,Speak_distance_traveled;
    String Speak_passed_time,Speak_remaining_time,Speak_altitude_above_sea_level_key,Speak_interval_tips_key,precision_finishing;
    String shake_activate;

    private SharedPreferences appSettings;

    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity
    private SensorManager mSensorManager;
    /**
     * Detects a shake: mAccel is a decaying sum of changes in acceleration magnitude, so a steady
     * pull such as gravity fades out and only sudden changes push it past 12 m/s².
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
            float delta = mAccelCurrent - mAccelLast;
            // Example: at rest the magnitude stays near 9.81, delta is 0 and mAccel loses a tenth
            // per event. A jolt from 9.81 to 25 adds about 15.2 and crosses 12.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
            if (mAccel > 12){
                if (shake_activate.equals("true")){
                    Toast.makeText(getApplicationContext(), "Device has shaken.", Toast.LENGTH_SHORT).show();
                    // Shakes while speech is playing are ignored, so repeated shakes do not stack
                    // announcements in the queue.
                    if (!tts.isSpeaking()){
                        calculate_triangulation_2();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };

    /**
     * Order matters here. The database must be open before getpref and get_current_way read from
     * it, and getpref must run before the timer is scheduled because it sets NOTIFY_INTERVAL.
     */
    public void onCreate() {

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The shake listener is registered whatever the shake option says; the option is checked
        // on each sensor event.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        mAccel = 0.00f;
        // Both readings start at standard gravity, so the first event gives a delta near zero and
        // does not register as a shake.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        // The voice settings are seeded with their defaults when the table has none, as
        // MainActivity does, so getpref finds a value for each option.
        mDbHelper.insert_setting();
        getpref();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running with the screen off, so timer ticks and GPS
        // callbacks continue; onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");
        wakeLock.acquire();

        // Loads the target before speech starts because the greeting spoken in ConvertTextToSpeech
        // includes Current_target_name.
        get_current_way();
        // стартуем TTS
        Verifying_conversion_text_to_speech();

        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // On a fresh instance mTimer is null and a new Timer is created. The first tick comes one
        // full interval after start, not immediately.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), NOTIFY_INTERVAL, NOTIFY_INTERVAL);//Schedule task

// запускаем GPS
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();
        // Without either location permission onCreate returns here, and neither the GPS updates
        // nor the satellite listener are registered.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ){
            return;
        }
        // Fixes are requested at most every 100 ms and after at least 1 m of movement, delivered
        // on the main thread's looper.
        mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 100, 1, mlocListener);
                // With GPS switched off the service speaks a notice and calls stopSelf when the 5
                // s countdown finishes.
                if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            String s = " "+ getString(R.string.GPS_off) + " ";
            Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            speak_tts(s);
            new CountDownTimer(5000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    stopSelf();
                }
            }.start();
        }

        myGPSListener = new GpsStatus.Listener() {

            @Override
            public void onGpsStatusChanged(int event) {

                // Satellites are recounted on each satellite-status or first-fix event. Both
                // counters are reset first, so they hold the current snapshot and not a running
                // total.
                if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS ||event == GpsStatus.GPS_EVENT_FIRST_FIX){

                    GpsStatus gpsStatus = mlocManager.getGpsStatus(null);

                    Iterable<GpsSatellite> sats = gpsStatus.getSatellites();

                    Iterator<GpsSatellite> satI = sats.iterator();

                    Satellites = 0;

                    SatellitesInFix = 0;

                    while(satI.hasNext()){

                        GpsSatellite gpsS = satI.next();

                        if(gpsS.usedInFix()){
                            SatellitesInFix++;
                        }

                        Satellites++;
                    }

                    SatellitesVisibility =  getString(R.string.SatellitesShow)+ " " +Integer.toString(Satellites) + ", " + getString(R.string.SatellitesUse) + " " + Integer.toString(SatellitesInFix) + " " + getString(R.string.Satellites);

                }
            }
        };

        mlocManager.addGpsStatusListener(myGPSListener);
    }

    /**
     * Reads the target first because the route query is keyed by Current_target_id. The cursor is
     * left on its last row and both indices at the last index, so the first search starts from the
     * route's end. With an empty route both indices become -1 and the stop service is started.
     */
    void get_current_way(){
        get_current_target();
        Current_Way_Cursor =  mDbHelper.fetch_Current_way(Current_target_id);
        Current_Way_Cursor.moveToLast();
        number_of_points_of_convergence_path = Current_Way_Cursor.getCount()-1;
        Number_Current_Way = Current_Way_Cursor.getCount()-1;
        if (Current_Way_Cursor.getCount() == 0) {  Toast.makeText(getApplicationContext(), "В выбранном маршрут пустой. Выберите другой маршрут", Toast.LENGTH_LONG).show();
            Intent stop_service = new Intent(this, stop_GPS_go_home_way_service.class);
            startService(stop_service);
        }
    }

    /**
     * Takes the first row of the current-target query: column 0 is the name, 1 the id, 2 the way
     * flag, 3 and 4 latitude and longitude. The cursor is closed at once, so only these fields
     * carry the values forward.
     */
    void get_current_target(){
        // получаем текущий маршрут, маршрут выбранный в настройках как текущий для следования
        Current_target_Cursor = mDbHelper.fetch_Current_target_point();
        Current_target_Cursor.moveToPosition(0);

        Current_target_name = Current_target_Cursor.getString(0);
        Current_target_id = Current_target_Cursor.getInt(1);
        Current_target_is_way = Current_target_Cursor.getString(2);
        LAT_point_key_from_position = Current_target_Cursor.getDouble(3);
        LON_point_key_from_position = Current_target_Cursor.getDouble(4);
        Current_target_Cursor.close();
    }

    /**
     * Settings rows are read by position: the eleven rows must arrive in the order of the fields
     * assigned here, each value in column 1. With no rows the options keep their earlier values,
     * and on a first call the two numbers take their defaults.
     */
    private void getpref() {
        Cursor settings = mDbHelper.fetchSetting();
        if (settings.getCount() > 0 ){
            settings.moveToFirst();
            Speak_degrees =(settings.getString(1));
            settings.moveToNext();
            Speak_hors =(settings.getString(1));
            settings.moveToNext();
            Speak_distans =(settings.getString(1));
            settings.moveToNext();
            Speak_speed =(settings.getString(1));
            settings.moveToNext();
            Speak_distance_traveled=(settings.getString(1));
            settings.moveToNext();
            Speak_passed_time=(settings.getString(1));
            settings.moveToNext();
            Speak_remaining_time=(settings.getString(1));
            settings.moveToNext();
            Speak_altitude_above_sea_level_key=(settings.getString(1));
            settings.moveToNext();
            Speak_interval_tips_key=(settings.getString(1));
            settings.moveToNext();
            precision_finishing=(settings.getString(1));
            settings.moveToNext();
            shake_activate=(settings.getString(1));
        }
        settings.close();
        // A value that is not a whole number throws NumberFormatException, and the defaults of 60
        // s and 10 m apply.
        try {
            New_Interval = Long.parseLong(Speak_interval_tips_key);
        } catch(NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
            New_Interval = 60;
        }
        // Example: a stored "30" gives 30000 ms.
        NOTIFY_INTERVAL = New_Interval*1000;

        try {
            int_precision_finishing = Integer.parseInt(precision_finishing);
        } catch(NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
            int_precision_finishing = 10;
        }

    }



    /**
     * Returns null, so clients can start this service but cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //Class TimeDisplay to handle service callbacks
    class TimeDisplayTimerTask extends TimerTask {

        /**
         * Runs on the Timer's own thread and only posts the work to mHandler.
         * calculate_triangulation_2 then runs on the main thread, alongside the callbacks that
         * update the same fields.
         */
        public void run() {

            mHandler.post(new Runnable() {

                public void run() {

                    calculate_triangulation_2();

                }

            });
        }
        private String getDateTime() {
            // get date time in custom format
            SimpleDateFormat sdf = new SimpleDateFormat("[yyyy/MM/dd - HH:mm:ss]");
            return sdf.format(new Date());
        }

    }

    /**
     * A is the newest recorded fix, B the route point chosen by find_point_on_way, and P an
     * earlier recorded fix. The turn is the angle between the travel direction, P toward A, and
     * the line from A to B. Settings are re-read on each run, so changed voice options apply at
     * the next announcement. Each enabled item is queued with QUEUE_ADD and plays in order.
     */
    public void calculate_triangulation_2(){

// Выполняется по таймеру или при встряхивании телефона

        getpref();

        // Recorded fixes in table order; the last row is taken as the newest fix.
        Cursor ListTempTabl =  mDbHelper.fetchAllNotesTempTableForService();

        TempTablCursorCount = ListTempTabl.getCount();

        // With fewer than two recorded fixes, A keeps the coordinates from the previous run, or 0
        // before any.
        if (ListTempTabl.getCount() > 1){
            ListTempTabl.moveToLast();
            start_latitude = ListTempTabl.getDouble(0);
            start_longitude = ListTempTabl.getDouble(1);
            start_accuracy = ListTempTabl.getDouble(2);
        }

        // Seeded with the target point, but find_point_on_way overwrites both with route point
        // coordinates, so afterwards they hold B.
        endLatitude = LAT_point_key_from_position;
        endLongitude = LON_point_key_from_position;

        find_point_on_way();

// выкидываем из точек текущих те точки которые не позволяют дальше продолжить движение по маршруту



        if (ListTempTabl.getCount() > 1){
            // Walks back from the newest fix until one lies at least the newest fix's accuracy
            // plus the current accuracy away from A. The first comparison is A with itself at
            // distance 0, so at least one step back is taken unless both accuracies are 0.
            ListTempTabl.moveToLast();
            LAT_TempTabl = ListTempTabl.getDouble(0);
            LON_TempTabl = ListTempTabl.getDouble(1);
            ACCURACY_TempTabl = ListTempTabl.getDouble(2);
            Location LocationA = new Location("");
            LocationA.setLatitude(start_latitude);
            LocationA.setLongitude(start_longitude);
            Location LocationB = new Location("");
            LocationB.setLatitude(LAT_TempTabl);
            LocationB.setLongitude(LON_TempTabl);
            distanceInMeters_TempTabl = LocationA.distanceTo(LocationB);
            bearing_current_way_TempTabl  = LocationA.bearingTo(LocationB);
            TotalAccuracy_TempTabl = ACCURACY_TempTabl + accuracy_current;
            if (TempTablCursorCount > 1){
                // TempTablCursorCount counts down with the cursor. At 1 the cursor is on row 0 and
                // a zero threshold ends the loop, so it never moves before the first row. Example:
                // accuracies of 6 m and 4 m require a fix at least 10 m behind A.
                while (distanceInMeters_TempTabl < TotalAccuracy_TempTabl){
                    ListTempTabl.moveToPrevious();
                    LAT_TempTabl = ListTempTabl.getDouble(0);
                    LON_TempTabl = ListTempTabl.getDouble(1);
                    ACCURACY_TempTabl = ListTempTabl.getDouble(2);

                    LocationA = new Location("");
                    LocationA.setLatitude(start_latitude);
                    LocationA.setLongitude(start_longitude);
                    LocationB = new Location("");
                    LocationB.setLatitude(LAT_TempTabl);
                    LocationB.setLongitude(LON_TempTabl);
                    distanceInMeters_TempTabl = LocationA.distanceTo(LocationB);
                    bearing_current_way_TempTabl  = LocationA.bearingTo(LocationB);
                    TempTablCursorCount--;
                    if (TempTablCursorCount == 1){
                        TotalAccuracy_TempTabl = 0;
                    }
                }
            }
        }
        ListTempTabl.close();

        // Metres still to go: the leg from the user to the convergence point plus the route length
        // from there toward index 0, both computed in find_point_on_way.
        int distance = (int) (Total_distance_ALL_route + distance_distance_to_route);

        // bearingTo gives degrees from -180 to 180. Adding 360 to negatives puts both bearings in
        // 0 to 360 before they are subtracted.
        if (bearing_current_way < 0) {
            bearing_current_way = 360+bearing_current_way;
        }
        if (bearing_current_way_TempTabl < 0) {
            bearing_current_way_TempTabl = 360+bearing_current_way_TempTabl;
        }
        ini_bearing_current_way = Math.round(bearing_current_way);
        // The travel direction is the bearing to P plus 180, so a difference in (0, 180) or below
        // -180 puts B on the left. Example: B at 90 and P at 200 give -110, so lefrait is 0
        // (right); heading is 20 and B lies 70 degrees clockwise.
        double levo_pravo = bearing_current_way - bearing_current_way_TempTabl;
        if (levo_pravo > 0 && levo_pravo < 180) {
            lefrait = 1;
        }
        if (levo_pravo > 0 && levo_pravo > 180) {
            lefrait = 0;
        }

        if (levo_pravo < 0 && levo_pravo > -180) {
            lefrait = 0;
        }

        if (levo_pravo < 0 && levo_pravo < -180) {
            lefrait = 1;
        }
        if (lefrait == 0 ){
            levopravo = getString(R.string.right);
        }
        else {
            levopravo = getString(R.string.left);
        }
        // LocationC is B and LocationD is P, so the next distance is the side opposite A in
        // triangle A, B, P.
        Location LocationC = new Location("");
        LocationC.setLatitude(endLatitude);
        LocationC.setLongitude(endLongitude);
        Location LocationD = new Location("");
        LocationD.setLatitude(LAT_TempTabl);
        LocationD.setLongitude(LON_TempTabl);
        // By the law of cosines acos gives the angle at A between AB and AP, and 180 minus it is
        // the angle between heading and AB, truncated to whole degrees. Example: AB 100, AP 50, BP
        // 150 give cosine -1, 180 at A and 0 here, so B is straight ahead. If AB or AP is 0 the
        // quotient is NaN, the cast yields 0 and the result is 180.
        float distanceInMeters_BD = LocationC.distanceTo(LocationD);
        // угол по теореме косинусов между направлением на маршрут и направлением движения
        int  trianguladion2 = 180-(int)(Math.acos((distanceInMeters*distanceInMeters + distanceInMeters_TempTabl*distanceInMeters_TempTabl - distanceInMeters_BD*distanceInMeters_BD) / (distanceInMeters*2*distanceInMeters_TempTabl)) * (180 / Math.PI));

        TTStriangulation = " ";

        // Under 15 degrees the user is told the way is good; otherwise the side and the angle are
        // spoken.
        if (Speak_degrees.equals("true")){
            if (trianguladion2 < 15) {
                TTStriangulation = " "+ getString(R.string.goog_way) + " ";
            }
            else {
                TTStriangulation = " "+ getString(R.string.turn) + " " + (levopravo) + " " + trianguladion2 + " " + getString(R.string.degrees) + " ";
            }
            tts.speak(  TTStriangulation, TextToSpeech.QUEUE_ADD, null);
            TTStriangulation = " ";
        }

        // The checks run from wide to narrow and each later match overwrites the text, so the
        // smallest threshold above the angle wins. Example: 120 passes < 181, < 150 and < 130 but
        // not < 100, giving the 4 or 8 o'clock phrase. The angle never exceeds 180, so turn_back
        // covers 150 to 180.
        if (Speak_hors.equals("true")){
            // Right turns use the 1 to 5 o'clock phrases and left turns the 7 to 11 o'clock ones.
            if (lefrait == 0){
// часы справа
                if (trianguladion2 < 181) {
                    TTStriangulation = " "+ getString(R.string.turn_back) + " ";
                }
                if (trianguladion2 < 150) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_5h) + " ";
                }
                if (trianguladion2 < 130) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_4h) +" ";
                }
                if (trianguladion2 < 100) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_3h) + " ";
                }
                if (trianguladion2 < 70) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_2h) + " ";
                }
                if (trianguladion2 < 40) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_1h) + " ";
                }
                if (trianguladion2 < 15) {
                    TTStriangulation = " "+ getString(R.string.goog_way) + " ";
                }
            }
            else {
// часы слева

                if (trianguladion2 < 181) {
                    TTStriangulation = " "+ getString(R.string.turn_back) + " ";
                }
                if (trianguladion2 < 150) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_7h) + " ";
                }
                if (trianguladion2 < 130) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_8h) +" ";
                }
                if (trianguladion2 < 100) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_9h) + " ";
                }
                if (trianguladion2 < 70) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_10h) + " ";
                }
                if (trianguladion2 < 40) {
                    TTStriangulation = " "+ getString(R.string.turn) + " " + getString(R.string.turn_11h) + " ";
                }
                if (trianguladion2 < 15) {
                    TTStriangulation = " "+ getString(R.string.goog_way) + " ";
                }
            }
            tts.speak(  TTStriangulation, TextToSpeech.QUEUE_ADD, null);
            TTStriangulation = " ";

        }

        // TTStriangulation is reset to a blank after each speak call, so each utterance carries
        // only its own item.
        if (Speak_distans.equals("true")){
            TTStriangulation = " " + TTStriangulation + " " + getString(R.string.distance_voice) + " " + (distance) + " " + getString(R.string.metrs) +  " " ;
            tts.speak(  TTStriangulation, TextToSpeech.QUEUE_ADD, null);
            TTStriangulation = " ";
        }

        if (Speak_speed.equals("true")){
            // speed_kmh comes from the latest fix and is 0 before any fix arrives.
            TTStriangulation = " " + TTStriangulation + " " + getString(R.string.speed) + " " + (speed_kmh) + " " + getString(R.string.kmh) +  " " ;
            tts.speak(  TTStriangulation, TextToSpeech.QUEUE_ADD, null);
            TTStriangulation = " ";
        }

        if (Speak_distance_traveled.equals("true")){
            int_distance_traveled = (int) distance_traveled;
            TTStriangulation = " " + TTStriangulation + " " + getString(R.string.Speak_distance_traveled) + " "  + int_distance_traveled + " " + getString(R.string.metrs) +  " " ;
            tts.speak(  TTStriangulation, TextToSpeech.QUEUE_ADD, null);
            TTStriangulation = " ";
        }

        CurrentTime = new Date().getTime();

        // Both copies start as the time since onStartCommand; one is broken down as elapsed time,
        // the other is scaled into the estimate.
        long timeInMillis_for_remaining = CurrentTime-GoingTime;
        long timeInMillis = CurrentTime-GoingTime;

        if (Speak_passed_time.equals("true")) {

            // Splits the milliseconds into whole days, hours, minutes and seconds, and parts that
            // are 0 are left out of the phrase. Example: 3,725,000 ms becomes 1 h, 2 min, 5 s.
            long diffInDays = TimeUnit.MILLISECONDS.toDays(  timeInMillis );
            timeInMillis = timeInMillis - TimeUnit.DAYS.toMillis( diffInDays );
            long diffInHours = TimeUnit.MILLISECONDS.toHours( timeInMillis );
            timeInMillis = timeInMillis - TimeUnit.HOURS.toMillis( diffInHours );
            long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes( timeInMillis );
            timeInMillis = timeInMillis - TimeUnit.MINUTES.toMillis( diffInMinutes );
            long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds( timeInMillis );

// записываем в говорящую строку

            String days_voice = " "+ getString(R.string.Speak_passed_time) + " ";

            if (diffInDays > 0){
                days_voice =  days_voice +" "+ diffInDays + " "+ getString(R.string.days) +" " ;
            }
            if (diffInHours > 0){
                days_voice =  days_voice +" "+ diffInHours + " "+ getString(R.string.hours) +" " ;
            }
            if (diffInMinutes > 0){
                days_voice =  days_voice +" "+ diffInMinutes + " "+ getString(R.string.minutes) +" " ;
            }
            if (diffInSeconds > 0){
                days_voice =  days_voice +" "+ diffInSeconds + " "+ getString(R.string.seconds) +" " ;
            }

            TTStriangulation = " " + TTStriangulation + " " + days_voice;
            tts.speak(  TTStriangulation, TextToSpeech.QUEUE_ADD, null);
            TTStriangulation = " ";
        }

        if (Speak_remaining_time.equals("true")) {
            // With no distance travelled the estimate is skipped, which also avoids dividing by
            // zero.
            if (distance_traveled > 0) {
                // Assumes the pace so far continues: elapsed time times remaining distance over
                // distance travelled. Example: 10 minutes for 1000 m with 2000 m left gives 20
                // minutes.
                timeInMillis_for_remaining = (long) (timeInMillis_for_remaining * distance / distance_traveled);
                long diffInDays = TimeUnit.MILLISECONDS.toDays(timeInMillis_for_remaining);
                timeInMillis_for_remaining = timeInMillis_for_remaining - TimeUnit.DAYS.toMillis(diffInDays);
                long diffInHours = TimeUnit.MILLISECONDS.toHours(timeInMillis_for_remaining);
                timeInMillis_for_remaining = timeInMillis_for_remaining - TimeUnit.HOURS.toMillis(diffInHours);
                long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(timeInMillis_for_remaining);
                timeInMillis_for_remaining = timeInMillis_for_remaining - TimeUnit.MINUTES.toMillis(diffInMinutes);
                long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(timeInMillis_for_remaining);

// записываем в говорящую строку

                String days_voice = " " + getString(R.string.Speak_remaining_time) + " ";

                if (diffInDays > 0) {
                    days_voice = days_voice + " " + diffInDays + " " + getString(R.string.days) + " ";
                }
                if (diffInHours > 0) {
                    days_voice = days_voice + " " + diffInHours + " " + getString(R.string.hours) + " ";
                }
                if (diffInMinutes > 0) {
                    days_voice = days_voice + " " + diffInMinutes + " " + getString(R.string.minutes) + " ";
                }
                if (diffInSeconds > 0) {
                    days_voice = days_voice + " " + diffInSeconds + " " + getString(R.string.seconds) + " ";
                }

                TTStriangulation = " " + TTStriangulation + " " + days_voice;
                tts.speak(TTStriangulation, TextToSpeech.QUEUE_ADD, null);
                TTStriangulation = " ";
            }
        }

        if (Speak_altitude_above_sea_level_key.equals("true")){
            int altitudeInMetr = (int) altitude_current;
            // Altitudes of 0 m or less are not spoken, including fixes that report no altitude.
            if (altitudeInMetr > 0){
                TTStriangulation = " " + TTStriangulation + " " + getString(R.string.altitude_above_sea_level) +  " "  + altitudeInMetr + " " + getString(R.string.metrs) +  " " ;
                tts.speak(  TTStriangulation, TextToSpeech.QUEUE_ADD, null);
                TTStriangulation = " ";
            }
        }

    }

    /**
     * Sets B, the route point the turn is measured to: the nearest route point within 20 m, then
     * past points within the fix accuracy. Also sets the distance to go along the route.
     */
    void find_point_on_way(){
// вычисляем ближайшую точку на маршруте к текущей позиции.
        Current_Way_Cursor.moveToLast();
        Number_Current_Way_onLocationChanged = Current_Way_Cursor.getCount();
        // Scans route points from the last index down to 1, so index 0 is never tested. Each point
        // within 20 m of the latest fix overwrites the choice, and the lowest matching index wins;
        // with no match the previous choice stands.
        for (int i = Current_Way_Cursor.getCount(); i > 1; i--){
            if (!Current_Way_Cursor.isFirst()) {
                endLatitude = Current_Way_Cursor.getDouble(0);
                endLongitude = Current_Way_Cursor.getDouble(1);
                Location Current_PositionLoc = new Location("");
                Current_PositionLoc.setLatitude(latitude_current);
                Current_PositionLoc.setLongitude(longitude_current);
                Location temp_point_LOC = new Location("");
                temp_point_LOC.setLatitude(endLatitude);
                temp_point_LOC.setLongitude(endLongitude);
                float  distance_distance_to_route_temp = Current_PositionLoc.distanceTo(temp_point_LOC);
                if (distance_distance_to_route_temp < 20){
                    number_of_points_of_convergence_path = Current_Way_Cursor.getPosition();
                }

                Current_Way_Cursor.moveToPrevious();
            }
        }

        distance_ALL_route = 0;
        distance_distance_to_route = 0;
        Total_distance_ALL_route = 0;// ВАЖНО!!!! будет учитывать от текущей точке до ближайшей точки на маршруте
        // distance_distance_to_route becomes the straight leg from the current fix to the
        // convergence point.
        Current_Way_Cursor.moveToPosition(number_of_points_of_convergence_path);
        endLatitude = Current_Way_Cursor.getDouble(0);
        endLongitude = Current_Way_Cursor.getDouble(1);
        Location position_LOC = new Location("");
        position_LOC.setLatitude(latitude_current);
        position_LOC.setLongitude(longitude_current);
        Location temp_point_LOC = new Location("");
        temp_point_LOC.setLatitude(endLatitude);
        temp_point_LOC.setLongitude(endLongitude);
        distance_distance_to_route = position_LOC.distanceTo(temp_point_LOC);
        Latitudeon_distance_ALL_route = 0.0;
        Longitude_distance_ALL_route = 0.0;
        Latitudeon_distance_ALL_route_old = 0.0;
        Longitude_distance_ALL_route_old = 0.0;
        distance_ALL_route = 0;
        Total_distance_ALL_route = 0;// ВАЖНО!!!!
        // Sums leg lengths walking from the convergence point toward index 0. The first row seeds
        // the previous point and adds 0, and the loop exits on reaching row 0 before reading it.
        // As a result the legs from the convergence index down to index 1 are counted.
        while (!Current_Way_Cursor.isFirst()) {
            Latitudeon_distance_ALL_route = Current_Way_Cursor.getDouble(0);
            Longitude_distance_ALL_route = Current_Way_Cursor.getDouble(1);
            if (Latitudeon_distance_ALL_route_old == 0){Latitudeon_distance_ALL_route_old = Latitudeon_distance_ALL_route;Longitude_distance_ALL_route_old = Longitude_distance_ALL_route;}
            Location loc1 = new Location("");
            loc1.setLatitude(Latitudeon_distance_ALL_route);
            loc1.setLongitude(Longitude_distance_ALL_route);
            Location loc2 = new Location("");
            loc2.setLatitude(Latitudeon_distance_ALL_route_old);
            loc2.setLongitude(Longitude_distance_ALL_route_old);
            distance_ALL_route = loc1.distanceTo(loc2);
            Total_distance_ALL_route = Total_distance_ALL_route + distance_ALL_route;
            Latitudeon_distance_ALL_route_old = Latitudeon_distance_ALL_route;
            Longitude_distance_ALL_route_old = Longitude_distance_ALL_route;
            Current_Way_Cursor.moveToPrevious();
        }

// Шаг 1. Выбираем три произвольные точки на маршруте, A, B, C.
// Находим расстояние между каждой парой точек (A,B), (B,C), (C,A):

        Current_Way_Cursor.moveToPosition(number_of_points_of_convergence_path);
        // B starts at the convergence point, and TotalAccuracy is that point's stored accuracy
        // plus the fix accuracy.
        endLatitude = Current_Way_Cursor.getDouble(0);
        endLongitude = Current_Way_Cursor.getDouble(1);
        endAccuracy = Current_Way_Cursor.getDouble(2);

        Location LocationA = new Location("");
        LocationA.setLatitude(start_latitude);
        LocationA.setLongitude(start_longitude);

        Location LocationB = new Location("");
        LocationB.setLatitude(endLatitude);
        LocationB.setLongitude(endLongitude);
        distanceInMeters = LocationA.distanceTo(LocationB);
        bearing_current_way = LocationA.bearingTo(LocationB);
        TotalAccuracy = endAccuracy + accuracy_current;

        Number_Current_Way = number_of_points_of_convergence_path;
        // While B lies inside that combined accuracy around A it counts as reached, and B steps
        // one index toward 0. Example: 5 m route accuracy and 8 m fix accuracy give 13 m, so a B
        // 10 m away is passed over. At index 0 the threshold drops to 0 and the loop stops.
        while (distanceInMeters < TotalAccuracy){
            Number_Current_Way--;
            Current_Way_Cursor.moveToPrevious();
            endLatitude = Current_Way_Cursor.getDouble(0);
            endLongitude = Current_Way_Cursor.getDouble(1);
            endAccuracy = Current_Way_Cursor.getDouble(2);
            TotalAccuracy = endAccuracy + accuracy;
            LocationA = new Location("");
            LocationA.setLatitude(start_latitude);
            LocationA.setLongitude(start_longitude);
            LocationB = new Location("");
            LocationB.setLatitude(endLatitude);
            LocationB.setLongitude(endLongitude);
            distanceInMeters = LocationA.distanceTo(LocationB);
            bearing_current_way = LocationA.bearingTo(LocationB);
            if (Number_Current_Way == 0){
                TotalAccuracy = 0;
            }
        }
    }

    /**
     * Handles each GPS fix on the main thread, keeping the position fields that
     * calculate_triangulation_2 reads and checking for arrival at the target.
     */
    public class MyLocationListener implements LocationListener {


        public void onLocationChanged(Location loc) {

            speed = (int) loc.getSpeed();
            // getSpeed is in m/s: 5 m/s gives 18 km/h and 11 mph after truncation.
            speed_kmh = (int) ((loc.getSpeed()*3600)/1000);
            speed_mph = (int) (loc.getSpeed()*2.2369);

            latitude = loc.getLatitude();
            longitude = loc.getLongitude();

            accuracy = loc.getAccuracy();
            altitude = loc.getAltitude();

            latitude_current = loc.getLatitude();
            longitude_current = loc.getLongitude();
            accuracy_current = loc.getAccuracy();
            altitude_current = loc.getAltitude();
            Current_For_length = 0;
            Way_For_length = 0;
            Current_For_length_total = 0;

            // Each fix is appended to the temporary track table, which calculate_triangulation_2
            // reads back to find A and P.
            mDbHelper.InsertToTempWayTable(latitude_current, longitude_current, accuracy_current, altitude_current);


            distance_traveled_in_cycle = 0;

            // On the first fix the previous point is seeded with the current one, so the first leg
            // adds 0 instead of the distance from 0,0.
            if (latitude_current_old == 0){
                latitude_current_old = latitude_current;
                longitude_current_old = longitude_current;
            }

            Location loc1 = new Location("");
            loc1.setLatitude(latitude_current);
            loc1.setLongitude(longitude_current);
            Location loc2 = new Location("");
            loc2.setLatitude(latitude_current_old);
            loc2.setLongitude(longitude_current_old);
            distance_traveled_in_cycle = loc1.distanceTo(loc2);

            latitude_current_old = latitude_current;
            longitude_current_old = longitude_current;

            distance_traveled = distance_traveled + distance_traveled_in_cycle;


            Location LocationUser = new Location("");
            LocationUser.setLatitude(latitude_current);
            LocationUser.setLongitude(longitude_current);

            Location LocationPoint = new Location("");
            LocationPoint.setLatitude(LAT_point_key_from_position);
            LocationPoint.setLongitude(LON_point_key_from_position);

            // Straight-line distance to the target point, independent of the route.
            distance_stopped = LocationUser.distanceTo(LocationPoint);

            // Each fix inside the radius speaks again with QUEUE_FLUSH and starts another 5 s
            // countdown; the first countdown to finish stops the service.
            if (distance_stopped < int_precision_finishing) {
                String s = " "+ getString(R.string.Speak_end_way) + " " + Current_target_name;
                speak_tts(s);

                new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        stopSelf();
                    }
                }.start();

            }

        }


            @Override
        public void onProviderDisabled(String provider) {
            // Only a toast is shown; the location listener stays registered.
            Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();

        }


        @Override
        public void onProviderEnabled(String provider) {
            Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }


    /**
     * QUEUE_FLUSH drops whatever is queued, so these messages, such as GPS off or arrival, replace
     * pending guidance.
     */
    private void speak_tts(String say_the_text) {

        tts.speak(  say_the_text, TextToSpeech.QUEUE_FLUSH, null);

    }

    private String getDateTime() {
        // get date time in custom format
        SimpleDateFormat sdf = new SimpleDateFormat("[yyyy-MM-dd - HH-mm-ss]");
        return sdf.format(new Date());
    }

    /**
     * TextToSpeech initialises asynchronously. On success onInit sets the device's default
     * language and speaks the greeting; on failure or missing language data it opens TTS_insert
     * and stops the service.
     */
    void Verifying_conversion_text_to_speech(){
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.getDefault());
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                        start_TTS_insert();   // требуется установить длл поддержки TTS
                    } else {
                        ConvertTextToSpeech();
                    }
                } else {
                    Log.e("error", "Initilization Failed!");
                    start_TTS_insert();  // требуется установить длл поддержки TTS
                }

            }
        });
    }

    private void start_TTS_insert() {
        Intent intentTTS = new Intent (this, TTS_insert.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        intentTTS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentTTS);
        stopSelf();
    }

    private void ConvertTextToSpeech() {

        if( Build.VERSION.RELEASE.startsWith("5") )
        {
            tts.speak(  getString(R.string.go_target) + " " + Current_target_name, TextToSpeech.QUEUE_ADD, null);
        }else
        {
            tts.speak(  getString(R.string.go_target) + " " + Current_target_name, TextToSpeech.QUEUE_ADD, null);
        }

    }

    /**
     * Builds a dialog that the back key cannot dismiss. Yes opens the system location settings and
     * No closes it.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }




    /**
     * Builds the notification titled with the target name and promotes the service to the
     * foreground under the same id, so one notification serves both. Any exception is printed and
     * swallowed, which leaves the service running without foreground status.
     */
    private void addNotification() {


        try {

            Context context = getApplicationContext();

            Intent intent = new Intent(context, stop_service_class);

            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this one. Tapping the
            // notification starts stop_service_class, which stops this guidance.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Resources res = context.getResources();
            Notification.Builder builder = new Notification.Builder(context);

            builder.setContentIntent(pendingIntent).setSmallIcon(R.mipmap.ic_point).setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_point))

                    .setTicker(res.getString(R.string.set_go_point_Ticker) +  ": " + Current_target_name).setWhen(System.currentTimeMillis())

                    .setAutoCancel(true).setContentTitle(res.getString(R.string.set_go_point) + ": " + Current_target_name)

                    .setContentText( res.getString(R.string.setContentText));

            Notification n = builder.getNotification();

            // FLAG_ONGOING_EVENT keeps the user from clearing the notification by swiping it.
            n.flags |= Notification.FLAG_ONGOING_EVENT;

            notificationManager.notify(NOTIFY_ID, n);

            startForeground(NOTIFY_ID,n);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();

        }

    }

    /**
     * Releases what onCreate and onStartCommand took: the sensor and location listeners, the
     * database, the speech engine, the wake lock, the timer, the cursors and the foreground
     * notification.
     */
    @Override
    public void onDestroy() {
        mSensorManager.unregisterListener(mSensorListener);
        // Without a location permission onCreate registered no location listeners, but the rest is
        // released all the same.
        if (!(Build.VERSION.SDK_INT >= 23 && checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )){
            mlocManager.removeUpdates(mlocListener);
            mlocManager.removeGpsStatusListener(myGPSListener);
        }
        mDbHelper.close();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        wakeLock.release();
        mTimer.cancel();
        mTimer = null;
        if (Current_target_Cursor != null && !Current_target_Cursor.isClosed()){
            Current_target_Cursor.close();
        }
        if (Current_Way_Cursor != null && !Current_Way_Cursor.isClosed()){
            Current_Way_Cursor.close();
        }
        stopForeground(true);
        cancelNotification(getBaseContext(), NOTIFY_ID);
        stopSelf();
    }

    /**
     * Static so it can be called with any Context; failures from the notification service are
     * printed and not thrown.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        try {
            NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(notifyId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each start resets GoingTime, so elapsed and remaining times count from the latest start
     * command. START_REDELIVER_INTENT asks the system to recreate the service and deliver the last
     * intent again if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (shake_activate.equals("true")){
            mSensorManager.registerListener(mSensorListener, mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        GoingTime = new Date().getTime();
        getpref();
        addNotification();
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }




}
