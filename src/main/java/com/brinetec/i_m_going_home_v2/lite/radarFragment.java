/*
 * Draws a round radar screen that DrawView3 redraws about every 40 ms. With fewer than three
 * satellites in fix it plots the visible satellites by elevation and azimuth. Otherwise it draws
 * the recorded track, the chosen target and its way on a Mercator projection centred on the newest
 * recorded point and turned by the device azimuth. Position, azimuth, satellite lists and drawer
 * state are copied from MainActivity fields on each frame, while target and track rows come from
 * NotesDbAdapter, which is opened in onStart and closed in onStop. A one-second Timer started in
 * onResume sets the status text and button set from which services are running. Touches on the
 * drawn buttons and zoom slider call MainActivity or open a target-choice dialog.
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
import android.graphics.Path;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class radarFragment extends Fragment {
    final String LOG_TAG = "RadarFragment";

    /**
     * Set in onResume from the application context. get_data_for_radar prefixes service class
     * names with it, so they can be compared with the full class names that ActivityManager
     * reports.
     */
    String PACKAGE_NAME_STRING;
    private int TempWayPointCountpPoint;

    Bitmap bitmap;
    Bitmap threadBitmap;

    /**
     * Opened in onStart and closed in onStop. The draw loop queries it on every frame through
     * run_prepare_bitmap, and the target dialog uses it through select_target and
     * write_as_current_selected_target.
     */
    private NotesDbAdapter mDbHelper;
    /**
     * True only when the target's projected position lies inside the radar circle.
     * run_prepare_bitmap sets it together with target_x and target_y, and onDraw reads it to
     * decide whether to draw the target mark.
     */
    boolean show_target;
    /**
     * Id of the target whose way cursor or point was last loaded. Comparing it with
     * Current_target_id decides when to query again. It is reset to 0 in onStop and when the
     * target is cleared, so the next frame reloads.
     */
    int Current_target_id_old;
    /**
     * Screen positions of the way points, index for index with the way cursor rows. An entry left
     * at 0 means that point fell outside the circle, and onDraw skips it.
     */
    int[] WayPointArrayX;
    int[] WayPointArrayY;
    /**
     * Screen positions of the newest recorded points, newest first and at most 1000 of them. It
     * uses the same 0 marker as WayPointArrayX for points outside the circle.
     */
    int[] TempWayPointArrayX;
    int[] TempWayPointArrayY;
    private int OldTempWayPointArrayX;
    private int OldTempWayPointArrayY;
    /**
     * Target mark position in the map frame before rotation. onDraw draws it after turning the
     * canvas, so the mark turns with the track.
     */
    double target_x;
    double target_y;
    /**
     * Offsets that move the newest recorded point to the screen centre, and every other projected
     * point is shifted by the same amounts. They are reset to 0 before each projection pass and
     * stay 0 when the temp table holds fewer than two rows.
     */
    double X_Sdvig;
    double Y_Sdvig;
    Paint paint;
    Paint paint_ANTI_ALIAS_FLAG;
    Paint paint_red;
    Paint paint_blue;
    Paint paint_grey;
    Paint button_paint;
    Paint button_paint_red;
    Paint button_paint_blue;
    Paint button_paint_grey;
    Paint paint_Mercator;
    Paint paint_Mercator_Way;
    Paint paint_Mercator_Point;
    String Current_target_name;
    /**
     * Holds the kind read from column 2 of the current-target row. The code tests it for "way" and
     * "point" and sets "not" when no target exists. The _old copy below is the kind of the last
     * loaded target.
     */
    String Current_target_is_way;
    String Current_target_is_way_old;
    int Current_target_id;
    /**
     * Stays open across frames while the target is unchanged. It is closed and replaced when the
     * target changes, dropped for point targets and when the target is cleared, and closed in
     * onStop.
     */
    Cursor Current_Way_Cursor;
    Cursor Current_target_Cursor;
    Cursor Current_target_Cursor_point;
    Paint paint_big_circle;
    Path path_temp_way;
    String version;

    BitmapTask BitmapTask;
    int x;
    int y;
    int canvas_x;
    int canvas_y;
    int dimension_array;
    int centerX;
    int centerY;

    Paint paintFon;
    SharedPreferences SettingPreference;

    Paint paintLEFTtext;

    boolean Chek_if_savePreferences = false;
    /**
     * Read in onStart from the default preferences. When true, string_distance is built in miles
     * and yards instead of kilometres and metres.
     */
    boolean imperial_units_key = false;
    /**
     * Distance line built by run_prepare_bitmap and drawn by onDraw. A single space leaves the
     * line blank.
     */
    String string_distance = " ";

    /**
     * The private "ZoomSharedPreferences" file, which holds only the zoom knob height under
     * "position_y". It is obtained in onStart.
     */
    SharedPreferences prefs;
    int y_zooma;

    /**
     * zoom is zoom_1000 times 1000 and scales every projected coordinate. Both are recomputed from
     * the knob position on each frame, so the starting 30 applies only until the first draw.
     */
    int zoom = 30;
    /**
     * Baseline of the next status text line at the upper left. It is reset to 40 on every frame
     * and advanced after each line.
     */
    int PixelBottomTextint = 0;
    int degree = 0;
    private int radius = 0;
    Paint paintText;

    Paint p_red;
    Paint p;

    String SatellitesVisibility = "null";
    /**
     * Below 3, the screen switches to the satellite view, and GO and REC show MainActivity's alert
     * instead of acting.
     */
    int SatellitesInFix = 0;

    double latitude = 0;
    double longitude = 0;
    double latitudeOLD = 0;
    double longitudeOLD = 0;
    double getLAT_first = 0;
    double getLON_first = 0;

    int Azimuth = 0;
    int x_Azimuth = 0;
    int y_Azimuth = 0;

    /**
     * Target latitude and longitude. A latitude of exactly 0 counts as no target when projecting,
     * so a target on the equator is not marked.
     */
    double LAT_point_key_from_position = 0;
    double LON_point_key_from_position = 0;

    /**
     * mode is the status text. mode_for_button_sting is "observation" when no service runs,
     * otherwise "run" or "rec". It starts as "not", so the STOP button shows until the first timer
     * tick. Only "observation" draws GO, REC and the target button.
     */
    String mode = " ";
    String mode_for_button_sting = "not";
    int zoom_1000 = 30;

    /**
     * Defaults that getAllPaint replaces from preferences when the view is created.
     */
    int textColor = Color.GREEN;
    int lineColor = Color.GREEN;
    int fonColor = Color.BLACK;

    Cursor nCursorNameTrak;

    /**
     * Button rectangles, recomputed from the canvas size on every frame. The touch handlers test
     * against the last frame's values, so before the first draw every bound is 0.
     */
    int int_go_button_left;
    int int_go_button_top;
    int int_go_button_right;
    int int_go_button_bottom;
    int x_text_go;
    int y_text_go;
    int int_rec_button_left;
    int int_rec_button_top;
    int int_rec_button_right;
    int int_rec_button_bottom;
    int x_text_rec;
    int y_text_rec;
    int menu_button_left;
    int menu_button_top;
    int menu_button_right;
    int menu_button_bottom;
    int x_text_menu;
    int y_text_menu;

    long currentTimeMillis = 0;
    long OldcurrentTimeMillis = 0;
    int oldAzimuth = 0;
    int coundsecond = 0;
    float distanceInMeters = 0;

    /**
     * Created with the fragment, so it posts to the looper of the thread that made the fragment.
     * TimeDisplayTimerTask uses it so that get_data_for_radar does not run on the Timer thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    private Timer zoomTimer = null;
    /**
     * First delay and period of the mode timer in milliseconds. ZOOM_INTERVAL and zoomTimer are
     * not read anywhere in this class.
     */
    public long NOTIFY_INTERVAL = 1000;
    public long ZOOM_INTERVAL = 100;

    /**
     * Last touch position. onDraw also reads it to place the zoom knob during a drag and to draw a
     * dot.
     */
    float touch_x = 100;
    float touch_y = 100;
    int side = 100;
    /**
     * True from ACTION_DOWN to ACTION_UP. MOVE events update the button marks only while it is
     * set, and the zoom knob follows the finger only then.
     */
    boolean drag = false;
    float dragX = 0;
    float dragY = 0;

    /**
     * Set while a finger is over a button. A set button is drawn without its face, so only its
     * offset outline shows. The action runs on ACTION_UP only if the finger is still inside that
     * button.
     */
    boolean pressed_go = false;
    boolean pressed_rec = false;
    boolean pressed_stop = false;
    boolean pressed_targets = false;

    /**
     * Replaced on every frame by the references held in MainActivity. They are read in parallel by
     * index, so entry i of each list belongs to one satellite.
     */
    private ArrayList<Integer> SatellitElevationList = new ArrayList<Integer>();
    private ArrayList<Integer> SatellitAzimuthList = new ArrayList<Integer>();
    private ArrayList<Integer> SatellitPNRList = new ArrayList<Integer>();

    float float_density = 0;

    private String mChosenTarget;

    public radarFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bitmap is the satellite icon that the sky plot draws at each satellite position.
        super.onCreate(savedInstanceState);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.satellite);
        float_density = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, " FragmentRadar onResume");

        try {
            // The host activity must be MainActivity. If the cast fails, the exception is caught
            // and no timer is scheduled on this resume.
            PACKAGE_NAME_STRING = getActivity().getApplicationContext().getPackageName();
            version = ((MainActivity)getActivity()).version;
            // onPause cancels mTimer, and a cancelled Timer accepts no new tasks, so a fresh Timer
            // is created every time. Cancelling an existing one first keeps two timers from
            // ticking together.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = new Timer();
            } else
                mTimer = new Timer();
            try{
                // The first tick comes after one second, then one every second. Until then mode
                // keeps the loading text set in onStart.
                mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), NOTIFY_INTERVAL, NOTIFY_INTERVAL);
            }
            catch (Exception e)
            {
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
        // no more get_data_for_radar.
        mTimer.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart opens the database again, and the way of the target is then read anew.
        if (Current_Way_Cursor != null) Current_Way_Cursor.close();
        Current_Way_Cursor = null;
        Current_target_id_old = 0;
        mDbHelper.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "FragmentRadar onStart");
        // Units are read on each start, so a change made in settings applies when the fragment
        // comes back.
        SettingPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        imperial_units_key = SettingPreference.getBoolean("imperial_units_key", false);

        prefs = getActivity().getSharedPreferences("ZoomSharedPreferences", Context.MODE_PRIVATE);

        mDbHelper = new NotesDbAdapter(this.getActivity());
        mDbHelper.open();
        // Columns are 0 name, 1 id and 2 kind. No row means no target has been chosen.
        Current_target_Cursor = mDbHelper.fetch_Current_target();
        if (Current_target_Cursor.getCount() == 0)
        {
            Current_target_name = this.getString(R.string.Not_current_target);
            Current_target_id = 0;
            Current_target_is_way = "not";
        }else
        {
            Current_target_Cursor.moveToPosition(0);
            Current_target_name = Current_target_Cursor.getString(0);
            Current_target_id = Current_target_Cursor.getInt(1);
            Current_target_is_way = Current_target_Cursor.getString(2);
        }
        // Only this start-up read closes the cursor here. The draw loop opens its own cursor on
        // every frame.
        Current_target_Cursor.close();
        // Shown as the status line until the first timer tick replaces it.
        mode = this.getString(R.string.Loading_wait);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paints are rebuilt every time the view is created, so colour preferences changed
        // elsewhere take effect from the next creation. DrawView3 draws itself and schedules its
        // own redraws.
        getAllPaint();
        return new DrawView3(getActivity());
    }

    private void calculate_rotate(int azimuth)
    {
        // Only copies Azimuth into oldAzimuth. The azimuth argument is not read.
        oldAzimuth = Azimuth;

    }

    private void getAllPaint(){

        // Text, line and background colours come from the default preferences, and so do the
        // passed-way, track and destination colours below. The button face fills stay fixed.
        SharedPreferences sharedColorPreference = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        textColor = sharedColorPreference.getInt("default_color_text", Color.GREEN);
        lineColor = sharedColorPreference.getInt("default_color_line", Color.GREEN);
        fonColor = sharedColorPreference.getInt("default_color_fon", Color.BLACK);


//Заготовка на цвет трека
        // The passed-way colour, red by default, is used for the REC outline (paint_red) and the
        // recorded points (paint_Mercator).
        int defaultPassedWaycolor = sharedColorPreference.getInt("default_color_passed_way", Color.RED);

// ЗАготовка на цвет трека
        // The track colour, blue by default, is used for paint_blue and for the way points.
        int defaultBluecolor = sharedColorPreference.getInt("default_color_track", Color.BLUE);
        // The destination colour is used for the target mark through paint_Mercator_Point.
        int 		defaultYellowcolor = sharedColorPreference.getInt("default_color_destination", Color.YELLOW);

        // Text size in pixels from the font_size dimension. Every text paint here shares it.
        final int size_text = getResources().getDimensionPixelSize(R.dimen.font_size);

        paint_ANTI_ALIAS_FLAG = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Line colour with a 3 px stroke. It draws the outline circle, the zoom track, the GO
        // outline, the satellite dots and the frame in the satellite view.
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);

        paint_red = new Paint();
        paint_red.setColor(defaultPassedWaycolor);
        paint_red.setStyle(Paint.Style.STROKE);
        paint_red.setStrokeWidth(3);
        paint_red.setAntiAlias(true);

        paint_blue = new Paint();
        paint_blue.setColor(defaultBluecolor);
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
        paintLEFTtext.setTextSize(size_text);


        // White text centred on its x position. It is used for the waiting message, the zoom label
        // and the REC, STOP and target captions, while p_red writes the GO caption.
        p = new Paint();
        p.setAntiAlias( true );
        p.setTextSize( size_text );
        p.setColor( Color.WHITE );
        p.setTextAlign( Paint.Align.CENTER );

        p_red  = new Paint();
        p_red.setAntiAlias( true );
        p_red.setTextSize( size_text );
        p_red.setColor( Color.RED );
        p_red.setTextAlign( Paint.Align.CENTER );

        // Filled text in the text colour with the default left alignment, used for the status
        // lines at the upper left.
        paintText = new Paint();
        paintText.setTextSize( size_text );
        paintText.setStrokeWidth( 2 );
        paintText.setStyle( Paint.Style.FILL );
        paintText.setAntiAlias( true );
        paintText.setColor( textColor );

        paintFon = new Paint();
        paintFon.setColor( fonColor);

        // A stroke width of 6 sets the size of the dots that drawPoint makes for recorded points.
        // The target and way paints below work the same way.
        paint_Mercator = new Paint();
        paint_Mercator.setAntiAlias(true);
        paint_Mercator.setStrokeWidth(6);
        paint_Mercator.setColor(defaultPassedWaycolor);

        paint_Mercator_Point = new Paint();
        paint_Mercator_Point.setAntiAlias(true);
        paint_Mercator_Point.setStrokeWidth(6);
        paint_Mercator_Point.setColor(defaultYellowcolor);

        paint_Mercator_Way = new Paint();
        paint_Mercator_Way.setAntiAlias(true);
        paint_Mercator_Way.setStrokeWidth(6);
        paint_Mercator_Way.setColor(defaultBluecolor);

        // Fixed face fills for the buttons. Each face is drawn over an outline offset 4 px down
        // and right, and is left out while the button is pressed.
        button_paint =  new Paint();
        button_paint.setColor(Color.GREEN);
        button_paint.setStyle(Paint.Style.FILL);

        button_paint_red =  new Paint();
        button_paint_red.setColor(Color.RED);
        button_paint_red.setStyle(Paint.Style.FILL);

        button_paint_blue =  new Paint();
        button_paint_blue.setColor(Color.BLUE);
        button_paint_blue.setStyle(Paint.Style.FILL);

        button_paint_grey =  new Paint();
        button_paint_grey.setColor(Color.GRAY);
        button_paint_grey.setStyle(Paint.Style.FILL);

    }

    private void select_target() {
        // Column 1 holds the names. Filling the array in cursor order makes a list index equal to
        // the cursor position that write_as_current_selected_target moves to in the same query.
        nCursorNameTrak = mDbHelper.fetchPoints();
        dimension_array = nCursorNameTrak.getCount();
        // An empty result gives an empty list, so the dialog then shows only its title and Cancel.
        final String[] mTargetList = new String[dimension_array];
        int i = 0;
        while (nCursorNameTrak.moveToNext()) {
            mTargetList[i] = nCursorNameTrak.getString(1);
            i = i + 1;
        }
        nCursorNameTrak.close();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select); // заголовок для диалога
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setItems(mTargetList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The chosen name is kept in mChosenTarget, and the list position is passed on to
                // be looked up again.
                mChosenTarget = mTargetList[item];
                write_as_current_selected_target(item);
            }

        });
        // The dialog cannot be cancelled, so Back and outside touches do not close it. Only Cancel
        // or a choice dismisses it.
        builder.setCancelable(false);

        builder.show();

    }

    // метод для записи выбранного текущего трека
    private void write_as_current_selected_target (int position){
            // Both run services are stopped before the target changes. On the next timer tick no
            // run service is found, so the mode becomes recording or observation.
            getActivity().stopService(new Intent(getActivity(),
                    Go_home_way_service.class));

            getActivity().stopService(new Intent(getActivity(),
                    Go_home_point_service.class));


        // The same query as select_target, so the dialog position selects the same row.
        Cursor CursorTrack = mDbHelper.fetchPoints();
        CursorTrack.moveToPosition(position);
        // Column 0 is parsed as an int id, and columns 2 and 3 are latitude and longitude.
        int chosen_id = Integer.parseInt(CursorTrack.getString(0));
       String choosen_name = CursorTrack.getString(1);
       double chosen_lat = CursorTrack.getDouble(2);
       double chosen_lon = CursorTrack.getDouble(3);
        // DeleteFromCurrentTarget is called with the chosen id before
        // InsertFromCurrentTargetPoints writes the chosen point.
        mDbHelper.DeleteFromCurrentTarget(chosen_id);
        mDbHelper.InsertFromCurrentTargetPoints(chosen_id,choosen_name, chosen_lat, chosen_lon);
        CursorTrack.close();


        // The current target is read again so that the status line shows the new name at once. The
        // next frame compares the id with Current_target_id_old and loads the point's position.
        Cursor Current_target_Cursor = mDbHelper.fetch_Current_target();
        if (Current_target_Cursor.getCount() == 0)
        {
            Current_target_name = this.getString(R.string.Not_current_target);
            Current_target_id = 0;
            Current_target_is_way = "not";
        }else
        {
            Current_target_Cursor.moveToPosition(0);
            Current_target_name = Current_target_Cursor.getString(0);
            Current_target_id = Current_target_Cursor.getInt(1);
            Current_target_is_way = Current_target_Cursor.getString(2);
        }
        Current_target_Cursor.close();
    }

    // класс развертки по времени, применяется для получения данных с Mainactivity
    class TimeDisplayTimerTask extends TimerTask {

        /**
         * Runs on the Timer's own thread. Posting to mHandler moves get_data_for_radar, which
         * calls getActivity and getString, onto the handler's thread.
         */
        @Override
        public void run() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                        get_data_for_radar();

                }

            });
        }

    }

    /**
     * A SurfaceView that draws from its own DrawThread, about ten frames a second. It shares every
     * fragment field with DrawView3 and follows the same layout rules, but it queries the target
     * and projects points inside its own loop.
     */
    class DrawView extends SurfaceView implements SurfaceHolder.Callback {

        private DrawThread drawThread;

        public DrawView(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        /**
         * Same three phases as DrawView3: DOWN marks pressed buttons, MOVE updates the marks while
         * dragging, and UP runs the action of the button still under the finger. Events arrive on
         * the UI thread while DrawThread writes the same fields.
         */
        public boolean onTouchEvent(MotionEvent event) {
            Log.d(LOG_TAG, "FragmentRadar onTouchEvent");
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    drag = true;
                    touch_x = x;
                    touch_y = y;
                    if (mode_for_button_sting.equals("observation")) {
                        //Если нажал на Go
                        if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) &&  (touch_y > int_go_button_top)) {
                            pressed_go = true;
                        }
                        //Если нажал на REC
                        if ((touch_x > int_rec_button_left) && (touch_x < int_rec_button_right) &&  (touch_y > int_rec_button_top)) {
                            pressed_rec = true;

                        }
                    }
                    else
                    {
                        //Если нажал на Go
                        if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                            pressed_stop = true;
                        }
                    }


                    //Если нажал на Menu
                    if (mode_for_button_sting.equals("observation"))
                    {
                        if ((touch_x < menu_button_left) && (touch_x > menu_button_right) &&  (touch_y < menu_button_bottom)) {
                            pressed_targets = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    drag = false;
                    touch_x = x;
                    touch_y = y;

                    if (mode_for_button_sting.equals("observation"))
                    {
                    if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                        pressed_go = false;
                        // With fewer than 3 satellites in fix, MainActivity's alert is shown
                        // instead of starting navigation or recording.
                        if (SatellitesInFix < 3) ((MainActivity) getActivity()).buildAlertMessageNoSatellitesInFix();
                        else ((MainActivity) getActivity()).check_and_starting_servis_go_home();
                    }
                    if ((touch_x > int_rec_button_left) && (touch_x < int_rec_button_right) &&  (touch_y > int_rec_button_top)) {
                        pressed_rec = false;
                        if (SatellitesInFix < 3) ((MainActivity) getActivity()).buildAlertMessageNoSatellitesInFix();
                        else    ((MainActivity) getActivity()).press_rec_button();

                    }}
                    else
                    {
                        if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                            pressed_stop = false;
                            ((MainActivity) getActivity()).stop_all_service();

                        }
                    }

                    if (mode_for_button_sting.equals("observation"))
                    {
                        if ((touch_x < menu_button_left) && (touch_x > menu_button_right) &&  (touch_y < menu_button_bottom)) {
                            pressed_targets = false;
                            select_target();
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (drag) {
                        touch_x = x;
                        touch_y = y;

                        if (mode_for_button_sting.equals("observation")) {

                            if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                                pressed_go = true;
                            } else
                                pressed_go = false;

                            if ((touch_x > int_rec_button_left) && (touch_x < int_rec_button_right) &&  (touch_y > int_rec_button_top)) {
                                pressed_rec = true;
                            } else
                                        pressed_rec = false;
                        }
                        else
                        {
                            if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                                pressed_stop = true;
                            } else
                                pressed_stop = false;
                        }


                        if (mode_for_button_sting.equals("observation"))
                        {
                            if ((touch_x < menu_button_left) && (touch_x > menu_button_right) &&  (touch_y < menu_button_bottom)) {
                                pressed_targets = true;
                            }
                            else
                                pressed_targets = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }


        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new thread is made for each surface, because a Thread object cannot be started
            // twice.
            drawThread = new DrawThread(getHolder());
            drawThread.setRunning(true);
            drawThread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            boolean retry = true;
            drawThread.setRunning(false);
            // join is retried after an interrupt, so the method returns only once DrawThread has
            // left its loop and posted its last canvas.
            while (retry) {
                try {
                    drawThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }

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
                        // lockCanvas returns null while no surface is ready, and the loop then
                        // tries again at once.
                        canvas = surfaceHolder.lockCanvas(null);
                        if (canvas == null) {
                            continue;
                        }
                        try {
                            // The 100 ms sleep is taken while the canvas is locked, which holds
                            // this loop to about ten frames a second.
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                        // Status lines in this view step by a fixed 40 px, not by density.
                        PixelBottomTextint = 40;
                        SatellitesVisibility = ((MainActivity) getActivity()).SatellitesVisibility;
                        SatellitesInFix = ((MainActivity) getActivity()).SatellitesInFix;
                        Azimuth = ((MainActivity) getActivity()).Azimuth;
                        radius = canvas.getWidth() / 2;
                        centerX = canvas.getWidth() / 2;
                        centerY = canvas.getHeight() / 2;

                        canvas_x = canvas.getWidth();
                        canvas_y = canvas.getHeight();
                        canvas.drawColor(fonColor);
                        // The outline circle is drawn first here, so the map points lie over it.
                        canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, canvas.getWidth()/2, paint);

                        //Если спутников менее 3
                        if (SatellitesInFix < 3) {
                            try {

                                SatellitElevationList = ((MainActivity) getActivity()).SatellitElevationList;
                                SatellitAzimuthList = ((MainActivity) getActivity()).SatellitAzimuthList;
                                SatellitPNRList = ((MainActivity) getActivity()).SatellitPNRList;

                                    for (int i = 0, SatellitElevationListSize = SatellitElevationList.size(); i < SatellitElevationListSize; i++) {
                                        // Same sky plot as in DrawView3.onDraw: cos(elevation)
                                        // sets the distance from the centre and the azimuth sets
                                        // the angle from the positive x axis.
                                        int ivalue = canvas.getWidth() / 2 - 50;
                                        double cos_EleveBe = Math.cos(Math.toRadians(SatellitElevationList.get(i)));
                                        double radiuselev = ivalue * cos_EleveBe;
                                        int iradiuselev = (int) radiuselev;
                                        double azimuth_rad = SatellitAzimuthList.get(i) * Math.PI / 180;
                                        int x = (int) (centerX + iradiuselev * Math.cos(azimuth_rad));
                                        int y = (int) (centerY + iradiuselev * Math.sin(azimuth_rad));

                                        canvas.drawPoint(x, y, paint);
                                        canvas.drawBitmap(bitmap, x - 20, y - 20,
                                                paint);
                                        canvas.drawText(String.valueOf(SatellitPNRList.get(i)), x, y, paintText);

                                    }


                                    canvas.drawText(getString(R.string.Waiting_for_satellites), canvas.getWidth()/2, canvas.getHeight()/2, p);
                                    canvas.drawRect( 0, 0, canvas.getWidth(), canvas.getHeight(), paint );
                                    canvas.drawText(getString(R.string.mode_search_for_satellites), 10, PixelBottomTextint, paintText);
                                    PixelBottomTextint = PixelBottomTextint + 40;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                //Рисование зума
                                canvas.drawLine(canvas.getWidth()-canvas.getWidth()/20,20,canvas.getWidth()-canvas.getWidth()/20,canvas.getHeight()-20, paint);
                                canvas.drawLine(canvas.getWidth()-canvas.getWidth()/20-20,40,canvas.getWidth()-canvas.getWidth()/20,20, paint);
                                canvas.drawLine(canvas.getWidth()-canvas.getWidth()/20+20,40,canvas.getWidth()-canvas.getWidth()/20,20, paint);

                                canvas.drawPoint(touch_x,touch_y, paint);

                                y_zooma = canvas.getHeight()/2;
                                if (prefs.contains("position_y")) y_zooma = prefs.getInt("position_y", canvas.getHeight()/2);

                                // Same knob-to-zoom rule as in DrawView3.onDraw.
                                zoom_1000 = ((canvas_y - y_zooma ) * 60 / canvas_y);
                                zoom = zoom_1000 * 1000;

                                if (!drag ) canvas.drawCircle(canvas.getWidth()-canvas.getWidth()/20, y_zooma , canvas.getWidth()/20, button_paint);
                                if (drag ) {
                                    if (touch_x > (canvas.getWidth()-canvas.getWidth()/8)) {

                                        canvas.drawCircle(canvas.getWidth() - canvas.getWidth() / 20, touch_y, canvas.getWidth() / 20, button_paint_blue);
                                        canvas.drawText("ZOOM x " + zoom_1000, canvas.getWidth()-canvas.getWidth()/4, touch_y, p);
                                        savePreferences("position_y", (int) touch_y);
                                        // save to preferences

                                    }
                                    else
                                        canvas.drawCircle(canvas.getWidth()-canvas.getWidth()/20, y_zooma , canvas.getWidth()/20, button_paint);
                                }

                                // This thread queries the current target itself and writes the
                                // shared target fields, without run_prepare_bitmap.
                                Current_target_Cursor = mDbHelper.fetch_Current_target();
                                canvas.save();
                                // The map is drawn turned by -Azimuth degrees about the centre
                                // until the restore further down.
                                canvas.rotate(-Azimuth, centerX, centerY);

                                if (Current_target_Cursor.getCount() ==0)
                                {
                                    Current_target_name = getString(R.string.Not_current_target);
                                    Current_target_id = 0;
                                    Current_target_is_way = "not";
                                }
                                else
                                {
                                    Current_target_Cursor.moveToPosition(0);
                                    Current_target_name = Current_target_Cursor.getString(0);
                                    Current_target_id = Current_target_Cursor.getInt(1);
                                    Current_target_is_way = Current_target_Cursor.getString(2);

                                    // Here only the id is compared with the last loaded one, and &
                                    // evaluates both sides, so Current_target_is_way must not be
                                    // null.
                                    if ((Current_target_id != Current_target_id_old)&(Current_target_is_way.equals("way")))
                                    {
                                        if (Current_Way_Cursor != null) Current_Way_Cursor.close();
                                        Current_Way_Cursor =mDbHelper.fetch_Current_way(Current_target_id);
                                        Current_target_id_old = Current_target_id;
                                        Current_target_is_way_old = Current_target_is_way;
                                        Log.w("Current_Way_Cursor = ", "Получаю Current_Way_Cursor");
                                        Current_target_Cursor_point =mDbHelper.fetch_Current_target_point();
                                        Current_target_Cursor_point.moveToFirst();
                                        LAT_point_key_from_position = Current_target_Cursor_point.getDouble(3);
                                        LON_point_key_from_position = Current_target_Cursor_point.getDouble(4);
                                        Current_target_Cursor_point.close();
                                    }
                                    if ((Current_target_id != Current_target_id_old)&(Current_target_is_way.equals("point")))
                                    {
                                        if (Current_Way_Cursor != null) Current_Way_Cursor.close();
                                        Current_target_Cursor_point =mDbHelper.fetch_Current_target_point();
                                        Current_target_Cursor_point.moveToFirst();
                                        Current_target_name = Current_target_Cursor_point.getString(0);
                                        Current_target_id = Current_target_Cursor_point.getInt(1);
                                        Current_target_is_way = Current_target_Cursor_point.getString(2);
                                        LAT_point_key_from_position = Current_target_Cursor_point.getDouble(3);
                                        LON_point_key_from_position = Current_target_Cursor_point.getDouble(4);
                                        Current_target_id_old = Current_target_id;
                                        Current_target_is_way_old = Current_target_is_way;
                                        Current_target_Cursor_point.close();
                                    }


                                }
                                Current_target_Cursor.close();

                                latitude = ((MainActivity) getActivity()).latitude;
                                longitude = ((MainActivity) getActivity()).longitude;

                                Cursor   mCursor = mDbHelper.fetchAllNotesTempTable();
                                X_Sdvig = 0;
                                Y_Sdvig = 0;
                                //отрисовка tempwaypoint
                                if (mCursor.getCount()  > 1) {
                                    mCursor.moveToLast();
                                    getLAT_first = mCursor.getFloat(0);
                                    getLON_first = mCursor.getFloat(1);

                                    int cCount = mCursor.getCount();
                                    // More than 1000 rows are cut to the newest 999.
                                    if (cCount>1000) cCount = 999;
                                    for (int index = 0; index < cCount; index++) {
                                        double nLat_temp = mCursor.getFloat(0);
                                        double  nlong_temp = mCursor.getFloat(1);

                                        // проекция Меркатора
                                        double X_for_item_mercator = (nlong_temp + 180) * (canvas.getWidth() / 360) * zoom;
                                        double Y_for_item_mercator = (canvas.getHeight() / 2 - canvas.getWidth() * Math.log(Math.tan(nLat_temp * Math.PI / 180 / 2 + Math.PI / 4)) / (2 * Math.PI)) * zoom;

                                        // первая точка (последняя запись) ставится в центр экрана
                                        if (X_Sdvig == 0) X_Sdvig = canvas.getWidth() / 2 - X_for_item_mercator;
                                        if (Y_Sdvig == 0) Y_Sdvig = canvas.getHeight() / 2 - Y_for_item_mercator;

                                        double X = X_for_item_mercator + X_Sdvig;
                                        double Y = Y_for_item_mercator + Y_Sdvig;

                                        // A point is drawn only when it lies inside the circle of
                                        // radius width/2 about the centre.
                                        if (Math.pow(X - canvas.getWidth() / 2, 2) + Math.pow(Y - canvas.getHeight() / 2, 2) <  Math.pow((canvas.getWidth()/2), 2))
                                        {
                                            canvas.drawPoint((float) X, (float) Y, paint_Mercator);
                                        }
                                        mCursor.moveToPrevious();
                                    }
                                }
                                mCursor.close();
                                latitudeOLD = latitude;
                                longitudeOLD = longitude;

                                //отрисовка текущей точки
                                if (LAT_point_key_from_position != 0){
                                    double nLAT_point = LAT_point_key_from_position;
                                    double nLON_point = LON_point_key_from_position;

                                    double X_Current_Point_mercator = (nLON_point + 180) * (canvas.getWidth() / 360) * zoom + X_Sdvig;
                                    double Y_Current_Point_mercator = (canvas.getHeight() / 2 - canvas.getWidth() * Math.log(Math.tan(nLAT_point * Math.PI / 180 / 2 + Math.PI / 4)) / (2 * Math.PI)) * zoom + Y_Sdvig;

                                    //Проверяем не вылезла ли текущая точки за пределы
                                    if (Math.pow(X_Current_Point_mercator - canvas.getWidth() / 2, 2) + Math.pow(Y_Current_Point_mercator - canvas.getHeight() / 2, 2) <  Math.pow((canvas.getWidth()/2), 2)) {
                                        canvas.drawPoint((float) X_Current_Point_mercator, (float) Y_Current_Point_mercator, paint_Mercator_Point);
                                        canvas.drawLine((float) X_Current_Point_mercator, (float) Y_Current_Point_mercator, (float) X_Current_Point_mercator, (float) (Y_Current_Point_mercator + 10), paint_Mercator_Point);
                                        canvas.drawLine((float) X_Current_Point_mercator, (float) Y_Current_Point_mercator, (float) (X_Current_Point_mercator + 10), (float) Y_Current_Point_mercator, paint_Mercator_Point);
                                    }

                                }

                                //рисуем путь
                                if (Current_Way_Cursor != null)
                                if (Current_Way_Cursor.getCount() > 0){
                                    Current_Way_Cursor.moveToFirst();

                                    int cCount = Current_Way_Cursor.getCount();
                                    for (int index = 0; index < cCount; index++) {

                                        double  nLat_temp = Current_Way_Cursor.getFloat(0);
                                        double nlong_temp  = Current_Way_Cursor.getFloat(1);

                                        double X_for_item_mercator = (nlong_temp + 180) * (canvas.getWidth() / 360) * zoom + X_Sdvig;
                                        double Y_for_item_mercator = (canvas.getHeight() / 2 - canvas.getWidth() * Math.log(Math.tan(nLat_temp * Math.PI / 180 / 2 + Math.PI / 4)) / (2 * Math.PI)) * zoom + Y_Sdvig;

                                        if (Math.pow(X_for_item_mercator - canvas.getWidth() / 2, 2) + Math.pow(Y_for_item_mercator - canvas.getHeight() / 2, 2) <  Math.pow((canvas.getWidth()/2), 2))
                                        {
                                            canvas.drawPoint((float) (X_for_item_mercator), (float) (Y_for_item_mercator ), paint_Mercator_Way);
                                        }

                                        Current_Way_Cursor.moveToNext();
                                    }
                                }

                                // Everything after the restore is drawn upright again.
                                canvas.restore();


                                canvas.drawText(mode, 10, PixelBottomTextint, paintText);
                                PixelBottomTextint = PixelBottomTextint + 40;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        //Пишем число видимых спутников
                        canvas.drawText(SatellitesVisibility, 10, PixelBottomTextint, paintText);
                        PixelBottomTextint = PixelBottomTextint + 40;

                        //Пишем текущую цель
                        canvas.drawText(getString(R.string.Current_target) + " " +Current_target_name, 10, PixelBottomTextint, paintText);
                        PixelBottomTextint = PixelBottomTextint + 40;

                        canvas.drawText(getString(R.string.app_name)+" " +version, 10, canvas.getHeight()-20, paintText);

                        // get coor buttons
                        int_go_button_left = 20;
                        // Same button layout as in DrawView3.onDraw.
                        int_go_button_top = canvas_y - canvas_y/7;
                        int_go_button_right = canvas_x/5;
                        int_go_button_bottom = canvas_y - canvas_y/17;
                        x_text_go = (int_go_button_right - int_go_button_left)/2 + int_go_button_left;
                        y_text_go = (int_go_button_bottom - int_go_button_top)/2 + int_go_button_top + 10;


                        int_rec_button_left = int_go_button_right - int_go_button_left + 40;
                        int_rec_button_top = int_go_button_top;
                        int_rec_button_right = int_go_button_right + 20 + (int_go_button_right - int_go_button_left);
                        int_rec_button_bottom = int_go_button_bottom;
                        x_text_rec = (int_rec_button_right - int_rec_button_left)/2 + int_rec_button_left;
                        y_text_rec = (int_rec_button_bottom - int_rec_button_top)/2 + int_rec_button_top + 10;

                        //Если режим наблюдения
                        if (mode_for_button_sting.equals("observation")) {
                            //draw alpha GO
                            canvas.drawRect(int_go_button_left+4, int_go_button_top+4, int_go_button_right+4, int_go_button_bottom+4, paint);
                            if (!pressed_go)  canvas.drawRect(int_go_button_left, int_go_button_top, int_go_button_right, int_go_button_bottom, button_paint);
                            canvas.drawText(getString(R.string.button_go), x_text_go, y_text_go, p_red);
                            //draw alpha REC
                            canvas.drawRect(int_rec_button_left+4, int_rec_button_top+4, int_rec_button_right+4, int_rec_button_bottom+4, paint_red);
                            if (!pressed_rec)  canvas.drawRect(int_rec_button_left, int_rec_button_top, int_rec_button_right, int_rec_button_bottom, button_paint_red);
                            canvas.drawText(getString(R.string.button_rec),  x_text_rec, y_text_rec, p);
                        } else {
                            //draw alpha GO
                            canvas.drawRect(int_go_button_left+4, int_go_button_top+4, int_go_button_right+4, int_go_button_bottom+4, paint_blue);
                            if (!pressed_stop)  canvas.drawRect(int_go_button_left, int_go_button_top, int_go_button_right, int_go_button_bottom, button_paint_blue);
                            canvas.drawText(getString(R.string.button_stop), x_text_go, y_text_go, p);
                        }

                        //draw alpha menu
                        menu_button_left = int_rec_button_left + 40;
                        menu_button_top = int_rec_button_top;
                        menu_button_right = int_rec_button_right + 40;
                        menu_button_bottom = int_rec_button_bottom;
                        x_text_menu = (menu_button_right - menu_button_left)/2 + menu_button_left;
                        y_text_menu = (menu_button_bottom - menu_button_top)/2 + menu_button_top + 10;
                        if (mode_for_button_sting.equals("observation")) {
                            canvas.drawRect(menu_button_left+4, menu_button_top+4, menu_button_right+4, menu_button_bottom+4, paint_grey);
                            if (!pressed_targets)   canvas.drawRect(menu_button_left, menu_button_top, menu_button_right, menu_button_bottom, button_paint_grey);
                            canvas.drawText(getString(R.string.button_target), x_text_menu, y_text_menu, p);
                        }

                    } finally {
                        // unlockCanvasAndPost runs in finally, so every locked canvas is posted
                        // even when drawing threw.
                        if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }
    }

    public class DrawView3 extends View {
        /**
         * 25 frames per second gives TIME_DELAY = 1000 / 25 = 40 ms between redraws.
         */
        private static final long FPS = 25;
        private static final long TIME_DELAY = 1000 / FPS;
        private boolean runAnimation =true;
        Bitmap bitmap_prepare;
        public DrawView3(Context context) {
            super(context);
        }

        public DrawView3(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DrawView3(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public DrawView3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        Random r = new Random();

        public boolean onTouchEvent(MotionEvent event) {
            Log.d(LOG_TAG, "FragmentRadar onTouchEvent");
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // DOWN starts a drag. A button counts as pressed when x lies strictly between its
                // left and right and y lies below its top.
                case MotionEvent.ACTION_DOWN:
                    drag = true;
                    touch_x = x;
                    touch_y = y;
                    Log.d(LOG_TAG, "onTouchEvent \u0445 = "+touch_x+" y = "+touch_y);
                    if (mode_for_button_sting.equals("observation")) {
                        //Если нажал на Go
                        if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) &&  (touch_y > int_go_button_top)) {
                            pressed_go = true;
                        }
                        //Если нажал на REC
                        if ((touch_x > int_rec_button_left) && (touch_x < int_rec_button_right) &&  (touch_y > int_rec_button_top)) {
                            pressed_rec = true;

                        }
                    }
                    else
                    {
                        //Если нажал на Go
                        if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                            pressed_stop = true;
                        }
                    }


                    //Если нажал на Menu
                    if (mode_for_button_sting.equals("observation"))
                    {
                        if ((touch_x > menu_button_left) && (touch_x < menu_button_right) &&  (touch_y > menu_button_top)) {
                            pressed_targets = true;
                        }
                    }
                    break;
                // UP ends the drag. An action fires only when the finger is released inside a
                // button, and only that button's pressed flag is cleared here.
                case MotionEvent.ACTION_UP:
                    drag = false;
                    touch_x = x;
                    touch_y = y;

                    if (mode_for_button_sting.equals("observation"))
                    {
                        if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                            pressed_go = false;
                            if (SatellitesInFix < 3) ((MainActivity) getActivity()).buildAlertMessageNoSatellitesInFix();
                            else ((MainActivity) getActivity()).check_and_starting_servis_go_home();
                        }
                        if ((touch_x > int_rec_button_left) && (touch_x < int_rec_button_right) &&  (touch_y > int_rec_button_top)) {
                            pressed_rec = false;
                            if (SatellitesInFix < 3) ((MainActivity) getActivity()).buildAlertMessageNoSatellitesInFix();
                            else    ((MainActivity) getActivity()).press_rec_button();

                        }}
                    else
                    {
                        // Outside observation the GO position holds STOP, and releasing it stops
                        // every service through MainActivity.
                        if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                            pressed_stop = false;
                            ((MainActivity) getActivity()).stop_all_service();

                        }
                    }

                    if (mode_for_button_sting.equals("observation"))
                    {
                        if ((touch_x > menu_button_left) && (touch_x < menu_button_right) &&  (touch_y > menu_button_top)) {
                            pressed_targets = false;
                            // Releasing on the target button opens the choice dialog.
                            select_target();
                        }
                    }

                    break;
                // While dragging, each move marks a button as pressed exactly when the finger is
                // over it, so sliding off a button lifts its face again before release.
                case MotionEvent.ACTION_MOVE:
                    if (drag) {
                        touch_x = x;
                        touch_y = y;

                        if (mode_for_button_sting.equals("observation")) {

                            if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                                pressed_go = true;
                            } else
                                pressed_go = false;

                            if ((touch_x > int_rec_button_left) && (touch_x < int_rec_button_right) &&  (touch_y > int_rec_button_top)) {
                                pressed_rec = true;
                            } else
                                pressed_rec = false;
                        }
                        else
                        {
                            if ((touch_x > int_go_button_left) && (touch_x < int_go_button_right) && (touch_y > int_go_button_top)) {
                                pressed_stop = true;
                            } else
                                pressed_stop = false;
                        }


                        if (mode_for_button_sting.equals("observation"))
                        {
                            if ((touch_x > menu_button_left) && (touch_x < menu_button_right) &&  (touch_y > menu_button_top)) {
                                pressed_targets = true;
                            }
                            else
                                pressed_targets = false;
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }



        /**
         * Posted at the end of every onDraw, so each frame schedules the next invalidate. This
         * keeps redrawing for as long as the view keeps being drawn.
         */
        private final Runnable mInvalidator = new Runnable() {
            public final void run() {
                invalidate();
            }
        };

        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Size fields are refreshed first, because the touch handlers, run_prepare_bitmap and
            // BitmapTask all read them.
            canvas_x = canvas.getWidth();
            canvas_y = canvas.getHeight();
            radius = canvas.getWidth() / 2;
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight() / 2;
            PixelBottomTextint = 40;
            try {
                // While MainActivity's navigation drawer is at least partly visible, only the
                // circle and "pause" are drawn. No database query or projection runs then.
                boolean isMenuOpen = ((MainActivity)getActivity()).drawer.isDrawerVisible(Gravity.START);
            if (!isMenuOpen) {
                canvas.drawColor(fonColor);

                // Copied on every frame. The satellite lists are references to MainActivity's
                // lists, not copies.
                SatellitesVisibility = ((MainActivity) getActivity()).SatellitesVisibility;
                SatellitesInFix = ((MainActivity) getActivity()).SatellitesInFix;
                Azimuth = ((MainActivity) getActivity()).Azimuth;
                SatellitElevationList = ((MainActivity) getActivity()).SatellitElevationList;
                SatellitAzimuthList = ((MainActivity) getActivity()).SatellitAzimuthList;
                SatellitPNRList = ((MainActivity) getActivity()).SatellitPNRList;

                //Если спутников менее 3
                if (SatellitesInFix < 3) {
                    try {


                        for (int i = 0, SatellitElevationListSize = SatellitElevationList.size(); i < SatellitElevationListSize; i++) {
                            // ivalue is the plot radius, 50 px inside the circle. Multiplying by
                            // cos(elevation) puts a satellite at the horizon (0°) on that ring and
                            // one overhead (90°) at the centre. For example, a width of 1080 gives
                            // 490 px, and 60° elevation gives 245 px.
                            int ivalue = canvas.getWidth() / 2 - 50;
                            double cos_EleveBe = Math.cos(Math.toRadians(SatellitElevationList.get(i)));
                            double radiuselev = ivalue * cos_EleveBe;
                            int iradiuselev = (int) radiuselev;
                            // Angles start at the positive x axis, and screen y grows downwards.
                            // So 90° places a satellite straight below the centre: with width 1080
                            // and 60° elevation that is (540, centerY + 245).
                            double azimuth_rad = SatellitAzimuthList.get(i) * Math.PI / 180;
                            int x = (int) (centerX + iradiuselev * Math.cos(azimuth_rad));
                            int y = (int) (centerY + iradiuselev * Math.sin(azimuth_rad));

                            canvas.drawPoint(x, y, paint);
                            // The icon's top-left corner is placed 20 px up and left of the
                            // satellite's point.
                            canvas.drawBitmap(bitmap, x - 20, y - 20,
                                    paint);
                            canvas.drawText(String.valueOf(SatellitPNRList.get(i)), x, y, paintText);

                        }


                        canvas.drawText(getString(R.string.Waiting_for_satellites), canvas.getWidth() / 2, canvas.getHeight() / 2, p);
                        // paint is a stroke paint, so this draws a frame around the view, not a
                        // filled rectangle.
                        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                        canvas.drawText(getString(R.string.mode_search_for_satellites), 10, PixelBottomTextint, paintText);
                        // Density is fetched again only if it is still 0.
                        if (float_density ==0)     float_density = getResources().getDisplayMetrics().density;
                        PixelBottomTextint = (int) (PixelBottomTextint + 20*float_density);

                        //Пишем число видимых спутников
                        canvas.drawText(SatellitesVisibility, 10, PixelBottomTextint, paintText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    try {


                        //Рисование зума
                        canvas.drawLine(canvas.getWidth()-canvas.getWidth()/20,20,canvas.getWidth()-canvas.getWidth()/20,canvas.getHeight()-20, paint);
                        canvas.drawLine(canvas.getWidth()-canvas.getWidth()/20-20,40,canvas.getWidth()-canvas.getWidth()/20,20, paint);
                        canvas.drawLine(canvas.getWidth()-canvas.getWidth()/20+20,40,canvas.getWidth()-canvas.getWidth()/20,20, paint);

                        // A dot at the last touch position.
                        canvas.drawPoint(touch_x,touch_y, paint);

                        // The knob height comes from the saved "position_y", or the middle of the
                        // canvas when nothing is saved.
                        y_zooma = canvas.getHeight()/2;
                        if (prefs.contains("position_y")) y_zooma = prefs.getInt("position_y", canvas.getHeight()/2);

                        // zoom_1000 grows as the knob moves up. On a 1920 px canvas a knob at 960
                        // gives 960 * 60 / 1920 = 30, and one at 40 gives 58 after integer
                        // division. Less than 32 px above the bottom it is 0, and every projected
                        // point then lands on the centre.
                        zoom_1000 = ((canvas_y - y_zooma ) * 60 / canvas_y);
                        zoom = zoom_1000 * 1000;

                        // When not dragging, the knob is drawn at the saved height.
                        if (!drag ) canvas.drawCircle(canvas.getWidth()-canvas.getWidth()/20, y_zooma , canvas.getWidth()/20, button_paint);
                        if (drag ) {
                            // Only a drag within the right eighth of the width moves the knob. The
                            // knob follows the finger, the zoom is shown, and touch_y is saved so
                            // that the next frame computes its zoom from it.
                            if (touch_x > (canvas.getWidth()-canvas.getWidth()/8)) {

                                canvas.drawCircle(canvas.getWidth() - canvas.getWidth() / 20, touch_y, canvas.getWidth() / 20, button_paint_blue);
                                canvas.drawText("ZOOM x " + zoom_1000, canvas.getWidth()-canvas.getWidth()/4, touch_y, p);
                                // Called on every frame of such a drag. savePreferences uses
                                // apply, so the next frame reads the new value.
                                savePreferences("position_y", (int) touch_y);
                                // save to preferences

                            }
                            else
                                canvas.drawCircle(canvas.getWidth()-canvas.getWidth()/20, y_zooma , canvas.getWidth()/20, button_paint);
                        }


                        if (float_density ==0)     float_density = getResources().getDisplayMetrics().density;
                        canvas.drawText(mode, 10, PixelBottomTextint, paintText);
                        PixelBottomTextint = (int) (PixelBottomTextint + 20*float_density);


                        //Пишем число видимых спутников
                        canvas.drawText(SatellitesVisibility, 10, PixelBottomTextint, paintText);
                        PixelBottomTextint = (int) (PixelBottomTextint + 20*float_density);

                        //Пишем текущую цель
                        canvas.drawText(getString(R.string.Current_target) + " " +Current_target_name, 10, PixelBottomTextint, paintText);
                        PixelBottomTextint = (int) (PixelBottomTextint + 20*float_density);

                        //Пишем дистанцию
                        canvas.drawText(string_distance,10, PixelBottomTextint, paintText);

                        PixelBottomTextint = (int) (PixelBottomTextint + 20*float_density);



                        // Drawn 20 px above the bottom edge, independent of the line cursor.
                        canvas.drawText(getString(R.string.app_name)+" " +version, 10, canvas.getHeight()-20, paintText);

                        // get coor buttons
                        int_go_button_left = 20;
                        int_go_button_top = canvas_y - canvas_y/7;
                        int_go_button_right = canvas_x/5;
                        int_go_button_bottom = canvas_y - canvas_y/17;
                        x_text_go = (int_go_button_right - int_go_button_left)/2 + int_go_button_left;
                        y_text_go = (int_go_button_bottom - int_go_button_top)/2 + int_go_button_top + 10;


                        // REC is as wide as GO and starts 20 px after it, which is 236 to 432 in
                        // the same example.
                        int_rec_button_left = int_go_button_right - int_go_button_left + 40;
                        int_rec_button_top = int_go_button_top;
                        int_rec_button_right = int_go_button_right + 20 + (int_go_button_right - int_go_button_left);
                        int_rec_button_bottom = int_go_button_bottom;
                        x_text_rec = (int_rec_button_right - int_rec_button_left)/2 + int_rec_button_left;
                        y_text_rec = (int_rec_button_bottom - int_rec_button_top)/2 + int_rec_button_top + 10;

                        //Если режим наблюдения
                        if (mode_for_button_sting.equals("observation")) {
                            //draw alpha GO
                            canvas.drawRect(int_go_button_left+4, int_go_button_top+4, int_go_button_right+4, int_go_button_bottom+4, paint);
                            if (!pressed_go)  canvas.drawRect(int_go_button_left, int_go_button_top, int_go_button_right, int_go_button_bottom, button_paint);
                            canvas.drawText(getString(R.string.button_go), x_text_go, y_text_go, p_red);
                            //draw alpha REC
                            canvas.drawRect(int_rec_button_left+4, int_rec_button_top+4, int_rec_button_right+4, int_rec_button_bottom+4, paint_red);
                            if (!pressed_rec)  canvas.drawRect(int_rec_button_left, int_rec_button_top, int_rec_button_right, int_rec_button_bottom, button_paint_red);
                            canvas.drawText(getString(R.string.button_rec),  x_text_rec, y_text_rec, p);
                           } else {
                                //draw alpha GO
                                canvas.drawRect(int_go_button_left+4, int_go_button_top+4, int_go_button_right+4, int_go_button_bottom+4, paint_blue);
                                if (!pressed_stop)  canvas.drawRect(int_go_button_left, int_go_button_top, int_go_button_right, int_go_button_bottom, button_paint_blue);
                                canvas.drawText(getString(R.string.button_stop), x_text_go, y_text_go, p);
                            }

                        //draw alpha menu
                        menu_button_left = int_rec_button_right + 20;
                        menu_button_top = int_rec_button_top;
                        menu_button_right = menu_button_left + canvas_x/5 ;
                        menu_button_bottom = int_rec_button_bottom;
                        x_text_menu = (menu_button_right - menu_button_left)/2 + menu_button_left;
                        y_text_menu = (menu_button_bottom - menu_button_top)/2 + menu_button_top + 10;
                        if (mode_for_button_sting.equals("observation")) {
                            canvas.drawRect(menu_button_left+4, menu_button_top+4, menu_button_right+4, menu_button_bottom+4, paint_grey);
                            if (!pressed_targets)   canvas.drawRect(menu_button_left, menu_button_top, menu_button_right, menu_button_bottom, button_paint_grey);
                            canvas.drawText(getString(R.string.button_target), x_text_menu, y_text_menu, p);
                        }
                        // Everything up to the restore is drawn in a frame turned by -Azimuth
                        // degrees about the centre, so the map turns against the heading. The text
                        // and buttons already drawn stay upright.
                        canvas.save();
                        canvas.rotate(-Azimuth, centerX, centerY);
                        latitude = ((MainActivity) getActivity()).latitude;
                        longitude = ((MainActivity) getActivity()).longitude;
                        // This returns only after all queries and projections are done. It calls
                        // run() on the Thread, which executes the Runnable on this UI thread
                        // without starting a new thread. The arrays and show_target drawn below
                        // therefore come from this frame.
                        run_prepare_bitmap();

                        try {
                            // WayPointArrayX is null until a way has been projected. The resulting
                            // exception is caught, and drawing goes on.
                            if (WayPointArrayX.length > 0) {
                                for (int i = 0; i < WayPointArrayX.length; i++) {
                                    if (WayPointArrayX[i] > 0)
                                        canvas.drawPoint(WayPointArrayX[i], WayPointArrayY[i], paint_Mercator_Way);
                                }

                            }
                        } catch (Exception e) {e.printStackTrace();}
                        try {
                            // As in the way loop, entries left at 0 for points outside the circle
                            // are skipped.
                            if (TempWayPointArrayX.length > 0){
                                for (int i = 0; i < TempWayPointArrayX.length; i++) {
                                    if (TempWayPointArrayX[i] > 0)
                                        canvas.drawPoint(TempWayPointArrayX[i], TempWayPointArrayY[i], paint_Mercator);
                                }
                            }
                        } catch (Exception e) {e.printStackTrace();}
                        // The mark is a dot with two 10 px strokes, one to the right and one
                        // downward from it.
                        if (show_target) {
                            canvas.drawPoint((float) target_x, (float) target_y, paint_Mercator_Point);
                            canvas.drawLine((float) target_x, (float) target_y, (float) target_x, (float) (target_y + 10), paint_Mercator_Point);
                            canvas.drawLine((float) target_x, (float) target_y, (float) (target_x + 10), (float) target_y, paint_Mercator_Point);

                        }
                        // Restores the upright frame before the outline circle is drawn.
                        canvas.restore();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The outline circle is drawn last, so it lies above the map and the satellites.
                canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, canvas.getWidth()/2, paint);
            }
                else
                {
                    canvas.drawColor(fonColor);
                    canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, canvas.getWidth()/2, paint);
                    canvas.drawText("pause", canvas.getWidth()/2, canvas.getHeight()/2, p);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Scheduled outside the try, so a frame that throws still leads to the next one.
            postDelayed(mInvalidator, TIME_DELAY);
        }

    private void run_prepare_bitmap() {
        try {


        new Thread(new Runnable() {
             @Override
             public void run() {
        //Подготавливаю координаты до отрисовки
         Current_target_Cursor =mDbHelper.fetch_Current_target();

    // Runs on every frame, so a target changed by the dialog or by another screen shows within one
    // redraw.
    if (Current_target_Cursor.getCount() ==0)
    {                Current_target_name = getString(R.string.Not_current_target);
        Current_target_id = 0;
        Current_target_is_way = "not";
        // A cleared target leaves no mark or way of the old one, and is read anew if it is chosen
        // again.
        if (Current_Way_Cursor != null) Current_Way_Cursor.close();
        Current_Way_Cursor = null;
        WayPointArrayX = new int[0];
        Current_target_id_old = 0;
        LAT_point_key_from_position = 0;
        show_target = false;
    }
    else
    {
        Current_target_Cursor.moveToPosition(0);
        Current_target_name = Current_target_Cursor.getString(0);
        Current_target_id = Current_target_Cursor.getInt(1);
        Current_target_is_way = Current_target_Cursor.getString(2);
        // The way cursor is only re-queried when the current target id or kind differs from the one
        // last loaded: tracks and points are numbered apart, so a track and a point can share an
        // id. While the target is unchanged it stays open across frames and is reused. The &
        // evaluates both sides, so Current_target_is_way must be non-null here.
        if ((Current_target_id != Current_target_id_old | !Current_target_is_way.equals(Current_target_is_way_old))&(Current_target_is_way.equals("way")))
        {
            if (Current_Way_Cursor != null) Current_Way_Cursor.close();
            Current_Way_Cursor =mDbHelper.fetch_Current_way(Current_target_id);
            Current_target_id_old = Current_target_id;
            Current_target_is_way_old = Current_target_is_way;
            Log.w("Current_Way_Cursor = ", "Получаю Current_Way_Cursor");
            // For a way, the target position is read from fetch_Current_target_point columns 3 and
            // 4, the same columns the point branch uses.
            Current_target_Cursor_point =mDbHelper.fetch_Current_target_point();
            Current_target_Cursor_point.moveToFirst();
            LAT_point_key_from_position = Current_target_Cursor_point.getDouble(3);
            LON_point_key_from_position = Current_target_Cursor_point.getDouble(4);
            Current_target_Cursor_point.close();
        }
        if ((Current_target_id != Current_target_id_old | !Current_target_is_way.equals(Current_target_is_way_old))&(Current_target_is_way.equals("point")))
        {
            // A point has no way: the cursor is closed and dropped, and the way array is emptied,
            // so no points of an earlier way stay on screen.
            if (Current_Way_Cursor != null) Current_Way_Cursor.close();
            Current_Way_Cursor = null;
            WayPointArrayX = new int[0];
            Current_target_Cursor_point =mDbHelper.fetch_Current_target_point();
            Current_target_Cursor_point.moveToFirst();
            // Name, id and kind are taken from the point row, replacing the values from the
            // current-target row.
            Current_target_name = Current_target_Cursor_point.getString(0);
            Current_target_id = Current_target_Cursor_point.getInt(1);
            Current_target_is_way = Current_target_Cursor_point.getString(2);
            LAT_point_key_from_position = Current_target_Cursor_point.getDouble(3);
            LON_point_key_from_position = Current_target_Cursor_point.getDouble(4);
            Current_target_id_old = Current_target_id;
            Current_target_is_way_old = Current_target_is_way;
            Current_target_Cursor_point.close();
        }


    }
    Current_target_Cursor.close();

      try {
          latitude = ((MainActivity) getActivity()).latitude;
          longitude = ((MainActivity) getActivity()).longitude;

          // The two Location objects carry only coordinates, which is all distanceTo needs.
          Location  currentLocation = new Location("");
          currentLocation.setLatitude(latitude);
          currentLocation.setLongitude(longitude);
           Location targetLocation = new Location("");
          targetLocation.setLatitude(LAT_point_key_from_position);
          targetLocation.setLongitude(LON_point_key_from_position);

          // distanceTo returns metres.
          distanceInMeters = currentLocation.distanceTo(targetLocation);

          // Only distances from 0 up to 90,000 km to a chosen target are shown. Anything else,
          // including NaN or no target, blanks the line.
          if (Current_target_id != 0 & distanceInMeters > -1 & (distanceInMeters < 90000000)) {
              if (!imperial_units_key) {
                  // Whole kilometres and the metre remainder after truncation: 12,345.6 m gives 12
                  // km 345 m.
                  int distance = ((int) distanceInMeters) / 1000;
                  int distance_meters = ((int) distanceInMeters) - distance * 1000;
                  string_distance = getString(R.string.Speak_distans) + " " + distance + " " + getString(R.string.km) + " " + distance_meters + " " + getString(R.string.meter);
              } else {
                  //Расчитываю мили и ярды
                  float miles_uncorrect = (distanceInMeters / 1000);
                  double miles = (miles_uncorrect) / 1.609344;
                  int distance = (int) miles;
                  int yards = (int) ((miles - distance) * 1760);
                  string_distance = getString(R.string.Speak_distans) + " " + distance + " " + getString(R.string.miles) + " " + yards + " " + getString(R.string.yards);
              }
          } else
              string_distance = " ";
      }
      catch (Exception e )
      {
        e.printStackTrace();
      }


        //отрисовка tempwaypoint
                    Cursor   mCursor = mDbHelper.fetchAllNotesTempTable();
        // The shifts are cleared so that this frame's newest record sets them again.
        X_Sdvig = 0;
        Y_Sdvig = 0;

         // At least two records are needed. With fewer, the shifts stay 0 for the target and way
         // below.
         if (mCursor.getCount()  > 1) {
             // Starts at the newest record and walks back with moveToPrevious, so index 0 holds
             // the newest point.
             mCursor.moveToLast();
             getLAT_first = mCursor.getFloat(0);
             getLON_first = mCursor.getFloat(1);

             int cCount = mCursor.getCount();
             // More than 1000 rows are cut to the newest 999, and exactly 1000 are all projected.
             if (cCount>1000) cCount = 999;
             // New arrays on every frame. Java fills them with zeros, so an entry that is not set
             // marks a point outside the circle.
             TempWayPointArrayX = new int[cCount];
             TempWayPointArrayY = new int[cCount];

             for (int index = 0; index < cCount; index++) {


                 double nLat_temp = mCursor.getFloat(0);
                 double  nlong_temp = mCursor.getFloat(1);

                 // проекция Меркатора
                 double X_for_item_mercator = (nlong_temp + 180) * (canvas_x / 360.0) * zoom;
                 // Mercator y is canvas_x * ln(tan(π/4 + φ/2)) / 2π. Subtracting it gives points
                 // further north a smaller screen y.
                 double Y_for_item_mercator = (canvas_y / 2 - canvas_x * Math.log(Math.tan(nLat_temp * Math.PI / 180 / 2 + Math.PI / 4)) / (2 * Math.PI)) * zoom;

// первая точка (последняя запись) ставится в центр экрана
if ((X_Sdvig == 0)) X_Sdvig = (canvas_x/2) - X_for_item_mercator;
if ((Y_Sdvig == 0)) Y_Sdvig = (canvas_y /2) - Y_for_item_mercator;

                 double X = X_for_item_mercator + X_Sdvig;
                 double Y = Y_for_item_mercator + Y_Sdvig;

                 // Only points inside the circle of radius canvas_x/2 about the centre are kept.
                 // Inside it X lies between 0 and canvas_x, so a stored 0 can mark a point that is
                 // not drawn.
                 if (Math.pow(X - canvas_x / 2, 2) + Math.pow(Y - canvas_y / 2, 2) <  Math.pow(canvas_x/2, 2))
                 {
                     TempWayPointArrayX[index] = (int) X;
                     TempWayPointArrayY[index] = (int) Y;
                 }
                 mCursor.moveToPrevious();

             }
         }
        mCursor.close();
         latitudeOLD = latitude;
         longitudeOLD = longitude;

         //отрисовка текущей точки
         if (LAT_point_key_from_position != 0){
             double nLAT_point = LAT_point_key_from_position;
             double nLON_point = LON_point_key_from_position;

             double X_Current_Point_mercator = (nLON_point + 180) * (canvas_x / 360.0) * zoom + X_Sdvig;
             double Y_Current_Point_mercator = (canvas_y / 2 - canvas_x * Math.log(Math.tan(nLAT_point * Math.PI / 180 / 2 + Math.PI / 4)) / (2 * Math.PI)) * zoom + Y_Sdvig;

             //Проверяем не вылезла ли текущая точки за пределы
             if (Math.pow(X_Current_Point_mercator - canvas_x / 2, 2) + Math.pow(Y_Current_Point_mercator - canvas_y / 2, 2) <  Math.pow((canvas_x/2), 2)) {

                 show_target = true;


                 target_x = X_Current_Point_mercator;
                 target_y = Y_Current_Point_mercator;
             }

             else {show_target = false;}

         }


         //рисуем путь
         if (Current_Way_Cursor!= null)    if (Current_Way_Cursor.getCount() > 0){
             Current_Way_Cursor.moveToFirst();

             int cCount = Current_Way_Cursor.getCount();
             WayPointArrayX = new int[cCount];
             WayPointArrayY = new int[cCount];

             for (int index = 0; index < cCount; index++) {

                 double  nLat_temp = Current_Way_Cursor.getFloat(0);
                 double nlong_temp  = Current_Way_Cursor.getFloat(1);

                 double X_for_item_wayMercator = (nlong_temp + 180) * (canvas_x / 360.0) * zoom + X_Sdvig;
                 double Y_for_item_wayMercator = (canvas_y / 2 - canvas_x * Math.log(Math.tan(nLat_temp * Math.PI / 180 / 2 + Math.PI / 4)) / (2 * Math.PI)) * zoom + Y_Sdvig;

                  if (Math.pow(X_for_item_wayMercator - canvas_x / 2, 2) + Math.pow(Y_for_item_wayMercator - canvas_y / 2, 2) <  Math.pow((canvas_x/2), 2))
                 {
                     WayPointArrayX[index] = (int) (X_for_item_wayMercator);
                     WayPointArrayY[index] = (int) Y_for_item_wayMercator ;
                 }

                 Current_Way_Cursor.moveToNext();
             }
         }

             }
        }).run();
        }
        catch (Exception e)
        {e.printStackTrace();}


    }

    }

    public class BitmapTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            // canvas_x and canvas_y must come from a frame that has already been drawn.
            // createBitmap rejects a zero width or height, and this call sits outside the try.
            Bitmap bitmap = Bitmap.createBitmap(canvas_x, canvas_y,Bitmap.Config.RGB_565);

            try {
                //Рисуем точки
                bitmap.setPixel(20,20, Color.RED);
                bitmap.setPixel(70,50, Color.RED);
                bitmap.setPixel(30,80, Color.RED);

                //Рисуем полоску

                int [] pixels = new int[150];
                Arrays.fill(pixels, 0, 150, Color.GREEN);
                // With stride 10, setPixels writes a 10 x 15 block at (40, 40) and uses all 150
                // values of the array.
                bitmap.setPixels(pixels, 0, 10, 40, 40, 10, 15);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return radarFragment.this.bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the UI thread and stores the result in threadBitmap.
            threadBitmap = bitmap;
        }
    }
    /**
     * Writes to the private zoom file. apply updates the in-memory values at once and writes to
     * disk later, so the next frame's prefs.getInt already sees the new knob height.
     */
    private void savePreferences(String key,int value_i) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value_i);
        editor.apply();

    }


    // функция, которая по таймеру определяет режим по запущенным сервисам
    private void get_data_for_radar() {
        // Checks the point run, the way run and then recording, and the first service found
        // running wins, so a run service takes precedence over recording. When none runs,
        // observation mode brings back GO, REC and the target button. If anything throws, mode and
        // the button set keep their previous values.
        try{

            if (isServiceRunning((PACKAGE_NAME_STRING+".Go_home_point_service"))) {
                mode = getString(R.string.mode_run_to_target);
                mode_for_button_sting = "run";
            } else
            if (isServiceRunning((PACKAGE_NAME_STRING+".Go_home_way_service"))) {

                mode = getString(R.string.mode_run_to_target);
                mode_for_button_sting = "run";
            }else
            if (isServiceRunning((PACKAGE_NAME_STRING+".GPS_reck_track_service"))) {
                mode = getString(R.string.mode_rec_track);
                mode_for_button_sting = "rec";
            }
            else{
                mode = getString(R.string.mode_undefined);
                mode_for_button_sting = "observation";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    //Определяет работу сервиса
    private boolean isServiceRunning(String serviceName){
        // Compares the full class name with every running service that ActivityManager reports.
        // Any exception, such as getActivity returning null for a detached fragment, gives false.
        try{
            ActivityManager manager = (ActivityManager)getActivity().getApplicationContext().getSystemService( Context.ACTIVITY_SERVICE );
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(serviceName)) return true;
            }
            return false;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }



    private void calculateSinus() {
        // Each call moves (x, y) 2° further round the circle of radius about the centre, wrapping
        // at 360. Degree 0 gives (centerX + radius, centerY), and the 46th call uses 90°, which
        // gives (centerX, centerY + radius).
        if (degree == 360) {
            degree = 0;
        }
        double radian = degree * Math.PI / 180;

        x = (int) (centerX + radius * Math.cos(radian));
        y = (int) (centerY + radius * Math.sin(radian));

        degree += 2;
    }
}
