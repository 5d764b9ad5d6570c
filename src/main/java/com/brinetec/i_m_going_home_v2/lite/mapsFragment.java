/*
 * Shows saved points, recorded tracks and the temp-table path on a hybrid Google map. It also lets
 * the user name and save a new point by long press, and starts one of two services when a marker's
 * Go dialog is confirmed. onCreateView inflates the MapView, asks for the map asynchronously and
 * registers a GPS listener. onMapReady then opens the database adapter, draws everything, fits the
 * camera and wires the long-click, info-window and content listeners. Most state lives in fields
 * shared between these callbacks and the dialogs, chiefly mDbHelper, the cursors, googleMap_Loc
 * and coordinates saved before a dialog's button runs. On a first start a chain of five
 * instruction dialogs runs once, gated by a shared-preferences flag.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Map setup is split in two: onCreateView requests the map, and onMapReady runs later once it is
 * loaded, so code that needs the map belongs there or must check googleMap_Loc for null.
 */
public class mapsFragment extends Fragment implements OnMapReadyCallback {
    private static final String TAG = "mapsFragment";
    //for help
    SharedPreferences EducationSettings;
    /**
     * Name of the private preferences file holding the tutorial flag; onStart opens it.
     */
    public static final String EDUCATION_PREFERENCES = "EDUCATION_SETTING";
    /**
     * Key of the map tutorial flag in that file; a missing key reads as true, so a first start
     * shows the tutorial.
     */
    public static final String EDUCATION_PREFERENCES_MAP = "EDUCATION_PREFERENCES_MAP";
    boolean Need_Education = true;

    /**
     * Map that drawAllWay and drawCurrentWay draw on; onMapReady stores its map in googleMap_Loc,
     * not here.
     */
    private GoogleMap googleMap;
    /**
     * Position of the previous location update; MyLocationListener starts each new red segment
     * here.
     */
    LatLng prev;
    /**
     * prev2 and current2 are the running segment ends shared by the track loops in onMapReady and
     * by drawCurrentWay, so one drawing pass leaves prev2 set for the next.
     */
    LatLng prev2;
    /**
     * prev3 and current3 are the segment ends for the temp-table path drawn in onMapReady.
     */
    LatLng prev3;
    LatLng current2;
    LatLng current3;
    LatLng MovCamLatLng;
    /**
     * 0 until the first location update arrives; that update seeds prev so the line starts at it.
     */
    int flag = 0;
    /**
     * 0 until drawCurrentWay first seeds prev2; later calls keep whatever prev2 earlier drawing
     * left.
     */
    int flag2 = 0;
    /**
     * Counts the backward steps drawCurrentWay takes over the current way.
     */
    int countcirkl;
    MapView mMapView;
     private NotesDbAdapter mDbHelper;
     private Cursor Point_Track_Cursor;
     Cursor For_Update_point_Cursor;
     private int Key_Id_Track;
     private String Key_Name_Track;
     private Cursor All_track_Cursor;
     Cursor All_point_Cursor;
     private Cursor All_temp_point_Cursor;
     private double LatTrack;
     private double LonTrack;
     int SatellitesInFix;
     double double_latitude, double_longitude;
     Cursor Current_target_Cursor;
     int Current_target_id;
     String Current_target_name;
     /**
      * Holds "way" or "point" from the current-target row; the default matches neither, so
      * drawCurrentWay draws nothing for it until a row sets it.
      */
     String Current_target_is_way = "not";
     Cursor Current_Way_Cursor;
     double LineLatitude = 0;
     double LineLongitude = 0;
     int Number_Current_Way;

     private String Name_entered;
     /**
      * Coordinates of the point being named, saved before the dialog opens because its Yes button
      * reads them later.
      */
     double LatOldTabl, LonOldTabl;

     LocationManager mlocManager;
     LocationListener mlocListener;

