/*
 * Draws a radar-style navigation screen on a SurfaceView. A background DrawThread repaints it
 * about every 100 ms, and a one-second Timer posts to the main thread to work out, from which
 * services are running, whether the app is heading to a target, recording a track or only
 * observing. With fewer than three satellites in fix the thread plots the visible satellites by
 * azimuth and elevation. Otherwise it draws a zoom slider and, in a Mercator projection turned by
 * the compass azimuth, the recorded track, the current target and its way points. The draw thread
 * lays out the button rectangles every frame, onTouchEvent tests touches against those same
 * fields, and the database opened in onStart is queried by the thread each frame.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Many fields below are written on the main thread (touches, timer ticks, dialog callbacks) and
 * read by DrawThread every frame, or the other way round.
 */
public class old_radarFragment extends Fragment {

    final String LOG_TAG = "RadarFragment";
    /**
     * All paints are built once in getAllPaint; the plain, red, blue and grey ones stroke outlines
     * and shadows, and the button_ ones fill button faces.
     */
    Paint paint, paintLEFTtext, paintText, paintFon, p, paint_red, p_red, paint_blue, paint_grey,
          paint_Mercator,
          paint_Mercator_Point,paint_Mercator_Way,
          paint_big_circle,
          button_paint, button_paint_red, button_paint_blue, button_paint_grey;
    /**
     * The button rectangles and text anchors are recomputed by DrawThread from the canvas size
     * each frame and read by onTouchEvent; on a 1000-pixel-wide canvas menu_button_right is 730
     * and menu_button_left is 930, so right lies left of left.
     */
    int x, y, x_Azimuth = 0, y_Azimuth = 0, side = 100, degree = 0, canvas_x, canvas_y,
        int_rec_button_left, int_rec_button_top, int_rec_button_right, int_rec_button_bottom,
        int_go_button_left, int_go_button_top, int_go_button_right, int_go_button_bottom,
        dimension_array,
        menu_button_left, menu_button_top, menu_button_right, menu_button_bottom,
        x_text_go, y_text_go, x_text_rec, y_text_rec, x_text_menu, y_text_menu,Current_target_id_old,
        y_zooma;
    /**
     * touch_x and touch_y keep the last touch position, starting at 100,100; DrawThread draws it
     * as a dot and, while drag is true, uses touch_y as the zoom knob position.
     */
    float touch_x = 100, touch_y = 100, dragX=0, dragY=0;
    boolean drag=false;

    /**
     * Each flag is true while a finger is over that button; a pressed button is drawn without its
     * filled face.
     */
    boolean pressed_go = false, pressed_rec = false, pressed_stop = false, pressed_targets = false;

    /**
     * X_Sdvig and Y_Sdvig shift every projected point so that the last row of the temp table lands
     * at the view centre; the LAT/LON_point fields hold the target point, and a latitude of zero
     * means none has been loaded.
     */
    double X_Sdvig,Y_Sdvig,getLAT_first = 0,getLON_first = 0,LAT_point_key_from_position = 0, LON_point_key_from_position = 0;

    private Timer mTimer = null;
    private Timer zoomTimer = null;
    /**
     * Used as both the first delay and the period of the mode-refresh timer, in milliseconds.
     */
    public long NOTIFY_INTERVAL = 1000;
    public long ZOOM_INTERVAL = 100;
    /**
     * Created together with the fragment, so runnables posted to it run on that thread's looper
     * rather than on the Timer thread.
     */
    private Handler mHandler = new Handler();
    /**
     * centerX and centerY are set from the canvas size on each frame before anything uses them.
     */
    int coundsecond = 0, centerX, centerY;

    //таблица настроек preferensec
    SharedPreferences prefs;

    boolean Chek_if_savePreferences=false;

    //подключаю базу данных
    private NotesDbAdapter mDbHelper;
    /**
     * переменные для текущей цели
     */
    Cursor Current_target_Cursor,nCursorNameTrak,Current_target_Cursor_point,Current_Way_Cursor;
    /**
     * Current_target_is_way holds the text flag from the database; only "way" and "point" trigger
     * reloading the target data, and "not" is set when there is no target.
     */
    String Current_target_name,Current_target_is_way_old;
    int  Current_target_id;
    String Current_target_is_way;
    private String mChosenTarget;

    //для работы с спутниками
    String SatellitesVisibility = "null";
    /**
     * Copied from MainActivity each frame; below 3, the satellite view is drawn and GO and REC
     * show an alert instead of starting anything.
     */
    int SatellitesInFix = 0;
    /**
     * Multiplier applied to projected pixel positions, always zoom_1000 * 1000 once a frame has
     * been drawn with a fix.
     */
    int zoom=30;
    private ArrayList<Integer> SatellitElevationList = new ArrayList<>();
    private ArrayList<Integer> SatellitAzimuthList = new ArrayList<>();
    private ArrayList<Integer> SatellitPNRList = new ArrayList<>();

    /**
     * Baseline y of the next status text line, reset to 40 on each frame and moved down 40 pixels
     * per line.
     */
    int PixelBottomTextint=0;

    /**
     * переменная для движения по экрану
     */
    private int radius = 0;

    /**
     * mode is the text shown on screen; mode_for_button_sting selects the button set, and its
     * start value "not" shows the STOP button until the first timer tick.
     */
    String mode = " ";
    String mode_for_button_sting = "not";

    double latitude = 0, longitude = 0, latitudeOLD = 0, longitudeOLD = 0;

    /**
     * Azimuth, in degrees, is the angle the map layer is turned back by around the centre.
     */
    int Azimuth = 0,zoom_1000 = 30;

    String PACKAGE_NAME_STRING;
    String version;

