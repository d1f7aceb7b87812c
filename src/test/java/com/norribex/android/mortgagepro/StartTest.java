/*
 * Starts the Mortgage activity under Robolectric and checks two things. On opening, it must show
 * five tabs backed by five pager pages, with the input fields and the Summary already filled for
 * the default loan. The TabHost and the ViewPager must also follow each other when either one is
 * moved.
 */
package com.norribex.android.mortgagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start job: the main screen opens on its five tabs, computed for the default loan. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Casts without checking, so a missing id gives a NullPointerException and a view that is not
     * a TextView gives a ClassCastException, failing the test either way.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnFiveTabsForTheDefaultLoan() {
        Mortgage a = Robolectric.buildActivity(Mortgage.class).setup().get();
        // Drained before any assertion, so work posted during setup, such as filling the fields,
        // has already run.
        shadowOf(Looper.getMainLooper()).idle();
        TabsController tabs = a.tabs;
        // The tab count and the adapter count are checked separately, since they can drift apart
        // when a page is added to only one of them.
        assertEquals(5, tabs.tabHost.getTabWidget().getTabCount());
        assertEquals(5, tabs.viewPager.getAdapter().getCount());

        // Input: the default loan, 100,000 at 5% over 30 years, pays 536.82.
        assertEquals("100,000", tabs.fragmentOne.principalEdit.getText().toString());
        // These assertions pin the exact text formats: the principal has a thousands separator,
        // the rate shows one decimal, and the term is a bare integer.
        assertEquals("5.0", tabs.fragmentOne.interestEdit.getText().toString());
        assertEquals("30", tabs.fragmentOne.termEdit.getText().toString());
        assertEquals("536.82", tabs.fragmentOne.repaymentEdit.getText().toString());
        // Table: the annual, period and payment pages are in place.
        assertNotNull(tabs.tableFragment.tableView);
        assertNotNull(tabs.tableFragment.periodTable);
        // Graph: its three pages.
        assertNotNull(tabs.graphFragment.graphTable);
        // Pie and Summary: the loan's figures.
        assertNotNull(tabs.pieChartFragment.getView().findViewById(R.id.pie));
        android.view.View summary = tabs.summaryFragment.getView();
        // The Summary shows money with a dollar sign; the property value has no cents, unlike the
        // payment.
        assertEquals("$536.82", text(summary, R.id.s_tpayment));
        assertEquals("$100,000", text(summary, R.id.s_property));
    }

    @Test
    public void tabAndPagerStayOnTheSamePage() {
        Mortgage a = Robolectric.buildActivity(Mortgage.class).setup().get();
        // There is no looper drain before the assertion, so the pager must follow the tab
        // synchronously.
        a.tabs.tabHost.setCurrentTab(3);
        assertEquals(3, a.tabs.viewPager.getCurrentItem());
        a.tabs.viewPager.setCurrentItem(1, false);
        // The looper is drained before checking, so the tab may follow the pager through posted
        // work as well as directly.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.tabs.tabHost.getCurrentTab());
    }
}
