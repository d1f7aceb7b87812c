package com.norribex.android.mortgagepro;

/**
 * Holds loan options. Each accessor reads or writes one field, so pair them by field, not by name:
 * clampTermMonths stores loanAmount2 and buildRateOverrides reads it back, setLocale pairs with
 * getTermEndYear, setLoanTerm with getEndMonthIndex, setFormat with buildExtraPayments,
 * setExtraPayment with notifyChanged, setInterestRate with buildRateSteps, setPaymentsPerYear with
 * buildPeriodRates, and setCurrency with calcPmi. Int fields read 0 until they are set.
 */
public class LoanSettings extends MortgageModel {
    private String currency = "default";
    private String locale = "en_US";
    private int scheduleType = 0;
    private String format = "default";
    private boolean showInterest = true;
    private int paymentsPerYear;
    private int loanTerm;

    public String buildExtraPayments() {
        return format;
        }
    public int buildPeriodRates() {
        return paymentsPerYear;
        }
    public int buildRateOverrides() {
        return loanAmount2;
        }
    public String calcPmi() {
        return currency;
        }
    public void clampTermMonths(int time) {
        loanAmount2 = time;
        }
    public int notifyChanged() {
        return extraPayment;
        }
    public int buildRateSteps() {
        return interestRate;
        }
    public int getCompareTerm() {
        return compareTerm;
        }
    public int getEndMonthIndex() {
        return loanTerm;
    }
    public int getScheduleType() {
        return scheduleType;
        }
    public int getStartDay2() {
        return startDay2;
        }
    public int getStartMonth2() {
        return startMonth2;
        }
    public int getStartYear2() {
        return startYear2;
        }
    public String getTermEndYear() {
        return locale;
        }
    public boolean getShowInterest() {
        return showInterest;
        }
    public void setCompareTerm(int term2) {
        compareTerm = term2;
        }
    public void setCurrency(String currency) {
        this.currency = currency;
        }
    public void setExtraPayment(int extra) {
        extraPayment = extra;
        }
    public void setFormat(String s) {
        format = s;
        }
    public void setInterestRate(int rate) {
        interestRate = rate;
        }
    public void setLoanTerm(int time) {
        loanTerm = time;
        }
    private int loanAmount2;
    public void setLocale(String loc) {
        locale = loc;
        }
    public void setScheduleType(int type) {
        scheduleType = type;
        }
    public void setShowInterest(boolean show) {
        showInterest = show;
        }
    public void setPaymentsPerYear(int ppy) {
        paymentsPerYear = ppy;
        }
    private int extraPayment;
    private int interestRate;
    private int compareTerm;
    private int startYear2;
    private int startMonth2;
    private int startDay2;
    public void setStartDay2(int day) {
        startDay2 = day;
        }
    public void setStartMonth2(int month) {
        startMonth2 = month;
        }
    public void setStartYear2(int year) {
        startYear2 = year;
        }
    }
