/*
 * Robolectric tests of the loan report, the CSV schedule and Help, all reached from the main menu
 * of Mortgage on its default loan (100,000 at 5% over 360 months, as the figures below show). Each
 * test gets its activity from start(), changes the loan through the activity's model, and then
 * clicks a menu item. share() unwraps the chooser the item starts and returns the ACTION_SEND
 * intent inside it, whose extras the tests search. html() and text() click again on every call, so
 * they always read a report built from the model's current settings.
 */
package com.norribex.android.mortgagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The loan report (text summary, HTML report, CSV schedule) and Help, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Every test must get its activity here, after the executor override, or table loads could
     * still be pending when the test reads the views.
     */
    private static Mortgage start() {
        // Tables load at once, so no load is left running when a test ends.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() drives the activity through create, start and resume.
        Mortgage a = Robolectric.buildActivity(Mortgage.class).setup().get();
        // Runs what those steps posted to the main looper, so the activity is settled before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Picks a menu item and returns the ACTION_SEND intent inside the chooser it starts. */
    private static Intent share(Mortgage a, int item) {
        shadowOf(a).clickMenuItem(item);
        // getNextStartedActivity consumes the started intent, so every share needs its own menu
        // click.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The ACTION_SEND travels as the chooser's EXTRA_INTENT, and both assertions fail at once
        // if the item started anything else.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private static String html(Mortgage a) {
        // A fresh click each time, which is why tests call this again after every change to the
        // loan.
        return share(a, R.id.m_report).getStringExtra(Intent.EXTRA_HTML_TEXT);
    }

    private static String text(Mortgage a) {
        return share(a, R.id.m_report).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Builds the exact two-cell markup the report uses, so contains() only matches when nothing
     * such as spaces or attributes comes between the cells.
     */
    private static String row(String label, String value) {
        return "<td>" + label + "</td><td>" + value + "</td>";
    }

    /**
     * Sets extra-payment slot n to an amount running from period start to period end; an amount of
     * 0 with periods 0 and 0 is how the block test undoes slot 8.
     */
    private static void extra(LoanSettings m, int n, double amount, int start, int end) {
        m.setExtraPaymentAmount(n, amount);
        m.setExtraPaymentStart(n, start);
        m.setExtraPaymentEnd(n, end);
    }

    @Test
    public void reportShareCarriesSummaryAndFilledHtmlReport() {
        Mortgage a = start();
        LoanSettings m = a.model;
        m.setTax(2400); // 200 a month
        extra(m, 1, 100, 1, 12);
        extra(m, 8, 50, 13, 24);
        // Shares the report with both extras and the tax in place.
        Intent send = share(a, R.id.m_report);
        assertEquals("text/plain", send.getType());

        // 100,000 at 5% over 360 months: 536.82; with the tax 736.82.
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Loan summary:\n"));
        assertTrue(text, text.contains(" Payment: 536.82\n"));
        assertTrue(text, text.contains("  Tax: 200.00\n"));
        assertTrue(text, text.contains(" Total payment: 736.82\n"));

        String html = send.getStringExtra(Intent.EXTRA_HTML_TEXT);
        // None of these template markers may be left in the filled HTML.
        Matcher left = Pattern.compile("TXT|VAL[LRE]|BEGIN|END\\d|MCANNUAL").matcher(html);
        assertFalse(html, left.find());
        // The HTML rounds to whole dollars, so 536.82 shows as $537 and 736.82 as $737, while the
        // text keeps the cents.
        assertTrue(html, html.contains(row("Payment:", "$537")));
        assertTrue(html, html.contains(row("Total payment:", "$737")));
        // 12 x 100 + 12 x 50
        assertTrue(html, html.contains(row("Extra payments:", "$1,800")));
        // After slot 8's amount come its start and end periods, 13 and 24.
        assertTrue(html, html.contains(row("Extra payment #8:", "$50") + "<td>13</td><td>24</td>"));
        // Expected figures go through the activity's own formats, so the test holds under any
        // device locale.
        java.text.NumberFormat cf = a.formatter.currencyFormat;
        assertTrue(html, html.contains(row("Total interest:", cf.format(m.getTotalInterest()))));
        assertTrue(html, html.contains(row("Interest saved:", cf.format(m.getInterestSaved()))));
        assertTrue(html, html.contains(row("Expenses:", "$200")));
        // The term's end, then the earlier payoff the extras bring.
        java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, a.formatter.deviceLocale);
        assertTrue(html, html.contains(row("End date:", df.format(m.getTermEndDate()))));
        assertTrue(html, html.contains(row("New end date:", df.format(m.getPayoffDate()))));
        // One year row per calendar year paid, the last one at a zero balance.
        Matcher years = Pattern.compile("<tr><td>\\d{4}</td>").matcher(html);
        int count = 0;
        while (years.find()) count++;
        assertEquals(m.getPaidYears(), count);
        // The table's last row ends on a 0.00 balance just before the closing tag.
        assertTrue(html, html.contains("<td>0.00</td></tr>\n</table>"));
    }

    @Test
    public void extraPaymentBlocksFollowPaymentsOneToSix() {
        // The default loan has no extras, so it shows no extra-payment block and no new end date.
        Mortgage a = start();
        String html = html(a);
        assertFalse(html.contains("Extra payment #"));
        assertTrue(html, html.contains(row("New end date:", "No change")));
        // #7 to #10 alone keep no block.
        extra(a.model, 8, 50, 13, 24);
        assertFalse(html(a).contains("Extra payment #"));
        // #1 to #6 alone keep the six rows.
        extra(a.model, 8, 0, 0, 0);
        extra(a.model, 2, 75, 1, 6);
        html = html(a);
        // Setting only #2 still brings in the whole block of six rows, #2 with its periods 1 to 6.
        assertTrue(html, html.contains(row("Extra payment #2:", "$75") + "<td>1</td><td>6</td>"));
        assertTrue(html.contains("Extra payment #6:"));
        assertFalse(html.contains("Extra payment #7:"));
    }

    @Test
    public void csvHasOneRowPerPaymentEndingAtZero() {
        Mortgage a = start();
        // The CSV arrives in EXTRA_TEXT with type text/csv.
        Intent send = share(a, R.id.m_csv);
        assertEquals("text/csv", send.getType());
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals("Period,Interest,Principal,Balance", lines[0]);
        // One header line plus 360 monthly payments.
        assertEquals(361, lines.length);
        // 100,000 x 5% / 12 = 416.67 interest; 536.82 - 416.67 = 120.15 principal.
        assertEquals("1,\"416.67\",\"120.15\",\"99879.85\"", lines[1]);
        // The last payment is period 360, and it leaves a 0.00 balance.
        assertTrue(lines[360], lines[360].startsWith("360,"));
        assertTrue(lines[360], lines[360].endsWith(",\"0.00\""));
    }

    @Test
    public void summaryAndReportShowEachLoanTypesLines() {
        Mortgage a = start();
        LoanSettings m = a.model;
        // No tax and no insurance: no expenses block.
        String text = text(a);
        assertFalse(text, text.contains("Expenses:"));
        assertFalse(text, text.contains("Total payment:"));

        // Type 1, 100% financed over 30 years: 4.5% + 0.25% = 4.75% of 100,000.
        m.setLoanType(1);
        // The text summary groups thousands with no currency sign, while the HTML shows the same
        // premium as $4,750.
        assertTrue(text(a).contains("Mortgage insurance: 4,750\n"));
        assertTrue(html(a).contains(row("Mortgage insurance:", "$4,750")));

        // Type 7: 1.75% upfront; 0.85% a year = 70.83 a month, shown even without tax.
        m.setLoanType(7);
        text = text(a);
        assertTrue(text, text.contains("Upfront MIP: 1,750\n"));
        assertTrue(text, text.contains(" Expenses:\n MIP: 70.83\n"));
        // 536.82 + 70.83 = 607.65.
        assertTrue(text, text.contains(" Total payment: 607.65\n"));
        String html = html(a);
        assertTrue(html, html.contains(row("Upfront MIP:", "$1,750")));
        // 70.83 rounds to $71 in the HTML.
        assertTrue(html, html.contains(row("MIP:", "$71")));

        // The custom fee rate is what type 9 charges: 2% of 100,000 = 2,000.
        m.setCustomFeeRate(2.0);
        m.setLoanType(9);
        assertTrue(text(a).contains("VA funding fee: 2,000\n"));

        // Type 10: 100,000 / 0.99 - 100,000.
        m.setLoanType(10);
        // 100,000 / 0.99 = 101,010.10, less the 100,000 leaves 1,010.10.
        assertTrue(text(a).contains("USDA fee: 1,010.10\n"));

        // Custom PMI 0.5% a year: 41.67 a month.
        m.setCustomPmiRate(0.5);
        m.setLoanType(5);
        // 0.5% of 100,000 = 500 a year, / 12 = 41.67.
        assertTrue(text(a).contains(" PMI: 41.67\n"));

        m.setLoanType(0);
        // Type 0 with payment type 3 brings in a balloon, so the test checks that it is positive
        // before looking for its line.
        m.setPaymentType(3);
        String balloon = a.formatter.formatRounded(m.getBalloonPayment());
        assertTrue(m.getBalloonPayment() > 0);
        assertTrue(text(a).contains(" Balloon payment: " + balloon + "\n"));
        assertTrue(html(a).contains(row("Balloon payment", a.formatter.currencyFormat.format(m.getBalloonPayment()))));
    }

    @Test
    public void helpShowsItsPage() {
        Mortgage a = start();
        // The Help item starts the Help activity, whose intent is used here to build it.
        shadowOf(a).clickMenuItem(R.id.m_help);
        Intent intent = shadowOf(a).getNextStartedActivity();
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        WebView web = help.findViewById(R.id.help);
        // The WebView with id help has loaded the bundled asset page.
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
    }
}