    Bitmap bitmap;

    /**
     * These defaults hold only until getAllPaint reads the stored colours.
     */
    int textColor = Color.GREEN;
    int lineColor = Color.GREEN;
    int fonColor = Color.BLACK;

    /**
     * Constructor for the old_radarFragment object.
     */
    public old_radarFragment() {
    }

    /**
     * Loads the satellite icon.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decoded once and reused for every satellite on every frame.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.satellite);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, " FragmentRadar onResume");
        try {
            // The package name is the prefix used to build the full service class names in
            // get_data_for_radar.
            PACKAGE_NAME_STRING = getActivity().getApplicationContext().getPackageName();
            version = ((MainActivity) getActivity()).version;
            // A cancelled java.util.Timer cannot take new tasks, and onPause cancels it, so a
            // fresh Timer is always made here.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = new Timer();
            } else {
                //recreate timer
                mTimer = new Timer();
            }
            try {
                // The first tick comes one interval after resume, so the loading text from onStart
                // stays for about a second.
                mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), NOTIFY_INTERVAL, NOTIFY_INTERVAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer of onResume ends with the screen, so a radar that is replaced or left posts
        // no more ticks.
        mTimer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart opens the database again, and the way of the target is then read anew.
        if (Current_Way_Cursor != null) Current_Way_Cursor.close();
        // Set to null so DrawThread skips way points until a new cursor is fetched.
        Current_Way_Cursor = null;
        Current_target_id_old = 0;
        mDbHelper.close();
    }

    /**
     * Opens the database and reads the current target.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "FragmentRadar onStart");

        // The zoom knob position lives in this private file, apart from the default preferences
        // that hold the colours.
        prefs = getActivity().getSharedPreferences("ZoomSharedPreferences", Context.MODE_PRIVATE);

        // Open the DB.
        mDbHelper = new NotesDbAdapter(getActivity());
        // A new adapter is opened on each start and closed in onStop, so every query from this
        // fragment falls between those two calls.
        mDbHelper.open();
        // Column 0 is the target name, 1 its id and 2 the way/point flag, the same layout
        // DrawThread reads each frame.
        Current_target_Cursor = mDbHelper.fetch_Current_target();
        //если в БД current_target ничего нет, текущей цели нет
        if (Current_target_Cursor.getCount()==0){
            Current_target_name = getString(R.string.Not_current_target);
            Current_target_id =0;
            Current_target_is_way = "not";
        }else {
            Current_target_Cursor.moveToPosition(0);
            Current_target_name = Current_target_Cursor.getString(0);
            Current_target_id = Current_target_Cursor.getInt(1);
            Current_target_is_way = Current_target_Cursor.getString(2);
        }
        Current_target_Cursor.close();
        // Shown until the first timer tick replaces it with the real mode.
        mode = getString(R.string.Loading_wait);

    } /* End of onStart() */


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Инициализирую объекто для рисования.
        getAllPaint();
        // getAllPaint must run first, because the DrawView's thread draws with those paints as
        // soon as its surface is created.
        return new DrawView(getActivity());
    }

    /**
     * Задает настройки рисования линий, круга, текста, цвет и размер
     */
    private void getAllPaint() {

        // Colours come from the default shared preferences, with green text and lines on black as
        // the fallback.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        textColor = sharedPreferences.getInt("default_color_text", Color.GREEN);
        lineColor = sharedPreferences.getInt("default_color_line", Color.GREEN);
        fonColor = sharedPreferences.getInt("default_color_fon", Color.BLACK);
        int MercatorColor_way_from = sharedPreferences.getInt("default_color_passed_way", Color.RED);
        int MercatorColor_way_to = sharedPreferences.getInt("default_color_track",Color.BLUE);
        int MercatorColor_point = sharedPreferences.getInt("default_color_destination",Color.YELLOW);
        // One dimension resource sets the size of all the text paints.
        final int stepTextSize = getResources().getDimensionPixelSize(R.dimen.font_size);

        // Stroke style with width 3, so drawCircle and drawRect with this paint give outlines
        // only.
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);

        paint_red = new Paint();
        paint_red.setColor(MercatorColor_way_from);
        paint_red.setStyle(Paint.Style.STROKE);
        paint_red.setStrokeWidth(3);
        paint_red.setAntiAlias(true);

        paint_blue = new Paint();
        paint_blue.setColor(MercatorColor_way_to);
        paint_blue.setStyle(Paint.Style.STROKE);
        paint_blue.setStrokeWidth(3);
        paint_blue.setAntiAlias(true);

        paint_grey = new Paint();
        paint_grey.setColor(Color.GRAY);
        paint_grey.setStyle(Paint.Style.STROKE);
        paint_grey.setStrokeWidth(3);
        paint_grey.setAntiAlias(true);


        paintLEFTtext = new Paint();
        paintLEFTtext.setColor(textColor);
        paintLEFTtext.setStyle(Paint.Style.STROKE);
        paintLEFTtext.setStrokeWidth(3);
        paintLEFTtext.setAntiAlias(true);
        paintLEFTtext.setTextAlign(Paint.Align.LEFT);
        paintLEFTtext.setTextSize(stepTextSize);


        // p and p_red centre text on its x coordinate, which is how the button labels are centred
        // on their rectangles.
        p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(stepTextSize);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);

        p_red = new Paint();
        p_red.setAntiAlias(true);
        p_red.setTextSize(stepTextSize);
        p_red.setColor(Color.RED);
        p_red.setTextAlign(Paint.Align.CENTER);

        paintText = new Paint();
        paintText.setTextSize(stepTextSize);
        paintText.setStrokeWidth(2);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setAntiAlias(true);
        paintText.setColor(textColor);

        paintFon = new Paint();
        paintFon.setColor(fonColor);

        // drawPoint uses the stroke width as the point size, so track and way dots are 4 pixels
        // and the target dot 6.
        paint_Mercator = new Paint();
        paint_Mercator.setAntiAlias(true);
        paint_Mercator.setStrokeWidth(4);
        paint_Mercator.setColor(MercatorColor_way_from);

        paint_Mercator_Point = new Paint();
        paint_Mercator_Point.setAntiAlias(true);
        paint_Mercator_Point.setStrokeWidth(6);
        paint_Mercator_Point.setColor(MercatorColor_point);

        paint_Mercator_Way = new Paint();
        paint_Mercator_Way.setAntiAlias(true);
        paint_Mercator_Way.setStrokeWidth(4);
        paint_Mercator_Way.setColor(MercatorColor_way_to);

        // Button face colours are fixed and do not follow the stored colour preferences.
        button_paint = new Paint();
        button_paint.setColor(Color.GREEN);
        button_paint.setStyle(Paint.Style.FILL);

        button_paint_red = new Paint();
        button_paint_red.setColor(Color.RED);
        button_paint_red.setStyle(Paint.Style.FILL);

        button_paint_blue = new Paint();
        button_paint_blue.setColor(Color.BLUE);
        button_paint_blue.setStyle(Paint.Style.FILL);

        button_paint_grey = new Paint();
        button_paint_grey.setColor(Color.GRAY);
        button_paint_grey.setStyle(Paint.Style.FILL);
    } /* End of getAllPaint() */

    /**
     * Display the list of waypoints from the database.
     */
    private void select_target() {
        // Column 1 of each point row is the name shown in the list; the array is sized from the
        // row count.
        nCursorNameTrak = mDbHelper.fetchPoints();
        dimension_array = (nCursorNameTrak.getCount());
        final String[] mTargetList = new String[dimension_array];
        int i = 0;
        // A new cursor starts before the first row, so moveToNext visits rows from the first.
        while (nCursorNameTrak.moveToNext()) {
            mTargetList[i] = nCursorNameTrak.getString(1);
            i++;
        }
        nCursorNameTrak.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        /*
        Pop up menu to select waypoint from the list.
        */
        builder.setItems(mTargetList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                mChosenTarget = mTargetList[which];
                write_as_current_selected_target(which);
            } /* End of onClick() */
        });

        // Back and outside taps do not dismiss the dialog; only Cancel or picking an item closes
        // it.
        builder.setCancelable(false);
        builder.show();

    } /* End of select_target */

    /**
     * write_as_current_selected_target(int position);
     * Stores the chosen point as the current target.
     */
    private void write_as_current_selected_target(int position) {
        // Both go-home services are stopped before the target changes.
        getActivity().stopService(new Intent(getActivity(), Go_home_way_service.class));
        getActivity().stopService(new Intent(getActivity(), Go_home_point_service.class));

        Cursor cPoint = mDbHelper.fetchPoints();
        // Relies on fetchPoints returning the rows in the same order as when the list was built in
        // select_target.
        cPoint.moveToPosition(position);
        // Column 0 is read as text and parsed, so a non-numeric id would throw
        // NumberFormatException here.
        int id_target = Integer.parseInt(cPoint.getString(0));
        String name_target = cPoint.getString(1);
        double lat_target = cPoint.getDouble(2);
        double lon_target = cPoint.getDouble(3);
        //Удаляю цель из таблицы current_target
        mDbHelper.DeleteFromCurrentTarget(id_target);
        //Пишу в таблицу current_target выбранную точку
        mDbHelper.InsertFromCurrentTargetPoints(id_target, name_target, lat_target, lon_target);
        cPoint.close();

        // The target is read back at once, so the status line shows the new name without waiting
        // for DrawThread.
        Cursor cTarget = mDbHelper.fetch_Current_target();
        //если в БД current_target ничего нет, текущей цели нет
        if (cTarget.getCount()==0){
            Current_target_name = getString(R.string.Not_current_target);
            Current_target_id =0;
            Current_target_is_way = "not";
        }else {
            cTarget.moveToPosition(0);
            Current_target_name = cTarget.getString(0);
            Current_target_id = cTarget.getInt(1);
            Current_target_is_way = cTarget.getString(2);
        }
        cTarget.close();
    }

    /**
     * Рассчитывают синусы и косинусы для движения по кругу
     * и устанавливают переменные для значения шагов градуса.
     */
    private void calculateSinus() {
        // Keeps degree within 0..358; it only ever grows by 2, so it always hits 360 exactly.
        if (degree == 360) {
            degree = 0;
        }

        // перевод значения в градусах в радианы
        double radian = degree;
        // For degree 90, radian is pi/2, giving x = centerX and y = centerY + radius, straight
        // below the centre since screen y grows downward.
        radian = radian * Math.PI;
        radian = radian / 180;
        // рассчитываем положение точки по x координате
        x = (int) (centerX + radius * Math.cos(radian));
        // рассчитываем положение точки по y координате
        y = (int) (centerY + radius * Math.sin(radian));

        // Two degrees per call, so 180 calls make one full turn.
        degree = degree + 2;
    } /* End of calculateSinus() */

    /**
     * Определяю режим по запущенным сервисам
     */
    private void get_data_for_radar() {

        try {
            // Checked in this order, so if a go-home service and the recording service both run,
            // the mode is "run".
            if(isServiceRunning(PACKAGE_NAME_STRING + ".Go_home_point_service")) {
                mode =  getString(R.string.mode_run_to_target);
                mode_for_button_sting = "run";
            } else {
                if(isServiceRunning(PACKAGE_NAME_STRING + ".Go_home_way_service")){
                    mode =  getString(R.string.mode_run_to_target);
                    mode_for_button_sting = "run";
                }else {
                    if(isServiceRunning(PACKAGE_NAME_STRING + ".GPS_reck_track_service")){
                        mode =  getString(R.string.mode_rec_track);
                        mode_for_button_sting = "rec";
                    }else {
                        mode =  getString(R.string.mode_undefined);
                        // "observation" is the only value that shows GO, REC and the target menu;
                        // every other value shows a single STOP button.
                        mode_for_button_sting = "observation";
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Определяю какие сервисы работают
     */
    private boolean isServiceRunning(String serviceName) {
        // Any exception while querying leaves this false, so the mode falls back to observation.
        boolean serviceRunning = false;
        try {
            ActivityManager am = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE puts no limit on how many running services are returned.
            List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
            Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

                // Matches only when the service's full class name equals the given name.
                if (runningServiceInfo.service.getClassName().equals(serviceName)) {
                    serviceRunning = true;
                    break;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return serviceRunning;
    }

    /**
     * save value in the preference
     */
    private void savePreferences(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply() writes in the background; DrawThread calls this on every frame while the zoom
        // knob is dragged.
        editor.apply();
    }
    /**
     * class TimeDisplayTimerTask - каждую секунду обновляет режим в главном потоке
     */
    class TimeDisplayTimerTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread, so the work is posted to mHandler
            // to run on the fragment's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    get_data_for_radar();
                }
            });
        }
    }

    /**
     * class DrawView - создаю класс для рисования графики
     */
    class DrawView extends SurfaceView implements SurfaceHolder.Callback {

        private DrawThread drawThread;

        public DrawView(Context context) {
            super(context);
            // Registering the callback lets surface creation and destruction start and stop
            // DrawThread.
            getHolder().addCallback(this);
        }

        /**
         * Нажата, перетаскиваеться и отпущена.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Log.d(LOG_TAG, "FragmentRadar onTouchEvent");


            // These locals hold the touch position in view pixels and are copied into touch_x and
            // touch_y.
            float dragX = event.getX();
            float dragY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    drag = true;
                    touch_x = dragX;
                    touch_y = dragY;

                    if(mode_for_button_sting.equals("observation")) {
                        // Only the left, right and top edges are tested, so any point between the
                        // sides and below the top edge counts as the button.
                        if (touch_x > int_go_button_left && touch_x < int_go_button_right
                            && touch_y > int_go_button_top) {
                        pressed_go = true;
                        }

                        if (touch_x > int_rec_button_left && touch_x < int_rec_button_right
                            && touch_y > int_rec_button_top) {
                        pressed_rec = true;
                        }
                    } else {
                        // Outside observation mode the GO rectangle is the STOP button.
                        if (touch_x > int_go_button_left && touch_x < int_go_button_right
                            && touch_y > int_go_button_top) {
                        pressed_stop = true;
                        }
                    }

                    if(mode_for_button_sting.equals("observation")) {
                        // Because menu_button_left is the larger x, the test is written reversed:
                        // on a 1000x1600 canvas it accepts 730 < x < 930 and y < 160.
                        if (touch_x < menu_button_left && touch_x > menu_button_right
                            && touch_y < menu_button_bottom) {
                        pressed_targets = true;
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each flag is worked out again on every move, so sliding off a button clears
                    // its highlight and sliding back sets it.
                    if (drag) {
                        touch_x = dragX;
                        touch_y = dragY;

                        if(mode_for_button_sting.equals("observation")) {
                            if (touch_x > int_go_button_left && touch_x < int_go_button_right
                                && touch_y > int_go_button_top) {
                            pressed_go = true;
                            } else {
                                pressed_go = false;
                            }
                            if (touch_x > int_rec_button_left && touch_x < int_rec_button_right
                                && touch_y > int_rec_button_top) {
                            pressed_rec = true;
                            } else {
                                pressed_rec = false;
                            }
                        } else {
                            if (touch_x > int_go_button_left && touch_x < int_go_button_right
                                && touch_y > int_go_button_top) {
                            pressed_stop = true;
                            } else {
                                pressed_stop = false;
                            }
                        }
                        if(mode_for_button_sting.equals("observation")) {
                            if (touch_x < menu_button_left && touch_x > menu_button_right
                                && touch_y < menu_button_bottom) {
                            pressed_targets = true;
                            } else {
                            pressed_targets = false;
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // An action fires only if the finger is lifted inside the same area the press
                    // flags use.
                    drag = false;
                    touch_x = dragX;
                    touch_y = dragY;

                    if(mode_for_button_sting.equals("observation")) {
                        if (touch_x > int_go_button_left && touch_x < int_go_button_right
                            && touch_y > int_go_button_top) {
                        pressed_go = false;
                        // With fewer than three satellites in fix an alert is shown instead of
                        // starting the go-home service.
                        if (SatellitesInFix < 3){
                            ((MainActivity) getActivity()).buildAlertMessageNoSatellitesInFix();
                        } else {
                            ((MainActivity) getActivity()).check_and_starting_servis_go_home();
                        }
                        }
                        if (touch_x > int_rec_button_left && touch_x < int_rec_button_right
                            && touch_y > int_rec_button_top) {
                        pressed_rec = false;
                        if (SatellitesInFix < 3){
                            ((MainActivity) getActivity()).buildAlertMessageNoSatellitesInFix();
                        } else {
                            ((MainActivity) getActivity()).press_rec_button();
                        }
                        }

                    } else{
                        if (touch_x > int_go_button_left && touch_x < int_go_button_right
                            && touch_y > int_go_button_top) {
                        // In run or rec mode the single button stops every service through
                        // MainActivity.
                        pressed_stop = false;
                        ((MainActivity) getActivity()).stop_all_service();
                        }
                    }
                    if(mode_for_button_sting.equals("observation")) {
                        if (touch_x < menu_button_left && touch_x > menu_button_right
                            && touch_y < menu_button_bottom) {
                        pressed_targets = false;
                        // Opens the waypoint list; the choice becomes the current target and
                        // DrawThread picks it up on its next frame.
                        select_target();
                        }
                    }
                    break;
            }

            // Returning true consumes the gesture, so the view keeps receiving the MOVE and UP
            // events that follow the DOWN.
            return true;
        }

        /**
         * этот методвызывается при заполнении фрейма
         * определяется во время создания поверхности рисования
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A Java thread cannot be started twice, so each new surface gets its own DrawThread.
            drawThread = new DrawThread(getHolder());
            drawThread.setRunning(true);
            drawThread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            // The flag ends the loop, and join waits until the thread has finished, retrying if
            // interrupted, so no frame is drawn after the surface is gone.
            drawThread.setRunning(false);
            boolean retry = true;
            while (retry) {
                try {
                    drawThread.join();
                    retry = false;
                } catch (InterruptedException exception) {
                    // we will try it again and again...
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        /**
         * Loops locking the surface canvas, drawing one whole frame and posting it, until
         * setRunning(false) is called.
         */
        class DrawThread extends Thread {
            private boolean running = false;
            private SurfaceHolder surfaceHolder;
            public DrawThread(SurfaceHolder surfaceHolder) {
                this.surfaceHolder = surfaceHolder;
            }
            public void setRunning(boolean running) {
                this.running = running;
            }

            @Override
            public void run() {
                Canvas canvas;
                while (running) {
                    canvas = null;
                    try {
                        // Passing null locks the whole surface; the result is null while the
                        // surface is not ready, and the loop then tries again at once without
                        // sleeping.
                        canvas = surfaceHolder.lockCanvas(null);
                        if (canvas == null)
                            continue;
                        try {
                            // Sleeping while the canvas is held caps drawing at roughly ten frames
                            // per second.
                            Thread.sleep(100);
                        } catch (Exception e) {
                        }
                        // Restarts the status text at the top of the view for this frame.
                        PixelBottomTextint = 40;
                        // Satellite state and azimuth are copied from MainActivity on every frame,
                        // so the view follows its latest values.
                        SatellitesVisibility = ((MainActivity)getActivity()).SatellitesVisibility;
                        SatellitesInFix = ((MainActivity)getActivity()).SatellitesInFix;
                        Azimuth = ((MainActivity)getActivity()).Azimuth;

                        // radius is half the width, the same radius as the big circle drawn below.
                        radius = canvas.getWidth() / 2;
                        centerX = canvas.getWidth() / 2;
                        centerY = canvas.getHeight() / 2;

                        int canvas_width_half = canvas.getWidth() / 2;

                        canvas_x = canvas.getWidth();
                        canvas_y = canvas.getHeight();

                        canvas.drawColor(fonColor);

                        //Рисую большой круг
                        canvas.drawCircle(canvas_width_half,canvas.getHeight()/2,canvas_width_half, paint);

                        //Если спутников в фиксе меньше трёх
                        if (SatellitesInFix < 3) {
                            try {
                                // Рисую спутники по азимуту и углу возвышения

                                SatellitElevationList = ((MainActivity)getActivity()).SatellitElevationList;
                                SatellitAzimuthList = ((MainActivity)getActivity()).SatellitAzimuthList;
                                SatellitPNRList = ((MainActivity)getActivity()).SatellitPNRList;

                                for(int j=0; j < SatellitElevationList.size(); j++) {

                                    // Distance from the centre is (width/2 - 50) * cos(elevation):
                                    // a satellite at 90 degrees sits at the centre, one at 0
                                    // degrees on a ring 50 pixels inside the edge; for width 1000
                                    // and elevation 60 it is 450 * 0.5 = 225.
                                    int spytnikCanvasY = (int) ((canvas.getWidth() / 2 -50) * Math.cos(Math.toRadians(SatellitElevationList.get(j))));
                                    // Azimuth in degrees is measured from the positive x axis and
                                    // turns clockwise on screen, so 0 is right of centre and 90
                                    // below it.
                                    double radian = SatellitAzimuthList.get(j);
                                    radian = radian * Math.PI;
                                    radian = radian / 180;
                                    int spytnikX = (int)(centerX +spytnikCanvasY*Math.cos(radian));
                                    int spytnikY = (int)(centerY +spytnikCanvasY*Math.sin(radian));
                                    canvas.drawPoint(spytnikX, spytnikY, paint);
                                    // The icon is drawn from 20 pixels up and left of the point,
                                    // and the PRN number is then drawn at the point itself.
                                    canvas.drawBitmap(bitmap, spytnikX-20, spytnikY-20, paint);

                                    canvas.drawText(String.valueOf(SatellitPNRList.get(j)),spytnikX,spytnikY,paintText);

                                }

                                canvas.drawText(getString(R.string.Waiting_for_satellites)
                                        , canvas.getWidth() / 2, canvas.getHeight() / 2, p);

                                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

                                canvas.drawText(getString(R.string.mode_search_for_satellites), 10,
                                        PixelBottomTextint, paintText);
                                PixelBottomTextint = PixelBottomTextint + 40;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {

                            try {
                                //*************************************
                                // Рисую Зум, что бы он был сверху
                                //*************************************
                                canvas.drawLine(canvas.getWidth() - canvas.getWidth() / 20, 20,
                                    canvas.getWidth() - canvas.getWidth() / 20, canvas.getHeight() - 20, paint);

                                //рисую стрелку вверх зума
                                canvas.drawLine(canvas.getWidth() - canvas.getWidth() / 20 - 20, 40,
                                    canvas.getWidth() - canvas.getWidth() / 20, 20, paint);
                                canvas.drawLine(canvas.getWidth() - canvas.getWidth() / 20 + 20, 40,
                                    canvas.getWidth() - canvas.getWidth() / 20, 20, paint);

                                canvas.drawPoint(touch_x, touch_y, paint);

                                y_zooma = canvas.getHeight() / 2;
                                // A knob position saved earlier wins over the mid-height default.
                                if (prefs.contains("position_y")) {
                                    //используя getInt() метод, достать преференцию из "Position_y"
                                    y_zooma = prefs.getInt("position_y", canvas.getHeight() / 2);
                                }

                                // Knob height maps linearly to 0..60: on a 1600-pixel canvas a
                                // knob at 800 gives (800 * 60) / 1600 = 30 and zoom 30000; at the
                                // top it gives 60, at the bottom 0.
                                zoom_1000 = ((canvas_y - y_zooma)*60)/canvas_y;
                                zoom=zoom_1000*1000;

                                //если не клик пальцем на зумЕ, рисую зелёный кружок
                                if (!drag) {
                                    canvas.drawCircle(canvas.getWidth() - canvas.getWidth() / 20, y_zooma,
                                        canvas.getWidth() / 20, button_paint);
                                }
                                if (drag) {
                                    // A drag in the rightmost eighth of the width (x > 875 on a
                                    // 1000-pixel canvas) moves the knob to the finger and saves
                                    // touch_y, so the next frames read it back as y_zooma.
                                    if (touch_x > canvas.getWidth() - canvas.getWidth() / 8) {
                                        canvas.drawCircle(canvas.getWidth() - canvas.getWidth() / 20,
                                            touch_y, canvas.getWidth() / 20, button_paint_blue);
                                        //чертю подсказку
                                        canvas.drawText("ZOOM x " + zoom_1000,
                                            canvas.getWidth() - canvas.getWidth() / 4, touch_y, p);
                                        //Записываем в Shared Preferences
                                        savePreferences("position_y", (int) touch_y);
                                    } else {
                                        //если не клик пальцем на зумЕ, рисую зелёный кружок
                                        canvas.drawCircle(canvas.getWidth() - canvas.getWidth() / 20, y_zooma,
                                            canvas.getWidth() / 20, button_paint);
                                    }
                                }

                                // The current target is read again on every frame, so a choice
                                // made in the dialog or by another part of the app shows up
                                // without any notice.
                                Current_target_Cursor = mDbHelper.fetch_Current_target();
                                canvas.save();
                                // Everything drawn until restore() is turned by -Azimuth around
                                // the centre, so the map turns with the heading while the text and
                                // buttons stay upright.
                                canvas.rotate(-Azimuth, centerX, centerY);
                                if (Current_target_Cursor.getCount()==0){
                                    Current_target_name = getString(R.string.Not_current_target);
                                    Current_target_id =0;
                                    Current_target_is_way = "not";
                                }else {
                                    Current_target_Cursor.moveToPosition(0);
                                    Current_target_name = Current_target_Cursor.getString(0);
                                    Current_target_id = Current_target_Cursor.getInt(1);
                                    Current_target_is_way = Current_target_Cursor.getString(2);
                                    //Если id целеции изменился, получаю новые данные из таблицы Current_Way_Cursor
                                    if ((Current_target_id != Current_target_id_old) & (Current_target_is_way.equals("way"))){
                                        if (Current_Way_Cursor != null)Current_Way_Cursor.close();
                                        // This cursor stays open across frames and is closed only
                                        // when replaced here or in onStop.
                                        Current_Way_Cursor = mDbHelper.fetch_Current_way(Current_target_id);
                                        Current_target_id_old = Current_target_id;
                                        Current_target_is_way_old = Current_target_is_way;
                                        Log.w("Current_Way_Cursor = ", "Получаю Current_Way_Cursor");
                                        //Получаю данные о самой точке
                                        Current_target_Cursor_point = mDbHelper.fetch_Current_target_point();
                                        Current_target_Cursor_point.moveToFirst();
                                        LAT_point_key_from_position =Current_target_Cursor_point.getDouble(3);
                                        LON_point_key_from_position =Current_target_Cursor_point.getDouble(4);
                                        Current_target_Cursor_point.close();
                                    }
                                    //Если id целеции изменился, получаю новые данные из таблицы Current_target_Cursor_point
                                    if ((Current_target_id != Current_target_id_old) & (Current_target_is_way.equals("point"))){

                                        if (Current_Way_Cursor != null)Current_Way_Cursor.close();
                                        Current_Way_Cursor = null;
                                        //Получаю данные о самой точке
                                        Current_target_Cursor_point = mDbHelper.fetch_Current_target_point();
                                        Current_target_Cursor_point.moveToFirst();
                                        Current_target_name = Current_target_Cursor_point.getString(0);
                                        Current_target_id = Current_target_Cursor_point.getInt(1);
                                        Current_target_is_way = Current_target_Cursor_point.getString(2);
                                        LAT_point_key_from_position =Current_target_Cursor_point.getDouble(3);
                                        LON_point_key_from_position =Current_target_Cursor_point.getDouble(4);
                                        Current_target_id_old = Current_target_id;
                                        Current_target_is_way_old = Current_target_is_way;
                                        Current_target_Cursor_point.close();
                                    }
                                }
                                Current_target_Cursor.close();

                                //текущие координаты
                                latitude = ((MainActivity)getActivity()).latitude;
                                longitude = ((MainActivity)getActivity()).longitude;

                                // Рисую пройденный путь в проекции Меркатора.
                                double LAT=0,LON=0;
                                // Each row of the temp table gives latitude in column 0 and
                                // longitude in column 1 of a recorded position.
                                Cursor c_key_from_position = mDbHelper.fetchAllNotesTempTable();

                                // сохраняю смещение x и y сетки
                                X_Sdvig = 0;
                                Y_Sdvig = 0;

                                int count=0;
                                // A single row is not drawn, and the shift then stays 0 for the
                                // target and way points too.
                                if (c_key_from_position.getCount() > 1) {
                                    // Drawing starts at the last row and walks back toward the
                                    // first.
                                    c_key_from_position.moveToLast();
                                    getLAT_first = c_key_from_position.getFloat(0);
                                    getLON_first = c_key_from_position.getFloat(1);
                                    count = c_key_from_position.getCount();
                                    // More than 1000 rows are cut to 999; up to 1000 are all
                                    // drawn.
                                    if (count > 1000){count=999;}
                                    for (int i = 0; i < count; i++){
                                        LAT = c_key_from_position.getFloat(0);
                                        LON = c_key_from_position.getFloat(1);

                                        //вычисления координат на Меркаторской проекции
                                        LON = LON + 180;
                                        // width/360 is integer division: a 1080-pixel width gives
                                        // 3 pixels per degree, and any width below 360 gives 0.
                                        double x = LON * (canvas.getWidth()/360);
                                        // Mercator y: at latitude 0, tan(pi/4) = 1 and its log is
                                        // 0, so y is height/2, and northern latitudes give smaller
                                        // y, higher on screen.
                                        double y =(canvas.getHeight()/2) - (canvas.getWidth()* Math.log( Math.tan( ((LAT * Math.PI / 180) / 2) + Math.PI/4 ) )/(2*Math.PI)) ;

                                        x = x * zoom;
                                        y = y * zoom;

                                        //проверяю было ли смещение
                                        if (X_Sdvig == 0) X_Sdvig=(canvas.getWidth() / 2)-x;
                                        if (Y_Sdvig == 0) Y_Sdvig=(canvas.getHeight() / 2)-y;

                                            /*
                                            Один раз точку сдвигаю на это смещение,
                                            потом всё это прибавляется при движении
                                            */
                                        x = x + X_Sdvig;
                                        y = y + Y_Sdvig;

                                        double RcircleX = canvas.getWidth() / 2;
                                        double RcircleY = canvas.getHeight() / 2;

                                        // Squared distance from the centre is compared with
                                        // (width/2) squared, so only points inside the big circle
                                        // are drawn.
                                        double r_circle = Math.pow((x-RcircleX),2) + Math.pow((y-RcircleY),2);
                                        if (r_circle < Math.pow((canvas.getWidth() / 2),2)) {
                                            canvas.drawPoint((float) x, (float) y, paint_Mercator);
                                        }

                                        //перемещаю курсор на предыдущую запись
                                        c_key_from_position.moveToPrevious();

                                    }
                                }
                                c_key_from_position.close();
                                latitudeOLD = latitude;
                                longitudeOLD = longitude;

                                // A latitude of exactly zero is taken as no target point loaded,
                                // and the marker is skipped.
                                if(LAT_point_key_from_position != 0){

                                    int X = canvas.getWidth();
                                    int Y = canvas.getHeight();
                                    double LAT_POINT_globe = LAT_point_key_from_position;
                                    double LON_POINT_globe = LON_point_key_from_position;

                                    LON_POINT_globe = LON_POINT_globe + 180;
                                    // The target goes through the same projection, zoom and shift
                                    // as the track, so it lines up with the drawn path.
                                    double xLAT = LON_POINT_globe * (X/360);
                                    double yLAT = (Y/2) - (X * Math.log( Math.tan( ((LAT_POINT_globe * Math.PI / 180) / 2) + Math.PI/4 ) )/(2*Math.PI)) ;

                                    xLAT = xLAT * zoom;
                                    yLAT = yLAT * zoom;

                                    xLAT = xLAT + X_Sdvig;
                                    yLAT = yLAT + Y_Sdvig;

                                    double r_circle = Math.pow((xLAT - canvas.getWidth() / 2),2) + Math.pow((yLAT - canvas.getHeight() / 2),2);
                                    if (r_circle < Math.pow(canvas.getWidth() / 2,2)) {

                                    canvas.drawPoint((float) xLAT, (float) yLAT, paint_Mercator_Point);
                                    // The target is marked by a dot with two 10-pixel strokes, one
                                    // down and one to the right.
                                    canvas.drawLine((float) xLAT, (float) yLAT, (float) xLAT, (float) (yLAT+10), paint_Mercator_Point);
                                    canvas.drawLine((float) xLAT, (float) yLAT, (float) (xLAT+10), (float) yLAT, paint_Mercator_Point);
                                    }
                                }

                                //рисую точки маршрута
                                if (Current_Way_Cursor != null) {
                                    if (Current_Way_Cursor.getCount() > 0) {
                                        // Way points are walked from the first row to the last,
                                        // using the same projection and clipping as the track.
                                        Current_Way_Cursor.moveToFirst();
                                        int count2 = Current_Way_Cursor.getCount();
                                        for (int i = 0; i < count2; i++) {
                                            double LAT_start = Current_Way_Cursor.getFloat(0);
                                            double LON_start = Current_Way_Cursor.getFloat(1);

                                            LON_start = LON_start + 180;
                                            double x = LON_start * (canvas.getWidth() / 360);
                                            double y = (canvas.getHeight() / 2) - (canvas.getWidth() * Math.log(Math.tan(((LAT_start * Math.PI / 180) / 2) + Math.PI / 4)) / (2 * Math.PI));

                                            x = x * zoom;
                                            y = y * zoom;

                                            x = x + X_Sdvig;
                                            y = y + Y_Sdvig;

                                            double r_circle = Math.pow((x - canvas.getWidth() / 2), 2) + Math.pow((y - (canvas.getHeight() / 2)), 2);
                                            if (r_circle < Math.pow(canvas.getWidth() / 2, 2)) {
                                                canvas.drawPoint((float) x, (float) y, paint_Mercator_Way);
                                            }
                                            //перемещаю курсор на следующую запись
                                            Current_Way_Cursor.moveToNext();
                                        }
                                    }
                                }
                                // Undoes the rotation, so the text and buttons below are drawn
                                // upright.
                                canvas.restore();
                                canvas.drawText(mode, 10, PixelBottomTextint, paintText);
                                PixelBottomTextint = PixelBottomTextint + 40;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }//закончил отрисовывать зум и фишки меркатора

                        // The status lines stack downward from PixelBottomTextint, while the app
                        // name and version sit 20 pixels above the bottom.
                        canvas.drawText(SatellitesVisibility, 10, PixelBottomTextint, paintText);
                        PixelBottomTextint = PixelBottomTextint + 40;
                        canvas.drawText(getString(R.string.Current_target)
                                + " " + Current_target_name, 10, PixelBottomTextint, paintText);
                        PixelBottomTextint = PixelBottomTextint + 40;
                        canvas.drawText(getString(R.string.app_name)+" " + version, 10, canvas.getHeight() -20, paintText);

                        //мои кнопки
                        int_go_button_left = 20;
                        int_go_button_top = canvas_y-canvas_y/7;
                        int_go_button_right = canvas_x/5;
                        int_go_button_bottom = canvas_y-canvas_y/17;
                        x_text_go = (int_go_button_right - int_go_button_left)/2 +
                                int_go_button_left;
                        y_text_go = (int_go_button_bottom - int_go_button_top)/2 +
                                int_go_button_top+10;

                        // REC starts 20 pixels right of GO and has the same width: 220..400 on a
                        // 1000-pixel canvas.
                        int_rec_button_left = int_go_button_right-int_go_button_left+40;
                        int_rec_button_top = int_go_button_top;
                        int_rec_button_right = int_go_button_right+20+(int_go_button_right-int_go_button_left);
                        int_rec_button_bottom = int_go_button_bottom;
                        x_text_rec = (int_rec_button_right - int_rec_button_left)/2 +
                                int_rec_button_left;
                        y_text_rec = (int_rec_button_bottom - int_rec_button_top)/2 +
                                int_rec_button_top+10;

                        if(mode_for_button_sting.equals("observation")) {

                        // A 4-pixel-offset outline acts as the shadow; the face on top is filled
                        // only while the button is not pressed, so a press shows just the outline.
                        canvas.drawRect(int_go_button_left+4, int_go_button_top+4,
                                int_go_button_right+4, int_go_button_bottom+4, paint);
                        if (!pressed_go) {
                            canvas.drawRect(int_go_button_left, int_go_button_top,
                                int_go_button_right, int_go_button_bottom, button_paint);
                        }
                        canvas.drawText(getString(R.string.button_go), x_text_go, y_text_go, p_red);

                        canvas.drawRect(int_rec_button_left+4, int_rec_button_top+4,
                                int_rec_button_right+4, int_rec_button_bottom+4, paint_red);
                        if (!pressed_rec) {
                            canvas.drawRect(int_rec_button_left, int_rec_button_top,
                                int_rec_button_right, int_rec_button_bottom, button_paint_red);
                        }
                        canvas.drawText(getString(R.string.button_rec), x_text_rec, y_text_rec, p);

                        } else {
                            // Outside observation mode only the STOP button is drawn, in the GO
                            // rectangle.
                            canvas.drawRect(int_go_button_left+4, int_go_button_top+4,
                                    int_go_button_right+4, int_go_button_bottom+4, paint_blue);
                            if (!pressed_stop) {
                                canvas.drawRect(int_go_button_left, int_go_button_top,
                                int_go_button_right, int_go_button_bottom, button_paint_blue);
                            }
                            canvas.drawText(getString(R.string.button_stop), x_text_go, y_text_go, p);

                        }

                        //Create menu for targets list
                        menu_button_left = canvas_x-70;
                        menu_button_top = 20;
                        menu_button_right = canvas_x-canvas_x/5-70;
                        menu_button_bottom = canvas_y/10;
                        x_text_menu = (menu_button_right - menu_button_left)/2 +
                                menu_button_left;
                        y_text_menu = (menu_button_bottom - menu_button_top)/2 +
                                menu_button_top+10;

                        if(mode_for_button_sting.equals("observation")) {
                        canvas.drawRect(menu_button_left+4, menu_button_top+4,
                                menu_button_right+4, menu_button_bottom+4, paint_grey);
                        if (!pressed_targets) {
                            canvas.drawRect(menu_button_left, menu_button_top,
                                menu_button_right, menu_button_bottom, button_paint_grey);
                        }
                        canvas.drawText(getString(R.string.button_target), x_text_menu, y_text_menu, p);

                        }
                    }

                    finally {
                        // The canvas is posted even when drawing threw, so the surface is always
                        // unlocked before the next lockCanvas.
                        if (canvas != null) {
                            //Когда нарисовали, поверхность отпускаю и публикую
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }

        }

    } /* End of class DrawThread */

}  /* End of class DrawView */

}
}
