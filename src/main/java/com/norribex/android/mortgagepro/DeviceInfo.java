/*
 * Captures an Activity's display state once, at construction: density, portrait and landscape
 * flags, the default display's pixel width, and the configuration's height and smallest width in
 * dp. The fields are package-visible and nothing refreshes them, so a configuration change needs a
 * new instance.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfo {

    boolean isPortrait = false;
    /**
     * Both flags stay false when the orientation is neither portrait nor landscape, so a false
     * isPortrait does not imply landscape.
     */
    boolean isLandscape = false;
    float density;
    int sdkVersion = Build.VERSION.SDK_INT;
    int screenWidthPx;
    int screenHeightDp;
    int smallestWidthDp;

    @SuppressLint("NewApi")
    public DeviceInfo(Activity activity)
    {
        // The screen density (DPI / 160).
        density = activity.getResources().getDisplayMetrics().density;
        Configuration screenConfiguration = activity.getResources().getConfiguration();
        if (screenConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }
        if (screenConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
        DisplayMetrics displaymetrics = new DisplayMetrics ();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidthPx = displaymetrics.widthPixels;
        screenHeightDp = screenConfiguration.screenHeightDp;
        smallestWidthDp = screenConfiguration.smallestScreenWidthDp;
    }
}
