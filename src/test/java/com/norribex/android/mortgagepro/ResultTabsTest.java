/*
 * Robolectric tests of the result tabs for one loan, built again before every test by the @Before
 * method. AsyncTasks run inline, and the main looper is drained after each change to the model, so
 * the views are rebuilt before the tests read them. The helpers parse a TextView's text into rows
 * of cells split on whitespace: annual() reads the yearly table, table() and page() read the
 * monthly pages by moving the year slider, and summary() reads the summary list as label-value
 * pairs. The tests check these figures against one another and against the model's getters.
 */
package com.norribex.android.mortgagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The Table, Graph, Pie and Summary tabs and the full schedule, for 190,000 (200,000 less 10,000
 * down) at 5% over 30 years from January 2025, with 100 extra a month from month 13, 6% from
 * month 61 and a fixed payment of 800 in months 25 to 36.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ResultTabsTest {
    private Mortgage a;
    private LoanSettings m;

    /**
     * Must follow every model setter before views are read, or the tabs still show the old loan.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Before
    public void startWithTheLoan() {
        // Schedule loads run inside the calling thread, so they are done once setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        a = Robolectric.buildActivity(Mortgage.class).setup().get();
        m = a.model;
        // 200,000 less 10,000 down gives the 190,000 loan.
        m.setStartYear(2025); m.setStartMonth(1); m.setPrice(200000); m.setDownPayment(10000);
        // Slot 1 of each kind: extras, rate changes and payment overrides.
        m.setExtraPaymentAmount(1, 100); m.setExtraPaymentStart(1, 13); m.setExtraPaymentEnd(1, 360);
        m.setRateChange(1, 6); m.setRateChangeStart(1, 61); m.setRateChangeEnd(1, 360);
        m.setPaymentOverride(1, 800); m.setPaymentOverrideStart(1, 25); m.setPaymentOverrideEnd(1, 36);
        idle();
    }

    /**
     * Trims both ends, splits on newlines, then splits each line on runs of whitespace, so a cell
     * must not contain a space.
     */
    private static String[][] rows(CharSequence text) {
        String[] lines = text.toString().trim().split("\n");
        String[][] r = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) r[i] = lines[i].trim().split("\\s+");
        return r;
    }

    /**
     * Strips $ and commas: "$189,771.71" becomes 189771.71, and any other currency sign makes
     * parseDouble throw.
     */
    private static double num(String s) { return Double.parseDouble(s.replaceAll("[$,]", "")); }

    private static String last(String[] row) { return row[row.length - 1]; }

    /**
     * Adds column col over every row.
     */
    private static double sum(String[][] rows, int col) {
        double t = 0;
        for (String[] r : rows) t += num(r[col]);
        return t;
    }

    private String[][] annual() {
        // The first page of the table tab is the yearly table.
        return rows(((ScheduleViewBase) a.tabs.tableFragment.tableView.firstPage).detailView.getText());
    }

    private AmortizationScheduleView table(int page) {
        // Page 1 is the second page, and any other number gives the third.
        View v = page == 1 ? a.tabs.tableFragment.tableView.secondPage : a.tabs.tableFragment.tableView.thirdPage;
        return (AmortizationScheduleView) v;
    }

    private String[][] page(AmortizationScheduleView t, int p) {
        // The listener is called directly with fromUser true, which drags nothing.
        t.onProgressChanged(t.seekBar, p, true);  // the user drags the year slider
        return rows(t.detailView.getText());
    }

    private Map<String, String> summary() {
        // The first child of the summary fragment's root holds one row per entry, a label TextView
        // followed by a value TextView.
        ViewGroup list = (ViewGroup) ((ViewGroup) a.tabs.summaryFragment.getView()).getChildAt(0);
        Map<String, String> s = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // A repeated label replaces the earlier value.
            s.put(((TextView) row.getChildAt(0)).getText().toString(),
                    ((TextView) row.getChildAt(1)).getText().toString());
        }
        return s;
    }

    @Test
    public void tableShowsYearsPeriodsAndPayments() {
        String[][] years = annual();
        // The first year row is the start year.
        assertEquals("2025", years[0][0]);
        // Principal with extras adds up to the loan (years rounded to cents); the last year ends at 0.
        assertEquals(190000, sum(years, 2), 0.005 * years.length);
        assertEquals("0.00", last(years[years.length - 1]));
        // Each heading is as wide as its column, "LTV %" too, which is wider than the percentages.
        ScheduleViewBase t = (ScheduleViewBase) a.tabs.tableFragment.tableView.firstPage;
        String head = "";
        for (TextView v : new TextView[]{t.yearView, t.interestView, t.principalView, t.totalView, t.percentView, t.balanceView})
            head += v.getText();
        assertTrue(head, head.contains("LTV %"));
        // The joined headings are exactly as wide as the first detail line, so the headings line
        // up with the columns.
        assertEquals(head.length(), t.detailView.getText().toString().indexOf('\n'));
        // Page 0 is 2025, with all 12 months because the loan starts in January.
        String[][] jan = page(table(1), 0);
        assertEquals(12, jan.length);
        // 190,000 at 5%: interest 791.67, payment 1,019.96 (annuity), so principal 228.29.
        assertEquals("Jan 791.67 228.29 189,771.71", String.join(" ", jan[0][0], jan[0][1], jan[0][2], last(jan[0])));
        // Page 1 is 2026, whose first row is month 13: 1,019.96 + 100 = 1,119.96.
        String[] month13 = page(table(1), 1)[0];  // the payment of 1,019.96 plus the extra 100
        assertEquals(1119.96, num(month13[1]) + num(month13[2]), 0.005);
        // On the third page, 2027 covers months 25 to 36: the first row's second cell is the fixed
        // 800, and December's third cell is 100.00.
        String[][] fixed = page(table(2), 2);
        assertEquals("800.00", fixed[0][1]);
        assertEquals("100.00", fixed[11][2]);
        // Month 61 is charged 6% on December 2029's balance.
        double dec = num(last(page(table(1), 4)[11]));
        // Page 4, row 11 is December 2029 and page 5, row 0 is January 2030, month 61; the 0.006
        // tolerance covers the rounding of both shown figures.
        assertEquals(dec * 0.06 / 12, num(page(table(1), 5)[0][1]), 0.006);
    }

    @Test
    public void yearSliderPagesByCalendarOrLoanYear() {
        AmortizationScheduleView t = table(1);
        int years = annual().length;
        // One slider step per year row, so the maximum is years - 1.
        assertEquals(years - 1, t.seekBar.getMax());
        page(t, 3);
        // Progress 3 from 2025 gives 2028.
        assertEquals("2028", t.valueText.getText().toString());
        m.setStartMonth(7);
        idle();
        // A July start leaves the first calendar year only six months.
        assertEquals(6, page(t, 0).length);  // July to December
        // Mode 1 pages by loan year, so the label becomes the loan-year number.
        m.setYearDisplayMode(1);
        idle();
        assertEquals("Jul", page(t, 1)[0][0]);  // loan year 2 starts in July
        assertEquals("2", t.valueText.getText().toString());
        // A shorter loan pulls the slider back onto its last page.
        page(t, t.seekBar.getMax());
        // 5,000 extra a month from month 1 makes the loan so short that the slider's maximum drops
        // below the last page the test was on.
        m.setMonthlyExtra(5000); m.setMonthlyExtraStart(1);
        idle();
        assertEquals(t.seekBar.getMax(), t.seekBar.getProgress());
        // Loan years count from 1, so the last page's label is max + 1.
        assertEquals(String.valueOf(1 + t.seekBar.getMax()), t.valueText.getText().toString());
    }

    @Test
    public void columnsDropInOrderAsTheLineNarrows() {
        ScheduleViewBase t = (ScheduleViewBase) a.tabs.tableFragment.tableView.firstPage;
        // 500 is wide enough for every column.
        t.computeLayout(4, 5, "Year", 500);
        // The full line is the six column widths, with 4 and 5 as the two passed in, plus five
        // 2-character separators (10).
        int tot = t.totalWidth, all = 4 + t.interestWidth + t.principalWidth + tot + 5 + t.balanceWidth + 10;
        // Dropping a column saves its width and one separator: 5 + 2 for the percent, tot + 2 for
        // the total.
        int noPct = all - 5 - 2, noTot = all - tot - 2, neither = noPct - tot - 2;
        // The total is wider than the percent, so dropping it saves more.
        assertTrue(tot > 5);
        // One below each threshold, so each width forces the next step down.
        int[] widths = {all, all - 1, noPct - 1, noTot - 1, neither - 1};
        // The steps are both shown, then the percent dropped, then the total dropped with the
        // percent back, then both dropped, then the separator cut to 1.
        String[] shown = {"TP2", "T-2", "-P2", "--2", "--1"};
        for (int i = 0; i < widths.length; i++) {
            t.computeLayout(4, 5, "Year", widths[i]);
            assertEquals(shown[i], (t.showTotal ? "T" : "-") + (t.showPercent ? "P" : "-") + t.separator.length());
            // The total column's text is empty whenever the column is hidden.
            assertEquals(t.showTotal, t.totalText.length() > 0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // real glyph widths, so Total and LTV % drop out
    public void fullScheduleOpensWithEveryPeriodAndHeadings() {
        AmortizationScheduleView t = table(1);
        // The page's last child opens the full schedule.
        t.getChildAt(t.getChildCount() - 1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        Schedule s = Robolectric.buildActivity(Schedule.class, next).setup().get();
        String head = "";
        for (int id : new int[]{R.id.sc_heading1, R.id.sc_heading2, R.id.sc_heading3, R.id.sc_heading4,
                R.id.sc_heading5, R.id.sc_heading6}) {
            head += ((TextView) s.findViewById(id)).getText().toString().trim() + "|";
        }
        // At this screen size, with real glyph widths, headings 4 and 5 come out blank.
        assertEquals("Date|Interest|Principal|||Balance|", head);
        String[][] all = rows(((TextView) s.findViewById(R.id.sc_table)).getText());
        // One row per paid period.
        assertEquals(m.getPaidPeriods(), all.length);
        // Dates appear in short numeric form.
        assertEquals("1/1/25 791.67 228.29 189,771.71", String.join(" ", all[0]));
        assertEquals("0.00", last(all[all.length - 1]));
    }

    @Test
    public void graphsPlotPaymentsBalancesAndRates() {
        Table g = a.tabs.graphFragment.graphTable;
        GraphView pay = (GraphView) g.firstPage, bal = (GraphView) g.secondPage, rate = (GraphView) g.thirdPage;
        // One payment point per paid period.
        assertEquals(m.getPaidPeriods(), pay.pointCount);
        // Month 31 pays the fixed 800 plus the 100 extra.
        assertEquals(900, pay.series1Values[30] + pay.series2Values[30] + pay.series3Values[30], 0.001);
        // The balance graph spans all 360 months of the term, and its first series reaches 0 at
        // the last one.
        assertEquals(360, bal.pointCount);
        assertEquals(0, bal.series1Values[359], 0.001);
        assertTrue(bal.series2Values[100] < bal.series1Values[100]);
        // Index 59 is month 60, still at 5%; index 60 is month 61, at 6%.
        assertEquals(5, rate.series1Values[59], 0);
        assertEquals(6, rate.series1Values[60], 0);
        // The rate graph labels its points from the start year.
        assertEquals(2025, rate.labelOffset);
        m.setPaymentType(3);  // balloon in month 60: its payment is left off, the balance stops there
        idle();
        assertEquals(59, pay.pointCount);
        // With the balloon at month 60, the payment graph keeps 59 points and the balance graph
        // 60.
        assertEquals(60, bal.pointCount);
    }

    @Test
    public void pieSlicesAddUpToTheTotalPaid() {
        Pie pie = a.tabs.pieChartFragment.getView().findViewById(R.id.pie);
        Map<String, String> s = summary();
        // The slices are compared with the summary's rounded text, to half a cent.
        assertEquals(num(s.get("Total interest")), pie.sliceValues[0], 0.005);
        assertEquals(num(s.get("Extra payments")), pie.sliceValues[2], 0.005);
        assertEquals(num(s.get("Total of payments")), pie.valueTotal, 0.005);
        assertTrue(pie.firstLabel.startsWith("Interest: "));
    }

    @Test
    public void summaryRowsFollowTheLoanForEachType() {
        Map<String, String> s = summary();
        String[][] years = annual();
        // Total interest matches the yearly interest column, to half a cent per year.
        assertEquals(sum(years, 1), num(s.get("Total interest")), 0.005 * years.length);
        // The total of payments is the 190,000 loan plus the interest.
        assertEquals(190000 + num(s.get("Total interest")), num(s.get("Total of payments")), 0.01);
        assertEquals("$190,000", s.get("Loan amount"));
        assertEquals("30 years", s.get("Term"));
        // The payment changes over the loan, so it is shown as a range, starting here from the 800
        // override.
        assertTrue(s.get("Payment").startsWith("$800.00 - "));
        int months = m.getPaidPeriods();
        // For example, 250 paid months would read "20y 10m".
        assertEquals(months / 12 + "y " + months % 12 + "m", s.get("Term length"));
        int saved = 360 - months;
        assertEquals(saved / 12 + " years, " + saved % 12 + " months", s.get("Term reduction"));
        // The VA case takes this rate: 2% of 190,000 = 3,800.
        m.setCustomFeeRate(2);
        // Fees on 190,000 at 95% of the price over 30 years: type 1 premium 4.25%; 7 and 8 MIP
        // 1.75% (8 financed) and 0.8% a year; USDA 1% of the gross; VA 2%; type 2 PMI 0.66% a year.
        String[][] cases = {
            {"1", "Insurance", "$8,075", "Loan amount", "$198,075"},
            {"7", "Upfront MIP", "$3,325", "MIP", "$126.67"},
            {"8", "Upfront MIP", "$3,325", "Loan amount", "$193,325"},
            {"10", "USDA fee", "$1,919.19", "Loan amount", "$191,919.19"},
            {"9", "VA funding fee", "$3,800", "Loan amount", "$193,800"},
            {"2", "PMI", "$104.50", "Expenses", "$104.50"}};
        // Each case changes only the loan type, and the PMI case runs last so that the total
        // payment after the loop is its own.
        for (String[] c : cases) {
            m.setLoanType(Integer.parseInt(c[0]));
            idle();
            s = summary();
            assertEquals(c[2], s.get(c[1]));
            assertEquals(c[4], s.get(c[3]));
        }
        assertTrue(s.get("Total payment").startsWith("$904.50 - "));  // 800 + PMI 104.50
        m.setLoanType(0);
        // With type 0, the balloon falls due in month 60, December 2029, which gives a 5-year
        // term.
        m.setPaymentType(3);
        idle();
        s = summary();
        assertEquals("December 1, 2029", s.get("End date"));
        assertEquals("5y", s.get("Term length"));
        String[][] last = page(table(2), 4);
        // The balloon equals the second cell of 2029's last row on the third page.
        assertEquals(num(last[last.length - 1][1]), num(s.get("Balloon payment")), 0.005);
    }
}
