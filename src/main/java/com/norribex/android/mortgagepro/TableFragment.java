/*
 * Shows a loan's amortization data as three table pages: annual, per-period and per-payment.
 * setInputs must supply the loan, locale and device objects before onActivityCreated builds the
 * three views, registers two of them with the application and adds them as pages. It then starts a
 * TableLoadTask. That task fills the views on a background thread under a single-permit semaphore,
 * then redraws them on the UI thread if the fragment is still added.
 */
package com.norribex.android.mortgagepro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

public class TableFragment extends Fragment {
    /**
     * Column colors used by updateColumns when colour mode is 0.
     */
    private final int percentColor = ChartColors.deepSkyBlue;

    private final int principalColor = ChartColors.royalBlue;
    private final int totalColor = ChartColors.forestGreen;
    private final int interestColor = ChartColors.red;
    private final int labelColor = ChartColors.peru;
    private final int extraColor = ChartColors.brightGreen;
    private final int disabledColor = ChartColors.gray;
    /**
     * Set only in onActivityCreated when the layout exists; fillTables and redrawTables do nothing
     * while it is null.
     */
    Table tableView;
    private LocaleFormatter displayConfig;
    private Activity activity;
    private LoanSettings loanInput;
    private ScheduleViewBase annualTable;
    AmortizationScheduleView periodTable;
    AmortizationScheduleView paymentTable;
    private DeviceInfo deviceInfo;
    // Background loader protection
    private final Semaphore loadLock = new Semaphore(1);

    // Apply column colors based on the current mode
    private void updateColumns() {
        // Colour mode 0 gives each table its own column colors. Any other value paints
        // every column with disabledColor.
        if (loanInput.getColourMode() == 0) {
            annualTable.setColumnColors(labelColor, interestColor, principalColor,
                    totalColor, percentColor, totalColor);
            periodTable.setColumnColors(labelColor, interestColor, principalColor,
                    totalColor, percentColor, totalColor);
            // The payment table's second and third columns hold payment and extra, so they take
            // totalColor and extraColor instead of the interest and principal colors.
            paymentTable.setColumnColors(labelColor, totalColor, extraColor,
                    totalColor, percentColor, totalColor);
        } else {
            annualTable.setColumnColors(disabledColor, disabledColor, disabledColor, disabledColor,
                    disabledColor, disabledColor);
            periodTable.setColumnColors(disabledColor, disabledColor, disabledColor, disabledColor,
                    disabledColor, disabledColor);
            paymentTable.setColumnColors(disabledColor, disabledColor, disabledColor, disabledColor,
                    disabledColor, disabledColor);
        }
    }

    /**
     * Called from TableLoadTask off the UI thread. It hands loanInput's schedule data to the three
     * views, and redrawTables later makes them show it.
     */
    private void fillTables() {
        if (tableView == null) return;

        // define local variables from the loan
        int days = loanInput.getStartDay();
        int monthOfYear = loanInput.getStartMonth();
        int year = loanInput.getStartYear();
        int firstYear = loanInput.getFirstDisplayYear();
        int paidPeriods = loanInput.getPaidPeriods();
        int paidYears = loanInput.getPaidYears();
        int monthDisplayMode = loanInput.getMonthDisplayMode();
        int periodsPerYear = loanInput.getPeriodsPerYear();

        double mortgage = loanInput.getLoanAmount();
        double[] monthlyInterest = loanInput.getInterestPaid();
        double[] monthlyExtra = loanInput.getExtrasPaid();
        double[] monthlyBalance = loanInput.getBalances();
        double[] monthlyPrincipal = loanInput.getPrincipalWithExtra();
        double[] monthlyPayment = loanInput.getPayments();

        String actionViewText;
        // The heading follows the month display mode 0, 1 or 2. Any other mode leaves the heading
        // empty.
        switch (loanInput.getMonthDisplayMode()) {
            case 0:
                actionViewText = activity.getString(R.string.x_Month);
                break;
            case 1:
                actionViewText = activity.getString(R.string.num);
                break;
            case 2:
                actionViewText = activity.getString(R.string.MD);
                break;
            default:
                actionViewText = "";
        }

        // Build the interface elements
        annualTable.setLocale(displayConfig.locale, displayConfig.deviceLocale);
        // When the start year equals the first display year, the annual rows follow calendar years
        // and paidYears rows are built. Otherwise they follow loan years over the full term.
        if (year == firstYear) {
            annualTable.buildTable(mortgage, paidYears, firstYear,
                    loanInput.getCalendarYearPrincipal(),
                    loanInput.getCalendarYearInterest(),
                    loanInput.getCalendarYearBalances(),
                    loanInput.getCalendarYearExtras());
        } else {
            annualTable.buildTable(mortgage, loanInput.getTermYears(), firstYear,
                    loanInput.getLoanYearPrincipal(),
                    loanInput.getLoanYearInterest(),
                    loanInput.getLoanYearBalances(),
                    loanInput.getLoanYearExtras());
        }

        periodTable.setLocale(displayConfig.locale, displayConfig.deviceLocale);
        periodTable.setHeading1(actionViewText);
        // The period table gets interest, principal and balance per period. The payment table
        // below gets payment, extra and balance instead.
        periodTable.setLoanData(mortgage, paidPeriods, periodsPerYear, loanInput.getYearDisplayMode(),
                paidYears, year, firstYear, monthOfYear, days,
                monthDisplayMode, monthlyInterest, monthlyPrincipal, monthlyBalance);

        paymentTable.setLocale(displayConfig.locale, displayConfig.deviceLocale);
        paymentTable.setHeading1(actionViewText);
        paymentTable.setLoanData(mortgage, paidPeriods, periodsPerYear, loanInput.getYearDisplayMode(),
                paidYears, year, firstYear, monthOfYear, days,
                monthDisplayMode, monthlyPayment, monthlyExtra, monthlyBalance);
    }

