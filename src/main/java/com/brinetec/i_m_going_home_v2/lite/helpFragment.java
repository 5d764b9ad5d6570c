package com.brinetec.i_m_going_home_v2.lite;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * How to get a GPS fix. The no-fix dialogs open it on the back stack and hide the fab; the fab
 * comes back when Back leaves this screen.
 */
public class helpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).fab.show();
    }
}
