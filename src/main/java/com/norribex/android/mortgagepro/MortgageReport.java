/*
 * Turns the loan figures from a MortgageModel into a filled report template and a CSV payment
 * schedule. buildReport loads the template once through the overridable createCachedReport and
 * then calls onCacheFilled. On every call it then replaces placeholder tokens with localized
 * labels and formatted values, and the slot for some of these labels and values is chosen by loan
 * type. It also drops unused extra-payment blocks, inserts a year-by-year HTML table and escapes
 * doubled angle brackets. buildCsv writes one quoted row per paid period from the model's period
 * arrays. The labels, formatters, locale, model and duration formatter are fields this class reads
 * but never sets, so they must be filled before either builder runs.
 */
package com.norribex.android.mortgagepro;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/** Fills the loan report template and the CSV schedule with values from the loan data. */
public class MortgageReport {
	// Labels in bottom left box
	String leftLabel1, leftLabel2, leftLabel3, leftLabel4,
		leftLabel6, leftLabel7, leftLabel8,
		leftLabel9, leftLabel10, leftLabel11, leftLabel12,
		leftLabel13, leftLabel14, leftLabel15;
	// Third left label for loan types 1, 7/8 and 9
	String leftLabel3Type1, leftLabel3Type7, leftLabel3Type9;
	
	// Labels in bottom right box
	String rightLabel1, rightLabel2, rightLabel3, rightLabel4,
		rightLabel7, rightLabel8, rightLabel9,
		rightLabel11, rightLabel12, rightLabel13, rightLabel14, rightLabel15;
	// Right labels that depend on the calculation mode or the loan type
	String rightLabel2Calculated, rightLabel7Type7, rightLabel7Other;
	/**
	 * Heading for the term slot: the years text when the model's term display mode is 0 and the
	 * months text for any other mode. The term value shown below follows the same choice.
	 */
	String termYearsText, termMonthsText;

	// Number formatters
	NumberFormat amountFormat, currencyFormat, plainFormat, percentFormat, rateFormat;

	// Top labels
	String mortgageTitle1, mortgageTitle2;
	
	// Table column labels
	String interestHeading1, interestHeading2, interestHeading3;
	/**
	 * altTermText heads the first column of the CSV schedule. The interest, principal and balance
	 * texts follow it there and also label the year-by-year table.
	 */
	String altTermText, interestText, principalText, balanceText;
	/**
	 * yearText heads the year column of the annual table. sameText replaces the total monthly
	 * payment or the accelerated payoff date when it equals the figure it is compared with.
	 */
	String yearText, sameText;
	
	// Extra payments table labels
	String extraLabel1, extraLabel2, extraLabel3, extraLabel4, extraLabel5, extraLabel6,
		extraLabel7, extraLabel8, extraLabel9, extraLabel10;
	/**
	 * Headings for the start and end columns of the extra payments table, filled only when at
	 * least six rows are shown.
	 */
	String extraStartLabel, extraEndLabel;

	/** The locale used for the date formatting. */
	protected Locale locale;
	/** The loan data being formatted. */
	protected MortgageModel loanData;
	/** Supplies the payoff time texts of the report. */
	protected DurationFormatter labels;
	/** Cache the report template. */
	private String cachedReport = "";


	/**
	* Help the formatter with the locale.
	* @param amount The calculated figure to format.
	* @param formatter To use.
	* @return String formatted according to locale data.
	*/
	private String formatNumber(double amount, NumberFormat formatter) {
		// The given formatter is used as is, so its locale, digits and grouping decide the text.
		// Percent and rate values are passed as fractions, such as 0.045 for a 4.5 rate.
		return formatter.format(amount);
	}


