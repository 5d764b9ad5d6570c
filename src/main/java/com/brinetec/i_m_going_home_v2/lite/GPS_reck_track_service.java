package com.brinetec.i_m_going_home_v2.lite;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

/**
 * Records a track. target_Fragment inserts the track's name with insertNewNameTrack and starts this
 * service at once, so the newest track is the one recorded: every GPS fix is stored as one of its
 * points until the service is stopped.
 */
public class GPS_reck_track_service extends Service {
    private NotesDbAdapter mDbHelper;
    LocationManager mlocManager;
    LocationListener mlocListener;
    /** key_id and name of the track being recorded. */
    int key_id_track = 0;
    String name_track;

    @Override
    public void onCreate() {
        super.onCreate();
        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();

        // The newest track has the largest key_id. Columns are 0 name, 1 key_id.
        Cursor tracks = mDbHelper.extract_max_int_name_track();
        while (tracks.moveToNext()) {
            if (tracks.getInt(1) > key_id_track) {
                key_id_track = tracks.getInt(1);
                name_track = tracks.getString(0);
            }
        }
        tracks.close();

        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // GPS fixes arrive at most every 1000 ms, and only after a move of at least 2 m.
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 2, mlocListener);
    }

    @Override
    public void onDestroy() {
        mlocManager.removeUpdates(mlocListener);
        mDbHelper.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location loc) {
            mDbHelper.InsertNewPoint(key_id_track, loc.getLatitude(), loc.getLongitude(),
                    loc.getAccuracy(), loc.getAltitude(), name_track);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
