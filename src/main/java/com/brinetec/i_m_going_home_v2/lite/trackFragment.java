/*
 * Lists the saved track names from the database. Tapping a track offers Go, Delete or Cancel. Go
 * checks MainActivity's satellite count: below two it offers the help screen, otherwise it makes
 * the track's first stored point the current target and restarts the way-guidance service. The
 * helper and the name cursor are opened in onActivityCreated and closed in onDestroyView. List
 * positions map to cursor rows because filldata builds the list from that cursor in row order.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class trackFragment extends ListFragment {
    private NotesDbAdapter mDbHelper;
    SimpleCursorAdapter dataAdapter;
    /**
     * Set from the tapped row on each item click, then read by the dialog handlers. The number is
     * column 0 parsed as an int, and the name is column 1.
     */
    String name_trak_key_from_position;
    int number_trak_key_from_position;
    int dimension_array = 0;
    /**
     * Stays open while the list is shown so that item clicks can map a position back to its row.
     * filldata replaces it on each refill.
     */
    Cursor nCursorNameTrak;
    private TextToSpeech tts;

    String[] data = {"one", "two", "three", "four"};

    /**
     * Read from MainActivity at the moment Go is chosen.
     */
    int SatellitesInFix = 0;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pairs with the close calls in onDestroyView.
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();
        filldata();
    }

    /**
     * onActivityCreated opens them again when the list comes back, for example with Back from the
     * help screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor is closed before the helper that produced it. After a Delete, this is the
        // cursor created by the later filldata call.
        nCursorNameTrak.close();
        mDbHelper.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // Registers this fragment for options-menu callbacks.
        setHasOptionsMenu(true);

        return inflater.inflate(
                R.layout.fragment_track, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);


        // The position equals the cursor row index because filldata copied every row in cursor
        // order. Position 2, for example, reads the third row.
        nCursorNameTrak.moveToPosition(position);
        number_trak_key_from_position = Integer.parseInt(nCursorNameTrak.getString(0));
        name_trak_key_from_position = nCursorNameTrak.getString(1);

        final CharSequence[] items =
                {
                        getString(R.string.go),
                        getString(R.string.delete),
                        getString(R.string.cancel)
                };
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select));


        // Item indexes follow the items array: 0 is Go, 1 is Delete and 2 is Cancel. Cancel has no
        // branch, so picking it only closes the dialog.
        builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {


                        if (item == 0) {
                            SatellitesInFix = ((MainActivity) getActivity()).SatellitesInFix;

                            // With 0 or 1 satellites the help prompt appears instead. With 2 or
                            // more, guidance starts.
                            if (SatellitesInFix < 2) {

                                buildAlertMessageNoSatellitesInFix();
                            } else {

                                check_and_starting_servis_go_home();

                            }


                        }

                        if (item == 1) {
                            // The old cursor is closed before filldata opens a new one. The name
                            // row is deleted before the refill, so the removed track no longer
                            // appears. Its points and any current-target row are deleted
                            // afterwards.
                            nCursorNameTrak.close();
                            mDbHelper.DeleteTrakName(number_trak_key_from_position);
                            filldata();
                            mDbHelper.DeleteTrakPoint(number_trak_key_from_position);
                            mDbHelper.DeleteFromCurrentTarget_if_target_is_current(number_trak_key_from_position);

                        }

                    }
                }
        );

        // Back and outside touches do not close the dialog, so one of the three items must be
        // chosen.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clears current-target rows for the chosen key, then reads the first row of
     * fetch_Current_way, taking column 0 as latitude and column 1 as longitude. It inserts that
     * point as the current target and restarts guidance.
     */
    private void check_and_starting_servis_go_home() {


        mDbHelper.DeleteFromCurrentTarget(number_trak_key_from_position);

        Cursor Current_way = mDbHelper.fetch_Current_way(number_trak_key_from_position);
        Current_way.moveToFirst();
        double latitude = Current_way.getDouble(0);
        double longitude = Current_way.getDouble(1);
        Current_way.close();
        mDbHelper.InsertFromCurrentTarget(number_trak_key_from_position, name_trak_key_from_position, latitude, longitude);
        // Both guidance services are stopped, so a running point or way guidance ends before the
        // way service starts anew.
        getActivity().stopService(new Intent(getActivity(), Go_home_way_service.class));
        getActivity().stopService(new Intent(getActivity(), Go_home_point_service.class));

        getActivity().startService(new Intent(getActivity(), Go_home_way_service.class));


    }


    /**
     * Yes replaces the list with the help fragment and adds the change to the back stack, so Back
     * returns here. The transaction is stored in MainActivity.fTrans, and the FAB is hidden.
     * Cancel only closes the dialog.
     */
    private void buildAlertMessageNoSatellitesInFix() {
//Call of the help Fragment
        final Fragment helpFrag = new helpFragment();


        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.GPS_NO_FIX_SATTELITE)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
//Show the help
                        ((MainActivity) getActivity()).fTrans = getFragmentManager().beginTransaction();
                        ((MainActivity) getActivity()).fTrans.replace(R.id.frgmCont, helpFrag);
                        ((MainActivity) getActivity()).fTrans.addToBackStack(null);
                        ((MainActivity) getActivity()).fTrans.commit();
                        ((MainActivity) getActivity()).fab.hide();

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {

                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Builds a SimpleCursorAdapter over a new name-and-date cursor and stores it in dataAdapter.
     * columns and to pair by index: _id goes to code, key_name_track to name and key_date_track to
     * continent.
     */
    void displayListView() {

        Cursor cursor = mDbHelper.fetchNameAndDateTrack();


        // The desired columns to be bound
        String[] columns = new String[]{
                "_id",
                "key_name_track",
                "key_date_track"

        };

        // the XML defined views which the data will be bound to
        int[] to = new int[]{
                R.id.code,
                R.id.name,
                R.id.continent,

        };

        // create the adapter using the cursor pointing to the desired data
        //as well as the layout information
        dataAdapter = new SimpleCursorAdapter(
                getActivity(), R.layout.database_list,
                cursor,
                columns,
                to,
                0);

    }

    /**
     * Queries the track names, sizes the array from getCount, copies column 1 of each row, and
     * sets a plain ArrayAdapter as the list adapter. An empty result gives an empty list. The
     * cursor is left open in nCursorNameTrak for later clicks.
     */
    void filldata() {

        nCursorNameTrak = mDbHelper.fetchNameAndDateTrack();
        dimension_array = nCursorNameTrak.getCount();


        String[] Array_NameTrak = new String[dimension_array];

        Log.w("!!! dimension_array = ", String.valueOf(dimension_array));
        int i = 0;
        // A new cursor starts before the first row, so the first moveToNext lands on row 0. Three
        // rows fill indexes 0 to 2.
        while (nCursorNameTrak.moveToNext()) {
            Array_NameTrak[i] = nCursorNameTrak.getString(1);
            i++;
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.list_item_data_base,
                Array_NameTrak
        );

        // Binding resources Array to ListAdapter
        this.setListAdapter(adapter);

    }


}