	/**
	* Quick 'n dirty Search and Replace of every occurrence.
	*/
	private static String replaceAll2(String original, String find, String replacement) {
    	// Each pass searches again from the start of the updated string and splices the
    	// replacement over the first match, stopping when indexOf finds none. With find "AB" and
    	// replacement "x", "ABcAB" becomes "xcAB" and then "xcx".
    	int i = original.indexOf(find);
    	while (i != -1) {
      		original = original.substring(0,i) + replacement + original.substring(i+find.length());
       		i = original.indexOf(find);
    	}
    	return original;
	}
	
	
	/**
	 * Called after "cachedReport" is filled; supplied by subclasses.
	 */
	protected void onCacheFilled() {
		// buildReport calls this once, right after the first template load, so a subclass can act
		// on the freshly cached template.
		throw null;
	}
	
	/**
	 * The template is loaded only while the cache is empty, so later calls reuse it, and a
	 * template that loads as an empty string is loaded again next time. Labels go in first, then
	 * values, then extra-payment rows, then the annual table, and the angle bracket escaping comes
	 * last so it also covers text inserted by the earlier steps.
	 */
	String buildReport() {
		if (cachedReport.compareTo("") == 0) {
			cachedReport = createCachedReport();
			onCacheFilled();
		}
		String str = cachedReport;
		
		// localize tweaks
		String termLabel;
		if (loanData.getTermDisplayMode() == 0) {
			termLabel = termYearsText;
		} else {
			termLabel = termMonthsText;
		}
		String paymentHeading;
		// Payment type 3 switches the payment heading here. Below, it also swaps the payment value
		// for the balloon payment and the term end date for the payoff date.
		if (loanData.getPaymentType() == 3) {
			paymentHeading = rightLabel2Calculated;
		} else {
			paymentHeading = rightLabel2;
		}
		int loanType = loanData.getLoanType();
		// labels whose place depends on the loan type
		String txtL03, txtL04, txtL05, txtR01, txtR02, txtR03, txtR04, txtR05, txtR06, txtR07;
		// Loan types 0, 1, 7, 8 and 9 keep the payment labels in the first two right slots. Any
		// other type moves the term heading to the fifth left slot and swaps the first two right
		// slots with the third and fourth. Empty strings blank slots a type does not use, and the
		// value switch below must place its figures in the same slots.
		switch (loanType) {
		case 0:
			txtL03 = leftLabel3;
			txtL04 = leftLabel4;
			txtL05 = "";
			txtR01 = rightLabel1;
			txtR02 = paymentHeading;
			txtR03 = rightLabel3;
			txtR04 = rightLabel4;
			txtR05 = termLabel;
			txtR06 = "";
			txtR07 = rightLabel7;
			break;
			
		// Type 1 puts its own label in the third left slot, shifts leftLabel3 down one slot and
		// moves leftLabel4 to the sixth right slot.
		case 1:
			txtL03 = leftLabel3Type1;
			txtL04 = leftLabel3;
			txtL05 = "";
			txtR01 = rightLabel1;
			txtR02 = paymentHeading;
			txtR03 = rightLabel3;
			txtR04 = rightLabel4;
			txtR05 = termLabel;
			txtR06 = leftLabel4;
			txtR07 = rightLabel7;
			break;
			
		// Types 7 and 8 share a layout: their own label in left slot three, the usual third and
		// fourth left labels shifted down one, and a type-specific seventh right label.
		case 7:
		case 8:
			txtL03 = leftLabel3Type7;
			txtL04 = leftLabel3;
			txtL05 = leftLabel4;
			txtR01 = rightLabel1;
			txtR02 = paymentHeading;
			txtR03 = rightLabel3;
			txtR04 = rightLabel4;
			txtR05 = termLabel;
			txtR06 = rightLabel7;
			txtR07 = rightLabel7Type7;
			break;
			
		case 9:
			txtL03 = leftLabel3Type9;
			txtL04 = leftLabel3;
			txtL05 = leftLabel4;
			txtR01 = rightLabel1;
			txtR02 = paymentHeading;
			txtR03 = rightLabel3;
			txtR04 = rightLabel4;
			txtR05 = termLabel;
			txtR06 = "";
			txtR07 = rightLabel7;
			break;
			
		default:
			txtL03 = leftLabel3;
			txtL04 = leftLabel4;
			txtL05 = termLabel;
			txtR01 = rightLabel3;
			txtR02 = rightLabel4;
			txtR03 = rightLabel1;
			txtR04 = paymentHeading;
			txtR05 = "";
			txtR06 = rightLabel7;
			txtR07 = rightLabel7Other;
			break;
		}
		str = replaceAll2(str, "TXT_MORTGAGE1", mortgageTitle1);
		str = replaceAll2(str, "TXT_MORTGAGE2", mortgageTitle2);
		str = replaceAll2(str, "TXT_IHEADING1", interestHeading1);
		str = replaceAll2(str, "TXT_IHEADING2", interestHeading2);
		str = replaceAll2(str, "TXT_YEAR", yearText);
		str = replaceAll2(str, "TXT_INTEREST", interestText);
		str = replaceAll2(str, "TXT_PRINCIPLE", principalText);
		str = replaceAll2(str, "TXT_BALANCE", balanceText);
		str = replaceAll2(str, "TXTL01", leftLabel1);
		str = replaceAll2(str, "TXTL02", leftLabel2);
		str = replaceAll2(str, "TXTL03", txtL03);
		str = replaceAll2(str, "TXTL04", txtL04);
		str = replaceAll2(str, "TXTL05", txtL05);
		str = replaceAll2(str, "TXTL06", leftLabel6);
		str = replaceAll2(str, "TXTL07", leftLabel7);
		str = replaceAll2(str, "TXTL08", leftLabel8);
		str = replaceAll2(str, "TXTL09", leftLabel9);
		str = replaceAll2(str, "TXTL10", leftLabel10);
		str = replaceAll2(str, "TXTL11", leftLabel11);
		str = replaceAll2(str, "TXTL12", leftLabel12);
		str = replaceAll2(str, "TXTL13", leftLabel13);
		str = replaceAll2(str, "TXTL14", leftLabel14);
		str = replaceAll2(str, "TXTL15", leftLabel15);
		str = replaceAll2(str, "TXTR01", txtR01);
		str = replaceAll2(str, "TXTR02", txtR02);
		str = replaceAll2(str, "TXTR03", txtR03);
		str = replaceAll2(str, "TXTR04", txtR04);
		str = replaceAll2(str, "TXTR05", txtR05);
		str = replaceAll2(str, "TXTR06", txtR06);
		str = replaceAll2(str, "TXTR07", txtR07);
		str = replaceAll2(str, "TXTR08", rightLabel8);
		str = replaceAll2(str, "TXTR09", rightLabel9);
		// TXTR10 always takes rightLabel2, unlike TXTR02, which switches to the calculated heading
		// for payment type 3.
		str = replaceAll2(str, "TXTR10", rightLabel2);
		str = replaceAll2(str, "TXTR11", rightLabel11);
		str = replaceAll2(str, "TXTR12", rightLabel12);
		str = replaceAll2(str, "TXTR13", rightLabel13);
		str = replaceAll2(str, "TXTR14", rightLabel14);
		str = replaceAll2(str, "TXTR15", rightLabel15);
		
		// values
		String downPaymentPercent;
		// The percentage is added only for a positive down payment: a percent of 20 is passed as
		// 0.2 and shown in brackets after the amount. Zero or a negative amount leaves the amount
		// alone.
		if (loanData.getDownPayment() > 0.0) {
			downPaymentPercent = " (" + formatNumber(loanData.getDownPaymentPercent() / 100.0, percentFormat) + ")";
		} else {
			downPaymentPercent = "";
		}
		// Negative start months from the model are shown as 0 in the report.
		int annualExtraStart = loanData.getYearlyExtraStart();
		if (annualExtraStart < 0) {
			annualExtraStart = 0;
		}
		int monthlyExtraStart = loanData.getMonthlyExtraStart();
		if (monthlyExtraStart < 0) {
			monthlyExtraStart = 0;
		}
		int oneTimeExtraStart = loanData.getOneTimeExtraMonth();
		if (oneTimeExtraStart < 0) {
			oneTimeExtraStart = 0;
		}
		// Display mode 0 shows the term in years and any other mode shows it in months, matching
		// termLabel above.
		String term = String.valueOf(loanData.getTermDisplayMode() == 0 ? loanData.getTermYears() : loanData.getTermMonths());
		// All three dates use the long style in the report locale. payoffDate is later compared as
		// formatted text, so two dates that format alike count as the same.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
		String startDate = dateFormat.format(loanData.getStartDate());
		String payoffDate = dateFormat.format(loanData.getTermEndDate());
		String acceleratedPayoffDate = dateFormat.format(loanData.getPayoffDate());
		// For payment type 3 the term end slot shows the payoff date, which also makes VALR13 show
		// sameText below.
		if (loanData.getPaymentType() == 3) {
			payoffDate = acceleratedPayoffDate;
		}
		String propertyTax = formatNumber(loanData.getTaxAmount(), currencyFormat);
		// Only a flag of exactly 1 appends the tax rate, divided by 100 and formatted with the
		// rate formatter, after the tax amount.
		if (loanData.getTaxIsPercent() == 1) {
			propertyTax = propertyTax + " (" + formatNumber(loanData.getTaxPercent() / 100.0, rateFormat) + ")";
		}
		// Payment type 3 shows the balloon payment, and every other type shows the total payment.
		String payment = formatNumber(loanData.getPaymentType() == 3 ? loanData.getBalloonPayment() : loanData.getTotalPayment(), currencyFormat);
		
		String homePrice = formatNumber(loanData.getPrice(), amountFormat);
		String downPayment = formatNumber(loanData.getDownPayment(), amountFormat) + downPaymentPercent;
		String homeInsurance = formatNumber(loanData.getInsuranceAmount(), currencyFormat);
		String hoaFee = formatNumber(loanData.getMonthlyHoa(), currencyFormat);
		String otherExpense = formatNumber(loanData.getMonthlyOther(), currencyFormat);
		String totalPayments = formatNumber(loanData.getTotalPaid(), currencyFormat);
		String extraCosts = formatNumber(loanData.getExtraCostsPerPeriod(), currencyFormat);
		// values whose place depends on the loan type
		String valL03, valL04, valL05, valR01, valR02, valR03, valR04, valR05, valR06, valR07;
		// The slots here must mirror the label switch above. For example, under the default case
		// TXTR01 holds the third right label and VALR01 holds the start date.
		switch (loanType) {
		case 0:
			valL03 = formatNumber(loanData.getLoanAmount(), amountFormat);
			valL04 = formatNumber(loanData.getAnnualRate() / 100.0, rateFormat);
			valL05 = "";
			valR01 = formatNumber(loanData.getPayment(), currencyFormat);
			valR02 = payment;
			valR03 = startDate;
			valR04 = payoffDate;
			valR05 = term;
			valR06 = "";
			valR07 = formatNumber(loanData.getTotalInterest(), currencyFormat);
			break;
			
		case 1:
			valL03 = formatNumber(loanData.getUpfrontPremium(), currencyFormat);
			valL04 = formatNumber(loanData.getLoanAmount(), amountFormat);
			valL05 = "";
			valR01 = formatNumber(loanData.getPayment(), currencyFormat);
			valR02 = payment;
			valR03 = startDate;
			valR04 = payoffDate;
			valR05 = term;
			valR06 = formatNumber(loanData.getAnnualRate() / 100.0, rateFormat);
			valR07 = formatNumber(loanData.getTotalInterest(), currencyFormat);
			break;
			
		case 7:
		case 8:
			valL03 = formatNumber(loanData.getFundingFee(), currencyFormat);
			valL04 = formatNumber(loanData.getLoanAmount(), amountFormat);
			valL05 = formatNumber(loanData.getAnnualRate() / 100.0, rateFormat);
			valR01 = formatNumber(loanData.getPayment(), currencyFormat);
			valR02 = payment;
			valR03 = startDate;
			valR04 = payoffDate;
			valR05 = term;
			valR06 = formatNumber(loanData.getTotalInterest(), currencyFormat);
			valR07 = formatNumber(loanData.getPmiPerPeriod(), currencyFormat);
			break;
			
		case 9:
			valL03 = formatNumber(loanData.getFundingFee(), currencyFormat);
			valL04 = formatNumber(loanData.getLoanAmount(), amountFormat);
			valL05 = formatNumber(loanData.getAnnualRate() / 100.0, rateFormat);
			valR01 = formatNumber(loanData.getPayment(), currencyFormat);
			valR02 = payment;
			valR03 = startDate;
			valR04 = payoffDate;
			valR05 = term;
			valR06 = "";
			valR07 = formatNumber(loanData.getTotalInterest(), currencyFormat);
			break;
			
		default:
			valL03 = formatNumber(loanData.getLoanAmount(), amountFormat);
			valL04 = formatNumber(loanData.getAnnualRate() / 100.0, rateFormat);
			valL05 = term;
			valR01 = startDate;
			valR02 = payoffDate;
			valR03 = formatNumber(loanData.getPayment(), currencyFormat);
			valR04 = payment;
			valR05 = "";
			valR06 = formatNumber(loanData.getTotalInterest(), currencyFormat);
			valR07 = formatNumber(loanData.getPmiPerPeriod(), currencyFormat);
			break;
		}
		String totalMonthly;
		// This is an exact double comparison: sameText appears only when both totals are
		// bit-for-bit equal, and otherwise the formatted monthly total is shown.
		if (loanData.getTotalPayment() == loanData.getTotalMonthlyPayment()) {
			totalMonthly = sameText;
		} else {
			totalMonthly = formatNumber(loanData.getTotalMonthlyPayment(), currencyFormat);
		}
		String acceleratedPayoff;
		// The comparison uses the formatted strings, so with payment type 3 both sides are the
		// same text and sameText is shown.
		if (payoffDate.compareTo(acceleratedPayoffDate) == 0) {
			acceleratedPayoff = sameText;
		} else {
			acceleratedPayoff = acceleratedPayoffDate;
		}
		str = replaceAll2(str, "VALL01", homePrice);
		str = replaceAll2(str, "VALL02", downPayment);
		str = replaceAll2(str, "VALL03", valL03);
		str = replaceAll2(str, "VALL04", valL04);
		str = replaceAll2(str, "VALL05", valL05);
		str = replaceAll2(str, "VALL06", homeInsurance);
		str = replaceAll2(str, "VALL07", propertyTax);
		str = replaceAll2(str, "VALL08", hoaFee);
		str = replaceAll2(str, "VALL09", otherExpense);
		str = replaceAll2(str, "VALL10", formatNumber(loanData.getYearlyExtra(), currencyFormat));
		str = replaceAll2(str, "VALL11", String.valueOf(annualExtraStart));
		str = replaceAll2(str, "VALL12", formatNumber(loanData.getOneTimeExtra(), currencyFormat));
		str = replaceAll2(str, "VALL13", String.valueOf(oneTimeExtraStart));
		str = replaceAll2(str, "VALL14", formatNumber(loanData.getMonthlyExtra(), currencyFormat));
		str = replaceAll2(str, "VALL15", String.valueOf(monthlyExtraStart));
		str = replaceAll2(str, "VALR01", valR01);
		str = replaceAll2(str, "VALR02", valR02);
		str = replaceAll2(str, "VALR03", valR03);
		str = replaceAll2(str, "VALR04", valR04);
		str = replaceAll2(str, "VALR05", valR05);
		str = replaceAll2(str, "VALR06", valR06);
		str = replaceAll2(str, "VALR07", valR07);
		str = replaceAll2(str, "VALR08", totalPayments);
		str = replaceAll2(str, "VALR09", extraCosts);
		str = replaceAll2(str, "VALR10", totalMonthly);
		str = replaceAll2(str, "VALR11", formatNumber(loanData.getTotalExtras(), currencyFormat));
		str = replaceAll2(str, "VALR12", formatNumber(loanData.getInterestSaved(), currencyFormat));
		str = replaceAll2(str, "VALR13", acceleratedPayoff);
		// The last two right values come as ready texts from the duration formatter.
		str = replaceAll2(str, "VALR14", labels.getTotalLong());
		str = replaceAll2(str, "VALR15", labels.getTimeSavedLong());
		
		// extra payments: none, up to 6 or up to 10 rows
		double extra1 = loanData.getExtraPaymentAmount(1);
		double extra2 = loanData.getExtraPaymentAmount(2);
		double extra3 = loanData.getExtraPaymentAmount(3);
		double extra4 = loanData.getExtraPaymentAmount(4);
		double extra5 = loanData.getExtraPaymentAmount(5);
		double extra6 = loanData.getExtraPaymentAmount(6);
		double extra7 = loanData.getExtraPaymentAmount(7);
		double extra8 = loanData.getExtraPaymentAmount(8);
		double extra9 = loanData.getExtraPaymentAmount(9);
		double extra10 = loanData.getExtraPaymentAmount(10);
		int extraRows;
		// Rows are shown only when the first six amounts add to more than zero, and 10 rows also
		// need a positive sum of amounts 7 to 10. With amounts 1 to 6 all zero and amount 7 at 50,
		// the first test fails and no rows are shown.
		if (extra1 + extra2 + extra3 + extra4 + extra5 + extra6 > 0.0) {
			if (extra7 + extra8 + extra9 + extra10 > 0.0) {
				extraRows = 10;
			} else {
				extraRows = 6;
			}
		} else {
			extraRows = 0;
		}
		// drop the template blocks that are not used
		if (extraRows == 0) {
			// The pattern is greedy and spans lines, so it removes everything from the first BEGIN
			// marker to the last END marker, markers included. Unused blocks must be removed here,
			// before the markers of kept blocks are stripped below.
			str = Pattern.compile("BEGIN6EXTRA.*END6EXTRA", Pattern.DOTALL).matcher(str).replaceAll("");
			str = Pattern.compile("BEGIN10EXTRA.*END10EXTRA", Pattern.DOTALL).matcher(str).replaceAll("");
		} else if (extraRows == 6) {
			str = Pattern.compile("BEGIN10EXTRA.*END10EXTRA", Pattern.DOTALL).matcher(str).replaceAll("");
		} else if (extraRows == 10) {
			str = Pattern.compile("BEGIN6EXTRA.*END6EXTRA", Pattern.DOTALL).matcher(str).replaceAll("");
		}
		// This also runs for 10 rows, so the third interest heading and rows 1 to 6 are filled in
		// either layout.
		if (extraRows >= 6) {
			String value1 = formatNumber(extra1, currencyFormat);
			String value2 = formatNumber(extra2, currencyFormat);
			String value3 = formatNumber(extra3, currencyFormat);
			String value4 = formatNumber(extra4, currencyFormat);
			String value5 = formatNumber(extra5, currencyFormat);
			String value6 = formatNumber(extra6, currencyFormat);
			String start1 = String.valueOf(loanData.getExtraPaymentStart(1));
			String start2 = String.valueOf(loanData.getExtraPaymentStart(2));
			String start3 = String.valueOf(loanData.getExtraPaymentStart(3));
			String start4 = String.valueOf(loanData.getExtraPaymentStart(4));
			String start5 = String.valueOf(loanData.getExtraPaymentStart(5));
			String start6 = String.valueOf(loanData.getExtraPaymentStart(6));
			String end1 = String.valueOf(loanData.getExtraPaymentEnd(1));
			String end2 = String.valueOf(loanData.getExtraPaymentEnd(2));
			String end3 = String.valueOf(loanData.getExtraPaymentEnd(3));
			String end4 = String.valueOf(loanData.getExtraPaymentEnd(4));
			String end5 = String.valueOf(loanData.getExtraPaymentEnd(5));
			String end6 = String.valueOf(loanData.getExtraPaymentEnd(6));
			str = replaceAll2(str, "TXT_IHEADING3", interestHeading3);
			str = replaceAll2(str, "BEGIN6EXTRA", "");
			str = replaceAll2(str, "END6EXTRA", "");
			str = replaceAll2(str, "TXTE01", extraLabel1);
			str = replaceAll2(str, "TXTE02", extraLabel2);
			str = replaceAll2(str, "TXTE03", extraLabel3);
			str = replaceAll2(str, "TXTE04", extraLabel4);
			str = replaceAll2(str, "TXTE05", extraLabel5);
			str = replaceAll2(str, "TXTE06", extraLabel6);
			str = replaceAll2(str, "VALE01", value1);
			str = replaceAll2(str, "VALE02", value2);
			str = replaceAll2(str, "VALE03", value3);
			str = replaceAll2(str, "VALE04", value4);
			str = replaceAll2(str, "VALE05", value5);
			str = replaceAll2(str, "VALE06", value6);
			str = replaceAll2(str, "TXTESM", extraStartLabel);
			str = replaceAll2(str, "TXTEEM", extraEndLabel);
			str = replaceAll2(str, "VALESM01", start1);
			str = replaceAll2(str, "VALESM02", start2);
			str = replaceAll2(str, "VALESM03", start3);
			str = replaceAll2(str, "VALESM04", start4);
			str = replaceAll2(str, "VALESM05", start5);
			str = replaceAll2(str, "VALESM06", start6);
			str = replaceAll2(str, "VALEEM01", end1);
			str = replaceAll2(str, "VALEEM02", end2);
			str = replaceAll2(str, "VALEEM03", end3);
			str = replaceAll2(str, "VALEEM04", end4);
			str = replaceAll2(str, "VALEEM05", end5);
			str = replaceAll2(str, "VALEEM06", end6);
		}
		// Only the ten-row layout fills rows 7 to 10 and strips the ten-row markers.
		if (extraRows == 10) {
			String value7 = formatNumber(extra7, currencyFormat);
			String value8 = formatNumber(extra8, currencyFormat);
			String value9 = formatNumber(extra9, currencyFormat);
			String value10 = formatNumber(extra10, currencyFormat);
			String start7 = String.valueOf(loanData.getExtraPaymentStart(7));
			String start8 = String.valueOf(loanData.getExtraPaymentStart(8));
			String start9 = String.valueOf(loanData.getExtraPaymentStart(9));
			String start10 = String.valueOf(loanData.getExtraPaymentStart(10));
			String end7 = String.valueOf(loanData.getExtraPaymentEnd(7));
			String end8 = String.valueOf(loanData.getExtraPaymentEnd(8));
			String end9 = String.valueOf(loanData.getExtraPaymentEnd(9));
			String end10 = String.valueOf(loanData.getExtraPaymentEnd(10));
			str = replaceAll2(str, "BEGIN10EXTRA", "");
			str = replaceAll2(str, "END10EXTRA", "");
			str = replaceAll2(str, "TXTE07", extraLabel7);
			str = replaceAll2(str, "TXTE08", extraLabel8);
			str = replaceAll2(str, "TXTE09", extraLabel9);
			str = replaceAll2(str, "TXTE10", extraLabel10);
			str = replaceAll2(str, "VALE07", value7);
			str = replaceAll2(str, "VALE08", value8);
			str = replaceAll2(str, "VALE09", value9);
			str = replaceAll2(str, "VALE10", value10);
			str = replaceAll2(str, "VALESM07", start7);
			str = replaceAll2(str, "VALESM08", start8);
			str = replaceAll2(str, "VALESM09", start9);
			str = replaceAll2(str, "VALESM10", start10);
			str = replaceAll2(str, "VALEEM07", end7);
			str = replaceAll2(str, "VALEEM08", end8);
			str = replaceAll2(str, "VALEEM09", end9);
			str = replaceAll2(str, "VALEEM10", end10);
		}
		
		// Year by Year Schedule
		double[] annualPrincipal = loanData.getCalendarYearPrincipal();
		double[] annualInterest = loanData.getCalendarYearInterest();
		double[] annualBalance = loanData.getCalendarYearBalances();
		double[] annualExtraPrincipal = loanData.getCalendarYearExtras();
		int firstYear = loanData.getFirstDisplayYear();
		StringBuilder annualTable = new StringBuilder();
		// Writes one row per paid year from index iYear of each calendar-year array, so every
		// array must hold at least getPaidYears values. Row 0 shows the first display year and row
		// 2 shows that year plus 2.
		for (int iYear = 0; iYear < loanData.getPaidYears(); iYear++) {
			String year = String.valueOf(firstYear + iYear);
			String interest = formatNumber(annualInterest[iYear], plainFormat);
			// The principal column adds that year's extra principal to the scheduled principal.
			String principal = formatNumber(annualPrincipal[iYear] + annualExtraPrincipal[iYear], plainFormat);
			String balance = formatNumber(annualBalance[iYear], plainFormat);
			annualTable.append("<tr>");
			annualTable.append("<td>").append(year).append("</td>");
			annualTable.append("<td>").append(interest).append("</td>");
			annualTable.append("<td>").append(principal).append("</td>");
			annualTable.append("<td>").append(balance).append("</td>");
			annualTable.append("</tr>");
		}
		str = replaceAll2(str, "MCANNUALTABLE", annualTable.toString());
		// Escaping runs after every value and the table are inserted, so doubled angle brackets
		// from any of them become entities.
		str = replaceAll2(str, "<<", "&lt;&lt;");
		str = replaceAll2(str, ">>", "&gt;&gt;");
		
		return str;
	}
	
	
	/**
	 * Create a CSV text report, easier on localizers.
	 */
	String buildCsv() {
		String periodText, csv, hdg;
		// prep for the schedule
		NumberFormat f = (NumberFormat) plainFormat.clone();
		// A copy, so the shared plainFormat keeps its grouping. Dropping grouping and quoting each
		// number keeps separators inside a value from splitting CSV fields.
		f.setGroupingUsed(false);
		double[] monthlyPrincipal = loanData.getPrincipalWithExtra();
		double[] monthlyInterest = loanData.getInterestPaid();
		double[] monthlyBalance = loanData.getBalances();
		
		// The heading row uses the alternate term text for the period column and the same three
		// labels as the year-by-year table.
		hdg = altTermText+","+interestText+","+principalText+","+balanceText;
		// transform the schedule
		csv = hdg+"\n";
		// Periods are numbered from 1 while the arrays are read from index 0, so each array needs
		// at least getPaidPeriods entries. Zero paid periods gives just the heading line.
		for (int iMonth = 0; iMonth < loanData.getPaidPeriods(); iMonth++) {
			int period = iMonth+1;
			periodText = String.valueOf(period);
			String interest = "\""+formatNumber(monthlyInterest[iMonth], f)+"\"";
			String principal = "\""+formatNumber(monthlyPrincipal[iMonth], f)+"\"";
			String balance = "\""+formatNumber(monthlyBalance[iMonth], f)+"\"";
			// Each row, including the last, ends with a newline, and the period number is written
			// unquoted.
			csv += periodText+","+interest+","+principal+","+balance+"\n";
		}
		return csv;	}


	/**
	* Load the report template; supplied by subclasses.
	*/
	protected String createCachedReport() { throw null; }

}
