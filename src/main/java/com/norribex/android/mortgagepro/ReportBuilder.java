/*
 * Builds a plain-text mortgage summary from LoanSettings and supplies the MortgageReport base
 * class with an HTML template and localized label strings. The constructor copies
 * LocaleFormatter's formats and locale into inherited fields, which buildReport then reads, so
 * construction must finish first. buildReport appends lines in a fixed order: property and down
 * payment, then any upfront insurance or fee, loan amount, an optional balloon, rate and payment,
 * an optional expenses block, and dates. createCachedReport reads the template from the app's
 * assets, and onCacheFilled sets the base class's label fields from string resources.
 */
package com.norribex.android.mortgagepro;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;

public class ReportBuilder extends MortgageReport {

	Activity activity;
	LocaleFormatter formatter;
	
	/**
	 * The tabsController argument is not stored. loanData and labels are inherited fields that
	 * buildReport reads.
	 */
	public ReportBuilder(Activity activity, LoanSettings loanData, TabsController tabsController, PeriodLabels periods, LocaleFormatter formatter){
		this.activity = activity;
		this.loanData = loanData;
		labels = periods;
		this.formatter = formatter;

		// The names cross over: rateFormat gets the plain percent format and is used for the
		// down-payment share, while percentFormat gets the three-digit percent format and is used
		// for the annual interest rate.
		amountFormat = formatter.preciseCurrencyFormat;
		currencyFormat = formatter.currencyFormat;
		plainFormat = formatter.twoDecimalFormat;
		rateFormat = formatter.percentFormat;
		percentFormat = formatter.percentFormatThreeDigits;
		locale = formatter.deviceLocale;
	}

