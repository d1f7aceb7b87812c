/*
 * Shows a loan's schedule as three charts, each a GraphView page in a Table taken from the
 * inflated layout: payments split into interest, principal and extra, the remaining balance, and
 * the period rate. onActivityCreated builds and styles the charts, adds them as pages and then
 * calls updateGraphs. updateGraphs reads the counts and series from the shared LoanSettings and
 * hands them to each chart. It can be called again later to redraw with new loan values, and it
 * does nothing until the Table has been found.
 */
package com.norribex.android.mortgagepro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class GraphFragment extends Fragment {
    /**
     * Created in onActivityCreated, so they stay null until then; updateGraphs only reaches them
     * after graphTable is set, which happens later in that same method.
     */
    private GraphView paymentGraph, balanceGraph, rateGraph;
    Table graphTable;
    private LoanSettings loan;
    private DeviceInfo device;

    /**
     * The three colours are shared so the same kind of series matches across charts:
     * colorSecondary for interest and rate, colorPrimary for principal and the original balance,
     * colorTertiary for extras and the balance after extra payments.
     */
    private final int colorPrimary = ChartColors.royalBlue;
    private final int colorSecondary = ChartColors.red;
    private final int colorTertiary = ChartColors.brightGreen;

    /**
     * Zero-length arrays passed with a count of 0 to fill the series slots of setData that a chart
     * does not use.
     */
    private double[] emptySeries = new double[0], emptyRateSeries = new double[0];

    public GraphFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the Table with id gtable is looked up from this
        // view in onActivityCreated.
        return inflater.inflate(R.layout.graph, container, false);
    }

    /**
     * This must be called before onActivityCreated runs. onActivityCreated and updateGraphs use
     * loan, and onActivityCreated uses device, without null checks.
     */
    void setModels(LoanSettings loanobj, DeviceInfo deviceobj) {
        loan = loanobj;
        device = deviceobj;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity == null) return;

        // Each GraphView is built in code with the base context and no attribute set, then given
        // legends, axis labels and colours; legend 1 to 3 line up with the first to third series
        // passed to setData in updateGraphs.
        paymentGraph = new GraphView(activity.getBaseContext(), null);
        paymentGraph.setLegend1(activity.getString(R.string.x_interest));
        paymentGraph.setLegend2(activity.getString(R.string.x_principal));
        paymentGraph.setLegend3(activity.getString(R.string.x_extra));
        paymentGraph.setXLabel(activity.getString(R.string.x_Year));
        paymentGraph.setYLabel(activity.getString(R.string.x_payment));
        // The outline is turned on only here, for series 1 of the payment chart, which is
        // interest.
        paymentGraph.setSeries1Outline(true);
        paymentGraph.setColor1(colorSecondary);
        paymentGraph.setColor2(colorPrimary);
        paymentGraph.setColor3(colorTertiary);
        paymentGraph.setDevice(device);

        balanceGraph = new GraphView(activity.getBaseContext(), null);
        balanceGraph.setLegend1(activity.getString(R.string.x_origpribal));
        balanceGraph.setLegend2(activity.getString(R.string.x_aftextpay));
        balanceGraph.setXLabel(activity.getString(R.string.x_Year));
        balanceGraph.setYLabel(activity.getString(R.string.x_balance));
        balanceGraph.setColor1(colorPrimary);
        balanceGraph.setColor2(colorTertiary);
        balanceGraph.setDevice(device);

        rateGraph = new GraphView(activity.getBaseContext(), null);
        rateGraph.setLegend1(activity.getString(R.string.x_intrate));
        rateGraph.setXLabel(activity.getString(R.string.x_Year));
        rateGraph.setYLabel(activity.getString(R.string.x_rate));
        rateGraph.setColor1(colorSecondary);
        // Fill is turned off only for the rate chart; the other two charts keep their default.
        rateGraph.setFill(false);
        rateGraph.setDevice(device);

        // If getView returns null, no pages are added and graphTable stays null, so the
        // updateGraphs call below returns at once.
        View view = getView();
        if (view != null) {
            graphTable = view.findViewById(R.id.gtable);
            graphTable.addPage(1, paymentGraph, activity.getString(R.string.x_payment));
            graphTable.addPage(2, balanceGraph, activity.getString(R.string.x_balance));
            // The rate page reuses the x_interest string as its page label.
            graphTable.addPage(3, rateGraph, activity.getString(R.string.x_interest));
            // The starting page comes from loan.getGraphActiveView(), and pages are numbered 1 to 3.
            graphTable.setActiveView(loan.getGraphActiveView());
        }

        // Called here so the charts hold data as soon as they are created, not only after the
        // first outside refresh.
        updateGraphs();
    }

    public void updateGraphs() {
        // graphTable stays null until onActivityCreated finds the view, so nothing is drawn before
        // that.
        if (graphTable==null) return;

        // Values are read once into locals, so paidPeriods and scheduledCount can be adjusted
        // below without changing the loan.
        int startYear = loan.getStartYear();
        int startMonth = loan.getStartMonth();
        int scheduledCount = loan.getPaymentCount();
        int paidPeriods = loan.getPaidPeriods();
        int balloonTerm = loan.getBalloonTerm();
        int paidMonths = loan.getPaidMonths();
        int periodsPerYear = loan.getPeriodsPerYear();
        int paymentType = loan.getPaymentType();

        // This applies in payment type 3 when payoff comes at or before the balloon term. The last
        // period is dropped, and the original-balance curve is cut at paidMonths * periodsPerYear / 12
        // with integer division. Example: 121 and 26 give 3146 / 12 = 262. paidPeriods > 1 keeps
        // paidPeriods at least 1.
        if (paymentType==3 && paidPeriods > 1 && paidMonths <= balloonTerm) {
            paidPeriods--;
            scheduledCount = paidMonths * periodsPerYear / 12;
        }

        // Outlier and stack modes are read from the loan on every call, so a change in those
        // settings shows on the next update.
        paymentGraph.setOutlierMode(loan.getGraphMode());
        paymentGraph.setStackMode(loan.getStackMode());

        // All three payment series are drawn with the same count, paidPeriods.
        paymentGraph.setData(
                loan.getInterestPaid(),
                paidPeriods,
                loan.getPrincipalPaid(),
                paidPeriods,
                loan.getExtrasPaid(),
                paidPeriods, periodsPerYear, startYear, startMonth, loan.getYearDisplayMode());

        // Both balance curves are shown only with extra payments outside payment type 3. Otherwise
        // only the original curve is drawn.
        if (loan.hasExtraPayments() && paymentType != 3) {
            balanceGraph.setData(
                    loan.getScheduledBalances(),
                    scheduledCount,
                    loan.getBalances(),
                    paidPeriods,
                    emptySeries,
                    0, periodsPerYear, startYear, startMonth, loan.getYearDisplayMode());

        } else {
            balanceGraph.setData(
                    loan.getScheduledBalances(),
                    scheduledCount,
                    emptySeries,
                    0,
                    emptySeries,
                    0, periodsPerYear, startYear, startMonth, loan.getYearDisplayMode());
        }

        rateGraph.setData(
                loan.getPeriodRates(),
                paidPeriods,
                emptyRateSeries,
                0,
                emptyRateSeries,
                0, periodsPerYear, startYear, startMonth, loan.getYearDisplayMode());

        // Asks each of the three views to redraw with the data just set.
        paymentGraph.invalidate();
        balanceGraph.invalidate();
        rateGraph.invalidate();

    }
}