    // runs on the UI thread
    private void redrawTables() {
        // Skips drawing until onActivityCreated has found the table layout.
        if (tableView == null) return;
        // Shows the data fillTables stored, then reapplies the column colors for the current
        // colour mode.
        annualTable.updateViews();
        periodTable.updateViews();
        paymentTable.updateViews();
        updateColumns();
    }

    @Override
    // The inflater inflates the layout and parses it into a view
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.table, container, false);
    }

    /**
     * Must run before onActivityCreated. Only references are stored, so later changes to these
     * objects appear at the next load.
     */
    void setInputs(LoanSettings loanInput, LocaleFormatter displayConfig, DeviceInfo deviceInfo) {
        this.loanInput = loanInput;
        this.displayConfig = displayConfig;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // When detached, no tables are built and tableView stays null, so the load and redraw
        // steps do nothing.
        if (activity == null) return;
        // The cast fails unless the application class is KApplication; the application object
        // keeps the period and payment tables for other code.
        KApplication globals = (KApplication) activity.getApplicationContext();
        // setInputs must have run before this point, since loanInput, deviceInfo and displayConfig
        // are used from here on.
        annualTable = new ScheduleViewBase(activity.getBaseContext(), null, deviceInfo, displayConfig);
        annualTable.setHeaders(
                activity.getString(R.string.x_Year),
                activity.getString(R.string.x_interest),
                activity.getString(R.string.x_principal),
                activity.getString(R.string.x_total),
                activity.getString(R.string.ltv),
                activity.getString(R.string.x_balance));
        // The period and payment tables share one view class and differ in their labels, saved
        // seek bar progress and the type set below.
        periodTable = new AmortizationScheduleView(activity, null, deviceInfo, displayConfig);
        globals.periodTable = periodTable;
        periodTable.setLabels(String.valueOf(loanInput.getStartYear()),
                activity.getString(R.string.x_Month),
                activity.getString(R.string.x_interest),
                activity.getString(R.string.x_principal),
                activity.getString(R.string.x_total),
                activity.getString(R.string.ltv),
                activity.getString(R.string.x_balance));
        // Restores each table's saved seek bar position from loanInput.
        periodTable.setSeekBarProgress(loanInput.getPeriodTableProgress());
        periodTable.setType(0);
        paymentTable = new AmortizationScheduleView(activity, null, deviceInfo, displayConfig);
        globals.paymentTable = paymentTable;
        paymentTable.setLabels(String.valueOf(loanInput.getStartYear()),
                activity.getString(R.string.x_Month),
                activity.getString(R.string.x_payment),
                activity.getString(R.string.x_extra),
                activity.getString(R.string.x_total),
                activity.getString(R.string.ltv),
                activity.getString(R.string.x_balance));
        paymentTable.setSeekBarProgress(loanInput.getPaymentTableProgress());
        paymentTable.setType(1);

        // Without a view from onCreateView, no pages are added and no load starts.
        final View view = getView();
        if (view != null) {
            tableView = view.findViewById(R.id.ttable);
            // Pages are numbered 1 to 3, and the active one is chosen from the saved table page.
            tableView.addPage(1, annualTable, activity.getString(R.string.x_annual));
            tableView.addPage(2, periodTable, activity.getString(R.string.x_period));
            tableView.addPage(3, paymentTable, activity.getString(R.string.x_payment));
            tableView.setActiveView(loanInput.getTableActiveView());
            // Started only after tableView is assigned, so fillTables passes its null check.
            startBackgroundLoad();
        }
    }

    /**
     * Fills the tables on a background thread and redraws them afterwards.
     */
    public void startBackgroundLoad() {
        // Each call starts a new task, and loadLock makes overlapping tasks fill the tables one at
        // a time. AsyncTask.execute must be called on the UI thread.
        new TableLoadTask(this).execute();
    }

    // Loads the data off the UI thread; the views are refreshed in onPostExecute
    private static class TableLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference lets the fragment be garbage collected while the task runs; both
         * callbacks then skip their work.
         */
        private WeakReference<TableFragment> fragmentRef;

        TableLoadTask(TableFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TableFragment fragment = fragmentRef.get();
            if (fragment == null) return null;

            try {
                // A second task waits here until the first releases the permit.
                fragment.loadLock.acquire();
            } catch (InterruptedException e) {
                // If interrupted, the tables are not refilled, yet onPostExecute still runs and
                // redraws whatever data the views already hold.
                return null;
            }
            fragment.fillTables();
            fragment.loadLock.release();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            TableFragment fragment = fragmentRef.get();
            // isAdded stops a redraw after the fragment has been removed from its activity during
            // loading.
            if (fragment != null && fragment.isAdded()) {
                fragment.redrawTables();
            }
        }
    }
}
