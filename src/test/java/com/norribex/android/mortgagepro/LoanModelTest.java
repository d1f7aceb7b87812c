package com.norribex.android.mortgagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loan engine as the app uses it: LoanSettings, with figures worked out by the annuity formula. */
@RunWith(RobolectricTestRunner.class)
public class LoanModelTest {
    private static double annuity(double amount, double ratePercent, int months) {
        double r = ratePercent / 100 / 12;
        return amount * r / (1 - Math.pow(1 + r, -months));
    }

    @Test
    public void defaultLoanPays53682AMonth() {
        LoanSettings loan = new LoanSettings();
        assertEquals(100000, loan.getLoanAmount(), 0.001);
        assertEquals(360, loan.getTermMonths());
        assertEquals(annuity(100000, 5, 360), loan.getPayment(), 0.005);
        assertEquals(536.82, loan.getPayment(), 0.005);
        double[] balances = loan.getBalances();
        assertEquals(0, balances[balances.length - 1], 0.001);
        assertEquals(360 * 536.82 - 100000, loan.getTotalInterest(), 5);
    }

    @Test
    public void extraPaymentShortensScheduleAndLowersInterest() {
        LoanSettings loan = new LoanSettings();
        double interest = loan.getTotalInterest();
        loan.setMonthlyExtra(200);
        loan.setMonthlyExtraStart(1);
        assertTrue(loan.isPaidOffEarly());
        assertTrue(loan.getPaidPeriods() < 360);
        assertTrue(loan.getTotalInterest() < interest);
        assertEquals(interest - loan.getTotalInterest(), loan.getInterestSaved(), 0.01);
    }

    @Test
    public void rateChangeChangesPaymentFromItsMonthOn() {
        LoanSettings loan = new LoanSettings();
        loan.setRateChange(1, 7);
        loan.setRateChangeStart(1, 61);
        loan.setRateChangeEnd(1, 360);
        double[] payments = loan.getPayments();
        assertEquals(536.82, payments[59], 0.005);
        double balance = loan.getBalances()[59];
        assertEquals(annuity(balance, 7, 300), payments[60], 0.01);
        assertEquals(payments[60], payments[200], 0.001);
    }
}
