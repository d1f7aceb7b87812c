/*
 * Models a mortgage and its amortization schedule, and tells java.util.Observable observers after
 * each rebuild. Setters store an input and then call recalculate(), or recalculateFor(changed)
 * when the input can move the loan amount or the solved unknown. recalculateFor first re-derives
 * price, down payment and financed amount, then solves for the quantity chosen by solveFor, then
 * calls recalculate(). recalculate() builds per-month extras, payment overrides and rates, walks
 * each payment period with the shared calendar field to fill per-period arrays, yearly totals and
 * payoff counters, and then notifies observers. While recalcEnabled is false both recalculation
 * methods return at once, which lets resetOptions change several inputs in a row.
 */
package com.norribex.android.mortgagepro;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;

/**
 * The array getters return the fields themselves, and recalculate() assigns new arrays on every
 * run, so a reference taken before a change keeps showing the older schedule rather than the new
 * one.
 */
class MortgageModel extends Observable {
    private double minPayment;
    private int termMonths;
    private double maxPayment;
    /**
     * 0 keeps downPayment fixed and derives downPaymentPercent from the price; any other value
     * keeps the percent fixed and derives the amount. setDownPayment and setDownPaymentPercent
     * switch this mode themselves.
     */
    private int downPaymentMode;
    private double minRate;
    private int graphMode;
    private double maxRate;
    private double annualPmi;
    /**
     * Start months for the recurring and one-time extras are 1-based. Monthly and semiannual
     * extras need a start above 0; for the one-time and yearly extras a value of 0 turns into
     * index -1, which no month index matches, so they add nothing.
     */
    private int monthlyExtraStart;
    private int oneTimeExtraMonth;
    private int yearlyExtraStart;
    private double upfrontPremium;
    private int semiannualExtraStart;
    private double price;
    /**
     * Interest-only window as 1-based months; buildPeriodRates uses it only when both ends are
     * above 0, with the end clipped to termMonths.
     */
    private int interestOnlyStart;
    private double loanAmount;
    private int interestOnlyEnd;
    private double downPayment;
    /**
     * 1-based month at which payment type 3 pays off the whole remaining balance; initDefaults
     * sets 60.
     */
    private int balloonTerm;
    private double downPaymentPercent;
    private double balloonPayment;
    /**
     * Calendar-year totals, indexed by the schedule date's year minus startYear; each array has
     * 101 slots and is rebuilt by recalculate().
     */
    private double[] calendarYearInterest;
    private double[] calendarYearPrincipal;
    private double[] calendarYearBalance;
    private double[] calendarYearExtra;
    /**
     * Loan-year totals, indexed by period / periodsPerYear, so year 0 holds the first
     * periodsPerYear payments whatever the start month.
     */
    private double[] loanYearInterest;
    private double[] loanYearPrincipal;
    private double[] loanYearBalance;
    private double[] loanYearExtra;
    /**
     * Adjustable-rate settings read only by buildRateSteps; armStart -1 from initDefaults leaves
     * them inactive.
     */
    private int armStart;
    /**
     * Per-period arrays of length paymentCount; entries after payoff stay at 0 because
     * recalculate() stops writing them once paidOffEarly is set.
     */
    private double[] principalPaid;
    private int armFirstAdjust;
    private double[] principalWithExtra;
    private int armAdjustInterval;
    private double[] interestPaid;
    private double armInitialRate;
    private double[] extraPaid;
    private double armRateStep;
    private double[] balances;
    private double armRateCap;
    private boolean paidOffEarly;
    /**
     * Balance per period following the amortized payment and any payment overrides but no extras;
     * unlike balances it keeps being written after payoff and is floored at 0.
     */
    private double[] scheduledBalances;
    private double[] payments;
    /**
     * Schedule cursor shared by buildPeriodRates, advanceMonths and recalculate(); each pass
     * resets it to the start date first, because the previous pass left it at the end of the
     * schedule.
     */
    private Calendar calendar;
    private double totalInterest;
    /**
     * Number of payments in the term, periodsPerYear * termMonths / 12 with integer division.
     */
    private int paymentCount;
    /**
     * Count of calendar years the term touches, from startMonth and termMonths.
     */
    private int termYearSpan;
    private double totalPaid;
    /**
     * paidPeriods, paidMonths and paidYears start at the full term and are updated for every
     * period paid, so after an early payoff they count up to the last payment.
     */
    private int paidPeriods;
    /**
     * Extra amount due in each month index 0..termMonths, summed from every extra source by
     * buildExtraPayments.
     */
    private double[] extrasByMonth;
    private double interestSaved;
    private int paidMonths;
    /**
     * Payment forced for each month index; -1 marks a month with no override.
     */
    private double[] paymentOverrides;
    private double totalExtras;
    /**
     * Annual rate for each month index after ARM steps and rate changes; periodRates maps these
     * onto payment periods.
     */
    private double[] ratesByMonth;
    private double totalTax;
    /**
     * Annual rate for each payment period, taken from ratesByMonth at the month the period falls
     * in.
     */
    private double[] periodRates;
    private double totalInsurance;
    /**
     * First and last period of the interest-only window; the -1 and -2 set by buildPeriodRates
     * fail the >= 0 checks in recalculate(), so no period is interest-only unless both were found.
     */
    private double interestOnlyStartPeriod;
    private double totalPmi;
    private double interestOnlyEndPeriod;
    private double fundingFee;
    private int paidYears;
    /**
     * Per-period fee for loan type 10, set from the first full year of the schedule;
     * getPmiPerPeriod returns it instead of annualPmi / periodsPerYear.
     */
    private double periodicLoanFee;
    private int lastPaymentDay;
    /**
     * Interest of the schedule without extras; interestSaved is this minus totalInterest.
     */
    private double baseTotalInterest;
    private int startDay;
    /**
     * Interest of a schedule that keeps the initial rate and initial payment throughout, ignoring
     * rate changes and extras.
     */
    private double fixedRateInterest;
    private int scheduleEndDay;
    private double annualRate;
    private int startMonth;
    private double monthlyHoa;
    private int startYear;
    private double monthlyOther;
    private double monthlyMisc;
    private int monthDisplayMode;
    private double taxAmount;
    private int termDisplayMode;
    private double taxPercent;
    /**
     * 1 makes recalculate() derive taxAmount as taxPercent of the price; insuranceIsPercent works
     * the same way for insurance.
     */
    private int taxIsPercent;
    private double insuranceAmount;
    private int insuranceIsPercent;
    private double insurancePercent;
    private double payment;
    private double monthlyExtra;
    private double semiannualExtra;
    private double yearlyExtra;
    private double oneTimeExtra;
    /**
     * When false, recalculate() and recalculateFor() return without touching any result, and
     * applyLoanAmount only stores the amount.
     */
    private boolean recalcEnabled = true;
    /**
     * Fifty ranged extra-payment slots, addressed 1-based by the setters; a slot counts only with
     * a start above 0 and covers months start..end inclusive.
     */
    private double[] extraPaymentAmount = new double[50];
    private int[] extraPaymentStart = new int[50];
    private int[] extraPaymentEnd = new int[50];
    /**
     * Ten payment-override slots; a value of -1 marks the slot unused and a later slot wins where
     * ranges overlap.
     */
    private double[] paymentOverrideValue = new double[10];
    private int[] paymentOverrideStart = new int[10];
    private int[] paymentOverrideEnd = new int[10];
    /**
     * Fifty rate-change slots; a value of -1 marks the slot unused and each applies from its start
     * month to its end month, clipped to the term.
     */
    private double[] rateChangeValue = new double[50];
    private int[] rateChangeStart = new int[50];
    private int[] rateChangeEnd = new int[50];
    /**
     * Separate from calendar so the date getters can build dates without moving the schedule
     * cursor.
     */
    private Calendar dateCalendar = new GregorianCalendar();
    /**
     * Loan type 10 grosses the financed amount up so this percent of the total is the fee.
     */
    private double upfrontFeePercent = 1.0D;
    /**
     * Loan type 10 charges this percent per year on the average balance of each full year.
     */
    private double annualFeePercent = 0.35D;
    /**
     * Upfront fee percent applied to the financed amount for loan types 7 and 8 in calcUpfrontFee,
     * and for type 8 only in calcFinancedFee.
     */
    private double upfrontMipPercent = 1.75D;
    /**
     * Payments per year, set from paymentFrequency by setPaymentFrequency.
     */
    private int periodsPerYear = 12;
    /**
     * Compounding periods per year used to turn the nominal rate into a per-payment rate;
     * setCompoundingIndex sets it.
     */
    private int compoundsPerYear = 12;
    /**
     * 0 or 1, used as a multiplier in the payment, interest and term formulas; 1 takes the payment
     * off the balance before interest is charged, as for payments at the start of each period.
     */
    private int paymentTiming = 0;
    /**
     * Unknown that recalculateFor solves: 0 loan amount, 1 rate, 2 term, 3 payment.
     */
    private int solveFor = 3;
    /**
     * 0 makes each period pay basePayment; any other value pays the payment re-amortized from the
     * actual balance.
     */
    private int paymentAdjustMode = 0;
    /**
     * 0 computes basePayment from the actual balance; any other value computes it from the balance
     * without extras.
     */
    private int paymentBasis = 0;
    private int yearDisplayMode = 0;
    /**
     * Selects the rounding in roundPayment; 0 leaves values unrounded.
     */
    private int roundingMode = 0;
    private int loanType = 0;
    private int compoundingIndex = 0;
    /**
     * Codes 9 and 10 pay 26 or 52 times a year but with half or a quarter of the monthly payment;
     * see calcPaymentWithPeriods.
     */
    private int paymentFrequency = 0;
    /**
     * Set only by compounding index 5; interest then compounds once per payment period and the
     * formulas work in years.
     */
    private boolean compoundPerPayment = false;
    private double customPmiRate = 0.0D;
    private double customFeeRate = 0.0D;
    /**
     * 0 amortizes, 1 pays equal principal plus interest, 2 pays interest only, 3 pays a balloon at
     * balloonTerm.
     */
    private int paymentType = 0;

    /**
     * initDefaults creates calendar and runs a full recalculation, so every getter has a schedule
     * as soon as the object exists.
     */
    MortgageModel() {
        initDefaults();
    }

    /**
     * Keeps the term within 1..1200 months and stores it; for example 0 becomes 1 and 1500 becomes
     * 1200.
     */
    private int clampTermMonths(int months) {
        if (months > 1200) {
            months = 1200;
        } else if (months < 1) {
            months = 1;
        }

        this.termMonths = months;
        return months;
    }

