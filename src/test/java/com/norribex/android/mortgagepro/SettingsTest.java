/*
 * Robolectric tests that work the settings screens the way a user does. A menu item starts
 * LoanPrefs or AppPrefs for a result; the test builds that screen from the recorded intent, taps
 * entries in its preference lists, and then gives Mortgage a cancelled result as back does, after
 * which the main screen shows the new settings. Typed numbers go through a keypad screen that is
 * never built: the test answers its request with RESULT_OK and the typed text under RESULT. Saved
 * loans are driven through the load dialog and its New name dialog.
 */
package com.norribex.android.mortgagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Loan settings, app settings, saved loans and the calculator app, from the menu and buttons. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Extra key under which the keypad's answer carries the typed text.
     */
    private static final String RESULT = "com.norribex.android.mortgagepro.result";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a setting's list on its screen and taps the entry with that value. */
    private static ListPreference choose(FragmentActivity screen, String key, String value) {
        // The preference fragment sits in android.R.id.content.
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListPreference p = f.findPreference(key);
        // The click opens the list dialog, and idle() lets it show.
        p.performClick();
        idle();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The tap goes by the position of the entry's value, so the displayed wording does not
        // matter.
        list.performItemClick(null, p.findIndexOfValue(value), 0);
        idle();
        return p;
    }

    /** Menu item that starts a settings screen for a result; returns the request. */
    private static IntentForResult open(Mortgage a, int menuId) {
        shadowOf(a).clickMenuItem(menuId);
        // The request's intent is reused both to build the screen and to answer it.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Leaves a settings screen the way back does: the main screen gets a cancelled result. */
    private static void back(Mortgage a, IntentForResult request) {
        // No data comes back, yet the changes still show, so Mortgage does not take them from the
        // result.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    private static LoanPrefs loanPrefs(IntentForResult request) {
        LoanPrefs s = Robolectric.buildActivity(LoanPrefs.class, request.intent).setup().get();
        idle();
        return s;
    }

    /** Keypad answer to the last activity that screen started for a result. */
    private static void keypad(Activity screen, String typed) {
        // Answers the keypad request that screen started last, consuming it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(RESULT, typed));
        idle();
    }

    private static void enter(Mortgage a, int valueId, String typed) {
        // Tapping a value view starts the keypad.
        a.findViewById(valueId).performClick();
        keypad(a, typed);
    }

    private static void setLoanSetting(Mortgage a, String key, String value) {
        // Each call opens a new screen and goes back again.
        IntentForResult request = open(a, R.id.m_loanprefs);
        choose(loanPrefs(request), key, value);
        back(a, request);
    }

    private static AlertDialog loadDialog(Mortgage a) {
        // The load button opens the saved-loans dialog.
        a.findViewById(R.id.loadloan_b).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loanSettingsChangedOnTheirScreenReachTheResult() {
        Mortgage a = Robolectric.buildActivity(Mortgage.class).setup().get();
        // Turned, the screen keeps one list of settings.
        LoanPrefs turned = Robolectric.buildActivity(LoanPrefs.class, open(a, R.id.m_loanprefs).intent).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        // Value 1 is biweekly, as the payment count below shows.
        setLoanSetting(a, "payfreq", "1");
        setLoanSetting(a, "taxmode", "1");
        // 1.3 is read as a percent of the property, as the tax check below shows.
        enter(a, R.id.annualtax_value, "1.3");

        // Biweekly: 30 years of 26 payments; monthly compounding gives a periodic rate of
        // (1 + 0.05/12)^(12/26) - 1, so 100000 * r / (1 - (1 + r)^-780) = 247.486.
        assertEquals(780, a.model.getPaymentCount());
        assertEquals("247.49", a.tabs.fragmentOne.repaymentEdit.getText().toString());
        // Tax as 1.3% of the 100,000 property: 1300 a year over 26 payments.
        assertEquals(50.0, a.model.getTaxPerPeriod(), 1e-9);
    }

    @Test
    public void manualPmiAndVaFeeComeFromTheKeypadClampedTo20() {
        Mortgage a = Robolectric.buildActivity(Mortgage.class).setup().get();
        IntentForResult request = open(a, R.id.m_loanprefs);
        LoanPrefs screen = loanPrefs(request);
        // Value 5 is manual PMI, which at once asks for the rate on the keypad.
        ListPreference pmi = choose(screen, "pmimode", "5");
        Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals("Manual PMI rate", asked.getStringExtra("com.norribex.android.mortgagepro.title"));
        // 35 is above the 20 limit, so 20 is kept and shown.
        keypad(screen, "35");
        assertEquals("Manual PMI rate = 20%", pmi.getSummary().toString());
        back(a, request);
        // 20% a year of 100,000 over 12 payments.
        assertEquals(1666.67, a.model.getPmiPerPeriod(), 0.005);

        request = open(a, R.id.m_loanprefs);
        screen = loanPrefs(request);
        // Value 9 takes a keypad fee too; 25 is cut to 20 here.
        choose(screen, "pmimode", "9");
        keypad(screen, "25");
        back(a, request);
        // A 20% fee on the 100,000 property, financed on top of it.
        assertEquals(20000.0, a.model.getFundingFee(), 1e-6);
        // 100,000 + 20,000 financed.
        assertEquals("120,000", a.tabs.fragmentOne.principalEdit.getText().toString());
        // This type charges no PMI.
        assertEquals(0.0, a.model.getPmiPerPeriod(), 0);
    }

    @Test
    public void appSettingsReloadTheFormatsAndOfferLocalesAndLaunchers() {
        List<Runnable> loads = new ArrayList<>();
        // Work from AsyncTasks is queued rather than run, so the test decides when the lists load.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // The lists are built once per process; start from none, as a new process does.
        AppPrefs.calcAppEntries = null;
        AppPrefs.currencyEntries = null;
        Mortgage a = Robolectric.buildActivity(Mortgage.class).setup().get();
        IntentForResult request = open(a, R.id.m_appprefs);
        // The first visit is left before its lists load; the next one loads them.
        Robolectric.buildActivity(AppPrefs.class, request.intent).setup().get().finish();
        // Runs the first visit's queued loads only after that screen has finished.
        loads.forEach(Runnable::run);
        idle();
        // From here on, loads run inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<AppPrefs> turned = Robolectric.buildActivity(AppPrefs.class, request.intent).setup();
        idle();
        // Turned, the screen keeps one list of settings.
        AppPrefs screen = turned.recreate().get();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        // A calculator value is a package and an activity class joined by '*', and only the
        // default entry and this app are offered here.
        String self = "com.norribex.android.mortgagepro*com.norribex.android.mortgagepro.Mortgage";
        assertEquals(Arrays.asList("default", self), Arrays.asList(AppPrefs.calcAppValues));
        // Currency values are locale tags, and entries read "Country (Language)".
        int german = Arrays.asList(AppPrefs.currencyValues).indexOf("de_DE");
        assertEquals("Germany (German)", AppPrefs.currencyEntries[german].toString());
        choose(screen, "currencymode", "de_DE");
        choose(screen, "calcapp", self);
        // Value 2 is shown as "Month/day", and the schedule heading becomes "M/D".
        assertEquals("Month/day", choose(screen, "showmonthmode", "2").getEntry().toString());
        back(a, request);

        AmortizationScheduleView periods = (AmortizationScheduleView) a.tabs.tableFragment.tableView.secondPage;
        assertEquals("M/D", periods.yearView.getText().toString().trim());

        // The German format groups with '.' and uses ',' for decimals: 100.000 and 536,82.
        assertEquals("100.000", a.tabs.fragmentOne.principalEdit.getText().toString());
        assertEquals("536,82", a.tabs.fragmentOne.repaymentEdit.getText().toString());
        // With this app chosen as the calculator, the item starts Mortgage itself.
        shadowOf(a).clickMenuItem(R.id.m_calculator);
        assertEquals(Mortgage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void calculatorMenuAsksTheSystemCalculatorByDefault() {
        Mortgage a = Robolectric.buildActivity(Mortgage.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.m_calculator);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // The default asks the system for an app in the calculator category through the intent's
        // selector.
        assertTrue(started.getSelector().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
    }

    @Test
    public void loanAndScreenSurviveRecreation() {
        ActivityController<Mortgage> c = Robolectric.buildActivity(Mortgage.class).setup();
        // 250,000 is typed, then tab 2 is opened, and both must survive recreate().
        enter(c.get(), R.id.principal_value, "250000");
        c.get().tabs.tabHost.setCurrentTab(2);
        c.recreate();
        idle();
        Mortgage b = c.get();
        assertEquals("250,000", b.tabs.fragmentOne.principalEdit.getText().toString());
        assertEquals(2, b.tabs.tabHost.getCurrentTab());
    }

    /** The loans dialog's New, with that name typed and OK tapped. */
    private static void newLoan(Mortgage a, String typed) {
        // The load dialog's positive button is New, and it opens a name dialog whose view is an
        // EditText.
        loadDialog(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText(typed);
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void switchingLoansShowsTheOtherLoansFigures() {
        Mortgage a = Robolectric.buildActivity(Mortgage.class).setup().get();
        // The default loan is made biweekly before any new loan exists.
        setLoanSetting(a, "payfreq", "1");
        // A name with a path separator can't name a loan file: it is refused, the default loan stays.
        newLoan(a, "Main St/Unit 2");
        assertEquals("default", a.model.getActiveLoan());
        // New: the biweekly loan saved as "house", which then becomes the active loan.
        newLoan(a, "house");
        // "house" gets 200,000, and the default loan keeps its 100,000.
        enter(a, R.id.principal_value, "200000");

        AlertDialog loans = loadDialog(a);
        // The dialog lists the loan names in this order.
        assertEquals(Arrays.asList("default", "house"), Arrays.asList(shadowOf(loans).getItems()));
        shadowOf(loans).clickOnItem(0);
        idle();
        assertEquals("100,000", a.tabs.fragmentOne.principalEdit.getText().toString());
        // Going back to the default loan restores its figures, still biweekly: 247.49.
        assertEquals("247.49", a.tabs.fragmentOne.repaymentEdit.getText().toString());

        shadowOf(loadDialog(a)).clickOnItem(1);
        idle();
        // Twice the loan, still biweekly: 2 * 247.486.
        assertEquals("200,000", a.tabs.fragmentOne.principalEdit.getText().toString());
        assertEquals("494.97", a.tabs.fragmentOne.repaymentEdit.getText().toString());
    }
}
