package com.brinetec.i_m_going_home_v2.lite;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The start and the main screen: a drawer of screens over the container frgmCont, the fab that
 * opens target_Fragment, and the GPS, satellite and compass readings that the fragments read from
 * its public fields. On the first start it opens MyIntro.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String INTRO_PREFERENCES = "INTRO_SETTING";
    public static final String INTRO_SHOWN = "INTRO_SHOWN";

    public DrawerLayout drawer;
    public FloatingActionButton fab;
    public FragmentTransaction fTrans;
    public String version;

    public double latitude = 0;
    public double longitude = 0;
    public int Azimuth = 0;
    public int SatellitesInFix = 0;
    public String SatellitesVisibility;
    /** One entry per visible satellite, in the same order in all three lists. */
    public ArrayList<Integer> SatellitElevationList = new ArrayList<Integer>();
    public ArrayList<Integer> SatellitAzimuthList = new ArrayList<Integer>();
    public ArrayList<Integer> SatellitPNRList = new ArrayList<Integer>();

    private NotesDbAdapter mDbHelper;
    private ActionBarDrawerToggle toggle;
    LocationManager mlocManager;
    LocationListener mlocListener;
    GpsStatus.Listener gpsListener;
    private SensorManager mSensorManager;

    private final SensorEventListener mCompassListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Azimuth = Math.round(event.values[0]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences introSettings = getSharedPreferences(INTRO_PREFERENCES, Context.MODE_PRIVATE);
        if (!introSettings.getBoolean(INTRO_SHOWN, false)) {
            introSettings.edit().putBoolean(INTRO_SHOWN, true).apply();
            startActivity(new Intent(this, MyIntro.class));
        }
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }

        // The guidance services read the voice settings by row, so they must exist first.
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        mDbHelper.insert_setting();

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                press_rec_button();
            }
        });

        if (savedInstanceState == null) {
            show_fragment(new radarFragment());
        }

        SatellitesVisibility = getString(R.string.SatellitesNull);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mCompassListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
        start_gps();
    }

    /**
     * Without the location permission (MyIntro asks for it) there are no fixes and no satellites.
     */
    private void start_gps() {
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();
        gpsListener = new MyGpsStatusListener();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A (0,0) row starts this run's passed way, so mapsFragment draws no line from the last run.
        mDbHelper.InsertToTempTable(0, 0, 0, 0);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mlocListener);
        mlocManager.addGpsStatusListener(gpsListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        toggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_map) {
            show_fragment(new mapsFragment());
        } else if (id == R.id.nav_tracks) {
            show_fragment(new trackFragment());
        } else if (id == R.id.nav_points) {
            show_fragment(new pointsFragment());
        } else if (id == R.id.nav_help) {
            show_fragment(new helpFragment());
        } else if (id == R.id.nav_settings) {
            show_fragment(new settingsFragment());
        } else {
            show_fragment(new radarFragment());
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void show_fragment(Fragment fragment) {
        fTrans = getFragmentManager().beginTransaction();
        fTrans.replace(R.id.frgmCont, fragment);
        fTrans.commit();
        fab.show();
    }

    /**
     * Back closes the drawer, then leaves a screen that was put on the back stack (help), then the
     * app.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Radar REC and the fab: target_Fragment names and saves a point, or starts recording a track.
     * It shows the fab again when it closes.
     */
    public void press_rec_button() {
        fTrans = getFragmentManager().beginTransaction();
        fTrans.replace(R.id.frgmCont, new target_Fragment());
        fTrans.commit();
        fab.hide();
    }

    /**
     * Radar GO: guidance to the current target, or a message when there is none.
     */
    public void check_and_starting_servis_go_home() {
        if (!start_go_home(this)) {
            Toast.makeText(this, getString(R.string.Current_target) + " " + getString(R.string.Not_current_target),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts Go_home_way_service for a "way" target and Go_home_point_service for a "point" one,
     * both stopped first. Returns false, starting nothing, when no target is chosen. The widget's GO
     * uses it too.
     */
    static boolean start_go_home(Context context) {
        NotesDbAdapter dbHelper = new NotesDbAdapter(context);
        dbHelper.open();
        Cursor target = dbHelper.fetch_Current_target();
        String is_way = target.moveToFirst() ? target.getString(2) : "not";
        target.close();
        dbHelper.close();
        if (!is_way.equals("way") && !is_way.equals("point")) {
            return false;
        }
        context.stopService(new Intent(context, Go_home_way_service.class));
        context.stopService(new Intent(context, Go_home_point_service.class));
        context.startService(new Intent(context, is_way.equals("way") ? Go_home_way_service.class : Go_home_point_service.class));
        return true;
    }

    /**
     * Radar STOP: ends guidance and track recording.
     */
    public void stop_all_service() {
        stop_all_service(this);
    }

    static void stop_all_service(Context context) {
        context.stopService(new Intent(context, Go_home_way_service.class));
        context.stopService(new Intent(context, Go_home_point_service.class));
        context.stopService(new Intent(context, GPS_reck_track_service.class));
    }

    /**
     * Shown when the fix is too weak. "Yes" pushes the help fragment onto the back stack, so Back
     * returns to the radar, and hides the fab.
     */
    public void buildAlertMessageNoSatellitesInFix() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.GPS_NO_FIX_SATTELITE)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        fTrans = getFragmentManager().beginTransaction();
                        fTrans.replace(R.id.frgmCont, new helpFragment());
                        fTrans.addToBackStack(null);
                        fTrans.commit();
                        fab.hide();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        mSensorManager.unregisterListener(mCompassListener);
        mlocManager.removeUpdates(mlocListener);
        mlocManager.removeGpsStatusListener(gpsListener);
        mDbHelper.close();
        super.onDestroy();
    }

    /**
     * Every fix becomes the current position and a row of the passed way, which the radar, the map
     * and the widget draw.
     */
    public class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location loc) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            mDbHelper.InsertToTempTable(latitude, longitude, loc.getAccuracy(), loc.getAltitude());
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Counts the visible satellites and those in fix, and lists each visible one's elevation,
     * azimuth and PRN for the radar's sky view.
     */
    class MyGpsStatusListener implements GpsStatus.Listener {

        @Override
        public void onGpsStatusChanged(int event) {
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS || event == GpsStatus.GPS_EVENT_FIRST_FIX) {
                int satellites = 0;
                int inFix = 0;
                SatellitElevationList.clear();
                SatellitAzimuthList.clear();
                SatellitPNRList.clear();
                for (GpsSatellite sat : mlocManager.getGpsStatus(null).getSatellites()) {
                    if (sat.usedInFix()) {
                        inFix++;
                    }
                    satellites++;
                    SatellitElevationList.add(Math.round(sat.getElevation()));
                    SatellitAzimuthList.add(Math.round(sat.getAzimuth()));
                    SatellitPNRList.add(sat.getPrn());
                }
                SatellitesInFix = inFix;
                SatellitesVisibility = getString(R.string.SatellitesShow) + " " + Integer.toString(satellites) + ", "
                        + getString(R.string.SatellitesUse) + " " + Integer.toString(inFix) + " "
                        + getString(R.string.Satellites);
            }
        }
    }
}
