package com.brinetec.i_m_going_home_v2.lite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen radar. Widget44UpdateService draws it every second while one is placed; its GO
 * and STOP buttons come back here as broadcasts.
 */
public class Widget44 extends AppWidgetProvider {
    static final String ACTION_GO = "com.brinetec.i_m_going_home_v2.lite.WIDGET_GO";
    static final String ACTION_STOP = "com.brinetec.i_m_going_home_v2.lite.WIDGET_STOP";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        context.startService(new Intent(context, Widget44UpdateService.class));
    }

    /** The last widget is gone: the service draws its sleep picture and stops. */
    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, Widget44UpdateService.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (ACTION_GO.equals(intent.getAction())) {
            MainActivity.start_go_home(context);
        } else if (ACTION_STOP.equals(intent.getAction())) {
            MainActivity.stop_all_service(context);
        }
    }

    /** What a tap on a widget button sends back to this provider. */
    static PendingIntent button_intent(Context context, String action) {
        Intent intent = new Intent(context, Widget44.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
}