    /**
     * Month index 0 is the first payment month, so a 1-based user month m lands at index m - 1.
     * Negative amounts are reset to 0 in the fields themselves, not only for this pass.
     */
    private void buildExtraPayments() {
        this.extrasByMonth = new double[this.termMonths + 1];
        if (this.monthlyExtra < 0.0D) {
            this.monthlyExtra = 0.0D;
        }

        if (this.semiannualExtra < 0.0D) {
            this.semiannualExtra = 0.0D;
        }

        if (this.yearlyExtra < 0.0D) {
            this.yearlyExtra = 0.0D;
        }

        if (this.oneTimeExtra < 0.0D) {
            this.oneTimeExtra = 0.0D;
        }

        for (int i = 0; i < 50; i++) {
            if (this.extraPaymentAmount[i] < 0.0D) {
                this.extraPaymentAmount[i] = 0.0D;
            }
        }

        for (int month = 0; month < this.termMonths + 1; month++) {
            double extra = 0.0D;

            // Overlapping ranged slots add up rather than replace each other.
            for (int i = 0; i < 50; i++) {
                if (this.extraPaymentStart[i] > 0 && month >= this.extraPaymentStart[i] - 1 && month <= this.extraPaymentEnd[i] - 1) {
                    extra += this.extraPaymentAmount[i];
                }
            }

            if (month == this.oneTimeExtraMonth - 1) {
                extra += this.oneTimeExtra;
            }

            // Every 12th month from the start; with yearlyExtraStart 0 the right side is (-1) %
            // 12, which is -1 in Java and never equals month % 12, so no yearly extra is added.
            if (month >= this.yearlyExtraStart - 1 && month % 12 == (this.yearlyExtraStart - 1) % 12) {
                extra += this.yearlyExtra;
            }

            if (this.monthlyExtraStart > 0 && month >= this.monthlyExtraStart - 1) {
                extra += this.monthlyExtra;
            }

            // Every 6th month from the start; for example a start of 3 adds the amount at indexes
            // 2, 8, 14 and so on.
            if (this.semiannualExtraStart > 0 && month >= this.semiannualExtraStart - 1 && month % 6 == (this.semiannualExtraStart - 1) % 6) {
                extra += this.semiannualExtra;
            }

            this.extrasByMonth[month] = extra;
        }
    }

    /**
     * Each month starts at -1 and takes the value of the last matching slot, since slots are
     * scanned in ascending order; a value of 0 is accepted because only values above -1 apply.
     */
    private void buildPaymentOverrides() {
        this.paymentOverrides = new double[this.termMonths + 1];

        for (int month = 0; month <= this.termMonths; month++) {
            this.paymentOverrides[month] = -1.0D;
        }

        for (int month = 0; month < this.termMonths + 1; month++) {
            for (int i = 0; i < 10; i++) {
                if (this.paymentOverrideStart[i] > 0 && month >= this.paymentOverrideStart[i] - 1 && month <= this.paymentOverrideEnd[i] - 1 && this.paymentOverrideValue[i] > -1.0D) {
                    this.paymentOverrides[month] = this.paymentOverrideValue[i];
                }
            }
        }
    }

    /**
     * ARM steps are applied first and rate-change slots afterwards, so a rate-change slot
     * overrides an ARM step in its months, and its value is not rounded because buildRateSteps
     * rounds before the slots are written.
     */
    private void buildPeriodRates() {
        int[] rateChangeEnds = new int[50];
        this.interestOnlyStartPeriod = -1.0D;
        this.interestOnlyEndPeriod = -2.0D;
        this.ratesByMonth = new double[this.termMonths + 1];
        this.periodRates = new double[this.paymentCount];

        for (int month = 0; month < this.termMonths + 1; month++) {
            this.ratesByMonth[month] = this.annualRate;
        }

        this.buildRateSteps();

        for (int i = 0; i < 50; i++) {
            // Ends beyond the term are clipped so the loop below cannot write past ratesByMonth.
            rateChangeEnds[i] = Math.min(this.rateChangeEnd[i], this.termMonths);
        }

        int interestOnlyLast = Math.min(this.interestOnlyEnd, this.termMonths);

        for (int i = 0; i < 50; i++) {
            if (this.rateChangeStart[i] > 0 && this.rateChangeStart[i] <= this.termMonths && rateChangeEnds[i] > 0 && this.rateChangeValue[i] > -1.0D) {
                for (int month = this.rateChangeStart[i]; month <= rateChangeEnds[i]; month++) {
                    this.ratesByMonth[month - 1] = this.rateChangeValue[i];
                }
            }
        }

        // Calendar months are 0-based, hence startMonth - 1.
        this.calendar.set(this.startYear, this.startMonth - 1, this.startDay, 0, 0, 0);
        int month = 0;
        boolean startFound = false;
        boolean endFound = false;

        // Each period reads the rate of the month it falls in; for weekly payments several periods
        // share one month index and one rate.
        for (int period = 0; period < this.paymentCount; period++) {
            this.periodRates[period] = this.ratesByMonth[month];
            if (this.interestOnlyStart > 0 && interestOnlyLast > 0) {
                if (month >= this.interestOnlyStart - 1 && !startFound) {
                    this.interestOnlyStartPeriod = period;
                    startFound = true;
                }

                // Reassigned for every period in the last interest-only month, so with several
                // periods per month the last of them ends the window.
                if (month == interestOnlyLast - 1) {
                    this.interestOnlyEndPeriod = period;
                    endFound = true;
                }

                // When payments skip months, the end month may have no period; the period before
                // the first one past the end closes the window. Quarterly, with interestOnlyEnd 5,
                // months run 0, 3, 6 and the period at month 3 becomes the end.
                if (month > interestOnlyLast - 1 && !endFound) {
                    this.interestOnlyEndPeriod = period - 1;
                    endFound = true;
                }
            }

            // The month before advancing is passed so advanceMonths can spot a calendar-month
            // rollover for sub-monthly payments.
            month = this.advanceMonths(period, month, this.calendar.get(Calendar.MONTH));
        }
    }

    /**
     * annualPmi = loanAmount * rate / 100, where ltvRatio is 100 minus the down payment percent
     * and termYears is the whole years of the term.
     */
    private void calcPmi() {
        int termYears = this.termMonths / 12;
        double ltvRatio = 100.0D - this.downPaymentPercent;
        double[] longTerm97 = new double[]{0.58D, 0.7D, 0.87D, 0.99D, 1.21D, 1.54D, 1.65D, 1.86D};
        double[] longTerm95 = new double[]{0.38D, 0.53D, 0.66D, 0.78D, 0.96D, 1.28D, 1.33D, 1.42D};
        double[] longTerm90 = new double[]{0.28D, 0.38D, 0.46D, 0.55D, 0.65D, 0.9D, 0.91D, 0.94D};
        double[] longTerm85 = new double[]{0.19D, 0.2D, 0.23D, 0.25D, 0.28D, 0.38D, 0.4D, 0.44D};
        double[] shortTerm97 = new double[]{0.4D, 0.53D, 0.68D, 0.8D, 1.01D, 1.34D, 1.51D, 1.72D};
        double[] shortTerm95 = new double[]{0.3D, 0.39D, 0.46D, 0.56D, 0.67D, 0.83D, 0.97D, 1.14D};
        double[] shortTerm90 = new double[]{0.19D, 0.21D, 0.25D, 0.28D, 0.33D, 0.42D, 0.48D, 0.56D};
        double[] shortTerm85 = new double[]{0.14D, 0.16D, 0.2D, 0.21D, 0.21D, 0.23D, 0.25D, 0.28D};
        double[] highBalanceAddOn = new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D};
        // Each branch except part of case 7/8 replaces this starting rate; codes without a case,
        // among them 0, 1, 9 and 10, fall to default and get 0.
        double rate = 0.45D;
        int column = -1;
        // Table types set a column and a 0 rate; they get a table rate only when ltvRatio lies
        // above 80 and at most 97, otherwise their rate stays 0.
        switch (this.loanType) {
            case 2:
                column = 2;
                rate = 0.0D;
                break;
            case 3:
                column = 4;
                rate = 0.0D;
                break;
            case 4:
                column = 6;
                rate = 0.0D;
                break;
            case 5:
                rate = this.customPmiRate;
                break;
            case 6:
                column = 0;
                rate = 0.0D;
                break;
            case 7:
            // Terms over 15 years use a rate picked by the 625500 amount threshold and the 95 ltv
            // threshold; for example 400000 at ltv 96 gives 0.85, so annualPmi is 3400.
            case 8: {
                double amount = this.loanAmount;
                if (termYears > 15) {
                    rate = amount <= 625500.0D ? (ltvRatio <= 95.0D ? 0.8D : 0.85D) : (ltvRatio <= 95.0D ? 1.0D : 1.05D);
                    break;
                }

                double shortTermRate = 0.7D;
                if (amount <= 625500.0D) {
                    if (ltvRatio <= 90.0D) {
                        shortTermRate = 0.45D;
                    }
                } else if (!(ltvRatio <= 90.0D)) {
                    shortTermRate = 0.95D;
                }

                // At ltv 78 or below the shorter-term branch keeps the starting rate instead of
                // shortTermRate.
                if (ltvRatio <= 78.0D) {
                    break;
                }

                rate = shortTermRate;
                break;
            }
            case 11:
                column = 1;
                rate = 0.0D;
                break;
            case 12:
                column = 3;
                rate = 0.0D;
                break;
            case 13:
                column = 5;
                rate = 0.0D;
                break;
            case 14:
                column = 7;
                rate = 0.0D;
                break;
            default:
                rate = 0.0D;
                break;
        }

        // The ltv bands are tested from widest to narrowest and each match overwrites the last, so
        // the narrowest matching band wins. At ltv 88, column 2 and a 30-year term the rate
        // becomes longTerm90[2] = 0.46, giving 920 a year on 200000.
        if (column >= 0 && ltvRatio > 80.0D && ltvRatio <= 97.0D) {
            if (ltvRatio <= 97.0D) {
                // Terms of 20 years or less read the shortTerm tables.
                rate = termYears <= 20 ? shortTerm97[column] : longTerm97[column];
            }

            if (ltvRatio <= 95.0D) {
                rate = termYears <= 20 ? shortTerm95[column] : longTerm95[column];
            }

            if (ltvRatio <= 90.0D) {
                rate = termYears <= 20 ? shortTerm90[column] : longTerm90[column];
            }

            if (ltvRatio <= 85.0D) {
                rate = termYears <= 20 ? shortTerm85[column] : longTerm85[column];
            }

            if (this.loanAmount > 650000.0D) {
                rate += highBalanceAddOn[column];
            }
        }

