/*
 * Draws a round, compass-turned map of the recorded track, the chosen target point and a chosen
 * saved way into a bitmap, and pushes it to every Widget44 instance once per NOTIFY_INTERVAL.
 * onCreate builds the paints, opens the database, registers the orientation sensor, starts a Timer
 * whose task posts buildUpdate to the main-thread Handler, and subscribes to GPS locations and
 * satellite status. The listeners only write shared fields (heading, satellite counts, current
 * coordinates) and append each location to a temp table, and each redraw reads those fields
 * together with the current target from the database. onDestroy sets DestroedWidget and redraws
 * once more, so the widget is left on a sleep picture before the database closes.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.Manifest;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper service for updating widgets using a handler.
 */
public class Widget44UpdateService extends Service {
    /**
     * Log tag used by the sensor accuracy callback.
     */
    private static final String TAG = "WidgUpService";
    /**
     * Opened in onCreate and closed in onDestroy; every cursor in buildUpdate and every location
     * insert goes through it, so it must stay open while the timer or the location listener can
     * still run.
     */
    private NotesDbAdapter mDbHelper;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Built once by getAllPaint before anything draws: p for centred messages, paint for the
     * circle outline, paintText for the corner text, and the three paint_Mercator paints for the
     * recorded track, the target mark and the chosen way.
     */
    Paint paint, paint_big_circle, paintText, paintFon, p, paint_Mercator, paint_Mercator_Point, paint_Mercator_Way;
    LocationManager mlocManager;
    LocationListener mlocListener;
    /**
     * Written by the location listener and then overwritten by buildUpdate, which copies the
     * current coordinates into them before drawing.
     */
    double latitude = 0,
            longitude = 0, latitudeOLD = 0, longitudeOLD = 0;
    double getLAT_first = 0, getLON_first = 0;
    /**
     * Previous position used for distance; a latitude of zero means no position yet, so the first
     * location measures zero distance to itself.
     */
    double latitude_current_old = 0, longitude_current_old = 0;
    double longitude_current, latitude_current, accuracy_current, altitude_current;
    double accuracy, altitude;
    double start_longitude,
            start_latitude, start_accuracy, start_altitude;
    Cursor notesCursor;
    /**
     * Target kind is "way", "point", or "not" when nothing is chosen; the _old copies record which
     * target the way cursor and target coordinates were loaded for.
     */
    String Current_target_name, Current_target_is_way, Current_target_is_way_old;
    int Current_target_id, Current_target_id_old;
    Cursor Current_target_Cursor, Current_target_Cursor_point;
    /**
     * Kept open between redraws and replaced only when the target changes; null when the target is
     * a point or when nothing is chosen.
     */
    Cursor Current_Way_Cursor;
    boolean visibility_canvas = true;
    int degree = 0;
    private int radius = 0;
    boolean ON_GPS_PROVIDER = true;
    /**
     * Number of satellites in the latest status report, reset and recounted by gpsListener on each
     * event.
     */
    public static int Satellites;
    public String SatellitesVisibility; //Строка о видимых и используемых спутниках.

    /**
     * Multiplies the Mercator pixel coordinates; on the 450-pixel-wide bitmap one degree of
     * longitude becomes 450 / 360 * 17000 = 21250 pixels before the centring offset.
     */
    double zoom = 17000;
    /**
     * Reset to zero on every location update.
     */
    float Way_For_length, Current_For_length_total, Current_For_length;

    //Для измерения длины пройденного пути.
    float distance_traveled = 0, distance_traveled_in_cycle = 0;

    /**
     * Filled by the location listener from the reported speed in metres per second, truncated to
     * whole numbers.
     */
    int x_Azimuth, y_Azimuth, speed, speed_kmh, int_distance_traveled;
    int speed_mph;
    public boolean visibility_button_rac_track = false;

    /**
     * Zero keeps buildUpdate on the waiting screen, with the buttons hidden and no target or track
     * read.
     */
    public int SatellitesInFix = 0;