    /**
     * Coordinates of the target point, set by check_and_starting_servis_go_home or by
     * drawCurrentWay.
     */
    double LAT_point_key_from_position = 0;
    double LON_point_key_from_position = 0;
    double LAT_TEMP, LON_TEMP;
    /**
     * Scratch values of the marker being built or clicked, shared by onMapReady, CreatNewPoint and
     * the info-window listener.
     */
    double LatMarker, LngMarker;
    String SnippetMarker, NameMarker, NameNewPoint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MapFragment ", "onCreate");
    }

    /**
     * Builds the view and starts location updates; the map itself arrives later in onMapReady.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_maps, container, false);

        mMapView = rootView.findViewById(R.id.mapView);
        // MapView must receive the fragment's lifecycle calls, starting with onCreate before
        // getMapAsync; onResume, onPause and onLowMemory forward the rest.
        mMapView.onCreate(savedInstanceState);
        Log.d(TAG, "onCreateView");
        mMapView.getMapAsync(this);


        //It's get actual location
        mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // One listener for the fragment's life: registered again when the view comes back from the
        // back stack, it replaces its own earlier request instead of adding another.
        if (mlocListener == null) mlocListener = new MyLocationListener();
        // Without either location permission the view is returned with no updates requested; the
        // map still loads, and nothing here asks the user for the permission.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return rootView;
        }
        // GPS updates come at most once per 1000 ms and only after at least 2 metres of movement,
        // delivered to MyLocationListener.
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 2, mlocListener);

        return rootView;

    }

    @Override
    public void onMapReady(final GoogleMap Th_googleMap_Loc) {

        // The adapter opened here is kept in mDbHelper and closed in onDestroy, or here when the
        // view comes back from the back stack with a new map.
        if (mDbHelper != null) mDbHelper.close();
        // All database work in onMapReady, the naming dialog and the service start goes through
        // this adapter.
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();

        // Stored for the listeners; MyLocationListener draws only once this is non-null.
        googleMap_Loc = Th_googleMap_Loc;
        // Collects every saved point and the first point of every track, but not the temp path, to
        // fit the camera afterwards.
        LatLngBounds.Builder bc = new LatLngBounds.Builder();
        try {
            // get All Point from BD
            All_point_Cursor = mDbHelper.fetchPoints();
            // An empty table makes moveToFirst return false, so no markers are added and the
            // builder gets no point from here.
            if (All_point_Cursor.moveToFirst() && All_point_Cursor.getCount() != 0) {
                All_point_Cursor.moveToFirst();
                SnippetMarker = All_point_Cursor.getString(0);
                NameMarker = All_point_Cursor.getString(1);
                LatMarker = All_point_Cursor.getDouble(2);
                LngMarker = All_point_Cursor.getDouble(3);
                googleMap_Loc.addMarker(new MarkerOptions().position(new LatLng(LatMarker, LngMarker)).title(NameMarker).snippet(SnippetMarker));
                bc.include(new LatLng(LatMarker, LngMarker));

                // moveToNext advances from the first row already drawn, so each row yields exactly
                // one marker.
                while (All_point_Cursor.moveToNext()) {
                    SnippetMarker = All_point_Cursor.getString(0);
                    NameMarker = All_point_Cursor.getString(1);
                    LatMarker = All_point_Cursor.getDouble(2);
                    LngMarker = All_point_Cursor.getDouble(3);
                    googleMap_Loc.addMarker(new MarkerOptions().position(new LatLng(LatMarker, LngMarker)).title(NameMarker).snippet(SnippetMarker));
                    bc.include(new LatLng(LatMarker, LngMarker));
                }
            }
        } catch (Exception e) {
            // An exception ends the marker loop but keeps the markers already added, and the track
            // section below still runs.
            Log.e("mapfgagment_err", "Error " + e.getMessage());
        }

        try {
            //Insert to google map all way and bounds
            All_track_Cursor = mDbHelper.fetchNameAndDateTrack();
            if (All_track_Cursor.moveToFirst() && All_track_Cursor.getCount() != 0) {
                All_track_Cursor.moveToFirst();
                Key_Id_Track = All_track_Cursor.getInt(0);
                Key_Name_Track = All_track_Cursor.getString(1);
                Point_Track_Cursor = mDbHelper.fetch_Current_way(Key_Id_Track);
                if (Point_Track_Cursor.moveToFirst() && Point_Track_Cursor.getCount() != 0) {
                    LatTrack = 0;
                    LonTrack = 0;
                    LatTrack = Point_Track_Cursor.getDouble(0);
                    LonTrack = Point_Track_Cursor.getDouble(1);
                    // Only the track's first point enters the bounds, so the camera fits track
                    // starts, not whole tracks.
                    bc.include(new LatLng(LatTrack, LonTrack));
                    // The "way" prefix marks a track marker: track 7 gets snippet "way7", which
                    // check_and_starting_servis_go_home strips back to 7.
                    googleMap_Loc.addMarker(new MarkerOptions().position(new LatLng(LatTrack, LonTrack)).title(Key_Name_Track).snippet("way" + String.valueOf(Key_Id_Track)));
                    prev2 = new LatLng(LatTrack, LonTrack);
                    Random rnd = new Random();
                    // One random opaque colour per track; every segment of that track shares it.
                    int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                    // One polyline per consecutive pair, so a track of n points gives n-1 segments
                    // and a one-point track only its marker.
                    while (Point_Track_Cursor.moveToNext()) {
                        LatTrack = Point_Track_Cursor.getDouble(0);
                        LonTrack = Point_Track_Cursor.getDouble(1);
                        current2 = new LatLng(LatTrack, LonTrack);
                        googleMap_Loc.addPolyline(new PolylineOptions().add(prev2, current2).width(6).color(color).visible(true));
                        prev2 = current2;
                        current2 = null;
                    }

                }

                // Repeats the drawing for the remaining tracks; the first track already assigned
                // Point_Track_Cursor, so the close below has a cursor to close.
                while (All_track_Cursor.moveToNext()) {
                    Key_Id_Track = All_track_Cursor.getInt(0);
                    Key_Name_Track = All_track_Cursor.getString(1);
                    Point_Track_Cursor.close();
                    Point_Track_Cursor = mDbHelper.fetch_Current_way(Key_Id_Track);
                    if (Point_Track_Cursor.moveToFirst() && Point_Track_Cursor.getCount() != 0) {
                        LatTrack = 0;
                        LonTrack = 0;
                        LatTrack = Point_Track_Cursor.getDouble(0);
                        LonTrack = Point_Track_Cursor.getDouble(1);
                        bc.include(new LatLng(LatTrack, LonTrack));
                        googleMap_Loc.addMarker(new MarkerOptions().position(new LatLng(LatTrack, LonTrack)).title(Key_Name_Track).snippet("way" +  String.valueOf(Key_Id_Track)));
                        prev2 = new LatLng(LatTrack, LonTrack);
                        Random rnd = new Random();
                        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                        while (Point_Track_Cursor.moveToNext()) {
                            LatTrack = Point_Track_Cursor.getDouble(0);
                            LonTrack = Point_Track_Cursor.getDouble(1);
                            current2 = new LatLng(LatTrack, LonTrack);
                            googleMap_Loc.addPolyline(new PolylineOptions().add(prev2, current2).width(6).color(color).visible(true));
                            prev2 = current2;
                            current2 = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("mapfgagment_err", "Error " + e.getMessage());
        }

        try {
            // Temp-table rows give latitude in column 0 and longitude in column 1.
            All_temp_point_Cursor = mDbHelper.fetchAllNotesTempTable();
            if (All_temp_point_Cursor.moveToFirst() && All_temp_point_Cursor.getCount() != 0) {
                All_temp_point_Cursor.moveToFirst();
                LAT_TEMP = All_temp_point_Cursor.getDouble(0);
                LON_TEMP = All_temp_point_Cursor.getDouble(1);
                // A first row at (0,0) sets no start, so the path never begins at that position.
                if (!(LAT_TEMP == 0 && LON_TEMP == 0)) {
                    prev3 = new LatLng(LAT_TEMP, LON_TEMP);
                }

                while (All_temp_point_Cursor.moveToNext()) {
                    // A zero coordinate left from the previous row restarts the line at this row.
                    // Rows (10,20), (0,0), (11,21): the second row draws nothing because both are
                    // zero; at the third, LAT_TEMP is 0, so prev3 becomes (11,21) and the segment
                    // runs from (11,21) to itself, with no line joining across the zero row. The
                    // test uses ||, so a row such as (0,5) also restarts the next one.
                    if (LAT_TEMP == 0 || LON_TEMP == 0) {
                        LAT_TEMP = All_temp_point_Cursor.getDouble(0);
                        LON_TEMP = All_temp_point_Cursor.getDouble(1);
                        prev3 = new LatLng(LAT_TEMP, LON_TEMP);
                    }
                    LAT_TEMP = All_temp_point_Cursor.getDouble(0);
                    LON_TEMP = All_temp_point_Cursor.getDouble(1);
                    current3 = new LatLng(LAT_TEMP, LON_TEMP);
                    // Only a row at exactly (0,0) is left undrawn; prev3 still moves to it.
                    if (!(LAT_TEMP == 0 && LON_TEMP == 0)) {
                        googleMap_Loc.addPolyline(new PolylineOptions().add(prev3, current3).width(6).color(Color.RED).visible(true));
                    }

                    prev3 = current3;
                    current3 = null;
                }
            }
        } catch (Exception e) {
            Log.e("mapfgagment_err", "Error " + e.getMessage());
        }

        try {
            // build throws IllegalStateException when nothing was included, as with no points and
            // no tracks; it is logged and the camera stays where it was. The 10 is padding in
            // pixels around the bounds.
            googleMap_Loc.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 10));
        } catch (Exception e) {
            Log.e("mapfgagment_err", "Error " + e.getMessage());
        }

        // Adds Marker map touch
        googleMap_Loc.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latLng) {
                // Reset first so that a geocoder failure opens the dialog with an empty name
                // instead of the previous address.
                NameNewPoint = "";
                try {
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

                    // At most one address is asked for.
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                    // An empty result list makes get(0) throw; the catch below takes it and the
                    // name stays empty.
                    Address address = addresses.get(0);
                    // The address lines it has, at most the first three, are joined with ", " to
                    // prefill the point name.
                    String addressString = address.getAddressLine(0);
                    for (int line = 1; line <= Math.min(address.getMaxAddressLineIndex(), 2); line++) {
                        addressString = addressString + ", " + address.getAddressLine(line);
                    }



                    Log.e("IGA", "Address" + addressString);

                    NameNewPoint = addressString;

                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Runs after any exception the catch handles, so a long press reaches the naming
                // dialog even when lookup fails.
                CreatNewPoint(latLng.latitude, latLng.longitude, NameNewPoint);
            }
        });

        /*** Set a listener for info window instructions. */
        googleMap_Loc.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {

                // Saved into fields because the Go button runs after this method returns; opening
                // another marker's window before pressing Go replaces them.
                SnippetMarker = marker.getSnippet();
                NameMarker = marker.getTitle();
                LatLng position = marker.getPosition();
                double_latitude = position.latitude;
                double_longitude = position.longitude;
                marker.hideInfoWindow();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the satellite count kept by the hosting MainActivity; the cast
                        // requires this fragment to live in that activity.
                        SatellitesInFix = ((MainActivity) getActivity()).SatellitesInFix;
                        // With fewer than 2 satellites no target is set and the user is offered
                        // the help screen instead.
                        if (SatellitesInFix < 2) {
                            buildAlertMessageNoSatellitesInFix();
                        } else {
                            check_and_starting_servis_go_home(SnippetMarker, NameMarker, double_latitude, double_longitude);
                        }
                    }
                });
                // Cancel does nothing beyond the dialog's own dismissal.
                dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialogBuilder.setTitle(marker.getTitle());
                dialogBuilder.setIcon(R.drawable.ic_go_button);
                dialogBuilder.setMessage(R.string.go_target);
                dialogBuilder.create().show();
            }

        });

        // Returning null from getInfoWindow keeps the default window frame, and getInfoContents
        // supplies only its body: title plus latitude and longitude.
        googleMap_Loc.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Inflated with no parent; the map takes the returned view and renders it into the
                // info window.
                View myContentView = getActivity().getLayoutInflater().inflate(
                        R.layout.markerlayout, null);
                LatLng latlong = marker.getPosition();
                TextView tvName = myContentView.findViewById(R.id.tv_name);
                TextView tvLat = myContentView.findViewById(R.id.tv_lat);
                TextView tvLng = myContentView.findViewById(R.id.tv_lng);
                tvName.setText(marker.getTitle());
                tvLat.setText(getString(R.string.latitude)+": " + latlong.latitude);
                tvLng.setText(getString(R.string.longitude)+": " + latlong.longitude);
                return myContentView;
            }
        });

        //Tupe map
        googleMap_Loc.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // Turn on the My Location layer and the related control on the map.
         googleMap_Loc.getUiSettings().setCompassEnabled(true);
         googleMap_Loc.getUiSettings().setZoomControlsEnabled(true);
         // The my-location button only has an effect once setMyLocationEnabled below runs.
         googleMap_Loc.getUiSettings().setMyLocationButtonEnabled(true);
        // The four closes share one try, so an exception on one skips the ones after it. With no
        // track there is no track point cursor.
        try {
            // Every cursor has been read to its end by this point, so closing them removes nothing
            // already drawn.
            All_track_Cursor.close();
            if (Point_Track_Cursor != null) Point_Track_Cursor.close();
            All_point_Cursor.close();
            All_temp_point_Cursor.close();
        } catch (Exception e) {
            Log.e("mapfgagment_err", "Error " + e.getMessage());
        }
        // setMyLocationEnabled needs a location permission. Without one the method returns here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
         // Turns on the user-location layer that the my-location button relies on.
         googleMap_Loc.setMyLocationEnabled(true);


    }


    GoogleMap googleMap_Loc;

    /**
     * Creat dialog for Yes or NO creating new point
     **/
    private void CreatNewPoint(final double latitude, final double longitude, String NameNewPoint) {
        // Asks for a name for the long-pressed position and, on Yes with a non-empty name, stores
        // the point and adds its marker; the coordinates go through LatOldTabl and LonOldTabl
        // because the button listener runs later.
        LatOldTabl = latitude;
        LonOldTabl = longitude;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.save_geo_point);
        builder.setMessage(R.string.enter_name_geo_point);
        // The edit field is prefilled with the geocoded address, or left empty when lookup failed.
        final EditText input = new EditText(getActivity());
       input.setText(NameNewPoint);
        input.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setIcon(R.mipmap.ic_map_pin);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String name_entered = input.getText().toString();
                // An empty name shows a toast and saves nothing; the dialog closes either way.
                if (name_entered != null && !name_entered.isEmpty()) {
                    // The shared adapter is replaced by a newly opened one, which onDestroy later
                    // closes.
                    mDbHelper.close();
                    mDbHelper = new NotesDbAdapter(getActivity());
                    mDbHelper.open();
                    // Saves the entered name with the coordinates kept in LatOldTabl and
                    // LonOldTabl.
                    mDbHelper.InsertToOldTable(name_entered, LatOldTabl, LonOldTabl);
                    // The last row of fetchPoints is taken as the point just inserted, so this
                    // relies on that query returning the newest row last; its column 0 becomes the
                    // snippet id the Go action parses.
                    All_point_Cursor = mDbHelper.fetchPoints();
                    if (All_point_Cursor.moveToFirst() && All_point_Cursor.getCount() != 0) {
                        All_point_Cursor.moveToLast();
                        SnippetMarker = All_point_Cursor.getString(0);
                        NameMarker = All_point_Cursor.getString(1);
                        LatMarker = All_point_Cursor.getDouble(2);
                        LngMarker = All_point_Cursor.getDouble(3);
                        googleMap_Loc.addMarker(new MarkerOptions().position(new LatLng(LatMarker, LngMarker)).title(NameMarker).snippet(SnippetMarker));
                    }
                    // No other code reads this cursor once the marker is added.
                    All_point_Cursor.close();
                }else {
                    Toast.makeText(getActivity(), R.string.empty_name, Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * check and start servis is go to home
     **/
    private void check_and_starting_servis_go_home(String SnippetMarker, String NameMarker, double latitude, double longitude) {
        // Sets the chosen marker as the current target in the database and restarts the matching
        // service; the snippet decides between a track and a saved point.
        int target_id;
        // Track markers carry snippets of the form "way" plus id.
        if (SnippetMarker.startsWith("way")){
            // replaceFirst removes only the leading prefix: "way12" becomes "12".
            String target_id_string = SnippetMarker.replaceFirst("way","");
            // A rest that does not parse as an int leaves target_id at 0.
            target_id = 0;
            try {
                target_id = Integer.parseInt(target_id_string);
            } catch (NumberFormatException e){
            }
           // Deletes the current-target entry for this id, then inserts the marker's name and
           // position as a track target.
           mDbHelper.DeleteFromCurrentTarget(target_id);
               //From way to current target
               mDbHelper.InsertFromCurrentTarget(target_id,NameMarker,latitude,longitude);

               // Both services are stopped before one starts, so afterwards the way service runs
               // and the point service does not.
               getActivity().stopService(new Intent(getActivity(), Go_home_way_service.class));
               getActivity().stopService(new Intent(getActivity(), Go_home_point_service.class));
               getActivity().startService(new Intent(getActivity(), Go_home_way_service.class));

        } else {
            target_id = 0;
            try {
                // Point markers carry the point id as snippet; text that fails to parse leaves 0.
                target_id = Integer.parseInt(SnippetMarker);
            } catch (NumberFormatException e){
            }
            //From point to current target
            For_Update_point_Cursor = mDbHelper.fetchPointsForUpdate(target_id);
            // Expects a row for target_id; that row's own id, name and stored coordinates, not the
            // marker's values, become the target.
            For_Update_point_Cursor.moveToPosition(0);
            Current_target_id = For_Update_point_Cursor.getInt(0);
            Current_target_name = For_Update_point_Cursor.getString(1);
            LAT_point_key_from_position = For_Update_point_Cursor.getDouble(2);
            LON_point_key_from_position = For_Update_point_Cursor.getDouble(3);

            // As for tracks, the entry for this id is removed before the point row is inserted.
            mDbHelper.DeleteFromCurrentTarget(target_id);
            mDbHelper.InsertFromCurrentTargetPoints(Current_target_id, Current_target_name, LAT_point_key_from_position, LON_point_key_from_position);

            getActivity().stopService(new Intent(getActivity(), Go_home_way_service.class));
            getActivity().stopService(new Intent(getActivity(), Go_home_point_service.class));
            // Same stop-both-then-start order, here starting the point service.
            getActivity().startService(new Intent(getActivity(), Go_home_point_service.class));
            For_Update_point_Cursor.close();
        }
    }

    /**
     * Tells the user GPS has too few satellites and offers to open the help screen.
     */
    private void buildAlertMessageNoSatellitesInFix() {
        final helpFragment helpFrag = new helpFragment();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons must
        // be pressed.
        builder.setMessage(R.string.GPS_NO_FIX_SATTELITE)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            // Yes swaps the help fragment into frgmCont through the activity's
                            // shared transaction field, adds it to the back stack so back returns
                            // to the map, and hides the floating button.
                            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                ((MainActivity)getActivity()).fTrans = getFragmentManager().beginTransaction();
                                ((MainActivity)getActivity()).fTrans.replace(R.id.frgmCont,helpFrag);
                                ((MainActivity)getActivity()).fTrans.addToBackStack(null);
                                ((MainActivity)getActivity()).fTrans.commit();
                                ((MainActivity)getActivity()).fab.hide();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Receives the GPS updates requested in onCreateView and traces the user's movement in red on
     * the map.
     */
    public class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location loc) {

            LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            // The first update has no previous position, so prev is set to it and the first
            // segment runs from that point to itself.
            if (flag == 0) {
                prev = latLng;
                flag = 1;
            }
            // A fix that comes before the map only moves prev, so the line starts there.
            if (googleMap_Loc != null) {
                CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
                googleMap_Loc.animateCamera(center);
                // Each update adds one red segment from the previous position; updates are spaced
                // by at least 1000 ms and 2 metres as requested.
                googleMap_Loc.addPolyline(new PolylineOptions().add(prev, latLng).width(6).color(Color.RED).visible(true));
            }

            // Moves on every update, whether or not the map exists yet.
            prev = latLng;
        }

        public void onProviderDisabled(String provider) {
            // Short toasts report when the user turns GPS off or on.
            Toast.makeText(getActivity().getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
        }


        public void onProviderEnabled(String provider) {
            Toast.makeText(getActivity().getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();
        }


        /**
         * Status changes are ignored.
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }

    /**
     * Same naming flow as CreatNewPoint, but the name defaults to the current time and no marker
     * is added after the save.
     */
    protected void showDialogButton(LatLng latLng) {
        LatOldTabl = latLng.latitude;
        LonOldTabl = latLng.longitude;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Сохранение точки");
        builder.setMessage("Введите имя точки");
        final EditText input = new EditText(getActivity());
        // Default name from getDateTime, which the user can overwrite.
        input.setText(getDateTime());
        input.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setIcon(R.drawable.ic_action_go);
        builder.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name_entered = input.getText().toString();
                        if (name_entered != null && !name_entered.isEmpty()) {
                            // Stores a newly opened adapter in mDbHelper, which onDestroy later
                            // closes, and inserts through it.
                            mDbHelper = new NotesDbAdapter(getActivity());
                            mDbHelper.open();
                            mDbHelper.InsertToOldTable(name_entered, LatOldTabl, LonOldTabl);
                        }else {
                            // An empty name saves nothing.
                            Toast.makeText(getActivity(), "Empty name! Enter the name of the point.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        builder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();

    }

    private String getDateTime() {
        // The pattern gives 24-hour time first, then day, month and four-digit year, with a
        // trailing space in the result; formatting uses the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy ");
        return dateFormat.format(new Date());
    }



    /**
     * Opens its own adapter and marks only the first point of the first track; the later rows of
     * both cursors are not read.
     */
    private void drawAllWay() {
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();

        //Insert to google map all way
        All_track_Cursor = mDbHelper.fetchNameAndDateTrack();
        if (All_track_Cursor.moveToFirst() && All_track_Cursor.getCount() != 0) {
            All_track_Cursor.moveToFirst();
            Key_Id_Track = All_track_Cursor.getInt(0);
            Key_Name_Track = All_track_Cursor.getString(1);
            Point_Track_Cursor = mDbHelper.fetch_Current_way(Key_Id_Track);
            if (Point_Track_Cursor.moveToFirst() && Point_Track_Cursor.getCount() != 0) {
                LatTrack = 0;
                LonTrack = 0;
                LatTrack = Point_Track_Cursor.getDouble(0);
                LonTrack = Point_Track_Cursor.getDouble(1);
                // This snippet is the bare track id without the "way" prefix, so the Go action
                // would parse it as a point id.
                googleMap.addMarker(new MarkerOptions().position(new LatLng(LatTrack, LonTrack)).title(Key_Name_Track).snippet(String.valueOf(Key_Id_Track)));
            }
        }
    }

    /**
     * Draws the active target from fetch_Current_target: for a track, its points in blue from last
     * row back to first with start and finish markers; for a point, one finish marker; then
     * centres the camera at zoom 15.
     */
    private void drawCurrentWay() {
        countcirkl = 0;
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();

        //Insert to google map current way and bounds
        Current_target_Cursor = mDbHelper.fetch_Current_target();
        if (Current_target_Cursor.moveToFirst() && Current_target_Cursor.getCount() != 0) {
            Current_target_Cursor.moveToPosition(0);
            // Column order of this query: name, id, kind ("way" or "point"), latitude, longitude.
            Current_target_name = Current_target_Cursor.getString(0);
            Current_target_id = Current_target_Cursor.getInt(1);
            Current_target_is_way = Current_target_Cursor.getString(2);
            LAT_point_key_from_position = Current_target_Cursor.getDouble(3);
            LON_point_key_from_position = Current_target_Cursor.getDouble(4);
            if (Current_target_is_way.equals("way")) {
                Current_Way_Cursor = mDbHelper.fetch_Current_way(Current_target_id);
                // The walk starts at the last row, which gets the blue start marker; the first row
                // becomes the finish.
                Current_Way_Cursor.moveToLast();
                // Index of the last row: 5 points give 4.
                Number_Current_Way = Current_Way_Cursor.getCount() - 1;
                LineLatitude = Current_Way_Cursor.getDouble(0);
                LineLongitude = Current_Way_Cursor.getDouble(1);
                MarkerOptions Option_Current_Way = new MarkerOptions().position(new LatLng(LineLatitude, LineLongitude)).title("Strat " + Current_target_name);
                Option_Current_Way.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                googleMap.addMarker(Option_Current_Way).showInfoWindow();
                current2 = new LatLng(LineLatitude, LineLongitude);
                // Only the first call seeds prev2 here, because flag2 stays 1 afterwards.
                if (flag2 == 0) {
                    prev2 = current2;
                    flag2 = 1;
                }

                // Each pass draws from prev2 to the row visited before the step. With rows A, B, C
                // and a fresh prev2, the passes draw C to C and then C to B, stop when A is first,
                // and leave MovCamLatLng at B, where the camera centres.
                while (!Current_Way_Cursor.isFirst()) {
                    countcirkl++;
                    current2 = new LatLng(LineLatitude, LineLongitude);
                    Current_Way_Cursor.moveToPrevious();
                    LineLatitude = Current_Way_Cursor.getDouble(0);
                    LineLongitude = Current_Way_Cursor.getDouble(1);
                    googleMap.addPolyline(new PolylineOptions().add(prev2, current2).width(6).color(Color.BLUE).visible(true));
                    prev2 = current2;
                    MovCamLatLng = current2;
                    current2 = null;
                }
                // After the loop LineLatitude and LineLongitude hold the first row, where the
                // finish marker goes.
                MarkerOptions FinishEnd = new MarkerOptions().position(new LatLng(LineLatitude, LineLongitude)).title("Finish " + Current_target_name);
                googleMap.addMarker(FinishEnd).showInfoWindow();
                // Zoom 15 on MovCamLatLng; moveCamera right after animateCamera sets the same view
                // at once.
                CameraUpdate updateMyPosCenter = CameraUpdateFactory.newLatLngZoom(MovCamLatLng, 15f);
                googleMap.animateCamera(updateMyPosCenter);
                googleMap.moveCamera(updateMyPosCenter);
            }
            // For a point target only the stored coordinates are used, and the camera jumps there
            // with no animation.
            if (Current_target_is_way.equals("point")) {
                current2 = new LatLng(LAT_point_key_from_position, LON_point_key_from_position);
                MarkerOptions FinishEnd = new MarkerOptions().position(new LatLng(LAT_point_key_from_position, LON_point_key_from_position)).title("Finish " + Current_target_name);

                googleMap.addMarker(FinishEnd).showInfoWindow();
                CameraUpdate updateMyPosCenter = CameraUpdateFactory.newLatLngZoom(current2, 15f);
                googleMap.moveCamera(updateMyPosCenter);
            }

        }
        // Cursors and adapter are closed only when the target row exists, and the way cursor only
        // for a "way" target, the one case that opened it.
        if (Current_target_Cursor.moveToFirst() && Current_target_Cursor.getCount() != 0) {
            Current_target_Cursor.close();
            if (Current_target_is_way.equals("way")) {
                Current_Way_Cursor.close();
            }
            mDbHelper.close();
        }
    }

   @Override
    public void onStart() {
       super.onStart();
        Log.d("Fragment map", "onStart");
        // The tutorial flag is read each time the fragment starts and defaults to true.
        EducationSettings = getActivity().getSharedPreferences(EDUCATION_PREFERENCES, Context.MODE_PRIVATE);
        Need_Education = EducationSettings.getBoolean(EDUCATION_PREFERENCES_MAP, true);
        if (Need_Education) {
            instruction_step_1();
            // The flag is written false right after step 1 is shown, so the tutorial does not
            // return even if the user leaves it halfway.
            SharedPreferences.Editor editor = EducationSettings.edit();
            editor.putBoolean(EDUCATION_PREFERENCES_MAP, false);
            editor.apply();
        }
    }

    /**
     * First of five full-screen tutorial dialogs; each opens the next when its image is tapped and
     * then dismisses itself.
     */
    private void instruction_step_1(){
        final Dialog alertDialog = new Dialog(getActivity());
        // The title feature must be requested before setContentView, which the framework enforces
        // by throwing.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.instruction_marker_touch);
        // A transparent window background lets only the layout's own image show over the map.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps are ignored; only the image advances the tutorial.
        alertDialog.setCancelable(false);
        ImageView btn_got_it = alertDialog.findViewById(R.id.dialog_marker_touch);
        btn_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is shown before this one is dismissed, so no gap appears between
                // steps.
                instruction_step_2();
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        alertDialog.show();
    }

    /**
     * Second step with the same structure; its image opens step 3.
     */
    private void instruction_step_2(){
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.instruction_marker_touch_2);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        ImageView btn_got_it = alertDialog.findViewById(R.id.dialog_marker_touch_2);
        btn_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instruction_step_3();
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        alertDialog.show();
    }

    /**
     * Third step; its image opens step 4.
     */
    private void instruction_step_3(){
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.instruction_marker_touch_3);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        ImageView btn_got_it = alertDialog.findViewById(R.id.dialog_marker_touch_3);
        btn_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instruction_step_4();
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        alertDialog.show();
    }

    /**
     * Fourth step; its image opens step 5.
     */
    private void instruction_step_4(){
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.instruction_marker_touch_4);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        ImageView btn_got_it = alertDialog.findViewById(R.id.dialog_marker_touch_4);
        btn_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instruction_step_5();
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        alertDialog.show();
    }
    /**
     * Last step: tapping its image only dismisses it, ending the chain.
     */
    private void instruction_step_5(){
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.instruction_marker_touch_5);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        ImageView btn_got_it = alertDialog.findViewById(R.id.dialog_marker_touch_5);
        btn_got_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null until onCreateView has run, hence the guard.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        // Closes the adapter mDbHelper holds at this point.
        mDbHelper.close();
        // removeUpdates is skipped without a location permission, matching onCreateView, which
        // registered nothing in that case.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Removes the listener so GPS updates stop with the fragment.
        mlocManager.removeUpdates(mlocListener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded so the MapView can release memory it holds.
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    // AsyncTask to wait load map
    class Wait_map extends AsyncTask<Integer, Integer, Void> {
        /**
         * Built by a field initializer, so the handler is created with the task object and needs
         * the fragment attached to an activity at that moment.
         */
        ProgressBarHandler mProgressBarHandler = new ProgressBarHandler(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the spinner can be shown here.
            mProgressBarHandler.show();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // Blocks the background thread for 100000 ms, that is 100 seconds, then finishes
                // without publishing progress.
                TimeUnit.MILLISECONDS.sleep(100000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread once the sleep ends or is interrupted.
            mProgressBarHandler.hide();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        private void getFloor(int floor)   throws InterruptedException {
            TimeUnit.SECONDS.sleep(1);
        }

        /**
         * Overlays a large indeterminate spinner on the activity and toggles its visibility.
         */
        public class ProgressBarHandler {
            private ProgressBar mProgressBar;
            private Context mContext;

            public ProgressBarHandler(Context context) {
                mContext = context;
                // Takes the root of the content view so the overlay covers the whole window; the
                // context must be an Activity for the cast.
                ViewGroup layout = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content).getRootView();

                mProgressBar = new ProgressBar(mContext,null, android.R.attr.progressBarStyleLarge);
                mProgressBar.setIndeterminate(true);
                // A full-size RelativeLayout with centre gravity keeps the spinner in the middle.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout rl = new RelativeLayout(mContext);

                rl.setGravity(Gravity.CENTER);
                rl.addView(mProgressBar);

                // show and hide only toggle the spinner's visibility; the overlay layout stays in
                // the root view.
                layout.addView(rl, params);

                // The spinner starts hidden until show is called.
                hide();
            }

            public void show() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            /**
             * INVISIBLE keeps the spinner's space in the layout, unlike GONE.
             */
            public void hide() {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
