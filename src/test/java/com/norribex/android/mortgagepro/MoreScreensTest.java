/*
 * Opens the extra-payment and rate-change screens from the main activity, enters values as keypad
 * results, and returns to the main activity to check the model's schedule and the summary tab.
 * open() and back() take the main activity through stop and restart, so whatever it does on return
 * runs before the asserts. Worked figures come from annuity(), which gives the level payment for a
 * loan.
 */
package com.norribex.android.mortgagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * More extra payments (#11 to #50) and more interest-rate changes (#10 to #50), opened from the
 * Input tab's buttons, each value entered through the keypad. Default loan: 100,000 at 5% over
 * 360 months, 536.82 a month.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    private ActivityController<Mortgage> main;
    private Mortgage app;

    /**
     * Level monthly payment: amount * r / (1 - (1 + r)^-months), with r the monthly rate; 100000
     * at 5% over 360 months gives 536.82.
     */
    private static double annuity(double amount, double ratePercent, int months) {
        double r = ratePercent / 100 / 12;
        return amount * r / (1 - Math.pow(1 + r, -months));
    }

    @Before
    public void start() {
        main = Robolectric.buildActivity(Mortgage.class).setup();
        app = main.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the Input tab's button and starts the screen it asks for, the main screen stopped behind it. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        app.findViewById(button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Checks that the tap asked for this screen before building the screen from that same
        // intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void back(Activity screen) {
        screen.finish();
        // The main activity is restarted, started and resumed by hand, mirroring the pause and
        // stop in open().
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a value, then returns text from the keypad as Keypad does on Enter. */
    private static void enter(Activity screen, int field, String text) {
        // Dialogs are cleared so that assertRejected and the null checks see only this entry's
        // outcome.
        ShadowAlertDialog.reset();
        screen.findViewById(field).performClick();
        ShadowActivity.IntentForResult keypad = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Keypad.class.getName(), keypad.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(keypad.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.norribex.android.mortgagepro.result", text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String summaryInterest() {
        return ((TextView) app.tabs.summaryFragment.getView().findViewById(R.id.s_totalinterest)).getText().toString();
    }

    private void assertRejected(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The error must still be showing, not merely have been created.
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void extraPaymentEnteredOnMoreScreenLowersTheBalanceAndTheTabsFollow() {
        String before = summaryInterest();
        MoreExtraPays screen = open(R.id.morextrapays_b, MoreExtraPays.class);
        enter(screen, R.id.extpay37_value, "1000");
        enter(screen, R.id.extpay37sm_value, "1");
        enter(screen, R.id.extpay37em_value, "1");
        assertEquals("1,000", text(screen, R.id.extpay37_value));
        back(screen);

        double[] balances = app.model.getBalances();
        double payment = annuity(100000, 5, 360);
        // First month: 100,000 plus 416.67 interest, less the 536.82 payment and the 1,000 extra,
        // leaves 98,879.85.
        double first = 100000 * (1 + 0.05 / 12) - payment - 1000;
        assertEquals(98879.85, first, 0.005);
        assertEquals(first, balances[0], 0.01);
        // Month two accrues interest on the lowered balance with no extra, and the loan now ends
        // before 360 payments.
        assertEquals(first * (1 + 0.05 / 12) - payment, balances[1], 0.01);
        assertTrue(app.model.getPaidPeriods() < 360);
        assertNotEquals(before, summaryInterest());
    }

    @Test
    public void rateChangeEnteredOnMoreScreenSetsThePaymentFromItsMonthOn() {
        String before = summaryInterest();
        MoreInterests screen = open(R.id.moreinterests_b, MoreInterests.class);
        enter(screen, R.id.interest50_value, "7");
        enter(screen, R.id.interest50sm_value, "61");
        enter(screen, R.id.interest50em_value, "360");
        back(screen);

        double[] payments = app.model.getPayments();
        // Index 59 is month 60, still at 536.82; from index 60, month 61, the payment re-amortises
        // the balance after month 60 at 7% over the 300 months left and stays level to the end.
        assertEquals(536.82, payments[59], 0.005);
        assertEquals(annuity(app.model.getBalances()[59], 7, 300), payments[60], 0.01);
        assertEquals(payments[60], payments[359], 0.01);
        assertNotEquals(before, summaryInterest());
    }

    @Test
    public void outOfRangeValuesShowTheErrorAndChangeNothing() {
        MoreExtraPays extras = open(R.id.morextrapays_b, MoreExtraPays.class);
        // 5,000,000,000 is the largest extra accepted; one more is refused and the stored 5e9
        // stays.
        enter(extras, R.id.extpay11_value, "5000000000");
        assertEquals(5e9, app.model.getExtraPaymentAmount(11), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        enter(extras, R.id.extpay11_value, "5000000001");
        assertRejected(R.string.d_oob_extra);
        assertEquals(5e9, app.model.getExtraPaymentAmount(11), 0);
        // A refused 1201 leaves the end month at 0, which the field shows as blank.
        enter(extras, R.id.extpay11em_value, "1201");
        assertRejected(R.string.d_oob_months);
        assertEquals(0, app.model.getExtraPaymentEnd(11));
        assertEquals("", text(extras, R.id.extpay11em_value));
        back(extras);

        MoreInterests rates = open(R.id.moreinterests_b, MoreInterests.class);
        enter(rates, R.id.interest10_value, "1000.5");
        assertRejected(R.string.d_oob_int);
        // The refused rate leaves rate change 10 unset at -1.
        assertEquals(-1, app.model.getRateChange(10), 0);
        // 1200 is the highest month accepted; it shows grouped as 1,200.
        enter(rates, R.id.interest10sm_value, "1200");
        assertEquals(1200, app.model.getRateChangeStart(10));
        enter(rates, R.id.interest10sm_value, "1201");
        assertRejected(R.string.d_oob_months);
        assertEquals(1200, app.model.getRateChangeStart(10));
        assertEquals("1,200", text(rates, R.id.interest10sm_value));
    }

    @Test
    public void blankClearsAnExtraPaymentButIsRefusedForARateWhereZeroIsARealRate() {
        MoreExtraPays extras = open(R.id.morextrapays_b, MoreExtraPays.class);
        enter(extras, R.id.extpay50_value, "1000");
        enter(extras, R.id.extpay50sm_value, "12");
        // Blanking the amount and start month clears both to 0 with no error, so the schedule
        // returns to the full 360 payments.
        enter(extras, R.id.extpay50_value, "");
        enter(extras, R.id.extpay50sm_value, "");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, app.model.getExtraPaymentAmount(50), 0);
        assertEquals(0, app.model.getExtraPaymentStart(50));
        assertEquals("", text(extras, R.id.extpay50_value));
        back(extras);
        assertEquals(360, app.model.getPaidPeriods());

        MoreInterests rates = open(R.id.moreinterests_b, MoreInterests.class);
        // A 0% rate over all 360 months makes the payment 100,000 / 360, about 277.78.
        enter(rates, R.id.interest10_value, "0");
        enter(rates, R.id.interest10sm_value, "1");
        enter(rates, R.id.interest10em_value, "360");
        assertEquals("0", text(rates, R.id.interest10_value));
        assertEquals(100000.0 / 360, app.model.getPayments()[0], 0.01);
        // A blank rate is refused with the rate error and the 0% stays; a blank end month is
        // refused in the same way and 360 stays.
        enter(rates, R.id.interest10_value, "");
        assertRejected(R.string.d_oob_int);
        assertEquals(0, app.model.getRateChange(10), 0);
        enter(rates, R.id.interest10em_value, "");
        assertRejected(R.string.d_oob_months);
        assertEquals(360, app.model.getRateChangeEnd(10));
    }
}