        this.annualPmi = this.loanAmount * rate / 100.0D;
    }

    /**
     * Zero-based calendar month of the last scheduled month. Start month 3 with 360 months gives
     * 362, and 362 % 12 = 2 yields index 1; a multiple of 12 maps to index 11.
     */
    private int getEndMonthIndex() {
        int month = this.startMonth + this.termMonths - 1;
        int index = 12;
        if (month % 12 != 0) {
            index = month % 12;
        }

        return index - 1;
    }

    /**
     * Only loan type 1 pays a premium; every other type returns 0.
     */
    private double calcUpfrontPremium(double price, double downPayment) {
        double financed = price - downPayment;
        int termYears = this.termMonths / 12;
        double premium = 0.0D;
        if (this.loanType == 1) {
            double ltvRatio = 100.0D - downPayment * 100.0D / price;
            // At ltv 80 or below the premium percent stays 0. Above it the bands are tested from
            // widest to narrowest, so the narrowest match wins.
            if (!(ltvRatio <= 80.0D)) {
                if (ltvRatio > 95.0D) {
                    premium = 4.5D;
                }

                if (ltvRatio <= 95.0D) {
                    premium = 4.0D;
                }

                if (ltvRatio <= 90.0D) {
                    premium = 3.1D;
                }

                if (ltvRatio <= 85.0D) {
                    premium = 2.8D;
                }

                // Each year over 25 adds 0.05 points: a 30-year loan at ltv 92 pays 4.0 + 0.25 =
                // 4.25 percent, which is 7650 on 180000 financed.
                if (termYears > 25) {
                    premium += (termYears - 25) * 0.25D / 5.0D;
                }
            }

            premium = financed * premium / 100.0D;
        }

        return premium;
    }

    /**
     * Passing 0 periods per year lets calcPaymentWithPeriods apply the configured frequency,
     * including the accelerated conversion.
     */
    private double calcPayment(double balance, double rate, double periods, double elapsed) {
        return this.calcPaymentWithPeriods(balance, rate, periods, elapsed, 0);
    }

    // periodsPerYear == 0 means the configured payment frequency
    private double calcPaymentWithPeriods(double balance, double rate, double periods, double elapsed, int periodsPerYear) {
        // For accelerated codes 9 and 10 the count is converted to months and a monthly payment is
        // computed; for example 780 biweekly periods give 780 / 26 * 12 = 360 months. Callers
        // passing an explicit periods per year skip this conversion.
        boolean accelerated;
        if (periodsPerYear == 0) {
            periodsPerYear = this.periodsPerYear;
            if (this.paymentFrequency != 9 && this.paymentFrequency != 10) {
                accelerated = false;
            } else {
                periods = periods / periodsPerYear * 12.0D;
                periodsPerYear = 12;
                accelerated = true;
            }
        } else {
            accelerated = false;
        }

        double result;
        // Equal-principal: the loan amount split evenly over the periods plus simple interest for
        // one period on the current balance.
        if (this.paymentType == 1) {
            result = this.roundPayment(this.loanAmount / periods) + this.roundPayment(rate / 100.0D * balance / periodsPerYear);
        } else if (this.paymentType == 2) {
            result = this.roundPayment(rate / 100.0D * balance / periodsPerYear);
        } else {
            // Standard annuity over the periods still left: balance * r * (1 + r)^n / (((1 + r)^n
            // - 1) * (1 + timing * r)). 100000 at 6 percent over 360 monthly periods with monthly
            // compounding gives r = 0.005 and about 599.55, or about 596.57 with paymentTiming 1.
            double remaining = periods - elapsed;
            if (rate == 0.0D) {
                // With no interest the balance is simply divided over the remaining periods.
                result = balance / remaining;
            } else {
                // Effective rate per payment from the nominal rate compounded compoundsPerYear
                // times a year, (1 + rate / m)^(m / p) - 1; 6 percent compounded twice a year paid
                // monthly gives 1.03^(1/6) - 1, about 0.00494.
                double periodRate = Math.pow(rate / 100.0D / this.compoundsPerYear + 1.0D, (double) this.compoundsPerYear / periodsPerYear) - 1.0D;
                double growthRate;
                // Per-payment compounding grows the balance at periodRate * p per year over the
                // remaining years, while the divisor still uses periodRate.
                if (this.compoundPerPayment) {
                    growthRate = periodRate * periodsPerYear;
                    remaining /= periodsPerYear;
                } else {
                    growthRate = periodRate;
                }

                double growth = Math.pow(growthRate + 1.0D, remaining) - 1.0D;
                result = (0.0D + (growth + 1.0D) * balance) / (growth * ((this.paymentTiming * periodRate + 1.0D) / periodRate));
            }
        }

        // The monthly payment is halved for biweekly code 9 and quartered for weekly code 10.
        if (accelerated) {
            if (this.paymentFrequency == 9) {
                result /= 2.0D;
            }

            if (this.paymentFrequency == 10) {
                result /= 4.0D;
            }
        }

        return this.roundPayment(result);
    }

    /**
     * Interest for one period on the balance, reduced first by the payment when paymentTiming is
     * 1; a zero or negative balance earns 0.
     */
    private double calcInterestWithPeriods(double balance, double payment, double rate, int periodsPerYear) {
        if (balance <= 0.0D) {
            return 0.0D;
        }

        double periodRate = Math.pow(rate / 100.0D / this.compoundsPerYear + 1.0D, (double) this.compoundsPerYear / periodsPerYear) - 1.0D;
        return this.roundPayment((balance - this.paymentTiming * payment) * periodRate);
    }

    /**
     * Converts a term in months to whole payment periods, truncating: 360 months paid weekly gives
     * 360 * 52 / 12 = 1560 periods.
     */
    private double calcPaymentForMonths(double balance, double rate, int months) {
        double periods = months * this.periodsPerYear;
        return this.calcPayment(balance, rate, (int) (periods / 12.0D), 0.0D);
    }

    /**
     * Bisection on the rate between 0 and 1000 percent, which relies on the payment growing with
     * the rate. The loop stops once the range is under 0.0001, about 24 halvings, and the rate is
     * rounded to three decimals; a target outside the reachable payments ends near 0 or 1000.
     */
    private double solveRateForPayment(double amount, int months, double targetPayment) {
        double low = 0.0D;
        double rate = 0.0D;
        double high = 1000.0D;
        while (low < high - 1.0E-4D) {
            rate = (low + high) / 2.0D;
            if (this.calcPaymentForMonths(amount, rate, months) > targetPayment) {
                high = rate;
            } else {
                low = rate;
            }
        }

        return Math.floor(rate * 1000.0D + 0.5D) / 1000.0D;
    }

    // finds the price whose financed amount including upfront fees equals the given amount
    private double solvePriceForAmount(double amount, int downPaymentMode, double downPayment, double downPaymentPercent) {
        // Bisection on price to within a cent. The range runs from 90 percent of the amount to the
        // amount plus the down payment, or the amount scaled up by the down percent. The result is
        // rounded to cents. Type 1 uses the upfront premium; every other type uses calcUpfrontFee.
        double low = 0.9D * amount;
        // The upper end of the search keeps the price large enough that the financed amount can
        // reach the given amount.
        double high;
        if (downPaymentMode == 0) {
            high = amount + downPayment;
        } else {
            high = amount * (downPaymentPercent / 100.0D + 1.0D);
        }

        double price = 0.0D;
        while (low < high - 0.01D) {
            price = (low + high) / 2.0D;
            double down;
            if (downPaymentMode == 0) {
                down = downPayment;
            } else {
                down = price * downPaymentPercent / 100.0D;
            }

            // A financed amount above the target means the price guess is too high, so the upper
            // end moves down.
            if (price - down + (this.loanType == 1 ? this.calcUpfrontPremium(price, down) : this.calcUpfrontFee(price, down)) > amount) {
                high = price;
            } else {
                low = price;
            }
        }

        return Math.floor(price * 100.0D + 0.5D) / 100.0D;
    }

    /**
     * Returns whole months; a term the payment cannot reach comes back as 1200.
     */
    private int solveTermForPayment(double amount, double rate, double payment) {
        double computedPayment = 0.0D;
        double result;
        // Accelerated codes use bisection on 1..1200 months: a longer term lowers the payment, so
        // a computed payment below the target moves the upper end down. It stops within 0.01 of
        // the target or after 16 halvings.
        if (this.paymentFrequency == 9 || this.paymentFrequency == 10) {
            int iteration = 0;
            int months = 0;
            int low = 1;
            int high = 1200;
            while (Math.abs(payment - computedPayment) > 0.01D && iteration < 16) {
                iteration++;
                months = (low + high) / 2;
                computedPayment = this.calcPaymentForMonths(amount, rate, months);
                if (computedPayment < payment) {
                    high = months;
                } else {
                    low = months;
                }
            }

            result = Math.floor(months * 1000 + 0.5D) / 1000.0D;
        } else {
            // Other frequencies solve the annuity for the count directly: n = -ln(1 - A / F) /
            // ln(1 + g), with F = payment * (1 + timing * r) / r. 100000 at 6 percent and 599.55
            // gives F = 119910, n about 360 periods and 360 months.
            double periodRate = this.rateToPeriodRate(rate / 100.0D);
            double growthRate;
            if (this.compoundPerPayment) {
                growthRate = this.periodsPerYear * periodRate;
            } else {
                growthRate = periodRate;
            }

            double presentFactor = (this.paymentTiming * periodRate + 1.0D) / periodRate * payment;
            double countTimes12 = -Math.log((presentFactor - amount) / (presentFactor + 0.0D)) / Math.log(growthRate + 1.0D) * 12.0D;
            // n * 12 / periodsPerYear converts periods to months; with per-payment compounding n
            // is in years, and multiplying back by periodsPerYear gives years * 12.
            double months = countTimes12 / this.periodsPerYear;
            if (this.compoundPerPayment) {
                months *= this.periodsPerYear;
            }

            result = Math.floor(months + 0.5D);
        }

        // A payment no larger than the interest makes the log argument negative, yielding NaN.
        if (Double.isNaN(result)) {
            return 1200;
        }

        return (int) result;
    }

    // moves the schedule calendar to the next payment and returns the new month index
    private int advanceMonths(int period, int month, int previousMonth) {
        // For up to 12 payments a year the month index grows by 12 / periodsPerYear, which keeps
        // it in step with the calendar. Any other frequency leaves the calendar and month
        // unchanged.
        switch (this.periodsPerYear) {
            case 1:
                this.calendar.add(Calendar.YEAR, 1);
                month += 12;
                break;
            case 2:
                this.calendar.add(Calendar.MONTH, 6);
                month += 6;
                break;
            case 3:
                this.calendar.add(Calendar.MONTH, 4);
                month += 4;
                break;
            case 4:
                this.calendar.add(Calendar.MONTH, 3);
                month += 3;
                break;
            case 6:
                this.calendar.add(Calendar.MONTH, 2);
                month += 2;
                break;
            case 12:
                this.calendar.add(Calendar.MONTH, 1);
                month += 1;
                break;
            // Semimonthly dates alternate between the start day and two weeks later: odd periods
            // step back two weeks and forward one month. Starting on January 1 the dates run
            // January 15, February 1, February 15.
            case 24:
                if (period % 2 != 0) {
                    this.calendar.add(Calendar.WEEK_OF_YEAR, -2);
                    this.calendar.add(Calendar.MONTH, 1);
                } else {
                    this.calendar.add(Calendar.WEEK_OF_YEAR, 2);
                }
                break;
            case 26:
                this.calendar.add(Calendar.WEEK_OF_YEAR, 2);
                break;
            case 52:
                this.calendar.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            default:
                break;
        }

        // For sub-monthly payments the month index rises by one only when the calendar month
        // differs from previousMonth, so several payments in one month share an index.
        return this.periodsPerYear > 12 && this.calendar.get(Calendar.MONTH) != previousMonth ? month + 1 : month;
    }

    /**
     * Last calendar year the term touches, counting startYear as the first.
     */
    private int getTermEndYear() {
        return this.startYear + this.termYearSpan - 1;
    }

    /**
     * Type 8 adds the funding fee and type 9 the custom fee. Type 10 grosses the amount up so the
     * fee is the given percent of the total. Example: 100000 at 1 percent gives 101010.10 - 100000
     * = 1010.10. Unlike calcUpfrontFee, type 7 pays no funding fee here.
     */
    private double calcFinancedFee(double price, double downPayment) {
        // Used only by recalculateFor to build the financed loan amount; calcUpfrontFee gives the
        // fee reported as fundingFee and used by solvePriceForAmount.
        double financed = price - downPayment;
        double fee = this.loanType == 8 ? this.upfrontMipPercent * financed / 100.0D : 0.0D;
        double customFee = this.loanType == 9 ? this.customFeeRate * financed / 100.0D : fee;
        return this.loanType == 10 ? financed / (1.0D - this.upfrontFeePercent / 100.0D) - financed : customFee;
    }

    /**
     * Interest at the configured frequency; recalculate() calls it for the actual, fixed-rate,
     * no-extra and scheduled balances.
     */
    private double calcInterestForPeriod(double balance, double payment, double rate) {
        return this.calcInterestWithPeriods(balance, payment, rate, this.periodsPerYear);
    }

    /**
     * Accelerated codes bisect the amount between 1 and 1e11, raising it while the payment is too
     * small, until the payment is within 0.00001 or after 64 halvings.
     */
    private double solveAmountForPayment(double rate, int months, double payment) {
        double amount;
        if (this.paymentFrequency == 9 || this.paymentFrequency == 10) {
            int iteration = 0;
            double low = 1.0D;
            double high = 1.0E11D;
            amount = 0.0D;
            double computedPayment = 0.0D;
            while (Math.abs(payment - computedPayment) > 1.0E-5D && iteration < 64) {
                iteration++;
                amount = (low + high) / 2.0D;
                computedPayment = this.calcPaymentForMonths(amount, rate, months);
                if (computedPayment > payment) {
                    high = amount;
                } else {
                    low = amount;
                }
            }

            return amount;
        }

        // Other frequencies use the annuity present value, payment * (1 + timing * r) / r * (1 -
        // (1 + r)^-n). 599.55 a month at 6 percent for 360 months gives 119910 * 0.834, about
        // 100000.
        double periodRate = this.rateToPeriodRate(rate / 100.0D);
        double periods = months * this.periodsPerYear / 12.0D;
        double growthRate;
        if (this.compoundPerPayment) {
            growthRate = this.periodsPerYear * periodRate;
            periods /= this.periodsPerYear;
        } else {
            growthRate = periodRate;
        }

        double growth = Math.pow(growthRate + 1.0D, periods) - 1.0D;
        return ((this.paymentTiming * periodRate + 1.0D) / periodRate * payment * growth + 0.0D) / (growth + 1.0D);
    }

    // adjustable rate steps, then rates rounded to four decimals
    private void buildRateSteps() {
        // Steps apply only when all six settings are in range; initDefaults sets armStart to -1,
        // which fails the first test.
        if (this.armStart >= 1 && this.armFirstAdjust >= 0 && this.armAdjustInterval >= 1 && this.armInitialRate >= 0.0D && this.armRateStep > 0.0D && this.armRateCap > 0.0D) {
            // From armStart up to armFirstAdjust the initial rate holds; the index test keeps a
            // large armFirstAdjust inside the array.
            for (int month = this.armStart - 1; month < this.armFirstAdjust; month++) {
                if (month < this.termMonths) {
                    this.ratesByMonth[month] = this.armInitialRate;
                }
            }

            int month = this.armFirstAdjust;
            double rate = this.armInitialRate;
            // Only whole blocks of armAdjustInterval months that fit in the term get a step;
            // months after the last full block keep their earlier rate. With armStart 1 and the
            // defaults on 360 months, months 0..83 are 6.0 and 23 yearly blocks rise to 11.75.
            while (month <= this.termMonths - this.armAdjustInterval) {
                rate += this.armRateStep;
                for (int step = 0; step < this.armAdjustInterval; step++) {
                    this.ratesByMonth[month] = rate;
                    month++;
                }
            }

            // The cap is applied after all steps, so rates above it are flattened rather than
            // stopping the steps.
            for (int i = 0; i < this.termMonths; i++) {
                if (this.ratesByMonth[i] > this.armRateCap) {
                    this.ratesByMonth[i] = this.armRateCap;
                }
            }
        }

        // Math.rint rounds halves to even at the fourth decimal, and this runs whether or not the
        // ARM is active.
        for (int i = 0; i < this.termMonths; i++) {
            this.ratesByMonth[i] = Math.rint(this.ratesByMonth[i] * 10000.0D) / 10000.0D;
        }
    }

    /**
     * Types 7 and 8 pay upfrontMipPercent of the financed amount, type 9 pays customFeeRate of it,
     * and type 10 is grossed up by upfrontFeePercent; every other type pays nothing.
     */
    private double calcUpfrontFee(double price, double downPayment) {
        double financed = price - downPayment;
        double fee = this.loanType != 7 && this.loanType != 8 ? 0.0D : this.upfrontMipPercent * financed / 100.0D;
        double customFee = this.loanType == 9 ? this.customFeeRate * financed / 100.0D : fee;
        return this.loanType == 10 ? financed / (1.0D - this.upfrontFeePercent / 100.0D) - financed : customFee;
    }

    /**
     * Observable.notifyObservers does nothing unless the changed flag is set first, so setChanged
     * must come before it.
     */
    private void notifyChanged() {
        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Same conversion as in calcPaymentWithPeriods, but the rate comes in as a fraction, not a
     * percent.
     */
    private double rateToPeriodRate(double rate) {
        return Math.pow(rate / this.compoundsPerYear + 1.0D, (double) this.compoundsPerYear / this.periodsPerYear) - 1.0D;
    }

    /**
     * With 0.125 (12.5 cents), modes give: 1 half up to 0.13, 2 half down to 0.12, 3 half to even
     * to 0.12, 4 ceiling to 0.13, 5 floor to 0.12. Modes 2 to 4 first cut the value to four
     * decimals; mode 0 and unknown modes return it unchanged.
     */
    private double roundPayment(double value) {
        double rounded;
        switch (this.roundingMode) {
            case 1:
                rounded = Math.floor(value * 100.0D + 0.5D);
                break;
            case 2:
                rounded = Math.ceil(Math.floor(value * 10000.0D) / 10000.0D * 100.0D - 0.5D);
                break;
            case 3:
                rounded = Math.rint(Math.floor(value * 10000.0D) / 10000.0D * 100.0D);
                break;
            case 4:
                rounded = Math.ceil(Math.floor(value * 10000.0D) / 10000.0D * 100.0D);
                break;
            case 5:
                rounded = Math.floor(value * 100.0D);
                break;
            default:
                return value;
        }

        return rounded / 100.0D;
    }

    /**
     * Keeps the rate within 0..1000 percent and stores it.
     */
    private double clampAnnualRate(double rate) {
        if (rate <= 0.0D) {
            rate = 0.0D;
        } else if (rate > 1000.0D) {
            rate = 1000.0D;
        }

        this.annualRate = rate;
        return rate;
    }

    /**
     * Stores the amount kept within 1..1e11, then re-derives price and down payment so the three
     * stay consistent.
     */
    private double applyLoanAmount(double value) {
        double amount = 1.0E11D;
        if (value < 1.0D) {
            amount = 1.0D;
        } else if (!(value > 1.0E11D)) {
            amount = value;
        }

        this.loanAmount = amount;
        if (!this.recalcEnabled) {
            return amount;
        }

        // Types without financed fees split directly: in percent mode price = amount / (1 -
        // percent / 100), so 180000 at 10 percent gives price 200000 and down 20000; otherwise
        // price = amount + down.
        if (this.loanType != 1 && this.loanType != 7 && this.loanType != 8 && this.loanType != 9 && this.loanType != 10) {
            if (this.downPaymentMode != 0) {
                this.price = amount / (1.0D - this.downPaymentPercent / 100.0D);
                this.downPayment = this.price - amount;
            } else {
                this.price = amount + this.downPayment;
                this.downPaymentPercent = this.downPayment * 100.0D / this.price;
            }
        } else {
            // Types with financed upfront charges need solvePriceForAmount, because the fee itself
            // depends on the price.
            this.price = this.solvePriceForAmount(this.loanAmount, this.downPaymentMode, this.downPayment, this.downPaymentPercent);
            if (this.downPaymentMode != 0) {
                this.downPayment = this.price * this.downPaymentPercent / 100.0D;
            } else {
                this.downPaymentPercent = this.downPayment * 100.0D / this.price;
            }
        }

        return this.loanAmount;
    }

    /**
     * Keeps the payment within 1..1e10 and stores it; recalculateFor compares against 1e10 to
     * detect the cap.
     */
    private double clampPayment(double value) {
        if (value < 1.0D) {
            value = 1.0D;
        } else if (value > 1.0E10D) {
            value = 1.0E10D;
        }

        this.payment = value;
        return value;
    }

    void setStartDay(int startDay) {
        this.startDay = startDay;
        this.recalculate();
    }

    double[] getPeriodRates() {
        return this.periodRates;
    }

    int getTermMonths() {
        return this.termMonths;
    }

    int getInsuranceIsPercent() {
        return this.insuranceIsPercent;
    }

    void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
        this.recalculate();
    }

    double getMonthlyExtra() {
        return this.monthlyExtra;
    }

    double getInsuranceAmount() {
        return this.insuranceAmount;
    }

    void setStartYear(int startYear) {
        this.startYear = startYear;
        this.recalculate();
    }

    double getOneTimeExtra() {
        return this.oneTimeExtra;
    }

    double getInsurancePercent() {
        return this.insurancePercent;
    }

    /**
     * Switching between amount and percent clears both values, so a number entered in one mode is
     * not read in the other.
     */
    void setTaxIsPercent(int taxIsPercent) {
        if (taxIsPercent != this.taxIsPercent) {
            this.taxAmount = 0.0D;
            this.taxPercent = 0.0D;
        }

        this.taxIsPercent = taxIsPercent;
        this.recalculate();
    }

    double getLoanAmount() {
        return this.loanAmount;
    }

    int getPaymentBasis() {
        return this.paymentBasis;
    }

    void setMonthlyExtraStart(int month) {
        this.monthlyExtraStart = month;
        this.recalculate();
    }

    double getPrice() {
        return this.price;
    }

    int getPaymentType() {
        return this.paymentType;
    }

    void setOneTimeExtraMonth(int month) {
        this.oneTimeExtraMonth = month;
        this.recalculate();
    }

    double getPayment() {
        return this.payment;
    }

    double getCustomPmiRate() {
        return this.customPmiRate;
    }

    void setYearlyExtraStart(int month) {
        this.yearlyExtraStart = month;
        this.recalculate();
    }

    double getSemiannualExtra() {
        return this.semiannualExtra;
    }

    double getMaxRate() {
        return this.maxRate;
    }

    void setSemiannualExtraStart(int month) {
        this.semiannualExtraStart = month;
        this.recalculate();
    }

    int getTermYears() {
        return this.termMonths / 12;
    }

    double getMaxPayment() {
        return this.maxPayment;
    }

    void setInterestOnlyEnd(int month) {
        this.interestOnlyEnd = month;
        this.recalculate();
    }

    double getYearlyExtra() {
        return this.yearlyExtra;
    }

    double getMinRate() {
        return this.minRate;
    }

    void setInterestOnlyStart(int month) {
        this.interestOnlyStart = month;
        this.recalculate();
    }

    double[] getCalendarYearBalances() {
        return this.calendarYearBalance;
    }

    double getMinPayment() {
        return this.minPayment;
    }

    /**
     * recalculateFor(2) rebuilds the loan amount from price and down payment, as the term can
     * change the upfront premium.
     */
    void setTermMonths(int months) {
        this.clampTermMonths(months);
        this.recalculateFor(2);
    }

    double[] getCalendarYearExtras() {
        return this.calendarYearExtra;
    }

    double getMonthlyHoa() {
        return this.monthlyHoa;
    }

    void setTermYears(int years) {
        this.setTermMonths(years * 12);
    }

    double[] getCalendarYearInterest() {
        return this.calendarYearInterest;
    }

    double getMonthlyOther() {
        return this.monthlyOther;
    }

    double[] getLoanYearBalances() {
        return this.loanYearBalance;
    }

    /**
     * Payoff year and month come from the paid counters, and the day from the last payment made.
     */
    Date getPayoffDate() {
        this.dateCalendar.set(this.getPayoffYear(), this.getPayoffMonthIndex(), this.lastPaymentDay, 0, 0, 0);
        return this.dateCalendar.getTime();
    }

    double[] getLoanYearExtras() {
        return this.loanYearExtra;
    }

    /**
     * Escrow items plus PMI or the type 10 periodic fee, per payment period.
     */
    double getExtraCostsPerPeriod() {
        return this.getEscrowPerPeriod() + this.getPmiPerPeriod();
    }

    double[] getLoanYearInterest() {
        return this.loanYearInterest;
    }

    int getPeriodsPerYear() {
        return this.periodsPerYear;
    }

    double[] getLoanYearPrincipal() {
        return this.loanYearPrincipal;
    }

    int getPaymentFrequency() {
        return this.paymentFrequency;
    }

    double[] getCalendarYearPrincipal() {
        return this.calendarYearPrincipal;
    }

    double getInsurancePerPeriod() {
        return this.insuranceAmount / this.periodsPerYear;
    }

    boolean isPaidOffEarly() {
        return this.paidOffEarly;
    }

    /**
     * Type 10 reports the periodic fee from the first full year; others spread annualPmi over the
     * payments.
     */
    double getPmiPerPeriod() {
        if (this.loanType == 10) {
            return this.periodicLoanFee;
        }

        return this.annualPmi / this.periodsPerYear;
    }

    void recalculate() {
        if (!this.recalcEnabled) {
            return;
        }

        this.paidOffEarly = false;
        this.fixedRateInterest = 0.0D;
        this.totalInterest = 0.0D;
        this.totalPaid = 0.0D;
        this.baseTotalInterest = 0.0D;
        this.totalTax = 0.0D;
        this.totalInsurance = 0.0D;
        this.totalPmi = 0.0D;
        this.balloonPayment = 0.0D;
        // One slot per year index 0..100 for each yearly total.
        this.calendarYearInterest = new double[101];
        this.calendarYearPrincipal = new double[101];
        this.calendarYearBalance = new double[101];
        this.calendarYearExtra = new double[101];
        this.loanYearInterest = new double[101];
        this.loanYearPrincipal = new double[101];
        this.loanYearBalance = new double[101];
        this.loanYearExtra = new double[101];
        // Guarantees at least one period for frequencies of 12 or fewer a year: annual payments
        // with a 6-month term become 12 months. For 24, 26 and 52, 12 / periodsPerYear is 0, so
        // nothing changes.
        if (this.termMonths < 12 / this.periodsPerYear) {
            this.termMonths = 12 / this.periodsPerYear;
        }

        // Integer division, so 26 payments a year over 13 months gives 338 / 12 = 28 periods.
        this.paymentCount = this.periodsPerYear * this.termMonths / 12;
        // Adding 0.99 acts as a ceiling: start month 3 with 360 months gives 362 / 12 = 30.17,
        // then 31 calendar years.
        this.termYearSpan = (int) ((this.termMonths + (this.startMonth - 1)) / 12.0D + 0.99D);
        this.paidPeriods = this.paymentCount;
        this.paidMonths = this.termMonths;
        this.paidYears = this.termYearSpan;
        this.lastPaymentDay = this.startDay;
        // Extras, overrides and rates must exist before the loop reads them; buildPeriodRates also
        // moves the calendar, which is reset below.
        this.buildExtraPayments();
        this.buildPaymentOverrides();
        this.buildPeriodRates();
        // Percent-based tax and insurance follow the current price on every pass.
        if (this.taxIsPercent == 1) {
            this.taxAmount = this.price * this.taxPercent / 100.0D;
        }

        if (this.insuranceIsPercent == 1) {
            this.insuranceAmount = this.price * this.insurancePercent / 100.0D;
        }

        int count = this.paymentCount;
        this.principalPaid = new double[count];
        this.principalWithExtra = new double[count];
        this.interestPaid = new double[count];
        // These local arrays exist so the next period can reuse the previous period's values when
        // nothing changed.
        double[] fixedRateInterests = new double[count];
        double[] baseInterests = new double[count];
        double[] scheduledInterests = new double[count];
        this.extraPaid = new double[count];
        this.balances = new double[count];
        this.scheduledBalances = new double[count];
        this.payments = new double[count];
        double[] basePayments = new double[count];
        double[] scheduledPayments = new double[count];
        double initialRate = this.annualRate;
        double baseBalance = this.loanAmount;
        // The full-term payment at the initial rate drives the fixed-rate comparison and replaces
        // the stored payment, so after any solve the stored payment matches the loan amount, rate
        // and term.
        double initialPayment = this.calcPaymentForMonths(baseBalance, initialRate, this.termMonths);
        this.payment = initialPayment;
        // PMI reads loanAmount and downPaymentPercent, so it has to follow any change made to them
        // by recalculateFor.
        this.calcPmi();
        this.fundingFee = this.calcUpfrontFee(this.price, this.downPayment);
        this.upfrontPremium = this.calcUpfrontPremium(this.price, this.downPayment);
        // Rewinds the cursor that buildPeriodRates left at the end of the schedule.
        this.calendar.set(this.startYear, this.startMonth - 1, this.startDay, 0, 0, 0);
        // baseBalance: no extras; scheduledBalance: with payment overrides; balance: actual; fixedRateBalance: initial rate only
        double scheduledBalance = baseBalance;
        // The four balances run side by side through the loop.
        double balance = scheduledBalance;
        double fixedRateBalance = balance;
        double previousRate = initialRate;
        // Cursor into extrasByMonth so each month's extra is taken exactly once: quarterly, period
        // 0 takes month 0 and period 1 takes months 1 to 3, while weekly periods sharing a month
        // take nothing after the first.
        int extraMonth = 0;
        boolean overridden = false;
        int month = 0;
        int period = 0;

        while (period < this.paymentCount) {
            int day = this.calendar.get(Calendar.DAY_OF_MONTH);
            int calendarMonth = this.calendar.get(Calendar.MONTH);
            int yearIndex = this.calendar.get(Calendar.YEAR) - this.startYear;
            double extra = 0.0D;
            for (int m = extraMonth; m <= month; m++) {
                extra += this.extrasByMonth[m];
                extraMonth++;
            }

            double rate = this.periodRates[period];
            double basePayment;
            double baseSchedulePayment;
            double currentPayment;
            double scheduledPayment;
            // The previous payment is reused unless the rate changed, the loan is paid off, the
            // type is equal-principal, this is the first period after interest-only, or the last
            // period had an override. After an extra the current payment is re-amortized from the
            // actual balance.
            if (!this.paidOffEarly && this.paymentType != 1 && period > 0 && rate == previousRate && period != this.interestOnlyEndPeriod + 1.0D && !overridden) {
                int previous = period - 1;
                basePayment = this.payments[previous];
                baseSchedulePayment = basePayments[previous];
                scheduledPayment = scheduledPayments[previous];
                if (this.extraPaid[previous] == 0.0D) {
                    currentPayment = this.payments[previous];
                } else {
                    currentPayment = this.calcPayment(balance, rate, this.paymentCount, period);
                }
            } else {
                // After a rate change, or when reuse is not allowed, every payment is re-amortized
                // over the periods left.
                double recomputed = this.calcPayment(balance, rate, this.paymentCount, period);
                basePayment = this.paymentBasis == 0 ? recomputed : this.calcPayment(baseBalance, rate, this.paymentCount, period);
                // Passing periodsPerYear explicitly skips the accelerated conversion for the
                // no-extra and scheduled payments.
                baseSchedulePayment = this.calcPaymentWithPeriods(baseBalance, rate, this.paymentCount, period, this.periodsPerYear);
                scheduledPayment = this.calcPaymentWithPeriods(scheduledBalance, rate, this.paymentCount, period, this.periodsPerYear);
                currentPayment = recomputed;
            }

            // Interest-only periods replace all four payments with the interest due on their own
            // balances.
            if (this.paymentType == 2 || (this.interestOnlyStartPeriod >= 0.0D && this.interestOnlyEndPeriod >= 0.0D && period >= this.interestOnlyStartPeriod && period <= this.interestOnlyEndPeriod)) {
                currentPayment = this.calcInterestForPeriod(balance, currentPayment, rate);
                baseSchedulePayment = this.calcInterestForPeriod(baseBalance, currentPayment, rate);
                scheduledPayment = this.calcInterestForPeriod(scheduledBalance, currentPayment, rate);
                basePayment = currentPayment;
            }

            // In mode 0 the reuse branch keeps last period's payment even after an extra, so
            // extras shorten the loan instead of lowering the payment; other modes pay the
            // re-amortized amount.
            if (this.paymentAdjustMode == 0) {
                currentPayment = basePayment;
            }

            // An override sets both the actual and the scheduled payment for this month and marks
            // the period, so the next one re-amortizes instead of reusing the overridden amount.
            if (this.paymentOverrides[month] > -1.0D) {
                currentPayment = this.paymentOverrides[month];
                scheduledPayment = currentPayment;
                overridden = true;
            } else {
                overridden = false;
            }

            double interest;
            double baseInterest;
            double fixedInterest;
            double scheduledInterest;
            // With per-payment compounding, interest is recomputed only at the start of each loan
            // year or after a rate change, and reused in between.
            if (period > 0 && rate == previousRate && period != this.interestOnlyEndPeriod + 1.0D && this.compoundPerPayment && period % this.periodsPerYear != 0) {
                int previous = period - 1;
                interest = this.interestPaid[previous];
                fixedInterest = fixedRateInterests[previous];
                baseInterest = baseInterests[previous];
                scheduledInterest = scheduledInterests[previous];
            } else {
                interest = this.calcInterestForPeriod(balance, currentPayment, rate);
                fixedInterest = this.calcInterestForPeriod(fixedRateBalance, currentPayment, initialRate);
                baseInterest = this.calcInterestForPeriod(baseBalance, currentPayment, rate);
                scheduledInterest = this.calcInterestForPeriod(scheduledBalance, scheduledPayment, rate);
            }

            // Negative amortization: interest the payment cannot cover is added to the balance. At
            // 1000 interest and an 800 payment the balance rises by 200 and interest is recorded
            // as 800.
            if (interest > currentPayment) {
                balance += interest - currentPayment;
                interest = currentPayment;
            }

            // Principal of the fixed-rate comparison, which always pays initialPayment at
            // initialRate.
            double fixedPrincipal = this.roundPayment(initialPayment - fixedInterest);
            this.fixedRateInterest += fixedInterest;
            fixedRateBalance = this.roundPayment(fixedRateBalance - fixedPrincipal);
            double basePrincipal = this.roundPayment(baseSchedulePayment - baseInterest);
            // Same as paymentType != 3 || !paidOffEarly: for balloon loans no-extra interest stops
            // accruing once the balloon is paid.
            if (this.paymentType != 3 || this.paymentType == 3 && !this.paidOffEarly) {
                this.baseTotalInterest += baseInterest;
            }

            baseBalance = this.roundPayment(baseBalance - basePrincipal);
            scheduledBalance = this.roundPayment(scheduledBalance - this.roundPayment(scheduledPayment - scheduledInterest));
            double principal = this.roundPayment(currentPayment - interest);
            // Final partial payment: principal is limited to what is owed and the payment shrinks
            // to match.
            if (principal > balance) {
                currentPayment = balance + interest;
                principal = balance;
            }

            double remaining = balance - principal;
            // The extra is limited to what is left after principal, so the balance cannot go below
            // 0.
            if (extra > remaining) {
                extra = remaining;
            }

            balance = this.roundPayment(remaining - extra);
            // Once paid off, a period records nothing, though the loop keeps running to fill
            // scheduledBalances.
            if (!this.paidOffEarly) {
                // Any remaining balance in the last period, such as rounding residue, is added to
                // the final payment.
                if (period == this.paymentCount - 1) {
                    if (balance > 0.0D) {
                        principal += balance;
                        currentPayment += balance;
                        balance = 0.0D;
                    }
                } else {
                    // At the balloon month the rest of the balance joins this payment, which is
                    // kept as balloonPayment; the default month 60 falls on period 59 for monthly
                    // payments.
                    if (this.paymentType == 3 && month == this.balloonTerm - 1) {
                        principal += balance;
                        currentPayment += balance;
                        this.paidOffEarly = true;
                        this.balloonPayment = currentPayment;
                        balance = 0.0D;
                    }

                    if (balance <= 0.0D) {
                        this.paidOffEarly = true;
                        balance = 0.0D;
                    }
                }

                // Payoff counters take the values of this latest paid period.
                this.paidPeriods = period + 1;
                this.paidMonths = month + 1;
                this.paidYears = yearIndex + 1;
                this.lastPaymentDay = day;
                this.totalTax += this.taxAmount / this.periodsPerYear;
                this.totalInsurance += this.insuranceAmount / this.periodsPerYear;
                // PMI accrues only while the balance is above 78 percent of the price, 156000 on a
                // 200000 price.
                if (balance > this.price * 0.78D) {
                    this.totalPmi += this.annualPmi / this.periodsPerYear;
                }

                this.totalInterest += interest;
                this.totalPaid += currentPayment + extra;
                this.principalPaid[period] = principal;
                this.principalWithExtra[period] = principal + extra;
                this.interestPaid[period] = interest;
                fixedRateInterests[period] = fixedInterest;
                baseInterests[period] = baseInterest;
                scheduledInterests[period] = scheduledInterest;
                this.extraPaid[period] = extra;
                this.payments[period] = currentPayment;
                basePayments[period] = baseSchedulePayment;
                scheduledPayments[period] = scheduledPayment;
                this.balances[period] = balance;
                // Yearly buckets keep running sums and the balance of the last period in each
                // year.
                this.calendarYearPrincipal[yearIndex] += this.principalPaid[period];
                this.calendarYearInterest[yearIndex] += this.interestPaid[period];
                this.calendarYearExtra[yearIndex] += this.extraPaid[period];
                this.calendarYearBalance[yearIndex] = this.balances[period];
                this.loanYearPrincipal[period / this.periodsPerYear] += this.principalPaid[period];
                this.loanYearInterest[period / this.periodsPerYear] += this.interestPaid[period];
                this.loanYearExtra[period / this.periodsPerYear] += this.extraPaid[period];
                this.loanYearBalance[period / this.periodsPerYear] = this.balances[period];
                // The calendar advances only while payments are still being recorded.
                month = this.advanceMonths(period, month, calendarMonth);
            }

            this.scheduledBalances[period] = scheduledBalance < 0.0D ? 0.0D : scheduledBalance;
            this.scheduleEndDay = day;
            period++;
            previousRate = rate;
        }

        // Type 10 replaces the PMI total with annualFeePercent on the average opening balance of
        // each full year; a first year averaging 99000 at 0.35 percent costs 346.50. A partial
        // last year adds nothing.
        if (this.loanType == 10) {
            this.totalPmi = 0.0D;
            double yearBalanceSum = 0.0D;
            for (int p = 0; p < this.paidPeriods; p++) {
                yearBalanceSum += p == 0 ? this.loanAmount : this.balances[p - 1];
                if ((p + 1) % this.periodsPerYear == 0) {
                    this.totalPmi += yearBalanceSum / this.periodsPerYear * (this.annualFeePercent / 100.0D);
                    yearBalanceSum = 0.0D;
                }

                float elapsed = p + 1.0F;
                // True only for p + 1 == periodsPerYear, so the per-period fee is the first year's
                // fee spread over its payments, 28.875 monthly in that example.
                if (elapsed / this.periodsPerYear == 1.0F) {
                    this.periodicLoanFee = this.totalPmi / this.periodsPerYear;
                }
            }
        }

        if (this.paymentFrequency == 9 || this.paymentFrequency == 10) {
            // accelerated payments: base interest from a plain monthly schedule
            double monthlyBalance = this.loanAmount;
            // Replaces the no-extra interest with that of a 12-per-year schedule over the full
            // term, honouring rates by month and the interest-only months, so interestSaved
            // compares the accelerated plan with a plain monthly one.
            this.baseTotalInterest = 0.0D;
            for (int m = 0; m < this.termMonths; m++) {
                double rate = this.ratesByMonth[m];
                double monthlyPayment = this.calcPaymentWithPeriods(monthlyBalance, rate, this.termMonths, m, 12);
                double monthlyInterest = this.calcInterestWithPeriods(monthlyBalance, monthlyPayment, rate, 12);
                if (this.interestOnlyStart > 0 && this.interestOnlyEnd > 0 && m >= this.interestOnlyStart - 1 && m <= this.interestOnlyEnd - 1) {
                    monthlyPayment = monthlyInterest;
                }

                monthlyBalance = this.roundPayment(monthlyBalance - this.roundPayment(monthlyPayment - monthlyInterest));
                this.baseTotalInterest += monthlyInterest;
            }
        }

        // Sums extras over the calendar years that had payments.
        this.totalExtras = 0.0D;
        for (int y = 0; y < this.paidYears; y++) {
            this.totalExtras += this.calendarYearExtra[y];
        }

        this.interestSaved = this.baseTotalInterest - this.totalInterest;
        this.minPayment = this.payments[0];
        this.maxPayment = this.payments[0];
        // The last paid period is left out, since it may be a shortened or balloon payment; zero
        // payments are not taken as the minimum.
        for (int p = 0; p < this.paidPeriods - 1; p++) {
            if (this.payments[p] < this.minPayment && this.payments[p] != 0.0D) {
                this.minPayment = this.payments[p];
            }

            if (this.payments[p] > this.maxPayment) {
                this.maxPayment = this.payments[p];
            }
        }

        // Rates across paid periods; a zero rate is not taken as the minimum.
        this.minRate = this.periodRates[0];
        this.maxRate = this.periodRates[0];
        for (int p = 0; p < this.paidPeriods; p++) {
            if (this.periodRates[p] < this.minRate && this.periodRates[p] != 0.0D) {
                this.minRate = this.periodRates[p];
            }

            if (this.periodRates[p] > this.maxRate) {
                this.maxRate = this.periodRates[p];
            }
        }

        this.notifyChanged();
    }

    double getTaxPerPeriod() {
        return this.taxAmount / this.periodsPerYear;
    }

    /**
     * Each setter only stores its value while recalculation is off. Turning it back on does not
     * recompute, so the schedule updates at the next setter or recalculate() call.
     */
    void resetOptions() {
        this.setRecalcEnabled(false);
        this.setPaymentFrequency(0);
        this.setCompoundingIndex(0);
        this.setLoanType(0);
        this.setCustomPmiRate(0.0D);
        this.setPaymentAdjustMode(0);
        this.setPaymentTiming(0);
        this.setRoundingMode(0);
        this.setTermDisplayMode(0);
        this.setTaxIsPercent(0);
        this.setInsuranceIsPercent(0);
        this.setDownPaymentMode(0);
        this.setRecalcEnabled(true);
    }

    int getPaymentCount() {
        return this.paymentCount;
    }

    /**
     * Puts back every input default, sets the start date to the current year and month on day 1,
     * then builds a schedule. setPrice ends it so recalculateFor(4) derives the down payment
     * percent and loan amount from the price.
     */
    void initDefaults() {
        this.price = 100000.0D;
        this.downPayment = 0.0D;
        this.downPaymentPercent = 0.0D;
        this.loanAmount = 100000.0D;
        this.annualRate = 5.0D;
        this.termMonths = 360;
        // The schedule cursor is created here, and buildPeriodRates and recalculate() need it
        // before their first run.
        this.calendar = new GregorianCalendar();
        this.startYear = this.calendar.get(Calendar.YEAR);
        this.startMonth = this.calendar.get(Calendar.MONTH) + 1;
        this.startDay = 1;
        this.scheduleEndDay = 1;
        this.lastPaymentDay = 1;
        this.insuranceAmount = 0.0D;
        this.insurancePercent = 0.0D;
        this.taxAmount = 0.0D;
        this.taxPercent = 0.0D;
        this.monthlyHoa = 0.0D;
        this.monthlyOther = 0.0D;
        this.monthlyMisc = 0.0D;
        this.monthlyExtra = 0.0D;
        this.semiannualExtra = 0.0D;
        this.yearlyExtra = 0.0D;
        this.oneTimeExtra = 0.0D;
        this.monthlyExtraStart = 0;
        this.oneTimeExtraMonth = 0;
        this.yearlyExtraStart = 0;
        this.semiannualExtraStart = 0;

        for (int i = 0; i < 50; i++) {
            this.extraPaymentAmount[i] = 0.0D;
            this.extraPaymentStart[i] = 0;
            this.extraPaymentEnd[i] = 0;
        }

        for (int i = 0; i < 10; i++) {
            // -1 marks an override slot as unused, since 0 is a valid payment.
            this.paymentOverrideValue[i] = -1.0D;
            this.paymentOverrideStart[i] = 0;
            this.paymentOverrideEnd[i] = 0;
        }

        this.balloonPayment = 0.0D;
        this.balloonTerm = 60;

        for (int i = 0; i < 50; i++) {
            this.rateChangeValue[i] = -1.0D;
            this.rateChangeStart[i] = 0;
            this.rateChangeEnd[i] = 0;
        }

        this.interestOnlyStart = 0;
        this.interestOnlyEnd = 0;
        // -1 fails the armStart >= 1 test, so no ARM steps apply.
        this.armStart = -1;
        this.armFirstAdjust = 84;
        this.armAdjustInterval = 12;
        this.armInitialRate = 6.0D;
        this.armRateStep = 0.25D;
        this.armRateCap = 12.0D;
        this.totalTax = 0.0D;
        this.totalInsurance = 0.0D;
        this.annualPmi = 0.0D;
        this.totalPmi = 0.0D;
        this.upfrontPremium = 0.0D;
        this.periodicLoanFee = 0.0D;
        this.totalInterest = 0.0D;
        this.totalPaid = 0.0D;
        this.interestSaved = 0.0D;
        this.fixedRateInterest = 0.0D;
        this.baseTotalInterest = 0.0D;
        this.paidOffEarly = false;
        // Gives payment a value before recalculate() runs.
        this.payment = this.calcPaymentForMonths(this.loanAmount, this.annualRate, this.termMonths);
        this.recalculate();
        this.setPrice(this.price);
    }

    int getLoanType() {
        return this.loanType;
    }

    int getRoundingMode() {
        return this.roundingMode;
    }

    double getInterestSaved() {
        return this.interestSaved;
    }

    int getMonthDisplayMode() {
        return this.monthDisplayMode;
    }

    int getTermDisplayMode() {
        return this.termDisplayMode;
    }

    int getGraphMode() {
        return this.graphMode;
    }

    /**
     * Slot indexes are 1-based, 1..50; other indexes read as 0.
     */
    int getExtraPaymentEnd(int index) {
        return index >= 1 && index <= 50 ? this.extraPaymentEnd[index - 1] : 0;
    }

    /**
     * Used only for loan type 5; recalculateFor(7) rebuilds the financed amount.
     */
    void setCustomPmiRate(double rate) {
        this.customPmiRate = rate;
        this.recalculateFor(7);
    }

    /**
     * An index outside 1..50 is ignored, but the schedule is still rebuilt.
     */
    void setExtraPaymentAmount(int index, double amount) {
        if (index >= 1 && index <= 50) {
            this.extraPaymentAmount[index - 1] = amount;
        }

        this.recalculate();
    }

    void setExtraPaymentEnd(int index, int month) {
        if (index >= 1 && index <= 50) {
            this.extraPaymentEnd[index - 1] = month;
        }

        this.recalculate();
    }

    void setRecalcEnabled(boolean recalcEnabled) {
        this.recalcEnabled = recalcEnabled;
    }

    int getYearDisplayMode() {
        return this.yearDisplayMode;
    }

    double getExtraPaymentAmount(int index) {
        return index >= 1 && index <= 50 ? this.extraPaymentAmount[index - 1] : 0.0D;
    }

    int getPaidYears() {
        return this.paidYears;
    }

    /**
     * Used only for loan type 9, whose fee is financed into the loan amount.
     */
    void setCustomFeeRate(double rate) {
        this.customFeeRate = rate;
        this.recalculateFor(7);
    }

    void setPaymentOverride(int index, double amount) {
        if (index >= 1 && index <= 10) {
            this.paymentOverrideValue[index - 1] = amount;
        }

        this.recalculate();
    }

    void setPaymentOverrideEnd(int index, int month) {
        if (index >= 1 && index <= 10) {
            this.paymentOverrideEnd[index - 1] = month;
        }

        this.recalculate();
    }

    Date getStartDate() {
        this.dateCalendar.set(this.startYear, this.startMonth - 1, this.startDay, 0, 0, 0);
        return this.dateCalendar.getTime();
    }

    int getLastPaymentDay() {
        return this.lastPaymentDay;
    }

    int getPaymentOverrideEnd(int index) {
        return index >= 1 && index <= 10 ? this.paymentOverrideEnd[index - 1] : 0;
    }

    /**
     * Switches to fixed-amount mode; recalculateFor(5) derives the percent and the loan amount.
     */
    void setDownPayment(double downPayment) {
        this.downPayment = downPayment;
        this.downPaymentMode = 0;
        this.recalculateFor(5);
    }

    void setRateChange(int index, double rate) {
        if (index >= 1 && index <= 50) {
            this.rateChangeValue[index - 1] = rate;
        }

        this.recalculate();
    }

    void setPaymentOverrideStart(int index, int month) {
        if (index >= 1 && index <= 10) {
            this.paymentOverrideStart[index - 1] = month;
        }

        this.recalculate();
    }

    int getStartDay() {
        return this.startDay;
    }

    double getPaymentOverride(int index) {
        return index >= 1 && index <= 10 ? this.paymentOverrideValue[index - 1] : -1.0D;
    }

    /**
     * Same month arithmetic as getEndMonthIndex, but counting only the months actually paid.
     */
    int getPayoffMonthIndex() {
        int month = this.startMonth + this.paidMonths - 1;
        int index = 12;
        if (month % 12 != 0) {
            index = month % 12;
        }

        return index - 1;
    }

    /**
     * Switches to percent mode; recalculateFor(6) derives the amount and the loan amount.
     */
    void setDownPaymentPercent(double downPaymentPercent) {
        this.downPaymentPercent = downPaymentPercent;
        this.downPaymentMode = 1;
        this.recalculateFor(6);
    }

    void setRateChangeEnd(int index, int month) {
        if (index >= 1 && index <= 50) {
            this.rateChangeEnd[index - 1] = month;
        }

        this.recalculate();
    }

    int getStartMonth() {
        return this.startMonth;
    }

    int getPayoffYear() {
        return this.startYear + this.paidYears - 1;
    }

    int getPaymentOverrideStart(int index) {
        return index >= 1 && index <= 10 ? this.paymentOverrideStart[index - 1] : 0;
    }

    void setAnnualRate(double rate) {
        this.clampAnnualRate(rate);
        this.recalculateFor(1);
    }

    void setRateChangeStart(int index, int month) {
        if (index >= 1 && index <= 50) {
            this.rateChangeStart[index - 1] = month;
        }

        this.recalculate();
    }

    int getStartYear() {
        return this.startYear;
    }

    double getRateChange(int index) {
        return index >= 1 && index <= 50 ? this.rateChangeValue[index - 1] : -1.0D;
    }

    /**
     * Gives the full term unless the loan was paid off early.
     */
    int getPaidMonths() {
        return this.paidOffEarly ? this.paidMonths : this.termMonths;
    }

    /**
     * Stores the value as an amount or as a percent of price, depending on insuranceIsPercent.
     */
    void setInsurance(double value) {
        if (this.insuranceIsPercent == 0) {
            this.insuranceAmount = value;
        } else {
            this.insurancePercent = value;
        }

        this.recalculate();
    }

    void setExtraPaymentStart(int index, int month) {
        if (index >= 1 && index <= 50) {
            this.extraPaymentStart[index - 1] = month;
        }

        this.recalculate();
    }

    /**
     * Year labels start at the start year for mode 0, otherwise at 1.
     */
    int getFirstDisplayYear() {
        return this.yearDisplayMode == 0 ? this.startYear : 1;
    }

    int getPaidPeriods() {
        return this.paidPeriods;
    }

    int getRateChangeEnd(int index) {
        return index >= 1 && index <= 50 ? this.rateChangeEnd[index - 1] : 0;
    }

    void setMonthlyHoa(double monthlyHoa) {
        this.monthlyHoa = monthlyHoa;
        this.recalculate();
    }

    double getFixedRateInterest() {
        return this.fixedRateInterest;
    }

    double getTaxAmount() {
        return this.taxAmount;
    }

    int getRateChangeStart(int index) {
        return index >= 1 && index <= 50 ? this.rateChangeStart[index - 1] : 0;
    }

    void setMonthlyOther(double monthlyOther) {
        this.monthlyOther = monthlyOther;
        this.recalculate();
    }

    /**
     * Highest regular payment plus escrow and PMI for one period.
     */
    double getMaxTotalPayment() {
        return this.maxPayment + this.getExtraCostsPerPeriod();
    }

    double getTaxPercent() {
        return this.taxPercent;
    }

    int getExtraPaymentStart(int index) {
        return index >= 1 && index <= 50 ? this.extraPaymentStart[index - 1] : 0;
    }

    void setMonthlyExtra(double monthlyExtra) {
        this.monthlyExtra = monthlyExtra;
        this.recalculate();
    }

    double getMinTotalPayment() {
        return this.minPayment + this.getExtraCostsPerPeriod();
    }

    double getBalloonPayment() {
        return this.balloonPayment;
    }

    void setOneTimeExtra(double oneTimeExtra) {
        this.oneTimeExtra = oneTimeExtra;
        this.recalculate();
    }

    // changed: 0 loan amount, 1 rate, 2 term, 3 payment, 4 price, 5 down payment, 6 down payment percent, 7 loan type or fees
    void recalculateFor(int changed) {
        // Disabled recalculation leaves inputs stored but unresolved.
        if (!this.recalcEnabled) {
            return;
        }

        // First phase: inputs tied to price rebuild the loan amount as price - down + financed fee
        // + upfront premium; price 200000 with 10 percent down and no fees gives 180000. Codes 0,
        // 1 and 3 keep the loan amount as it stands.
        switch (changed) {
            case 2:
            case 7:
                this.loanAmount = this.price - this.downPayment + this.calcFinancedFee(this.price, this.downPayment) + this.calcUpfrontPremium(this.price, this.downPayment);
                break;
            case 4:
                if (this.downPaymentMode == 0) {
                    this.downPaymentPercent = this.downPayment * 100.0D / this.price;
                } else {
                    this.downPayment = this.price * this.downPaymentPercent / 100.0D;
                }

                this.loanAmount = this.price - this.downPayment + this.calcFinancedFee(this.price, this.downPayment) + this.calcUpfrontPremium(this.price, this.downPayment);
                break;
            case 5:
                this.downPaymentPercent = 100.0D * this.downPayment / this.price;
                this.loanAmount = this.price - this.downPayment + this.calcFinancedFee(this.price, this.downPayment) + this.calcUpfrontPremium(this.price, this.downPayment);
                break;
            case 6:
                this.downPayment = this.downPaymentPercent * this.price / 100.0D;
                this.loanAmount = this.price - this.downPayment + this.calcFinancedFee(this.price, this.downPayment) + this.calcUpfrontPremium(this.price, this.downPayment);
                break;
            default:
                break;
        }

        // Second phase: solveFor picks the unknown from amount, rate, term and payment. When
        // changed names another quantity, that one is then recomputed from the new result and
        // stored through its clamp.
        double amount = this.loanAmount;
        double rate = this.annualRate;
        int months = this.termMonths;
        double currentPayment = this.payment;
        if (this.solveFor == 0) {
            // applyLoanAmount also back-solves price and down payment from the new amount.
            amount = this.applyLoanAmount(this.solveAmountForPayment(rate, months, currentPayment));
            if (this.recalcEnabled) {
                if (changed == 1) {
                    rate = this.solveRateForPayment(amount, months, currentPayment);
                    this.clampAnnualRate(rate);
                } else if (changed == 2) {
                    months = this.solveTermForPayment(amount, rate, currentPayment);
                    this.clampTermMonths(months);
                } else if (changed == 3) {
                    currentPayment = this.calcPaymentForMonths(amount, rate, months);
                    this.clampPayment(currentPayment);
                }
            }
        }

        if (this.solveFor == 1) {
            rate = this.clampAnnualRate(this.solveRateForPayment(amount, months, currentPayment));
            if (this.recalcEnabled) {
                if (changed == 0) {
                    amount = this.solveAmountForPayment(rate, months, currentPayment);
                    this.applyLoanAmount(amount);
                } else if (changed == 2) {
                    months = this.solveTermForPayment(amount, rate, currentPayment);
                    this.clampTermMonths(months);
                } else if (changed == 3) {
                    currentPayment = this.calcPaymentForMonths(amount, rate, months);
                    this.clampPayment(currentPayment);
                }
            }
        }

        // Term display mode 0 rounds the solved term to whole years: 344 months gives floor(28.67
        // + 0.5) = 29, which is 348.
        if (this.solveFor == 2) {
            int solvedMonths = this.solveTermForPayment(amount, rate, currentPayment);
            if (this.termDisplayMode == 0) {
                solvedMonths = (int) (Math.floor(solvedMonths / 12.0D + 0.5D) * 12.0D);
            }

            months = this.clampTermMonths(solvedMonths);
            if (this.recalcEnabled) {
                if (changed == 0) {
                    amount = this.solveAmountForPayment(rate, months, currentPayment);
                    this.applyLoanAmount(amount);
                } else if (changed == 1) {
                    rate = this.solveRateForPayment(amount, months, currentPayment);
                    this.clampAnnualRate(rate);
                } else if (changed == 3) {
                    this.clampPayment(this.calcPaymentForMonths(amount, rate, months));
                }
            }
        }

        // When the computed payment reaches the 1e10 cap, the changed input is re-solved against a
        // 1e10 payment.
        if (this.solveFor == 3 && this.clampPayment(this.calcPaymentForMonths(amount, rate, months)) >= 1.0E10D) {
            if (changed == 0) {
                this.applyLoanAmount(this.solveAmountForPayment(rate, months, 1.0E10D));
            } else if (changed == 1) {
                this.clampAnnualRate(this.solveRateForPayment(amount, months, 1.0E10D));
            } else if (changed == 2) {
                this.clampTermMonths(this.solveTermForPayment(amount, rate, 1.0E10D));
            }
        }

        // Every path ends by rebuilding the schedule and notifying observers.
        this.recalculate();
    }

    double getTotalPayment() {
        return this.payment + this.getExtraCostsPerPeriod();
    }

    int getBalloonTerm() {
        return this.balloonTerm;
    }

    /**
     * Code 0 skips the first phase, so the entered amount is not rebuilt from price and down
     * payment.
     */
    void setLoanAmount(double amount) {
        this.applyLoanAmount(amount);
        this.recalculateFor(0);
    }

    void setGraphMode(int graphMode) {
        this.graphMode = graphMode;
    }

    int getTaxIsPercent() {
        return this.taxIsPercent;
    }

    int getPaymentTiming() {
        return this.paymentTiming;
    }

    /**
     * recalculateFor(4) keeps the down payment in its current mode and rebuilds the loan amount
     * from the new price.
     */
    void setPrice(double price) {
        this.price = price;
        this.recalculateFor(4);
    }

    void setBalloonTerm(int balloonTerm) {
        this.balloonTerm = balloonTerm;
        this.recalculate();
    }

    double getTotalExtras() {
        return this.totalExtras;
    }

    int getSolveFor() {
        return this.solveFor;
    }

    /**
     * With solveFor 3 the entered payment gives way to the one computed from amount, rate and
     * term.
     */
    void setPayment(double payment) {
        this.clampPayment(payment);
        this.recalculateFor(3);
    }

    void setPaymentTiming(int paymentTiming) {
        this.paymentTiming = paymentTiming;
        this.recalculate();
    }

    double getTotalInterest() {
        return this.totalInterest;
    }

    double getUpfrontPremium() {
        return this.upfrontPremium;
    }

    void setSemiannualExtra(double semiannualExtra) {
        this.semiannualExtra = semiannualExtra;
        this.recalculate();
    }

    void setSolveFor(int solveFor) {
        this.solveFor = solveFor;
        this.recalculate();
    }

    double getTotalPaid() {
        return this.totalPaid;
    }

    int getCompoundingIndex() {
        return this.compoundingIndex;
    }

    void setTax(double value) {
        if (this.taxIsPercent == 0) {
            this.taxAmount = value;
        } else {
            this.taxPercent = value;
        }

        this.recalculate();
    }

    /**
     * Unknown indexes compound monthly. Index 5 ties compounding to the payment frequency, and
     * setPaymentFrequency keeps the two in step. Only the schedule is rebuilt; no unknown is
     * solved.
     */
    void setCompoundingIndex(int compoundingIndex) {
        this.compoundingIndex = compoundingIndex;
        this.compoundPerPayment = false;
        switch (compoundingIndex) {
            case 1:
                this.compoundsPerYear = 2;
                break;
            case 2:
                this.compoundsPerYear = 6;
                break;
            case 3:
                this.compoundsPerYear = 4;
                break;
            case 4:
                this.compoundsPerYear = 1;
                break;
            case 5:
                this.compoundsPerYear = this.periodsPerYear;
                this.compoundPerPayment = true;
                break;
            case 6:
                this.compoundsPerYear = 365;
                break;
            case 7:
                this.compoundsPerYear = 360;
                break;
            case 8:
                this.compoundsPerYear = 52;
                break;
            case 9:
                this.compoundsPerYear = 26;
                break;
            case 10:
                this.compoundsPerYear = 24;
                break;
            case 11:
                this.compoundsPerYear = 3;
                break;
            default:
                this.compoundsPerYear = 12;
                break;
        }

        this.recalculate();
    }

    double getTotalPmi() {
        return this.totalPmi;
    }

    void setYearlyExtra(double yearlyExtra) {
        this.yearlyExtra = yearlyExtra;
        this.recalculate();
    }

    /**
     * Only stores the mode; nothing is recomputed.
     */
    void setDownPaymentMode(int downPaymentMode) {
        this.downPaymentMode = downPaymentMode;
    }

    double[] getScheduledBalances() {
        return this.scheduledBalances;
    }

    double getFundingFee() {
        return this.fundingFee;
    }

    void setPaymentAdjustMode(int paymentAdjustMode) {
        this.paymentAdjustMode = paymentAdjustMode;
        this.recalculate();
    }

    double[] getBalances() {
        return this.balances;
    }

    double getCustomFeeRate() {
        return this.customFeeRate;
    }

    /**
     * Switching modes clears both the amount and the percent, as setTaxIsPercent does for tax.
     */
    void setInsuranceIsPercent(int insuranceIsPercent) {
        if (insuranceIsPercent != this.insuranceIsPercent) {
            this.insuranceAmount = 0.0D;
            this.insurancePercent = 0.0D;
        }

        this.insuranceIsPercent = insuranceIsPercent;
        this.recalculate();
    }

    double[] getExtrasPaid() {
        return this.extraPaid;
    }

    double getDownPayment() {
        return this.downPayment;
    }

    void setPaymentBasis(int paymentBasis) {
        this.paymentBasis = paymentBasis;
        this.recalculate();
    }

    double[] getInterestPaid() {
        return this.interestPaid;
    }

    double getDownPaymentPercent() {
        return this.downPaymentPercent;
    }

    void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
        this.recalculate();
    }

    double[] getPrincipalPaid() {
        return this.principalPaid;
    }

    int getMonthlyExtraStart() {
        return this.monthlyExtraStart;
    }

    /**
     * Codes 9 and 10 share 26 and 52 periods with codes 1 and 2, and differ only in the payment
     * formula; unknown codes keep 12.
     */
    void setPaymentFrequency(int paymentFrequency) {
        this.paymentFrequency = paymentFrequency;
        this.periodsPerYear = 12;
        switch (paymentFrequency) {
            case 0:
                this.periodsPerYear = 12;
                break;
            case 1:
            case 9:
                this.periodsPerYear = 26;
                break;
            case 2:
            case 10:
                this.periodsPerYear = 52;
                break;
            case 3:
                this.periodsPerYear = 24;
                break;
            case 4:
                this.periodsPerYear = 6;
                break;
            case 5:
                this.periodsPerYear = 4;
                break;
            case 6:
                this.periodsPerYear = 3;
                break;
            case 7:
                this.periodsPerYear = 2;
                break;
            case 8:
                this.periodsPerYear = 1;
                break;
            default:
                break;
        }

        // Per-payment compounding has to follow the new period count before the schedule is
        // rebuilt.
        if (this.compoundPerPayment) {
            this.compoundsPerYear = this.periodsPerYear;
        }

        this.recalculate();
    }

    double[] getPrincipalWithExtra() {
        return this.principalWithExtra;
    }

    int getOneTimeExtraMonth() {
        return this.oneTimeExtraMonth;
    }

    /**
     * recalculateFor(7) rebuilds the financed amount, since fees and premiums depend on the type.
     */
    void setLoanType(int loanType) {
        this.loanType = loanType;
        this.recalculateFor(7);
    }

    double[] getPayments() {
        return this.payments;
    }

    int getYearlyExtraStart() {
        return this.yearlyExtraStart;
    }

    int getDownPaymentMode() {
        return this.downPaymentMode;
    }

    void setRoundingMode(int roundingMode) {
        this.roundingMode = roundingMode;
        this.recalculate();
    }

    int getSemiannualExtraStart() {
        return this.semiannualExtraStart;
    }

    /**
     * End of the full term, whatever the payoff date, using the day recorded for the last
     * scheduled period.
     */
    Date getTermEndDate() {
        this.dateCalendar.set(this.getTermEndYear(), this.getEndMonthIndex(), this.scheduleEndDay, 0, 0, 0);
        return this.dateCalendar.getTime();
    }

    void setMonthDisplayMode(int monthDisplayMode) {
        this.monthDisplayMode = monthDisplayMode;
        this.recalculate();
    }

    double getAnnualRate() {
        return this.annualRate;
    }

    /**
     * Annual tax and insurance are spread over the payments; the monthly items are annualized
     * first, so a 100 HOA paid biweekly is 1200 / 26, about 46.15.
     */
    double getEscrowPerPeriod() {
        return this.taxAmount / this.periodsPerYear
                + this.insuranceAmount / this.periodsPerYear
                + this.monthlyHoa * 12.0D / this.periodsPerYear
                + this.monthlyOther * 12.0D / this.periodsPerYear
                + this.monthlyMisc * 12.0D / this.periodsPerYear;
    }

    void setTermDisplayMode(int termDisplayMode) {
        int previous = this.termDisplayMode;
        this.termDisplayMode = termDisplayMode;
        // Leaving mode 1 for mode 0 rounds the term to whole years, at least 12 months, through
        // setTermMonths; other switches only rebuild the schedule.
        if (previous == 1 && termDisplayMode == 0) {
            int months = (int) (Math.floor(this.termMonths / 12.0D + 0.5D) * 12.0D);
            this.setTermMonths(months < 12 ? 12 : months);
        } else {
            this.recalculate();
        }
    }

    int getInterestOnlyEnd() {
        return this.interestOnlyEnd;
    }

    int getPaymentAdjustMode() {
        return this.paymentAdjustMode;
    }

    void setYearDisplayMode(int yearDisplayMode) {
        this.yearDisplayMode = yearDisplayMode;
        this.recalculate();
    }

    int getInterestOnlyStart() {
        return this.interestOnlyStart;
    }

    // The total payment with the monthly extra added once it has a start month.
    double getTotalMonthlyPayment() {
        // getTotalPayment already holds escrow and PMI; only the monthly extra is added.
        return this.getTotalPayment() + (this.monthlyExtraStart > 0 ? this.monthlyExtra : 0.0D);
    }

    // True when any extra payment was made over the paid schedule.
    boolean hasExtraPayments() {
        // Reads totalExtras, so it reflects the most recent recalculation.
        return this.totalExtras > 0.0D;
    }
}
