package com.brinetec.i_m_going_home_v2.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

/**
 * Opened by a guidance service whose speech engine can't speak the device language or did not
 * start: sends the user to install the speech data, then closes.
 */
public class TTS_insert extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent installIntent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        startActivity(installIntent);
        finish();
    }
}
