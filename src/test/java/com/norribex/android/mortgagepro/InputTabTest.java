/*
 * Drives the Input tab of a freshly set-up activity the way a user would: tapping a value starts
 * the keypad for a result, and the test answers that request with typed text, building the real
 * Keypad only where its own behaviour is checked. After each answer the main looper is idled so
 * that validation, the model update and the redrawn fields all happen before the asserts. Errors
 * surface as an alert dialog whose message enter() returns, and the default loan of 100,000 at 5%
 * over 360 months is the base for the worked payments.
 */
package com.norribex.android.mortgagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.ToDoubleFunction;

/** The Input tab as a user drives it: keypad values, solve and advanced modes, start date. */
@RunWith(RobolectricTestRunner.class)
public class InputTabTest {
    /**
     * Prefix of the intent extra keys that keypad requests and results use: title, value, locale,
     * mode, okzero and result.
     */
    private static final String X = "com.norribex.android.mortgagepro.";
    private Mortgage a;
    private View page;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static double rate(double percent) {
        // Annual percent to monthly fraction: 5 becomes 0.05 / 12, about 0.0041667.
        return percent / 100 / 12;
    }

    @Before
    public void start() {
        a = Robolectric.buildActivity(Mortgage.class).setup().get();
        idle();
        page = a.tabs.fragmentOne.getView();
    }

    private TextView view(View root, int id) {
        return root.findViewById(id);
    }