	/**
	 * With printVersion true, the text gains a summary heading, each line is indented one space,
	 * and a closing full-report line is added. With false, the text starts directly with the
	 * property line.
	 */
	public String buildReport(boolean printVersion) {
		String result;
		// A positive escrow amount turns on the tax, insurance, HOA, other and total lines. When
		// both escrow and monthly insurance are zero, the expenses block and the total-payment
		// line are left out.
		double tax = loanData.getEscrowPerPeriod();
		double insurance = 0;
		String monthlyInsuranceLine, mortgageInsurance = "";
		// mortgageInsurance is an upfront line that goes between the down payment and the loan
		// amount. monthlyInsuranceLine is a monthly line that goes under expenses. insurance is non-zero only for
		// types 7, 8, 10 and unlisted types, and it decides whether that monthly line appears.
		switch (loanData.getLoanType()) {
		case 0:
			monthlyInsuranceLine = "";
			mortgageInsurance = "";
			insurance = 0;
			break;
		// Type 1 has only an upfront mortgage-insurance line and no monthly insurance.
		case 1:
			monthlyInsuranceLine = "";
			mortgageInsurance = activity.getString(R.string.x_mortins) + ": " + 
			formatter.formatRounded(loanData.getUpfrontPremium()) + "\n";
			insurance = 0;
			break;
		// Types 7 and 8 show the funding fee as an upfront line and the per-period PMI amount as a
		// monthly line.
		case 7: case 8:
			mortgageInsurance = 
				activity.getString(R.string.en_ufmip) + ": " + 
				formatter.formatRounded(loanData.getFundingFee()) + "\n";
			insurance = loanData.getPmiPerPeriod();
			monthlyInsuranceLine = " " + activity.getString(R.string.en_mip) + ": " + 
			formatter.format(insurance) + "\n";
			break;
		// Type 9 shows only an upfront fee, so insurance stays zero and no monthly line is
		// printed.
		case 9:
			monthlyInsuranceLine = "";
			mortgageInsurance = activity.getString(R.string.en_vafee) + ": " + 
			formatter.formatRounded(loanData.getFundingFee()) + "\n";
			insurance = 0;
			break;
		// Type 10 has the same layout as types 7 and 8 but a different label for the upfront fee.
		case 10:
			mortgageInsurance = 
				activity.getString(R.string.en_usdafee) + ": " + 
				formatter.formatRounded(loanData.getFundingFee()) + "\n";
			insurance = loanData.getPmiPerPeriod();
			monthlyInsuranceLine = " " + activity.getString(R.string.en_mip) + ": " + 
			formatter.format(insurance) + "\n";
			break;
		// Any type without its own case, such as 2 through 6, gets no upfront line and a monthly
		// line labelled PMI.
		default:
			insurance = loanData.getPmiPerPeriod();
			monthlyInsuranceLine = " " + activity.getString(R.string.en_pmi) + ": " + 
			formatter.format(insurance) + "\n";
			mortgageInsurance = "";
			break;
		}
		String summary = "";
		String tab = "";
		if (printVersion) {
			summary = activity.getString(R.string.x_summary) + ":\n\n";
			tab = " ";
		} 
		result = summary +
		tab + activity.getString(R.string.x_property) + ": " + 
		formatter.formatRounded(loanData.getPrice()) + "\n";
		String dpPercent = "";
		// The percent appears only when the down payment is positive. The stored value is divided
		// by 100 before formatting, so a stored 20 is passed as 0.2.
		if (loanData.getDownPayment() > 0)
			dpPercent = " (" + formatter.formatWith(loanData.getDownPaymentPercent()/100, 
					rateFormat) + ")";
		// mortgageInsurance may be empty, so in that case the loan amount follows the down payment
		// directly.
		result +=
			tab + activity.getString(R.string.x_downpay) + ": " + 
			formatter.formatRounded(loanData.getDownPayment()) + dpPercent +
			"\n" + mortgageInsurance + 
			tab + activity.getString(R.string.x_loanamount) + ": " + 
			formatter.formatRounded(loanData.getLoanAmount()) + "\n";
		// loan type 3 is a balloon loan
		if (loanData.getPaymentType() == 3)
			result +=
			tab + activity.getString(R.string.x_balloon) + ": " + 
			formatter.formatRounded(loanData.getBalloonPayment()) + "\n";
		// The annual rate is also divided by 100, so 6.5 is passed as 0.065, and uses the
		// three-digit percent format.
		result += 
			tab + activity.getString(R.string.x_interest) + ": " + 
			formatter.formatWith(loanData.getAnnualRate()/100, percentFormat) +
			"\n" +
			tab + activity.getString(R.string.x_payment) + ": " + 
			formatter.format(loanData.getPayment()) + "\n\n";
		if ((tax > 0) || (insurance > 0))
			result += 
			tab + activity.getString(R.string.x_expenses) + ":\n";
		// HOA and other expenses depend on tax alone. With zero escrow they are skipped even if
		// they are non-zero.
		if (tax > 0)
			result += 
			tab + " " + activity.getString(R.string.x_tax) + ": " + 
			formatter.format(loanData.getTaxPerPeriod()) + "\n" +
			tab + " " + activity.getString(R.string.x_insurance) + ": " + 
			formatter.format(loanData.getInsurancePerPeriod()) + "\n" + 
			tab + " " + activity.getString(R.string.x_monexp1) + ": " + 
			formatter.format(loanData.getMonthlyHoa()) + "\n" +
			tab + " " + activity.getString(R.string.x_monexp2) + ": " + 
			formatter.format(loanData.getMonthlyOther()) + "\n";
		// The monthly insurance line goes after the four tax-block lines and before the total.
		// With zero tax it stands alone under the heading, with no total line.
		if (insurance > 0)
			result += monthlyInsuranceLine;
		if (tax > 0)
			result += tab + " " + activity.getString(R.string.x_total) + ": " + 
			formatter.format(loanData.getExtraCostsPerPeriod()) + "\n";
		// A total payment line follows whenever the expenses heading was printed.
		if ((tax > 0) || (insurance > 0))
			result += "\n" + tab + activity.getString(R.string.x_totpay) + ": " +
			formatter.format(loanData.getTotalPayment()) + "\n\n";
		// The dates use the long date style for the formatter's device locale, not the default
		// locale.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
		String startDate = dateFormat.format(loanData.getStartDate());
		String endDate = dateFormat.format(loanData.getPayoffDate());
		result +=
			tab + activity.getString(R.string.x_sdate) + ": " + 
			startDate + "\n" +
			tab + activity.getString(R.string.x_edate) + ": " + 
			endDate + "\n" +
			tab + activity.getString(R.string.x_term) + ": " + 
			labels.getTotalShort() + "\n";
		if (printVersion)
			result += "\n" + activity.getString(R.string.r_fullreport);
		return result; 
	}