    String version;
    /**
     * Heading in degrees as rounded by mListener; buildUpdate rotates the map by its negative.
     */
    int Azimuth = 0;
    /**
     * Set on each redraw from the bitmap size, (225, 300) for the 450 x 600 bitmap.
     */
    int centerX;
    int centerY;
    private float[] mValues;
    /**
     * Added to every projected point so that the first track row the loop reads lands at the
     * canvas centre; reset to zero on each redraw and set from that first row.
     */
    double Y_Sdvig;
    double X_Sdvig;
    //Координаты текущей цели.
    double LAT_point_key_from_position = 0,
            LON_point_key_from_position = 0;
    int x;
    int y;

    /**
     * Used both as the first delay and as the repeat period of the timer task.
     */
    public long NOTIFY_INTERVAL = 1000; //Интервал обновления виджета, мс.
    // timer handling
    private Timer mTimer = null;
    // этот обработчик используем для обновления виджета
    private Handler mHandler = new Handler();
    /**
     * Set to 1 only in onDestroy; buildUpdate then blanks the picture, writes the sleep message
     * and hides both buttons.
     */
    int DestroedWidget = 0;
    GpsStatus.Listener gpsListener;

    /**
     * Receives orientation readings, where values[0] is the azimuth in degrees.
     */
    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            //Азимут округляется до десятков градусов, 90 и 270 сдвигаются на градус.
            Azimuth = Math.round(event.values[0]);
            // 127.6 becomes 128, then 12.8 rounds to 13, which gives 130. A reading of 94 becomes
            // 90 and is then shifted to 91.
            Azimuth = Math.round(Azimuth / 10f);
            Azimuth = Azimuth * 10;
            if (Azimuth == 90) {
                Azimuth = 91;
            }
            if (Azimuth == 270) {
                Azimuth = 271;
            }
            mValues = event.values;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.d(TAG, "onAccuracyChanged (" + accuracy + ")");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Paints must exist before the first redraw, which onStartCommand or the timer can
        // trigger.
        getAllPaint();

        // The adapter stays open for the life of the service.
        mDbHelper = new NotesDbAdapter(this);

        mDbHelper.open();

        // Shown in the top text line until the first GPS status event replaces it.
        SatellitesVisibility = getString(R.string.SatellitesNull);