    private IntentForResult tap(int id) {
        view(page, id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Returns the error dialog's message, or null. */
    private String enter(int id, String typed) {
        return deliver(tap(id), typed);
    }

    private String deliver(IntentForResult r, String typed) {
        // Recorded dialogs are cleared first so an error from an earlier entry can't be returned
        // for this one; null therefore means the value was accepted.
        ShadowAlertDialog.reset();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(X + "result", typed));
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private void check(int id, String title, String typed, ToDoubleFunction<LoanSettings> value, double expected, String shown) {
        // The current text is read before tapping because the keypad request must carry it as its
        // starting value.
        String before = view(page, id).getText().toString();
        IntentForResult r = tap(id);
        assertEquals(title, r.intent.getStringExtra(X + "title"));
        assertEquals(before, r.intent.getStringExtra(X + "value"));
        assertNull(title, deliver(r, typed));
        // Model values compare within 1e-9; the shown text is checked separately because each
        // field formats its own way.
        assertEquals(title, expected, value.applyAsDouble(a.model), 1e-9);
        assertEquals(title, shown, view(page, id).getText().toString());
    }

    @Test
    public void everyValueOpensKeypadWithItsTitleAndCommitsToItsModelValue() {
        // The calls run in order on the same model, so each can depend on those before it: Percent
        // 25 of the 300,000 property set just above gives a down payment of 75,000.
        check(R.id.property_value, "Property value", "300000", m -> m.getPrice(), 300000, "300,000");
        check(R.id.downpay_value, "Down payment", "60000", m -> m.getDownPayment(), 60000, "60,000");
        check(R.id.downper_value, "Percent", "25", m -> m.getDownPayment(), 75000, "25");
        check(R.id.principal_value, "Loan amount", "200000", m -> m.getLoanAmount(), 200000, "200,000");
        check(R.id.interest_value, "Interest", "6.5", m -> m.getAnnualRate(), 6.5, "6.5");
        // Years are stored as months: 25 becomes 300.
        check(R.id.term_value, "Years", "25", m -> m.getTermMonths(), 300, "25");
        check(R.id.monthextra_value, "Monthly extra", "100", m -> m.getMonthlyExtra(), 100, "100");
        check(R.id.monthextranum_value, "Start month", "12", m -> m.getMonthlyExtraStart(), 12, "12");
        check(R.id.sixmonthextra_value, "Six-monthly extra", "200", m -> m.getSemiannualExtra(), 200, "200");
        check(R.id.sixmonthextranum_value, "Start month", "6", m -> m.getSemiannualExtraStart(), 6, "6");
        check(R.id.yearextra_value, "Yearly extra", "300", m -> m.getYearlyExtra(), 300, "300");
        check(R.id.yearextranum_value, "Start month", "11", m -> m.getYearlyExtraStart(), 11, "11");
        check(R.id.onceextra_value, "One-time extra", "5000", m -> m.getOneTimeExtra(), 5000, "5,000");
        check(R.id.onceextranum_value, "Month", "24", m -> m.getOneTimeExtraMonth(), 24, "24");
        check(R.id.annualtax_value, "Annual tax", "2400", m -> m.getTaxAmount(), 2400, "2,400");
        check(R.id.annualins_value, "Annual insurance", "1200", m -> m.getInsuranceAmount(), 1200, "1,200");
        check(R.id.monexp1_value, "Monthly expense 1", "50", m -> m.getMonthlyHoa(), 50, "50");
        check(R.id.monexp2_value, "Monthly expense 2", "40", m -> m.getMonthlyOther(), 40, "40");
        check(R.id.balloonmonth_value, "Balloon month", "84", m -> m.getBalloonTerm(), 84, "84");
        check(R.id.extpay1_value, "Payment #1", "1000", m -> m.getExtraPaymentAmount(1), 1000, "1,000");
        check(R.id.extpay10em_value, "End month #10", "20", m -> m.getExtraPaymentEnd(10), 20, "20");
        // A rate change displays with one decimal (7.0) and a payment override with two
        // (1,234.50), unlike the plain Interest field's 6.5.
        check(R.id.interest1_value, "Interest #1", "7", m -> m.getRateChange(1), 7, "7.0");
        check(R.id.interest9sm_value, "Start month #9", "61", m -> m.getRateChangeStart(9), 61, "61");
        check(R.id.fixpay10_value, "Payment #10", "1234.5", m -> m.getPaymentOverride(10), 1234.5, "1,234.50");
        check(R.id.fixpay1em_value, "End month #1", "5", m -> m.getPaymentOverrideEnd(1), 5, "5");
        check(R.id.intonlysm_value, "Start month", "2", m -> m.getInterestOnlyStart(), 2, "2");
        check(R.id.intonlyem_value, "End month", "12", m -> m.getInterestOnlyEnd(), 12, "12");
    }

    @Test
    public void keypadTypedLoanAmountRecalculatesEveryTab() {
        IntentForResult r = tap(R.id.principal_value);
        // Here the real Keypad is built from the request, so its heading and the loan amount it
        // starts from can be checked.
        Keypad k = Robolectric.buildActivity(Keypad.class, r.intent).setup().get();
        assertEquals("Loan amount", k.heading.getText().toString());
        assertEquals("100,000", k.inputView.getText().toString());
        // Clear wipes the 100,000 first; Enter returns the digits ungrouped as 200000.
        for (int key : new int[]{R.id.clr, R.id.two, R.id.zero, R.id.zero, R.id.zero, R.id.zero, R.id.zero, R.id.enter})
            k.findViewById(key).performClick();
        assertEquals("200000", shadowOf(k).getResultIntent().getStringExtra(X + "result"));
        shadowOf(a).receiveResult(r.intent, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
        idle();
        // Annuity payment: 200000 * 0.0041667 / (1 - 1.0041667^-360) is about 1,073.64, the text
        // the repayment field must show.
        double payment = 200000 * rate(5) / (1 - Math.pow(1 + rate(5), -360));
        assertEquals(payment, a.model.getPayment(), 1e-6);
        assertEquals("1,073.64", view(page, R.id.repayment_value).getText().toString());
        String interest = view(a.tabs.summaryFragment.getView(), R.id.s_totalinterest).getText().toString();
        // Total interest is 360 payments less the principal, about 186,511; commas and any other
        // non-digits are stripped before parsing, and half a cent of rounding is allowed.
        assertEquals(360 * payment - 200000, Double.parseDouble(interest.replaceAll("[^0-9.]", "")), 0.006);
    }

    @Test
    public void keypadUsesLocaleSeparatorAndMode1ReplacesValue() {
        // With the de_DE locale the point key shows a comma, and with mode 1 typing replaces the
        // 5.000,50 value instead of adding to it, giving 6,5.
        Intent i = new Intent().putExtra(X + "title", "Interest").putExtra(X + "value", "5.000,50")
                .putExtra(X + "locale", "de_DE").putExtra(X + "mode", 1).putExtra(X + "okzero", true);
        Keypad k = Robolectric.buildActivity(Keypad.class, i).setup().get();
        assertEquals(",", view(k.getWindow().getDecorView(), R.id.point).getText().toString());
        for (int key : new int[]{R.id.six, R.id.point, R.id.five, R.id.enter})
            k.findViewById(key).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
        assertEquals("6,5", shadowOf(k).getResultIntent().getStringExtra(X + "result"));
        // Without a locale the keypad takes the device's format.
        k = Robolectric.buildActivity(Keypad.class, new Intent().putExtra(X + "title", "Interest")).setup().get();
        for (int key : new int[]{R.id.six, R.id.point, R.id.five, R.id.enter})
            k.findViewById(key).performClick();
        assertEquals("6.5", shadowOf(k).getResultIntent().getStringExtra(X + "result"));
    }

    @Test
    public void outOfRangeOrUnparsableValueShowsErrorAndLeavesModel() {
        // 0 is out of range and abc does not parse; both leave the default 100,000 in the model
        // and in the field.
        assertEquals(a.getString(R.string.d_oob_prin), enter(R.id.principal_value, "0"));
        assertEquals(a.getString(R.string.d_notvalid), enter(R.id.principal_value, "abc"));
        assertEquals(100000, a.model.getLoanAmount(), 0);
        assertEquals("100,000", view(page, R.id.principal_value).getText().toString());
    }

    @Test
    public void rangeRules() {
        // Boundaries as the test fixes them: principal 1 accepted and 100000000001 refused, term
        // 100 years accepted but 101 and 0.5 refused, months 0 and 1200 accepted but 1201 refused,
        // and a balloon month of 0 refused.
        assertEquals(a.getString(R.string.d_oob_dpp), enter(R.id.downper_value, "99.5"));
        assertEquals(a.getString(R.string.d_oob_dp2), enter(R.id.downpay_value, "100000"));
        assertNull(enter(R.id.downpay_value, "50000"));
        assertEquals(a.getString(R.string.d_oob_pro2), enter(R.id.property_value, "50000"));
        assertNull(enter(R.id.principal_value, "1"));
        assertEquals(a.getString(R.string.d_oob_prin), enter(R.id.principal_value, "100000000001"));
        assertEquals(a.getString(R.string.d_oob_int), enter(R.id.interest_value, "1000.5"));
        assertNull(enter(R.id.term_value, "100"));
        assertEquals(a.getString(R.string.d_oob_years), enter(R.id.term_value, "101"));
        assertEquals(a.getString(R.string.d_oob_yearsfraction), enter(R.id.term_value, "0.5"));
        assertNull(enter(R.id.extpay1sm_value, "0"));
        assertNull(enter(R.id.extpay1em_value, "1200"));
        assertEquals(a.getString(R.string.d_oob_months), enter(R.id.extpay1em_value, "1201"));
        assertEquals(a.getString(R.string.d_oob_months), enter(R.id.balloonmonth_value, "0"));
        // A blank rate change or payment override is accepted and stored as -1, leaving it unset.
        assertNull(enter(R.id.interest1_value, ""));
        assertEquals(-1, a.model.getRateChange(1), 0);
        assertNull(enter(R.id.fixpay1_value, ""));
        assertEquals(-1, a.model.getPaymentOverride(1), 0);
        // Switching tax to percent changes its range: 20 is the highest accepted, and a refused 21
        // keeps 20.
        a.model.setTaxIsPercent(1);
        assertNull(enter(R.id.annualtax_value, "20"));
        assertEquals(a.getString(R.string.d_oob_taxper), enter(R.id.annualtax_value, "21"));
        assertEquals(20, a.model.getTaxPercent(), 0);
    }

    @Test
    public void solveModeBoxesExplainUntilToldNotToAndFiveTapsBringItBack() {
        CheckBox advanced = page.findViewById(R.id.advanced_cb);
        CheckBox principal = page.findViewById(R.id.principal_cb);
        assertEquals(View.INVISIBLE, principal.getVisibility());
        // Advanced mode turns on the solve-for boxes, which are hidden until then.
        advanced.performClick();
        idle();
        assertEquals(1, a.model.getAdvancedMode());
        assertEquals(View.VISIBLE, principal.getVisibility());

        // Ticking the loan amount box sets solve-for 0 and opens the explanation dialog; ticking
        // that dialog's checkbox before OK stops later explanations.
        principal.performClick();
        idle();
        assertEquals(0, a.model.getSolveFor());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(view(d.getWindow().getDecorView(), R.id.cbDialogTV).getText().toString().startsWith(a.getString(R.string.t_calcprin1)));
        ((CheckBox) d.findViewById(R.id.cbDialogCB)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The payment now drives the loan amount: 1000 * (1 - 1.0041667^-360) / 0.0041667 is about
        // 186,282.
        assertNull(enter(R.id.repayment_value, "1000"));
        assertEquals(1000 * (1 - Math.pow(1 + rate(5), -360)) / rate(5), a.model.getLoanAmount(), 0.01);

        ShadowAlertDialog.reset();
        page.findViewById(R.id.term_cb).performClick();
        idle();
        assertEquals(2, a.model.getSolveFor());
        // No dialog for the term box, because explanations were turned off above.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Five taps on the interest label bring the explanation back, here for the term mode
        // chosen just before.
        for (int i = 0; i < 5; i++) page.findViewById(R.id.interest_value_tv).performClick();
        idle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(view(d.getWindow().getDecorView(), R.id.cbDialogTV).getText().toString().startsWith(a.getString(R.string.t_calcterm1)));

        // Leaving advanced mode hides the boxes again and sets solve-for to 3.
        advanced.performClick();
        idle();
        assertEquals(3, a.model.getSolveFor());
        assertEquals(View.INVISIBLE, principal.getVisibility());
    }

    @Test
    public void startDatePickerOpensOnStartDateAndPickedDateMovesSchedule() {
        // The picker opens on the model's start date; its months count from 0, hence
        // getStartMonth() - 1.
        a.model.setStartYear(2024);
        page.findViewById(R.id.startdate_b).performClick();
        idle();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, dp.getDatePicker().getYear());
        assertEquals(a.model.getStartMonth() - 1, dp.getDatePicker().getMonth());
        // Month 2 is March in the picker's zero-based months.
        dp.updateDate(2030, 2, 15);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Mar 15, 2030", view(page, R.id.startdate_b).getText().toString());
        // 360 monthly payments from March 15, 2030: the last falls 359 months later.
        assertEquals("February 15, 2060", view(a.tabs.summaryFragment.getView(), R.id.s_enddate).getText().toString());
    }
}
