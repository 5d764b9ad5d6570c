package com.brinetec.i_m_going_home_v2.lite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stops Go_home_way_service and then itself. Go_home_way_service starts it when the chosen track
 * has no points, and its notification does on a tap.
 */
public class stop_GPS_go_home_way_service extends Service {

    /** The guidance service this one stops; stop_GPS_go_home_point_service sets its own. */
    Class<?> guidance_service = Go_home_way_service.class;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopService(new Intent(this, guidance_service));
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
