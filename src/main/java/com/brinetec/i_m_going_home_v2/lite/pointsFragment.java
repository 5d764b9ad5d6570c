/*
 * Shows the saved points sorted by name and acts on the tapped one through a dialog.
 * onActivityCreated opens the adapter and calls filldata, which keeps the query's cursor in
 * nCursorPoints. onListItemClick copies the tapped row into the *_from_position fields, and the
 * dialog's choices read only those fields. Go, edit and delete then act on the database or on the
 * fragment manager. Each delete closes the cursor and runs filldata again, so the list and the
 * cursor stay in step.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists saved points by name. Tapping one offers go, edit, delete or cancel. The field cursor stays
 * open so list positions map to its rows.
 */
public class pointsFragment extends ListFragment {
    private NotesDbAdapter mDbHelper;
    Cursor nCursorPoints;
    int point_id_from_position;
    /**
     * The dialog's listener runs after the click returns, so it reads these copies rather than the
     * cursor, which a delete replaces.
     */
    String point_name_from_position;
    double point_lat_from_position, point_lon_from_position;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();
        // filldata needs mDbHelper open, so the order of these two lines matters.
        filldata();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_track, container, false);
    }

    /** onActivityCreated opens them again when the list comes back, as with Back from help. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cursor belongs to mDbHelper's database, so it is closed first.
        nCursorPoints.close();
        mDbHelper.close();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Columns are 0 _id, 1 name, 2 latitude, 3 longitude.
        nCursorPoints.moveToPosition(position);
        // For example, position 2 of the list is the third row of the name-ordered cursor.
        point_id_from_position = nCursorPoints.getInt(0);
        point_name_from_position = nCursorPoints.getString(1);
        point_lat_from_position = nCursorPoints.getDouble(2);
        point_lon_from_position = nCursorPoints.getDouble(3);

        final CharSequence[] items = {getString(R.string.go), getString(R.string.edit),
                getString(R.string.delete), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(point_name_from_position);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The item index follows the items array. Index 3, cancel, matches no branch, so
                // the dialog only closes.
                if (item == 0) {
                    // With fewer than 2 satellites in fix the help screen is offered instead.
                    if (((MainActivity) getActivity()).SatellitesInFix < 2) {
                        ((MainActivity) getActivity()).buildAlertMessageNoSatellitesInFix();
                    } else {
                        go_to_point();
                    }
                }
                if (item == 1) {
                    Bundle arguments = new Bundle();
                    // update_point_Fragment gets the point's _id under "tag", not its list
                    // position.
                    arguments.putInt("tag", point_id_from_position);
                    Fragment fragment = new update_point_Fragment();
                    fragment.setArguments(arguments);
                    // Nothing is added to the back stack, so Back from the editor does not come
                    // back to this list.
                    getFragmentManager().beginTransaction().replace(R.id.frgmCont, fragment).commit();
                }
                if (item == 2) {
                    mDbHelper.DeletePointTablet(point_id_from_position);
                    // This clears the current target only when it pointed at the deleted point.
                    mDbHelper.DeleteFromCurrentTarget_if_target_is_current(point_id_from_position);
                    // filldata overwrites nCursorPoints, so the old cursor must be closed here or
                    // it stays open.
                    nCursorPoints.close();
                    filldata();
                }
            }
        });
        builder.create().show();
    }

    /**
     * The point becomes the one current target, and only the point guidance runs afterwards.
     */
    private void go_to_point() {
        // Stopping both services first replaces a running guidance instead of only sending a new
        // start command to it.
        mDbHelper.DeleteFromCurrentTarget(point_id_from_position);
        mDbHelper.InsertFromCurrentTargetPoints(point_id_from_position, point_name_from_position,
                point_lat_from_position, point_lon_from_position);
        getActivity().stopService(new Intent(getActivity(), Go_home_way_service.class));
        getActivity().stopService(new Intent(getActivity(), Go_home_point_service.class));
        getActivity().startService(new Intent(getActivity(), Go_home_point_service.class));
    }

    void filldata() {
        nCursorPoints = mDbHelper.fetchPointsAlphabetically();
        // The array is sized to the row count. A fresh cursor starts before its first row, so each
        // moveToNext fills the next slot: 3 rows fill indexes 0 to 2.
        String[] Array_NamePoints = new String[nCursorPoints.getCount()];
        int i = 0;
        while (nCursorPoints.moveToNext()) {
            Array_NamePoints[i] = nCursorPoints.getString(1);
            i++;
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_data_base, Array_NamePoints));
    }
}
