package com.brinetec.i_m_going_home_v2.lite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The voice settings, under NotesDbAdapter's setting names, and the radar's imperial_units_key.
 * Each change is also written to TABLE_SETTING, where the guidance services read it on their next
 * report.
 */
public class settingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private NotesDbAdapter mDbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        mDbHelper = new NotesDbAdapter(getActivity());
        mDbHelper.open();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        mDbHelper.close();
        super.onDestroy();
    }

    /**
     * Stored as text, as insert_setting seeds them: "true" or "false", and numbers as typed. A key
     * that is not a voice setting (imperial_units_key) matches no row.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        mDbHelper.UpdateSettingPreference(key, String.valueOf(sharedPreferences.getAll().get(key)));
    }
}