        // The compass turns the picture: mListener keeps the heading in Azimuth.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Normal delay is enough for a map that is only redrawn once per second; the listener is
        // unregistered in onDestroy.
        mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // cancel if already existed
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // recreate new
            mTimer = new Timer();
        }
        // schedule task
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), NOTIFY_INTERVAL, NOTIFY_INTERVAL);
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();
        // Without either location permission onCreate stops here: no location updates and no
        // satellite listener, so SatellitesInFix stays 0 and the timer keeps redrawing the waiting
        // screen.
        if (ActivityCompat.checkSelfPermission(Widget44UpdateService.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Widget44UpdateService.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Asks for updates at most every 1000 ms and only after at least 2 m of movement.
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 2, mlocListener);
        // With GPS switched off the flag is cleared so the sleep screen adds a toast, and the
        // CountDownTimer stops the service after one second, which runs onDestroy.
        if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ON_GPS_PROVIDER = false;
            String gps_message = " " + getString(R.string.GPS_off) + " ";
            Toast.makeText(getApplicationContext(), gps_message, Toast.LENGTH_SHORT).show();
            //Без GPS сервис останавливается через секунду.
            new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    stopSelf();
                }
            }.start();
        }
        // First-position and satellite-status events both fall through to the same recount; every
        // other event is ignored.
        gpsListener = new GpsStatus.Listener() {

            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        // зафиксировал свое местоположение
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        // обновил статус
                        GpsStatus status = mlocManager.getGpsStatus(null);
                        Iterable<GpsSatellite> sats = status.getSatellites();
                        // Both counts start from zero each time so they reflect only the latest
                        // report, e.g. 9 listed with 6 used gives Satellites 9 and SatellitesInFix
                        // 6.
                        Satellites = 0;
                        SatellitesInFix = 0;
                        for (GpsSatellite sat : sats) {
                            if (sat.usedInFix())
                                SatellitesInFix++;

                            Satellites++;
                        }
                        // Built from string resources and drawn at the top left on every redraw.
                        SatellitesVisibility = getString(R.string.SatellitesShow) + " " + Integer.toString(Satellites) + ", "
                                + getString(R.string.SatellitesUse) + " " + Integer.toString(SatellitesInFix) + " "
                                + getString(R.string.Satellites);
                        break;
                }
            }
        };
        // Removed again in onDestroy together with the location updates.
        mlocManager.addGpsStatusListener(gpsListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start reads the target and redraws at once instead of waiting up to one timer
        // period.
        getCurrentTarget();
        buildUpdate();
        Log.w("Start", "Widget44UpdateService");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets only name, id and kind; the way cursor and target coordinates are loaded by buildUpdate
     * when it sees the target change.
     */
    private void getCurrentTarget() {
        //Проверка, цель на путь или на точку.
        Current_target_Cursor = mDbHelper.fetch_Current_target();
        // Only the first row is read; column 0 is the name, 1 the id, 2 the kind.
        if (Current_target_Cursor.getCount() == 0) { //Не выбраны
            Current_target_name = getString(R.string.Not_current_target);
            Current_target_id = 0;
            Current_target_is_way = "not";
        } else { //Что то выбрано.
            Current_target_Cursor.moveToPosition(0);
            Current_target_name = Current_target_Cursor.getString(0);
            Current_target_id = Current_target_Cursor.getInt(1);
            Current_target_is_way = Current_target_Cursor.getString(2);
        }
        Current_target_Cursor.close();
    }


    /**
     * Runs on the main thread, from the service callbacks or through mHandler, and rebuilds the
     * whole widget: the rotated map inside a circle, then upright text, then the sleep overlay
     * when the service is ending.
     */
    private void buildUpdate() {
        // "hh" is a 12-hour clock, so 13:05:07 shows as 01:05:07.
        String actionDoneMessage = DateFormat.format("hh:mm:ss", new Date()).toString();
        //---------------------- Отрисовка -------------------------
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.widget44);
        views.setTextViewText(R.id.textView, actionDoneMessage);
        // Both buttons fire Widget44's GO and STOP actions through its button_intent helper.
        views.setOnClickPendingIntent(R.id.button_go_Widget, Widget44.button_intent(this, Widget44.ACTION_GO));
        views.setOnClickPendingIntent(R.id.button_stop_Widget, Widget44.button_intent(this, Widget44.ACTION_STOP));
        // Fixed size regardless of widget size; radius becomes 225 and the centre (225, 300), so
        // the map circle touches the left and right edges.
        int width = 450;
        int height = 600;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        radius = canvas.getWidth() / 2;
        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;
        canvas.drawColor(Color.BLACK);
        //Это если ещё нет спутников.
        if (SatellitesInFix == 0) {
            views.setViewVisibility(R.id.button_go_Widget, View.INVISIBLE);
            views.setViewVisibility(R.id.button_stop_Widget, View.INVISIBLE);
            canvas.drawText(getString(R.string.Waiting_for_satellites), canvas.getWidth() / 2, canvas.getHeight() / 2, p);
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2,
                    paint);
        } else {
            //Это основное тело, когда есть спутники.
            if (DestroedWidget == 1) {
                views.setViewVisibility(R.id.button_go_Widget, View.INVISIBLE);
                views.setViewVisibility(R.id.button_stop_Widget, View.INVISIBLE);
            } else {
                views.setViewVisibility(R.id.button_go_Widget, View.VISIBLE);
                views.setViewVisibility(R.id.button_stop_Widget, View.VISIBLE);
            }
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, paint);
            // Everything drawn until canvas.restore turns with the heading; text drawn after it
            // stays upright.
            canvas.save();
            // For Azimuth 130 the canvas turns by -130 degrees about the centre, turning the map
            // against the compass.
            canvas.rotate(Azimuth * -1, centerX, centerY); //положение компаса
            //Получить текущую цель: путь или точку.
            Current_target_Cursor = mDbHelper.fetch_Current_target();
            if (Current_target_Cursor.getCount() == 0) { //Не выбраны
                Current_target_name = getString(R.string.Not_current_target);
                Current_target_id = 0;
                Current_target_is_way = "not";
                // A cleared target leaves no way or mark of the old one, and is read anew if it is
                // chosen again.
                if (Current_Way_Cursor != null) Current_Way_Cursor.close();
                Current_Way_Cursor = null;
                Current_target_id_old = 0;
                LAT_point_key_from_position = 0;
            } else { //Что то выбрано.
                Current_target_Cursor.moveToPosition(0);
                Current_target_name = Current_target_Cursor.getString(0);
                Current_target_id = Current_target_Cursor.getInt(1);
                Current_target_is_way = Current_target_Cursor.getString(2);
                // Путь перечитывается, только если цель изменилась. Tracks and points are numbered
                // apart, so a track and a point can share an id: the kind is compared too.
                if ((Current_target_id != Current_target_id_old | !Current_target_is_way.equals(Current_target_is_way_old)) & Current_target_is_way.equals("way")) {
                    if (Current_Way_Cursor != null) Current_Way_Cursor.close();
                    Current_Way_Cursor = mDbHelper.fetch_Current_way(Current_target_id);
                    Current_target_id_old = Current_target_id;
                    Current_target_is_way_old = Current_target_is_way;
                    Log.w("Current_Way_Cursor = ", "Получаю Current_Way_Cursor");

                    //положение точки цели для пути.
                    Current_target_Cursor_point = mDbHelper.fetch_Current_target_point();
                    Current_target_Cursor_point.moveToFirst();
                    LAT_point_key_from_position = Current_target_Cursor_point.getDouble(3);
                    LON_point_key_from_position = Current_target_Cursor_point.getDouble(4);
                    Current_target_Cursor_point.close();

                }

                // For a point target any way cursor is dropped, and the point row also supplies
                // the name, id and kind.
                if ((Current_target_id != Current_target_id_old | !Current_target_is_way.equals(Current_target_is_way_old)) & Current_target_is_way.equals("point")) {

                    if (Current_Way_Cursor != null) Current_Way_Cursor.close();
                    Current_Way_Cursor = null;

                    Current_target_Cursor_point = mDbHelper.fetch_Current_target_point();
                    Current_target_Cursor_point.moveToFirst();
                    Current_target_name = Current_target_Cursor_point.getString(0);
                    Current_target_id = Current_target_Cursor_point.getInt(1);
                    Current_target_is_way = Current_target_Cursor_point.getString(2);
                    LAT_point_key_from_position = Current_target_Cursor_point.getDouble(3);
                    LON_point_key_from_position = Current_target_Cursor_point.getDouble(4);
                    // Recording id and kind keeps this block from running again until the target
                    // changes.
                    Current_target_id_old = Current_target_id;
                    Current_target_is_way_old = Current_target_is_way;

                    Current_target_Cursor_point.close();
                }
            }
            Current_target_Cursor.close();
            //Рисование пройденного пути.
            latitude = latitude_current;
            longitude = longitude_current;
            notesCursor = mDbHelper.fetchAllNotesTempTable();
            X_Sdvig = 0;
            Y_Sdvig = 0;
            // With one row or none no track is drawn and both offsets stay zero, so the target and
            // way below are projected without centring.
            if (notesCursor.getCount() > 1) {
                notesCursor.moveToLast();
                getLAT_first = notesCursor.getFloat(0);
                getLON_first = notesCursor.getFloat(1);

                int count;

                // More than 1000 rows are capped at 999; exactly 1000 draws all 1000, reading
                // backward from the last row.
                if (notesCursor.getCount() > 1000) {
                    count = 999;
                } else {
                    count = notesCursor.getCount();
                }
                int i = 0;
                while (i < count) {
                    i = i + 1;

                    double latitude = notesCursor.getFloat(0);
                    double longitude = notesCursor.getFloat(1);

                    int WIDTH_MAP = 360;

                    // the x,y position on the map image of our long,lat position
                    // on the map using a Mercator projection
                    double mx = (canvas.getWidth() / (double) WIDTH_MAP * (longitude + 180)) * zoom;
                    // For latitude 0 the log term is log(tan(pi/4)) = 0, so my = 300 * 17000 =
                    // 5,100,000; larger latitudes give a larger log and a smaller my, placing
                    // north upward before rotation.
                    double my = (canvas.getHeight() / 2 - canvas.getWidth() * Math.log(Math.tan((Math.PI / 4) +
                            ((Math.PI / 180) * 0.5 * latitude))) / (2 * Math.PI)) * zoom;
                    // Сдвиг берётся по первой (последней записанной) точке, она оказывается в центре.
                    if (X_Sdvig == 0) {
                        // The first row's own offset puts it at exactly (225, 300).
                        X_Sdvig = canvas.getWidth() / 2 - mx;
                    }
                    if (Y_Sdvig == 0) {
                        Y_Sdvig = canvas.getHeight() / 2 - my;
                    }

                    double x_proection = mx + X_Sdvig;
                    double y_proection = my + Y_Sdvig;
                    double x_proection_rad = canvas.getWidth() / 2;
                    double y_proection_rad = canvas.getHeight() / 2;
                    // Точка рисуется, только если она внутри круга.
                    double r = Math.pow(x_proection - x_proection_rad, 2) + Math.pow(y_proection - y_proection_rad, 2);
                    double r_1 = Math.pow(canvas.getWidth() / 2, 2);
                    if (r < r_1) {
                        canvas.drawPoint((float) x_proection, (float) y_proection, paint_Mercator);
                    }

                    // The loop runs count times, so reading goes from the last row back at most to
                    // row 0.
                    notesCursor.moveToPrevious();
                }
            }
            // Closed on every redraw and queried again on the next tick.
            notesCursor.close();

            latitudeOLD = latitude;
            longitudeOLD = longitude;


            // A latitude of 0 is taken as no target point, which is the value set when the target
            // is cleared.
            if (LAT_point_key_from_position != 0) {
                double LON = LON_point_key_from_position;
                double LAT = LAT_point_key_from_position;

                int WIDTH_MAP2 = canvas.getWidth();
                int HEIGHT_MAP2 = canvas.getHeight();

                // the x,y position on the map image of our long,lat position
                // on the map using a Mercator projection
                double mx2 = (WIDTH_MAP2 / 360.0 * (LON + 180)) * zoom;
                double my2 = (HEIGHT_MAP2 / 2 - WIDTH_MAP2 * Math.log(Math.tan((Math.PI / 4) + ((Math.PI / 180) * 0.5 *
                        LAT))) / (2 * Math.PI)) * zoom;

                double mx2_proection = mx2 + X_Sdvig;
                double my2_proection = my2 + Y_Sdvig;

                double x_pixel_start = canvas.getWidth() / 2;
                double y_pixel_start = canvas.getHeight() / 2;

                // Цель рисуется, только если она внутри круга.
                if (Math.pow(mx2_proection - x_pixel_start, 2) + Math.pow(my2_proection - y_pixel_start, 2)
                        < Math.pow(canvas.getWidth() / 2, 2)) {
                    // A yellow dot with two 10-pixel strokes to the right and downward; drawn
                    // inside the rotation, so the mark turns with the map.
                    canvas.drawPoint((float) mx2_proection, (float) my2_proection, paint_Mercator_Point);
                    canvas.drawLine((float) mx2_proection, (float) my2_proection, (float) mx2_proection,
                            (float) (my2_proection + 10), paint_Mercator_Point);
                    canvas.drawLine((float) mx2_proection, (float) my2_proection, (float) (mx2_proection + 10),
                            (float) my2_proection, paint_Mercator_Point);
                }
            }

            //Отрисовка выбранного пути.
            if (Current_Way_Cursor != null) {
                if (Current_Way_Cursor.getCount() > 0) {
                    // The cursor is kept between redraws and was left past its end by the previous
                    // loop, so it is rewound each time.
                    Current_Way_Cursor.moveToFirst();
                    int i = 0;
                    int count = Current_Way_Cursor.getCount();
                    while (i < count) {
                        i++;
                        double latitude_way = Current_Way_Cursor.getFloat(0);
                        double longitude_way = Current_Way_Cursor.getFloat(1);

                        int WIDTH_MAP3 = canvas.getWidth();
                        int HEIGHT_MAP3 = canvas.getHeight();

                        // the x,y position on the map image of our long,lat position
                        // on the map using a Mercator projection
                        double mx3 = (WIDTH_MAP3 / 360.0 * (longitude_way + 180)) * zoom;
                        double my3 = (HEIGHT_MAP3 / 2 - WIDTH_MAP3 * Math.log(Math.tan((Math.PI / 4) + ((Math.PI / 180) * 0.5 *
                                latitude_way))) / (2 * Math.PI)) * zoom;

                        double mx3_proection = mx3 + X_Sdvig;
                        double my3_proection = my3 + Y_Sdvig;

                        //Круглая маска.
                        double x3_proection_rad = canvas.getWidth() / 2;
                        double y3_proection_rad = canvas.getHeight() / 2;
                        double r3 = Math.pow(mx3_proection - x3_proection_rad, 2) + Math.pow(my3_proection - y3_proection_rad, 2);
                        // Same circular mask as the track: only points strictly inside radius 225
                        // are drawn.
                        double r_3 = Math.pow(canvas.getWidth() / 2, 2); // квадрат радиуса
                        if (r3 < r_3) {
                            canvas.drawPoint((float) mx3_proection, (float) my3_proection, paint_Mercator_Way);
                        }

                        Current_Way_Cursor.moveToNext();
                    }
                }
            }

            canvas.restore(); // статические объекты рисую без вращения


        }

        // Upright text: app name at the bottom left, then satellites, target, latitude and
        // longitude at y 20, 50, 80 and 110; before any location both coordinates print as 0.0.
        canvas.drawText(getString(R.string.app_name) + " ", 10, canvas.getHeight() - 10, paintText);
        canvas.drawText(SatellitesVisibility, 10, 20, paintText);
        canvas.drawText(getString(R.string.Current_target) + " " + Current_target_name, 10, 50, paintText);
        canvas.drawText(getString(R.string.latitude) + " " + latitude_current, 10, 80, paintText);
        canvas.drawText(getString(R.string.longitude) + " " + longitude_current, 10, 110, paintText);

        // Hidden on every redraw.
        views.setViewVisibility(R.id.actionButton, View.INVISIBLE); 		//Кнопка.

        // Set only in onDestroy: black fills over the map and text, leaving just the centred sleep
        // message, plus a long toast when GPS was off.
        if (DestroedWidget == 1) {
            canvas.drawColor(Color.BLACK);
            if (!(ON_GPS_PROVIDER)) {
                String gps_message = " " + getString(R.string.GPS_off) + " ";
                Toast.makeText(getApplicationContext(), gps_message, Toast.LENGTH_LONG).show();
                canvas.drawText(getString(R.string.sleep_widget), (canvas.getWidth() / 2), (canvas.getHeight() / 2), p);
            } else {
                canvas.drawText(getString(R.string.sleep_widget), (canvas.getWidth() / 2), (canvas.getHeight() / 2), p);
            }
            views.setViewVisibility(R.id.button_go_Widget, View.INVISIBLE);
            views.setViewVisibility(R.id.button_stop_Widget, View.INVISIBLE);
        }


        // updateAppWidget with a ComponentName replaces the views of every instance of Widget44 at
        // once.
        views.setImageViewBitmap(R.id.imageViewWidget, bitmap);

        ComponentName thisWidget = new ComponentName(this, Widget44.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(this);

        manager.updateAppWidget(thisWidget, views);
    }

    /**
     * Called once from onCreate; all later drawing reuses these objects.
     */
    private void getAllPaint() {
        // 		Круговая часть
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint_big_circle = new Paint();
        paint_big_circle.setColor(Color.DKGRAY);
        paint_big_circle.setStyle(Paint.Style.STROKE);
        paint_big_circle.setStrokeWidth(10);
        //Для надписей по центру.
        p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(30f);
        p.setColor(Color.WHITE);
        // Centre alignment makes the x passed to drawText the middle of the text.
        p.setTextAlign(Paint.Align.CENTER);
        //Надписи
        paintText = new Paint();
        paintText.setTextSize(20);
        paintText.setStrokeWidth(2);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setAntiAlias(true);
        paintText.setColor(Color.GREEN);    // цвет
        //Фон
        paintFon = new Paint();
        paintFon.setColor(Color.BLACK);
        paint_Mercator = new Paint();
        paint_Mercator.setAntiAlias(true); // determines whether or not to draw with antialiasing
        // For drawPoint the stroke width is the dot size: 4 px for the track and way, 6 px for the
        // target.
        paint_Mercator.setStrokeWidth(4); //Ширина линии
        paint_Mercator.setColor(Color.RED); // establishes the color and alpha of the Paint
        //Точка цели
        paint_Mercator_Point = new Paint();
        paint_Mercator_Point.setAntiAlias(true);
        paint_Mercator_Point.setStrokeWidth(6);
        paint_Mercator_Point.setColor(Color.YELLOW);

        //Выбранный путь
        paint_Mercator_Way = new Paint();
        paint_Mercator_Way.setAntiAlias(true);
        paint_Mercator_Way.setStrokeWidth(4);
        paint_Mercator_Way.setColor(Color.BLUE);
    }

    @Override
    public void onDestroy() {
        // Order matters: stop the timer, drop redraws already queued, stop the sensor, draw the
        // sleep picture while the database is still open, close it, then release the GPS
        // listeners.
        mTimer.cancel();
        mTimer = null;
        // A redraw that the timer posted before it was cancelled would find the database closed.
        mHandler.removeCallbacksAndMessages(null);
        mSensorManager.unregisterListener(mListener);
        DestroedWidget = 1;
        // This redraw can still query the database when satellites are in use, so it must run
        // before mDbHelper.close.
        buildUpdate();
        mDbHelper.close();
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(Widget44UpdateService.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Skipped when neither location permission is held, matching onCreate, where the listeners
        // were never registered.
        mlocManager.removeUpdates(mlocListener);
        mlocManager.removeGpsStatusListener(gpsListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs as a started service.
        return null;
    }

    private void calculate_widget() {
    }

    /**
     * Runs on the Timer's own thread and draws nothing itself: it posts buildUpdate to mHandler,
     * created with the service on the main thread, so drawing and database reads stay on that
     * thread.
     */
    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            // run on another thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    buildUpdate();
                }
            });
        }
    }

    /**
     * Registered from onCreate on the main thread, so its callbacks run there and write the fields
     * buildUpdate reads without other locking.
     */
    public class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location loc) {
            speed = (int) loc.getSpeed();
            // For 5 m/s: 5 * 3600 / 1000 = 18 km/h and 2.2369 * 5 = 11.18, truncated to 11 mph.
            speed_kmh = (int) (loc.getSpeed() * 3600 / 1000);
            speed_mph = (int) (2.2369 * loc.getSpeed());

            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            accuracy = loc.getAccuracy();
            altitude = loc.getAltitude();

            //Текущие координаты, обновляются каждый запрос.
            latitude_current = loc.getLatitude();
            longitude_current = loc.getLongitude();
            accuracy_current = loc.getAccuracy();
            altitude_current = loc.getAltitude();
            Current_For_length = 0;
            Way_For_length = 0;
            Current_For_length_total = 0;

            // Every location is appended to the temp table, which is the source of the red track
            // on later redraws.
            mDbHelper.InsertToTempTable(latitude_current, longitude_current, accuracy_current, altitude_current);

            //Для измерения длины пройденного пути.
            distance_traveled_in_cycle = 0;
            // The first location copies itself into the old position, so the first step adds 0 m.
            if (latitude_current_old == 0) { //Это старт.
                latitude_current_old = latitude_current;
                longitude_current_old = longitude_current;
            }

            Location length_line_1 = new Location("");
            length_line_1.setLatitude(latitude_current);
            length_line_1.setLongitude(longitude_current);
            Location length_line_2 = new Location("");
            length_line_2.setLatitude(latitude_current_old);
            length_line_2.setLongitude(longitude_current_old);
            // Straight-line distance in metres between the previous and the current position,
            // added to the running total.
            distance_traveled_in_cycle = length_line_1.distanceTo(length_line_2);
            latitude_current_old = latitude_current;
            longitude_current_old = longitude_current;
            distance_traveled = distance_traveled + distance_traveled_in_cycle;

            length_line_1.setLatitude(latitude_current);
            length_line_1.setLongitude(longitude_current);
            length_line_2.setLatitude(LAT_point_key_from_position);
            length_line_2.setLongitude(LON_point_key_from_position);
        }

        /**
         * Short toast whenever the user switches the GPS provider off.
         */
        public void onProviderDisabled(String provider) {
            Toast.makeText(getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
        }


        /**
         * Short toast whenever the GPS provider is switched back on.
         */
        public void onProviderEnabled(String provider) {
            Toast.makeText(getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
        }


        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }
}
