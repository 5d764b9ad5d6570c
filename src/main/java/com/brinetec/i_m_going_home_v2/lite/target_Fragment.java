/*
 * Shows a form that either saves a single target point or starts recording a named track, then
 * returns to the radar screen. In automatic mode the point is MainActivity's current latitude and
 * longitude, read at click time. In manual mode the point comes from two edit fields. onCreateView
 * finds the views before onStart opens the database helper and onResume picks the mode, so the
 * click handlers rely on all three having run. A "tag" argument of 1 keeps the form in manual
 * mode. A name shorter than two characters is replaced by the current local time.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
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

public class target_Fragment extends Fragment {

    int dimension_array = 0;
    final String LOG_TAG = "TargetFragment";
    FloatingActionButton fab;
    CheckBox checkBox_manually;
    EditText edit_latitude, edit_longitude;
    LinearLayout LinearLayout_coordinats, LinearLayout_coordinats_auto;
    Button buttonrecktrak, buttonrecpoint, button_cancel;
    /**
     * Set only by the save-point click in manual mode. If latitude parses but longitude does not,
     * latitude_manually is already changed even though nothing is saved.
     */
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
    /**
     * String forms of MainActivity's coordinates as last written into the edit fields or the
     * automatic text views.
     */
    String Text_lat, Text_lon;
    /**
     * Copied from MainActivity on each onStart.
     */
    int SatellitesInFix = 0;
    /**
     * Holds the "tag" argument. checkBoxGetisChecked treats 1 as forced manual mode. It stays 0
     * when no arguments are set.
     */
    Integer recieveInfo = 0;
    private NotesDbAdapter mDbHelper;

    public target_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "Fragment2 onCreate");
        // Looked up in the activity's layout, not in this fragment's view, which does not exist
        // yet in onCreate. GoToRadarFragment shows it again when leaving.
        fab = getActivity().findViewById(R.id.fab);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(LOG_TAG, "Fragment2 onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "Fragment2 onStart");
        // A new helper is opened on every start and closed in onStop, so the button handlers can
        // use it only while the fragment is started.
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();
        SatellitesInFix = ((MainActivity) getActivity()).SatellitesInFix;
        Bundle arguments = getArguments();
        if (arguments != null) {

            // Bundle.getInt returns 0 when the key is absent, which leaves automatic mode in
            // effect.
            recieveInfo = arguments.getInt("tag");

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "Fragment2 onResume");
        // Unchecking before calling checkBoxGetisChecked makes each resume start in automatic mode
        // unless tag is 1, which checks the box again. Either way the shown coordinates are
        // refreshed from the activity.
        checkBox_manually.setChecked(false);
        checkBoxGetisChecked();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "Fragment2 onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "Fragment2 onStop");
        mDbHelper.close();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(LOG_TAG, "Fragment2 onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "Fragment2 onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(LOG_TAG, "Fragment2 onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_target, container, false);

        buttonrecktrak = view.findViewById(R.id.recktrak);
        buttonrecpoint = view.findViewById(R.id.onepoints);
        button_cancel = view.findViewById(R.id.button_cansel);

        checkBox_manually = view.findViewById(R.id.checkBox_manually);
        edit_latitude = view.findViewById(R.id.edit_latitude);
        edit_longitude = view.findViewById(R.id.edit_longitude);
        LinearLayout_coordinats = view.findViewById(R.id.LinearLayout_coordinats);
        LinearLayout_coordinats_auto = view.findViewById(R.id.LinearLayout_coordinats_auto);
        mAutoComplete = view.findViewById(R.id.autoCompleteTextView1);
        TextView_lat_auto = view.findViewById(R.id.edit_latitude_auto);
        TextView_lon_auto = view.findViewById(R.id.edit_longitude_auto);
        // By the time onClick runs, the CheckBox has already toggled itself. With tag 1, a click
        // that unchecks it is undone at once by checkBoxGetisChecked.
        checkBox_manually.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                checkBoxGetisChecked();
            }
        });

        buttonrecktrak.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String sAutoComplete = mAutoComplete.getText().toString();
                // A blank or one-character name is replaced by the current time, formatted with
                // hours, minutes, day, month name, year and weekday in the default locale.
                if (sAutoComplete.length() < 2) {

                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd MMMM yyyy EEEE", Locale.getDefault());
                    sAutoComplete = formatter.format(Calendar.getInstance().getTime());

                }
                // The track name row is written before the recording service starts. Stopping
                // first means a service that is already recording is stopped and started anew,
                // rather than only receiving another start command.
                mDbHelper.insertNewNameTrack(sAutoComplete);
                getActivity().stopService(new Intent(getActivity(), GPS_reck_track_service.class));
                getActivity().startService(new Intent(getActivity(), GPS_reck_track_service.class));

                GoToRadarFragment();

            }
        });
        buttonrecpoint.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String sAutoComplete = mAutoComplete.getText().toString();
                if (sAutoComplete.length() < 2) {

                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd MMMM yyyy EEEE", Locale.getDefault());
                    sAutoComplete = formatter.format(Calendar.getInstance().getTime());

                }

                // Manual mode is the only path that reads the edit fields. Automatic mode ignores
                // anything typed there.
                if (checkBox_manually.isChecked()) {
                    // Text that cannot be parsed, such as an empty field, saves nothing: the form
                    // stays open with a message.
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

                    mDbHelper.InsertToOldTable(sAutoComplete, latitude_manually, longitude_manually);
                    GoToRadarFragment();


                } else {

                    // These are the activity's values at click time, which may differ from what
                    // the automatic text views showed.
                    latitude = ((MainActivity) getActivity()).latitude;
                    longitude = ((MainActivity) getActivity()).longitude;

                    mDbHelper.InsertToOldTable(sAutoComplete, latitude, longitude);
                    GoToRadarFragment();


                }

            }
        });

        // Leaves without writing anything to the database.
        button_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                GoToRadarFragment();
            }
        });

        return view;
    }

    /**
     * Hides the keyboard using the window token of this fragment's root view.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Repeats the automatic branch of checkBoxGetisChecked: it copies the activity's coordinates
     * into the read-only text views.
     */
    private void updateTextView() {
        Text_lat = String.valueOf(((MainActivity) getActivity()).latitude);
        TextView_lat_auto.setText(Text_lat);
        Text_lon = String.valueOf(((MainActivity) getActivity()).longitude);
        TextView_lon_auto.setText(Text_lon);
    }

    /**
     * Hides the keyboard, then replaces the frgmCont container with a new radarFragment. The
     * transaction is not added to the back stack, so Back does not return to this form. The
     * activity's FAB is shown again.
     */
    private void GoToRadarFragment() {
        InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden while this fragment's view is still attached, because the replace
        // below removes it.
        imm2.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);


        Fragment fragment = new radarFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frgmCont, fragment);
        fragmentTransaction.commit();
        fab.show();


    }

    /**
     * Lays out the form for the checkbox state and fills in coordinates. It runs both on resume
     * and on every checkbox click.
     */
    private void checkBoxGetisChecked() {
        if (recieveInfo == 1) {
            checkBox_manually.setChecked(true);

        }
        // Manual mode hides the track button, so only a single point can be saved. Prefilling the
        // edit fields overwrites anything the user typed before toggling.
        if (checkBox_manually.isChecked()) {

            LinearLayout_coordinats.setVisibility(View.VISIBLE);
            buttonrecktrak.setVisibility(View.GONE);
            LinearLayout_coordinats_auto.setVisibility(View.GONE);

            Text_lat = String.valueOf(((MainActivity) getActivity()).latitude);
            edit_latitude.setText(Text_lat);
            Text_lon = String.valueOf(((MainActivity) getActivity()).longitude);
            edit_longitude.setText(Text_lon);


        } else {
            // Automatic mode shows the current coordinates as read-only text and offers track
            // recording.
            LinearLayout_coordinats.setVisibility(View.GONE);
            buttonrecktrak.setVisibility(View.VISIBLE);
            LinearLayout_coordinats_auto.setVisibility(View.VISIBLE);

            Text_lat = String.valueOf(((MainActivity) getActivity()).latitude);
            TextView_lat_auto.setText(Text_lat);
            Text_lon = String.valueOf(((MainActivity) getActivity()).longitude);
            TextView_lon_auto.setText(Text_lon);

        }
    }


}
