/*
 * Drives the Mortgage activity through its five tabs in index order. Each time it moves both the
 * TabHost and the ViewPager to that index and drains the main looper, then lays the window's decor
 * view out at its current size and draws it into a bitmap saved as a PNG. Once every tab has been
 * drawn, print walks the Summary fragment's view tree depth first.
 */
package com.norribex.android.mortgagepro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: prints the Summary tab's figures and saves a PNG of each tab
 * under target/. Run with: mvn -q test -Dtest=ShowApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ShowApp {
    @Test
    public void start() throws Exception {
        Mortgage activity = Robolectric.buildActivity(Mortgage.class).setup().get();
        // Runs the messages posted to the main thread during setup, so the first page's views
        // exist before the loop reads or draws them.
        shadowOf(Looper.getMainLooper()).idle();
        // Names follow tab index order, and the loop bound comes from this array, so its length
        // must match the number of tabs.
        String[] names = {"input", "table", "graph", "pie", "summary"};
        for (int tab = 0; tab < names.length; tab++) {
            activity.tabs.tabHost.setCurrentTab(tab);
            // Passing false moves the pager without smooth scrolling, so the page is already
            // current when the looper is drained on the next line.
            activity.tabs.viewPager.setCurrentItem(tab, false);
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // Forces a layout pass at the size the window already has, so the page just switched
            // to is placed before it is drawn; every PNG gets the same dimensions.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target folder must already
            // exist, or FileOutputStream throws and the test fails.
            try (FileOutputStream out = new FileOutputStream("target/tab-" + names[tab] + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        print(activity.tabs.summaryFragment.getView());
    }

    private static void print(View v) {
        // Only the TextView itself is checked for VISIBLE, so a visible TextView inside a GONE or
        // INVISIBLE parent is still printed.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) print(((android.view.ViewGroup) v).getChildAt(i));
        } else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            System.out.println(((TextView) v).getText());
        }
    }
}
