/*
 * Shows a twelve-slide introduction built on the AppIntro2 pager and asks for fine location
 * permission while the activity is being created on API 23 and later. The permission request is
 * asynchronous, so the slides are added right after it without waiting for the user's answer.
 * Pressing done and pressing skip both end in the same helper. That helper starts MainActivity and
 * finishes this activity.
 */
package com.brinetec.i_m_going_home_v2.lite;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class MyIntro extends AppIntro2 {

    /**
     * Request code sent with the location request, so the activity's permission-result callback
     * can tell this request apart from others.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permission requests exist only from API 23 (Android 6.0). Below that,
        // permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT >= 23)
        {
            // Проверить разрешения, если Android 23 и выше
            checkLocationPermission();
        }

        // Slides appear in the order they are added. Each one takes a title string, a description
        // string, an image and a background color. All twelve use the same color.
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_1), getString(R.string.lesson_description_1),R.drawable.im_lesson_1, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_2), getString(R.string.lesson_description_2),R.drawable.im_lesson_2, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_3), getString(R.string.lesson_description_3),R.drawable.im_lesson_3, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_4), getString(R.string.lesson_description_4),R.drawable.im_lesson_4, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_5), getString(R.string.lesson_description_5),R.drawable.im_lesson_5, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_6), getString(R.string.lesson_description_6),R.drawable.im_lesson_6, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_7), getString(R.string.lesson_description_7),R.drawable.im_lesson_7, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_8), getString(R.string.lesson_description_8),R.drawable.im_lesson_8, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_9), getString(R.string.lesson_description_9),R.drawable.im_lesson_9, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_10), getString(R.string.lesson_description_10),R.drawable.im_lesson_10, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_11), getString(R.string.lesson_description_11),R.drawable.im_lesson_11, Color.parseColor("#00BFFF")));
        addSlide(AppIntroFragment.newInstance(getString(R.string.lesson_12), getString(R.string.lesson_description_12),R.drawable.cat_sleep, Color.parseColor("#00BFFF")));

    }

    /**
     * Returns true only when fine location is already granted. Otherwise it starts the system
     * request and returns false at once, before the user has answered. onCreate ignores the
     * returned value.
     */
    public boolean checkLocationPermission(){
        if ( ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {

            // Should we show an explanation?
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.ACCESS_FINE_LOCATION ) ) {

                ActivityCompat.requestPermissions( this,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                        MY_PERMISSIONS_REQUEST_LOCATION );
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        GoToMainActyvity();
    }
    /**
     * Shared exit path for the done and skip callbacks.
     */
    private void GoToMainActyvity ()
    {
        Intent intent = new Intent(this,MainActivity.class);
        // CLEAR_TOP makes the task reuse an existing MainActivity and drop any activities above
        // it. The finish() below removes the intro from the back stack, so Back does not return to
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        GoToMainActyvity();
    }
}
