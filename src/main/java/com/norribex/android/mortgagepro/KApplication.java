/*
 * Application object whose public fields hold the loan, formatter, settings and two schedule
 * views, so activities can share them.
 */
package com.norribex.android.mortgagepro;

import android.app.Application;

public class KApplication extends Application {

	public Mortgage mortgage;
	public LocaleFormatter formatter;
	public AmortizationScheduleView paymentTable;
	public LoanSettings settings;
	public AmortizationScheduleView periodTable;

	@Override
	public void onCreate() {
		// Force the AsyncTask class to be loaded early.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignored) {
		}
		super.onCreate();
	}
}
