/*
 * Builds the main screen: five TabHost tabs above a ViewPager that holds five fragments, in the
 * order input, table, graph, pie chart and summary. Unless appUpdated is set, it first tries to
 * reuse fragments the fragment manager restored under pager tags, and creates new ones if the
 * input fragment is not found. Every fragment is then given the same LoanSettings, formatter and
 * DeviceInfo before the adapter is attached. The same lifeHelper listens to both tab changes and
 * page changes. refresh, which also runs when an observed object notifies, reformats period labels
 * and then asks each fragment to update.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class TabsController implements Observer {
    /**
     * Used only by refresh, to reformat durations.
     */
    private PeriodLabels prefs;
    public InputFragment fragmentOne;
    public TableFragment tableFragment;
    public GraphFragment graphFragment;
    public PieChartFragment pieChartFragment;
    public SummaryFragment summaryFragment;
    public TabHost tabHost;
    public ViewPager viewPager;

    @SuppressLint({"NewApi", "SetTextI18n"})
    public TabsController(FragmentActivity activity, Boolean appUpdated, LoanSettings loanobj, MortgageInputListener lifeHelper, PeriodLabels periodLabels, LocaleFormatter formatter) {
        prefs = periodLabels;

        DeviceInfo deviceInfo = new DeviceInfo(activity);
        // Top padding of the tab content in dp, by API level, screen width and orientation
        int verticalHack;

        if (deviceInfo.sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            if (deviceInfo.smallestWidthDp < 600) {
                verticalHack = deviceInfo.isPortrait ? 50 : 42;
            } else {
                verticalHack = 60;
            }
        } else {

            if (deviceInfo.smallestWidthDp < 600) {
                verticalHack = deviceInfo.isPortrait ? 58 : 50;
            } else {
                verticalHack = 68;
            }
        }

        FrameLayout tabframe = (FrameLayout) activity.findViewById(android.R.id.tabcontent);
        // Padding is set in pixels, so the dp value is scaled by density and truncated. Example: a
        // portrait phone on Lollipop or later gets 58 dp, and 58 * 2.0 gives 116 px.
        tabframe.setPadding(0, (int) (verticalHack * deviceInfo.density), 0, 0);

        tabHost = (TabHost) activity.findViewById(R.id.tabhost);
        tabHost.setup();
        // lifeHelper receives tab changes here and page changes below, so it sees both kinds of
        // switch.
        tabHost.setOnTabChangedListener(lifeHelper);
        TabHost.TabSpec spec1 = tabHost.newTabSpec("one");
        // The five tabs are added in the same order as the five fragments are added to the pager
        // below.
        spec1.setContent(new TabFactory(activity));

        spec1.setIndicator(activity.getString(R.string.tablabel1));
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("two");
        spec2.setContent(new TabFactory(activity));
        spec2.setIndicator(activity.getString(R.string.tablabel2));
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("three");
        spec3.setContent(new TabFactory(activity));
        spec3.setIndicator(activity.getString(R.string.tablabel3));
        tabHost.addTab(spec3);

        TabHost.TabSpec spec4 = tabHost.newTabSpec("four");
        spec4.setContent(new TabFactory(activity));
        spec4.setIndicator(activity.getString(R.string.tablabel4));
        tabHost.addTab(spec4);

        TabHost.TabSpec spec5 = tabHost.newTabSpec("five");
        spec5.setContent(new TabFactory(activity));
        spec5.setIndicator(activity.getString(R.string.tablabel5));
        tabHost.addTab(spec5);

        // Restored pager fragments are looked up by tags of the form android:switcher:<viewpager
        // id>:<position>, the form FragmentPagerAdapter uses; positions 0 to 4 match the list
        // order below.
        String tagX = "android:switcher:" + R.id.viewpager + ":";

        if (!appUpdated) {
            // Must recover inputFragment... if not there, then say no to appUpdated...
            fragmentOne = (InputFragment) activity.getSupportFragmentManager().findFragmentByTag(tagX + 0);
            tableFragment = (TableFragment) activity.getSupportFragmentManager().findFragmentByTag(tagX + 1);
            graphFragment = (GraphFragment) activity.getSupportFragmentManager().findFragmentByTag(tagX + 2);
            pieChartFragment = (PieChartFragment) activity.getSupportFragmentManager().findFragmentByTag(tagX + 3);
            summaryFragment = (SummaryFragment) activity.getSupportFragmentManager().findFragmentByTag(tagX + 4);

            // A date picker that is still open after recreation is found by its tag and pointed at
            // the current loan object again.
            DatePickerFragment menuFrag = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
            if (menuFrag != null) menuFrag.setDateSource(loanobj);
        }

        // Only fragmentOne is checked; when it is missing, or appUpdated is set, all five are
        // replaced with new instances.
        if (appUpdated || fragmentOne == null)
        {
            fragmentOne = new InputFragment();
            tableFragment = new TableFragment();
            graphFragment = new GraphFragment();
            pieChartFragment = new PieChartFragment();
            summaryFragment = new SummaryFragment();
        }

        // Runs for reused and new fragments alike, and before the adapter is attached, so each
        // fragment has its models before its views are built; GraphFragment needs its models
        // before onActivityCreated.
        fragmentOne.bind(loanobj, formatter, deviceInfo, lifeHelper);
        tableFragment.setInputs(loanobj, formatter, deviceInfo);
        graphFragment.setModels(loanobj, deviceInfo);
        pieChartFragment.setData(loanobj, formatter, deviceInfo);
        summaryFragment.setDependencies(loanobj, formatter, periodLabels, deviceInfo);

        // List order fixes page positions 0 to 4 and must match the tag positions used above.
        List<Fragment> fragments = new Vector<>();
        fragments.add(fragmentOne);
        fragments.add(tableFragment);
        fragments.add(graphFragment);
        fragments.add(pieChartFragment);
        fragments.add(summaryFragment);
        FragmentListAdapter fragmentPagerAdapter = new FragmentListAdapter(activity.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);

        viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
        viewPager.setAdapter(fragmentPagerAdapter);
        // With five pages, a limit of 4 keeps every other page alive around the current one, so
        // all fragments keep their views while the user switches pages.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(lifeHelper);
        // The starting page comes from loanobj.getActiveTab().
        viewPager.setCurrentItem(loanobj.getActiveTab());

        // Each tab's title TextView is found through the tab widget child at that tab's index; all
        // start at 12 dp.
        TextView tabTextView1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        TextView tabTextView2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        TextView tabTextView3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.title);
        TextView tabTextView4 = (TextView) tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.title);
        TextView tabTextView5 = (TextView) tabHost.getTabWidget().getChildAt(4).findViewById(android.R.id.title);

        tabTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tabTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tabTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tabTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tabTextView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        // Narrow portrait screens, under 533 dp smallest width, on Ice Cream Sandwich or later get
        // adjusted labels. For Spanish and French, all caps is turned off on every tab, and tab
        // five or tab two gets a shorter label.
        if (deviceInfo.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && deviceInfo.isPortrait && deviceInfo.smallestWidthDp < 533) {
            if (formatter.isSpanish || formatter.isFrench) {
                tabTextView1.setAllCaps(false);
                tabTextView2.setAllCaps(false);
                tabTextView3.setAllCaps(false);
                tabTextView4.setAllCaps(false);
                tabTextView5.setAllCaps(false);
                if (formatter.isSpanish) tabTextView5.setText("Resum.");
                if (formatter.isFrench) tabTextView2.setText("Tablea.");
            }

            // Smaller tab text on narrow screens
            int textSize = 0;
            // Example: 360 dp gives 11 and 320 dp gives 9; 400 dp keeps 12 because textSize stays
            // 0.
            if (deviceInfo.smallestWidthDp > 320 && deviceInfo.smallestWidthDp <= 360) textSize = 11;
            if (deviceInfo.smallestWidthDp <= 320) textSize = 9;

            if (textSize > 0) {
                tabTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                tabTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                tabTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                tabTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                tabTextView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
        }
    }

    /**
     * Period labels are reformatted first, then the fragments update in page order; tableFragment
     * starts a background load instead of redrawing directly.
     */
    public void refresh() {
        prefs.formatDuration();
        fragmentOne.showValues();
        tableFragment.startBackgroundLoad();
        graphFragment.updateGraphs();
        pieChartFragment.updateChart();
        summaryFragment.updateSummary();
    }

    /**
     * Any Observable this is registered with triggers a full refresh; both arguments are ignored.
     */
    @Override
    public void update(Observable obs, Object arg) {
        refresh();
    }
}