	/**
	 * Returns the asset's text with each line ending in a single '\n', including the last line. It
	 * returns null if opening or reading throws IOException.
	 */
	private static CharSequence readAsset(String name, Activity activity) {
		StringBuilder buf = new StringBuilder();
		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open(name)));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
				buf.append('\n');
			}
			in.close();
		} catch (IOException e) {
			buf = null;
		}
		return buf;    
	}

	@Override
	protected String createCachedReport() {
		// If the asset cannot be read, readAsset returns null and this toString call throws
		// NullPointerException.
		return readAsset("report.html", activity).toString();
	}

	@Override
	protected void onCacheFilled() {
		leftLabel1 = activity.getString(R.string.x_property) + ":";
		leftLabel2 =  activity.getString(R.string.x_downpay) + ":";
		leftLabel3 = activity.getString(R.string.x_loanamount) + ":";
		leftLabel4 = activity.getString(R.string.x_interest) + ":";
		leftLabel6 = activity.getString(R.string.x_annualins) + ":";
		leftLabel7 = activity.getString(R.string.x_annualtax) + ":";
		leftLabel8 = 	activity.getString(R.string.x_monexp1) + ":";
		leftLabel9 =	activity.getString(R.string.x_monexp2) + ":";
		rightLabel8 = activity.getString(R.string.x_totpays) + ":";
		rightLabel7 = activity.getString(R.string.x_totint) + ":";
		rightLabel3 = activity.getString(R.string.x_sdate) + ":";
		rightLabel4 = activity.getString(R.string.x_edate) + ":";
		rightLabel1 = activity.getString(R.string.x_payment) + ":";
		rightLabel9 = activity.getString(R.string.x_expenses) + ":";
		rightLabel2 = activity.getString(R.string.x_totpay) + ":";
		// These variants replace the loan-amount-side and monthly-insurance labels for particular
		// loan types. Type 7 labels are the MIP ones used for FHA-style types, and
		// rightLabel7Other is the PMI label.
		leftLabel3Type1 = activity.getString(R.string.x_mortins) + ":";
		leftLabel3Type7 = activity.getString(R.string.en_ufmip) + ":";
		leftLabel3Type9 = activity.getString(R.string.en_vafee) + ":";
		rightLabel7Type7 = activity.getString(R.string.en_mip) + ":";
		rightLabel7Other = activity.getString(R.string.en_pmi) + ":";
		leftLabel11 = activity.getString(R.string.x_smonth) + " #";
		leftLabel13 = activity.getString(R.string.x_Month) + " #";
		// Takes the same string as leftLabel11.
		leftLabel15 = activity.getString(R.string.x_smonth) + " #";
		leftLabel14 = activity.getString(R.string.x_monthextra) + ":";
		leftLabel10 = activity.getString(R.string.x_yearextra) + ":";
		leftLabel12 = activity.getString(R.string.x_onceextra) + ":";
		rightLabel12 = activity.getString(R.string.x_savings) + ":";
		rightLabel11 = activity.getString(R.string.x_extrapays) + ":";
		rightLabel13 = activity.getString(R.string.x_nedate) + ":";
		rightLabel14 = activity.getString(R.string.x_ntermlength) + ":";
		rightLabel15 = activity.getString(R.string.x_termred) + ":";
		termYearsText = activity.getString(R.string.x_Years) + ":";
		termMonthsText = activity.getString(R.string.x_Months) + ":";
		mortgageTitle1 =  activity.getString(R.string.h_logotitle);
		mortgageTitle2 =  activity.getString(R.string.h_title);
		interestHeading1 = activity.getString(R.string.i_initial);
		interestHeading2 = activity.getString(R.string.x_prepayment);
		yearText = activity.getString(R.string.x_Year);
		interestText = activity.getString(R.string.x_interest);
		principalText = activity.getString(R.string.x_principal);
		balanceText = activity.getString(R.string.x_balance);
		sameText = activity.getString(R.string.x_nochange);
		altTermText = activity.getString(R.string.x_period);
		// The calculated variant of rightLabel2 uses the balloon string instead of the
		// total-payment one.
		rightLabel2Calculated = activity.getString(R.string.x_balloon);
		interestHeading3 = activity.getString(R.string.x_extrapays);
		// The ten extra-payment labels differ only in their number, #1 through #10.
		extraLabel1 = activity.getString(R.string.x_extra) + " #1:";
		extraLabel2 = activity.getString(R.string.x_extra) + " #2:";
		extraLabel3 = activity.getString(R.string.x_extra) + " #3:";
		extraLabel4 = activity.getString(R.string.x_extra) + " #4:";
		extraLabel5 = activity.getString(R.string.x_extra) + " #5:";
		extraLabel6 = activity.getString(R.string.x_extra) + " #6:";
		extraLabel7 = activity.getString(R.string.x_extra) + " #7:";
		extraLabel8 = activity.getString(R.string.x_extra) + " #8:";
		extraLabel9 = activity.getString(R.string.x_extra) + " #9:";
		extraLabel10 = activity.getString(R.string.x_extra) + " #10:";
		extraStartLabel = activity.getString(R.string.x_start) + ":";
		extraEndLabel = activity.getString(R.string.x_end) + ":";
	}

}
