/*
 * Implements the tab host's content callback by returning a fresh, zero-size plain View for any
 * tag; the context given at construction is held only to build these views.
 */
package com.norribex.android.mortgagepro;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty content view; the pages themselves live in the ViewPager.
 */
class TabFactory implements TabHost.TabContentFactory {
    private final Context context;

    TabFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        View v = new View(context);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
