/*
 * Declares two shadows that override nothing, for TabHost and its nested TabSpec, so Robolectric
 * runs both from the real framework code.
 */
package com.norribex.android.mortgagepro;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and leaves the TabWidget
 * empty. These empty shadows take its place (robolectric.properties), so the real TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /**
     * TabSpec needs its own empty shadow as well.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
