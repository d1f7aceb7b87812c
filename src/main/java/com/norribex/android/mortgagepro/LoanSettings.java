/*
 * Each setter writes its field and each getter returns it unchanged, with no range or null checks,
 * so any value is accepted and kept.
 */
package com.norribex.android.mortgagepro;

/**
 * Holds the app settings and the screen state that are saved with the loan: the active loan, tab
 * and table pages, the table sliders and the display modes. Int fields read 0 until they are set.
 */
public class LoanSettings extends MortgageModel {
    /**
     * calcApp, locale and activeLoan start from fixed string defaults, and showCalcModeMessage
     * starts true.
     */
    private String calcApp = "default";
    private String locale = "en_US";
    private int keyMode = 0;
    private String activeLoan = "default";
    private boolean showCalcModeMessage = true;
    private int advancedMode;
    private int colourMode;

    public String getActiveLoan() {
        return activeLoan;
        }
    public int getAdvancedMode() {
        return advancedMode;
        }
    /**
     * The accessors for activeTab, the three active views, stackMode and the two table progress
     * values use fields declared further down, between the other methods.
     */
    public int getActiveTab() {
        return activeTab;
        }
    public String getCalcApp() {
        return calcApp;
        }
    public void setActiveTab(int tab) {
        activeTab = tab;
        }
    public int getInputActiveView() {
        return inputActiveView;
        }
    public int getGraphActiveView() {
        return graphActiveView;
        }
    public int getTableActiveView() {
        return tableActiveView;
        }
    public int getColourMode() {
        return colourMode;
    }
    public int getKeyMode() {
        return keyMode;
        }
    public int getStackMode() {
        return stackMode;
        }
    public int getPaymentTableProgress() {
        return paymentTableProgress;
        }
    public int getPeriodTableProgress() {
        return periodTableProgress;
        }
    /**
     * The locale is kept as a string tag and starts as en_US.
     */
    public String getLocale() {
        return locale;
        }
    public boolean getShowCalcModeMessage() {
        return showCalcModeMessage;
        }
    public void setTableActiveView(int page) {
        tableActiveView = page;
        }
    public void setCalcApp(String calcApp) {
        this.calcApp = calcApp;
        }
    public void setInputActiveView(int page) {
        inputActiveView = page;
        }
    public void setActiveLoan(String name) {
        activeLoan = name;
        }
    public void setGraphActiveView(int page) {
        graphActiveView = page;
        }
    public void setColourMode(int mode) {
        colourMode = mode;
        }
    private int activeTab;
    public void setLocale(String loc) {
        locale = loc;
        }
    public void setKeyMode(int mode) {
        keyMode = mode;
        }
    public void setShowCalcModeMessage(boolean show) {
        showCalcModeMessage = show;
        }
    public void setAdvancedMode(int mode) {
        advancedMode = mode;
        }
    private int inputActiveView;
    private int graphActiveView;
    private int tableActiveView;
    private int periodTableProgress;
    private int paymentTableProgress;
    private int stackMode;
    public void setStackMode(int mode) {
        stackMode = mode;
        }
    /**
     * Stored as given; a value passed on to AmortizationScheduleView.setSeekBarProgress is brought
     * into the page range only at that view's next setLoanData.
     */
    public void setPaymentTableProgress(int progress) {
        paymentTableProgress = progress;
        }
    public void setPeriodTableProgress(int progress) {
        periodTableProgress = progress;
        }
    }
