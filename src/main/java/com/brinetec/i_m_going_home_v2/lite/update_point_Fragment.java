/*
 * Edits one stored point. In onStart it loads the row selected by the "tag" argument through
 * fetchPointsForUpdate and fills in the name and coordinate fields. Save parses the typed
 * coordinates, writes them with UpdatePoint under the loaded id, and then shows the points list.
 * Cancel returns to that list without writing. onCreateView must run before onStart, because the
 * loading step writes into views that onCreateView finds. The database helper is opened in onStart
 * and closed in onStop.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class update_point_Fragment extends Fragment {

    int dimension_array = 0;
    final String LOG_TAG = "update_point_Fragment";
    FloatingActionButton fab;
    CheckBox checkBox_manually;
    EditText edit_latitude, edit_longitude;
    LinearLayout LinearLayout_coordinats, LinearLayout_coordinats_auto;
    Button buttonrecktrak, buttonrecpoint, button_cancel;
    /**
     * Used and closed within fetch_data_from_bd.
     */
    Cursor For_Update_point_Cursor;
    double latitude_manually = 0, longitude_manually = 0;
    AutoCompleteTextView mAutoComplete;
    View view;
    TextView TextView_lat_auto, TextView_lon_auto;

    /**
     * Latitude.
     */
    double latitude;
    /**
     * Longitude.
     */
    double longitude;
    /**
     * Altitude.
     */
    double altitude;
    /**
     * Accuracy.
     */
    double accuracy;
    String Text_lat, Text_lon;
    int SatellitesInFix = 0;
    /**
     * The "tag" argument passed to fetchPointsForUpdate. It stays 0 when no arguments are set.
     */
    Integer recieveInfo = 0;
    String Current_target_name;
    double LAT_point_key_from_position, LON_point_key_from_position;
    /**
     * The id read from the loaded row. UpdatePoint writes under this value, not under recieveInfo.
     */
    int Current_target_id;
    private NotesDbAdapter mDbHelper;

    public update_point_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "update_point_Fragment onCreate");
        // Looked up in the activity's layout. Only GoToRadarFragment shows it. GoTopointFragmetn
        // leaves it as it is.
        fab = getActivity().findViewById(R.id.fab);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(LOG_TAG, "update_point_Fragment onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "update_point_Fragment onStart");
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();
        SatellitesInFix = ((MainActivity) getActivity()).SatellitesInFix;
        Bundle arguments = getArguments();
        if (arguments != null) {

            recieveInfo = arguments.getInt("tag");

        }
        // Runs on every start, so when the fragment is started again the fields are refilled from
        // the database and unsaved edits are overwritten.
        fetch_data_from_bd();
    }

    /**
     * Reads the first row of the result: column 0 is the id, 1 the name, 2 the latitude and 3 the
     * longitude. moveToPosition(0) is needed because a new cursor starts before the first row.
     */
    private void fetch_data_from_bd() {
        For_Update_point_Cursor=mDbHelper.fetchPointsForUpdate(recieveInfo);
        For_Update_point_Cursor.moveToPosition(0);
        Current_target_id = For_Update_point_Cursor.getInt(0);
        Current_target_name = For_Update_point_Cursor.getString(1);
        LAT_point_key_from_position = For_Update_point_Cursor.getDouble(2);
        LON_point_key_from_position = For_Update_point_Cursor.getDouble(3);
        // String.valueOf and Double.parseDouble round-trip a double exactly, so saving without
        // edits writes back the same coordinates.
        edit_latitude.setText(String.valueOf(LAT_point_key_from_position));
        edit_longitude.setText(String.valueOf(LON_point_key_from_position));
        mAutoComplete.setText(Current_target_name);
        For_Update_point_Cursor.close();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "update_point_Fragment onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "update_point_Fragment onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "update_point_Fragment onStop");
        mDbHelper.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(LOG_TAG, "update_point_Fragment onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "update_point_Fragment onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(LOG_TAG, "update_point_Fragment onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_update_point, container, false);

        // Only the save and cancel buttons get handlers. checkBox_manually and buttonrecktrak are
        // not looked up in this class.
        buttonrecpoint = view.findViewById(R.id.onepoints);
        button_cancel = view.findViewById(R.id.button_cansel);
        edit_latitude = view.findViewById(R.id.edit_latitude);
        edit_longitude = view.findViewById(R.id.edit_longitude);
        LinearLayout_coordinats = view.findViewById(R.id.LinearLayout_coordinats);
        LinearLayout_coordinats_auto = view.findViewById(R.id.LinearLayout_coordinats_auto);
        mAutoComplete = view.findViewById(R.id.autoCompleteTextView1);
        TextView_lat_auto = view.findViewById(R.id.edit_latitude_auto);
        TextView_lon_auto = view.findViewById(R.id.edit_longitude_auto);


        buttonrecpoint.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String sAutoComplete = mAutoComplete.getText().toString();
                // Clearing the name, or leaving a single character, saves the point under the
                // current time in place of a name.
                if (sAutoComplete.length() < 2) {

                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd MMMM yyyy EEEE", Locale.getDefault());
                    sAutoComplete = formatter.format(Calendar.getInstance().getTime());

                }


                // The typed coordinates are always used. Text that does not parse, such as an empty
                // field, changes nothing: the form stays open with a message.
                try {
                    latitude_manually = Double.parseDouble(edit_latitude.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), R.string.wrong_coordinates, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    longitude_manually = Double.parseDouble(edit_longitude.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getActivity(), R.string.wrong_coordinates, Toast.LENGTH_LONG).show();
                    return;
                }

                // The row to change is chosen by the id loaded in fetch_data_from_bd.
                mDbHelper.UpdatePoint(Current_target_id,sAutoComplete, latitude_manually, longitude_manually);

                // Runs only after both coordinates parsed and the update was written.
                GoTopointFragmetn();

            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                GoTopointFragmetn();
            }
        });

        return view;
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Copies MainActivity's current coordinates into the read-only text views.
     */
    private void updateTextView() {
        Text_lat = String.valueOf(((MainActivity) getActivity()).latitude);
        TextView_lat_auto.setText(Text_lat);
        Text_lon = String.valueOf(((MainActivity) getActivity()).longitude);
        TextView_lon_auto.setText(Text_lon);
    }

    /**
     * Closes the helper before leaving, then hides the keyboard, replaces the container with a new
     * radarFragment and shows the FAB.
     */
    private void GoToRadarFragment() {
        mDbHelper.close();
        InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);


        Fragment fragment = new radarFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frgmCont, fragment);
        fragmentTransaction.commit();
        fab.show();


    }

    /**
     * Hides the keyboard while the view is still attached, then replaces the container with a new
     * pointsFragment. The transaction is not added to the back stack.
     */
    private void GoTopointFragmetn() {

        InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm2.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);


        Fragment fragment = new pointsFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frgmCont, fragment);
        fragmentTransaction.commit();



    }
}
