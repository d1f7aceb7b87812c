/*
 * Turns taps on the loan input screen into model updates: a tap on a value field opens the Keypad
 * activity with a request code, and the returned text is written into the matching EditText,
 * parsed, range-checked and stored in LoanSettings through the setter for that code. The same
 * integer request codes tie onClick, handleActivityResult, commitField and validateValue together,
 * so a code added or renumbered in one switch has to change in all four. Solve-mode checkboxes, a
 * hidden five-tap gesture and the advanced-mode checkbox change the model's solve mode and
 * help-message flag, while tab and page callbacks keep the TabHost and ViewPager on the same
 * index. A cancelled result for request code 10 or 69 reloads settings from SharedPreferences and
 * recalculates. The views controller arrives through setViews, which has to run before any click
 * or result is handled.
 */
package com.norribex.android.mortgagepro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.text.ParseException;

/**
 * One instance serves as the click, tab-change, page-change and checked-change listener, so every
 * handler shares the same model, activity, formatter and click-counter fields. The constructor
 * leaves views null; setViews fills it in later.
 */
class MortgageInputListener implements View.OnClickListener, TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Gives access to the tab host, the view pager and fragmentOne's EditText fields. Every lookup
	 * of an edit field dereferences it, and only onTabChanged checks it for null first.
	 */
	private TabsController views;
	/**
	 * Tap counters for the five value labels, one per label. Each counts up only on taps of its
	 * own label and drops back to 0 on reaching 5, so the help dialog returns on the 5th, 10th,
	 * 15th tap of that label and so on.
	 */
	private int propertyValueClicks = 0, principalValueClicks = 0,
			interestValueClicks = 0, termValueClicks = 0,
			repaymentValueClicks = 0;
	/**
	 * Receives each committed value, the solve mode, the advanced mode and the help-message flag.
	 * It is also the source of the locale, key mode and display modes read here.
	 */
	private LoanSettings model;
	/**
	 * Supplies strings, dialogs, preferences and the fragment manager, and starts the keypad.
	 * Three button handlers cast it to Mortgage, so those buttons need a Mortgage host.
	 */
	private FragmentActivity activity;
	/**
	 * Its twoDecimalFormat parses the text the user entered, so the accepted number syntax follows
	 * the configured locale. updateFormats rebuilds it after the locale setting is reloaded.
	 */
	private LocaleFormatter formatters;

	/**
	 * Shows the explanation for the current solve mode. It does nothing unless the payment type is 0
	 * and the model's show flag is still set, so callers may call it on every solve mode change.
	 */
	private void showCalcHelpDialog() {
		if (model.getPaymentType() != 0) {
			return;
		}

		String message;
		// The default label is grouped with case 3, so any solve mode other than 0, 1 or 2 gets
		// the repayment explanation. Each message joins three string resources with blank lines
		// between them. The repayment text ends with its own third paragraph, while the other
		// three modes end with the shared t_notsure text.
		switch (model.getSolveFor()) {
		default:
		case 3:
			message = activity.getString(R.string.t_calcrepay1) + "\n\n"
					+ activity.getString(R.string.t_calcrepay2) + "\n\n"
					+ activity.getString(R.string.t_calcrepay3);
			break;

		case 2:
			message = activity.getString(R.string.t_calcterm1) + "\n\n"
					+ activity.getString(R.string.t_calcterm2) + "\n\n"
					+ activity.getString(R.string.t_notsure);
			break;

		case 1:
			message = activity.getString(R.string.t_calcint1) + "\n\n"
					+ activity.getString(R.string.t_calcint2) + "\n\n"
					+ activity.getString(R.string.t_notsure);
			break;

		case 0:
			message = activity.getString(R.string.t_calcprin1) + "\n\n"
					+ activity.getString(R.string.t_calcprin2) + "\n\n"
					+ activity.getString(R.string.t_notsure);
			break;
		}

		// The checkbox layout is inflated and filled on each call, before the show flag is tested,
		// so with the flag cleared this work is done and then dropped.
		View checkBoxView = View.inflate(activity.getBaseContext(),
				R.layout.cbdialog, null);
		final TextView tv = checkBoxView.findViewById(R.id.cbDialogTV);
		tv.setText(message);
		final CheckBox checkBox = checkBoxView
				.findViewById(R.id.cbDialogCB);
		checkBox.setText(activity.getString(R.string.d_dontshowagain));
		checkBox.setTextColor(Color.GRAY);
		// The box starts unchecked on every showing, so the flag is cleared only by a tick made in
		// this dialog.
		checkBox.setChecked(false);

		if (model.getShowCalcModeMessage()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.m_info));
			builder.setView(checkBoxView);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton(activity.getString(R.string.d_ok),
					new DialogInterface.OnClickListener() {

						// Runs only when OK is pressed. Closing the dialog another way, or
						// pressing OK with the box unticked, leaves the flag set, and the dialog
						// shows again on the next solve-mode change.
						public void onClick(DialogInterface dialog, int which) {
							if (checkBox.isChecked())
								model.setShowCalcModeMessage(false);
						}
					});
			builder.show();
		}
	}

	/**
	 * Shows a one-button alert titled with d_oops. The OK listener is empty because closing the
	 * dialog is all it has to do. commitField uses it for unparseable text and validateValue for
	 * out-of-range values.
	 */
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.d_oops));
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(activity.getString(R.string.d_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
		// Because show does not block, refresh runs right away while the dialog is still on
		// screen, not after the user closes it.
		views.refresh();
	}

	/**
	 * Maps a request code to its allowed range and returns true only when the value is inside it.
	 * All bounds are inclusive and written as a negated range test, so NaN fails too. A failing
	 * value shows an error dialog naming the field's limit and returns false; a code with no case
	 * returns false with no dialog. For example, code 1 with 1000.0 passes, while 1000.01 shows
	 * d_oob_int.
	 */
	private boolean validateValue(int field, double value) {
		// Zero stands for no error. Any resource id assigned below is non-zero, so the check after
		// the switch tells the two apart.
		int errorText = 0;
		switch (field) {
		case 0:
			// The loan amount must be at least 1, so a blank field, which commitField turns into
			// 0, is rejected.
			if (!(value >= 1.0 && value <= 100000000000.0))
				errorText = R.string.d_oob_prin;
			break;

		case 1:
			if (!(value >= 0.0 && value <= 1000.0))
				errorText = R.string.d_oob_int;
			break;

		case 3:
			// The payment for code 3 must be at least 1, which also rejects a blank field
			// committed as 0.
			if (!(value >= 1.0 && value <= 10000000000.0))
				errorText = R.string.d_oob_repay;
			break;

		// extra payment amounts
		case 4:
		case 5:
		case 6:
		case 13:
		case 16:
		case 19:
		case 22:
		case 25:
		case 28:
		case 55:
		case 57:
		case 60:
		case 63:
		case 66:
			// Extra payment amounts may be 0, so clearing one of these fields stores 0 instead of
			// raising an error.
			if (!(value >= 0.0 && value <= 10000000000.0))
				errorText = R.string.d_oob_extra;
			break;

		// start and end months
		case 7:
		case 8:
		case 9:
		case 14:
		case 15:
		case 17:
		case 18:
		case 20:
		case 21:
		case 23:
		case 24:
		case 26:
		case 27:
		case 29:
		case 30:
		case 32:
		case 33:
		case 35:
		case 36:
		case 38:
		case 39:
		case 41:
		case 42:
		case 44:
		case 45:
		case 46:
		case 47:
		case 56:
		case 58:
		case 59:
		case 61:
		case 62:
		case 64:
		case 65:
		case 67:
		case 68:
		case 74:
		case 75:
		case 77:
		case 78:
		case 80:
		case 81:
		case 83:
		case 84:
		case 86:
		case 87:
		case 89:
		case 90:
		case 92:
		case 93:
		case 95:
		case 96:
		case 98:
		case 99:
		case 101:
		case 102:
		case 104:
		case 105:
		case 107:
		case 108:
		case 110:
		case 111:
		case 113:
		case 114:
			// Month fields take 0 through 1200, and a blank field committed as 0 passes. The check
			// runs on the double before commitField truncates it, so 0.5 passes and is stored as
			// 0.
			if (!(value >= 0.0 && value <= 1200.0))
				errorText = R.string.d_oob_months;
			break;

		case 11:
			// The tax bound depends on the model's tax mode at commit time. Mode 0 treats the
			// value as an amount up to 1e10, and any other mode treats it as a percentage up to
			// 20. For example, 25 passes as an amount but fails with d_oob_taxper in percent mode.
			if (model.getTaxIsPercent() == 0) {
				if (!(value >= 0.0 && value <= 10000000000.0))
					errorText = R.string.d_oob_tax;
			} else {
				if (!(value >= 0.0 && value <= 20.0))
					errorText = R.string.d_oob_taxper;
			}
			break;

		case 12:
			// Uses the same split as tax, driven by the insurance mode instead.
			if (model.getInsuranceIsPercent() == 0) {
				if (!(value >= 0.0 && value <= 10000000000.0))
					errorText = R.string.d_oob_ins;
			} else {
				if (!(value >= 0.0 && value <= 20.0))
					errorText = R.string.d_oob_insper;
			}
			break;

		// period rates, -1 for a blank field
		case 31:
		case 34:
		case 37:
		case 40:
		case 43:
		case 73:
		case 76:
		case 79:
		case 82:
			// The lower bound of -1 admits the blank marker from commitField while rejecting other
			// negatives such as -2.
			if (!(value >= -1.0 && value <= 1000.0))
				errorText = R.string.d_oob_int;
			break;

		case 48:
		case 72:
			// The term in months and the balloon month both need at least 1, unlike the other
			// month fields, so a blank entry committed as 0 fails.
			if (!(value >= 1.0 && value <= 1200.0))
				errorText = R.string.d_oob_months;
			break;

		// Takes whole years from 1 to 100. The fraction test runs second and overwrites the range
		// message, so 2.5 reports d_oob_yearsfraction, and so does 150.5, even though 150.5 is
		// also out of range.
		case 49:
			if (!(value >= 1.0 && value <= 100.0))
				errorText = R.string.d_oob_years;
			if (value != (int) value)
				errorText = R.string.d_oob_yearsfraction;
			break;

		case 50:
			// When down payment mode is 0, the price must exceed the stored down payment; for
			// example, a 40000 price against a 50000 down payment gives d_oob_pro2. The range test
			// comes after and overwrites that message, so a price of 0 reports d_oob_pro.
			if (model.getDownPaymentMode() == 0 && value <= model.getDownPayment())
				errorText = R.string.d_oob_pro2;
			if (!(value >= 1.0 && value <= 100000000000.0))
				errorText = R.string.d_oob_pro;
			break;

		case 51:
			// The down payment must stay below the current price: with a price of 200000, an entry
			// of 200000 fails with d_oob_dp2. The range test is written last, so its message wins
			// when both tests fail.
			if (value >= model.getPrice())
				errorText = R.string.d_oob_dp2;
			if (!(value >= 0.0 && value <= 99999999999.0))
				errorText = R.string.d_oob_dp;
			break;

		case 52:
			// The down payment percentage stops at 99, so this entry can never reach 100 percent.
			if (!(value >= 0.0 && value <= 99.0))
				errorText = R.string.d_oob_dpp;
			break;

		case 53:
		case 54:
			// Codes 53 and 54 are the two monthly expense amounts and share one bound.
			if (!(value >= 0.0 && value <= 10000000000.0))
				errorText = R.string.d_oob_expense;
			break;

		// fixed payments, -1 for a blank field
		case 85:
		case 88:
		case 91:
		case 94:
		case 97:
		case 100:
		case 103:
		case 106:
		case 109:
		case 112:
			// Uses the same -1 marker as the period rates, with the extra-payment upper bound of
			// 1e10.
			if (!(value >= -1.0 && value <= 10000000000.0))
				errorText = R.string.d_oob_fixed;
			break;

		// Codes without a case, such as 2, 10 or 69, fail silently. commitField never sends them,
		// because its own first switch returns early for them.
		default:
			return false;
		}
		// At most one dialog is shown per call, carrying the last message assigned above.
		if (errorText != 0) {
			showErrorDialog(activity.getString(errorText));
			return false;
		}
		return true;
	}

	/**
	 * Reads the EditText tied to requestCode, parses it with the locale formatter, checks it with
	 * validateValue and hands it to the matching LoanSettings setter. The first switch picks the
	 * field and whether a blank is allowed; the second picks the setter. Unknown codes return at
	 * either switch without side effects. The text is read from the field instead of being passed
	 * in, so handleActivityResult writes it into the field before calling here.
	 */
	private void commitField(int requestCode) {
		EditText editField;
		// Only the main interest field, the nine period rates and the ten fixed payments set this;
		// every other blank becomes 0.
		boolean allowBlanks = false;

		switch (requestCode) {
		case 0:
			editField = views.fragmentOne.principalEdit;
			break;
		case 1:
			editField = views.fragmentOne.interestEdit;
			allowBlanks = true;
			break;
		case 3:
			editField = views.fragmentOne.repaymentEdit;
			break;
		case 4:
			editField = views.fragmentOne.monthExtraEdit;
			break;
		case 5:
			editField = views.fragmentOne.yearExtraEdit;
			break;
		case 6:
			editField = views.fragmentOne.onceExtraEdit;
			break;
		case 7:
			editField = views.fragmentOne.monthExtraNumEdit;
			break;
		case 8:
			editField = views.fragmentOne.yearExtraNumEdit;
			break;
		case 9:
			editField = views.fragmentOne.onceExtraNumEdit;
			break;
		case 11:
			editField = views.fragmentOne.annualTaxEdit;
			break;
		case 12:
			editField = views.fragmentOne.annualInsEdit;
			break;
		case 13:
			editField = views.fragmentOne.extPay1Edit;
			break;
		case 14:
			editField = views.fragmentOne.extPay1StartEdit;
			break;
		case 15:
			editField = views.fragmentOne.extPay1EndEdit;
			break;
		case 16:
			editField = views.fragmentOne.extPay2Edit;
			break;
		case 17:
			editField = views.fragmentOne.extPay2StartEdit;
			break;
		case 18:
			editField = views.fragmentOne.extPay2EndEdit;
			break;
		case 19:
			editField = views.fragmentOne.extPay3Edit;
			break;
		case 20:
			editField = views.fragmentOne.extPay3StartEdit;
			break;
		case 21:
			editField = views.fragmentOne.extPay3EndEdit;
			break;
		case 22:
			editField = views.fragmentOne.extPay4Edit;
			break;
		case 23:
			editField = views.fragmentOne.extPay4StartEdit;
			break;
		case 24:
			editField = views.fragmentOne.extPay4EndEdit;
			break;
		case 25:
			editField = views.fragmentOne.extPay5Edit;
			break;
		case 26:
			editField = views.fragmentOne.extPay5StartEdit;
			break;
		case 27:
			editField = views.fragmentOne.extPay5EndEdit;
			break;
		case 28:
			editField = views.fragmentOne.extPay6Edit;
			break;
		case 29:
			editField = views.fragmentOne.extPay6StartEdit;
			break;
		case 30:
			editField = views.fragmentOne.extPay6EndEdit;
			break;
		case 31:
			editField = views.fragmentOne.interest1Edit;
			allowBlanks = true;
			break;
		case 32:
			editField = views.fragmentOne.interest1StartEdit;
			break;
		case 33:
			editField = views.fragmentOne.interest1EndEdit;
			break;
		case 34:
			editField = views.fragmentOne.interest2Edit;
			allowBlanks = true;
			break;
		case 35:
			editField = views.fragmentOne.interest2StartEdit;
			break;
		case 36:
			editField = views.fragmentOne.interest2EndEdit;
			break;
		case 37:
			editField = views.fragmentOne.interest3Edit;
			allowBlanks = true;
			break;
		case 38:
			editField = views.fragmentOne.interest3StartEdit;
			break;
		case 39:
			editField = views.fragmentOne.interest3EndEdit;
			break;
		case 40:
			editField = views.fragmentOne.interest4Edit;
			allowBlanks = true;
			break;
		case 41:
			editField = views.fragmentOne.interest4StartEdit;
			break;
		case 42:
			editField = views.fragmentOne.interest4EndEdit;
			break;
		case 43:
			editField = views.fragmentOne.interest5Edit;
			allowBlanks = true;
			break;
		case 44:
			editField = views.fragmentOne.interest5StartEdit;
			break;
		case 45:
			editField = views.fragmentOne.interest5EndEdit;
			break;
		case 46:
			editField = views.fragmentOne.intOnlyStartEdit;
			break;
		case 47:
			editField = views.fragmentOne.intOnlyEndEdit;
			break;
		case 48:
		case 49:
			// Codes 48 and 49 share the term field. onClick picks 49 when the term is shown in
			// years and 48 for months, so the same text is validated and stored in whichever unit
			// is on screen.
			editField = views.fragmentOne.termEdit;
			break;
		case 50:
			editField = views.fragmentOne.propertyEdit;
			break;
		case 51:
			editField = views.fragmentOne.downPayEdit;
			break;
		case 52:
			editField = views.fragmentOne.downPerEdit;
			break;
		case 53:
			editField = views.fragmentOne.monExp1Edit;
			break;
		case 54:
			editField = views.fragmentOne.monExp2Edit;
			break;
		case 55:
			editField = views.fragmentOne.sixMonthExtraEdit;
			break;
		case 56:
			editField = views.fragmentOne.sixMonthExtraNumEdit;
			break;
		case 57:
			editField = views.fragmentOne.extPay7Edit;
			break;
		case 58:
			editField = views.fragmentOne.extPay7StartEdit;
			break;
		case 59:
			editField = views.fragmentOne.extPay7EndEdit;
			break;
		case 60:
			editField = views.fragmentOne.extPay8Edit;
			break;
		case 61:
			editField = views.fragmentOne.extPay8StartEdit;
			break;
		case 62:
			editField = views.fragmentOne.extPay8EndEdit;
			break;
		case 63:
			editField = views.fragmentOne.extPay9Edit;
			break;
		case 64:
			editField = views.fragmentOne.extPay9StartEdit;
			break;
		case 65:
			editField = views.fragmentOne.extPay9EndEdit;
			break;
		case 66:
			editField = views.fragmentOne.extPay10Edit;
			break;
		case 67:
			editField = views.fragmentOne.extPay10StartEdit;
			break;
		case 68:
			editField = views.fragmentOne.extPay10EndEdit;
			break;
		case 72:
			editField = views.fragmentOne.balloonMonthEdit;
			break;
		case 73:
			editField = views.fragmentOne.interest6Edit;
			allowBlanks = true;
			break;
		case 74:
			editField = views.fragmentOne.interest6StartEdit;
			break;
		case 75:
			editField = views.fragmentOne.interest6EndEdit;
			break;
		case 76:
			editField = views.fragmentOne.interest7Edit;
			allowBlanks = true;
			break;
		case 77:
			editField = views.fragmentOne.interest7StartEdit;
			break;
		case 78:
			editField = views.fragmentOne.interest7EndEdit;
			break;
		case 79:
			editField = views.fragmentOne.interest8Edit;
			allowBlanks = true;
			break;
		case 80:
			editField = views.fragmentOne.interest8StartEdit;
			break;
		case 81:
			editField = views.fragmentOne.interest8EndEdit;
			break;
		case 82:
			editField = views.fragmentOne.interest9Edit;
			allowBlanks = true;
			break;
		case 83:
			editField = views.fragmentOne.interest9StartEdit;
			break;
		case 84:
			editField = views.fragmentOne.interest9EndEdit;
			break;
		case 85:
			editField = views.fragmentOne.fixPay1Edit;
			allowBlanks = true;
			break;
		case 86:
			editField = views.fragmentOne.fixPay1StartEdit;
			break;
		case 87:
			editField = views.fragmentOne.fixPay1EndEdit;
			break;
		case 88:
			editField = views.fragmentOne.fixPay2Edit;
			allowBlanks = true;
			break;
		case 89:
			editField = views.fragmentOne.fixPay2StartEdit;
			break;
		case 90:
			editField = views.fragmentOne.fixPay2EndEdit;
			break;
		case 91:
			editField = views.fragmentOne.fixPay3Edit;
			allowBlanks = true;
			break;
		case 92:
			editField = views.fragmentOne.fixPay3StartEdit;
			break;
		case 93:
			editField = views.fragmentOne.fixPay3EndEdit;
			break;
		case 94:
			editField = views.fragmentOne.fixPay4Edit;
			allowBlanks = true;
			break;
		case 95:
			editField = views.fragmentOne.fixPay4StartEdit;
			break;
		case 96:
			editField = views.fragmentOne.fixPay4EndEdit;
			break;
		case 97:
			editField = views.fragmentOne.fixPay5Edit;
			allowBlanks = true;
			break;
		case 98:
			editField = views.fragmentOne.fixPay5StartEdit;
			break;
		case 99:
			editField = views.fragmentOne.fixPay5EndEdit;
			break;
		case 100:
			editField = views.fragmentOne.fixPay6Edit;
			allowBlanks = true;
			break;
		case 101:
			editField = views.fragmentOne.fixPay6StartEdit;
			break;
		case 102:
			editField = views.fragmentOne.fixPay6EndEdit;
			break;
		case 103:
			editField = views.fragmentOne.fixPay7Edit;
			allowBlanks = true;
			break;
		case 104:
			editField = views.fragmentOne.fixPay7StartEdit;
			break;
		case 105:
			editField = views.fragmentOne.fixPay7EndEdit;
			break;
		case 106:
			editField = views.fragmentOne.fixPay8Edit;
			allowBlanks = true;
			break;
		case 107:
			editField = views.fragmentOne.fixPay8StartEdit;
			break;
		case 108:
			editField = views.fragmentOne.fixPay8EndEdit;
			break;
		case 109:
			editField = views.fragmentOne.fixPay9Edit;
			allowBlanks = true;
			break;
		case 110:
			editField = views.fragmentOne.fixPay9StartEdit;
			break;
		case 111:
			editField = views.fragmentOne.fixPay9EndEdit;
			break;
		case 112:
			editField = views.fragmentOne.fixPay10Edit;
			allowBlanks = true;
			break;
		case 113:
			editField = views.fragmentOne.fixPay10StartEdit;
			break;
		case 114:
			editField = views.fragmentOne.fixPay10EndEdit;
			break;
		default:
			return;
		}

		// The value committed is whatever the field now shows; for keypad results, that is the
		// string just written by handleActivityResult.
		String numberString = editField.getText().toString();
		double result;

		try {
			// An empty field never reaches the formatter; it becomes 0, or the -1 marker below.
			if (numberString.compareTo("") == 0) {
				result = 0.0;
				// a blank field that allows it is passed on as -1
				if (allowBlanks) {
					result = -1.0;
				}
			} else {
				// Parsing goes through the locale-aware formatter, so the grouping and decimal
				// separators it accepts follow the locale setting held in the model.
				Number parsed = formatters.twoDecimalFormat.parse(numberString);
				// A null parse result is treated as 0, not as an error.
				if (parsed == null)
					result = 0.0;
				else
					result = parsed.doubleValue();
			}
		} catch (ParseException e) {
			// Unparseable text shows d_notvalid and returns before validation, so the model keeps
			// its previous value.
			showErrorDialog(activity.getString(R.string.d_notvalid));
			return;
		}

		// Validation runs before any setter, so a rejected value never reaches the model;
		// validateValue has already shown its own dialog.
		if (!validateValue(requestCode, result))
			return;

		// The int cast truncates toward zero and feeds every month and term setter: 12.9 becomes
		// 12 and 0.99 becomes 0.
		int resultInt = (int) result;

		// Amount fields pass the parsed double, while start, end, month and term fields pass the
		// truncated int. Slot setters take a slot number counted from 1; for example, code 19
		// stores the third extra payment amount through setExtraPaymentAmount(3, ...).
		switch (requestCode) {
		case 0:
			model.setLoanAmount(result);
			break;
		case 1:
			model.setAnnualRate(result);
			break;
		case 3:
			model.setPayment(result);
			break;
		case 4:
			model.setMonthlyExtra(result);
			break;
		case 5:
			model.setYearlyExtra(result);
			break;
		case 6:
			model.setOneTimeExtra(result);
			break;
		case 7:
			model.setMonthlyExtraStart(resultInt);
			break;
		case 8:
			model.setYearlyExtraStart(resultInt);
			break;
		case 9:
			model.setOneTimeExtraMonth(resultInt);
			break;
		case 11:
			model.setTax(result);
			break;
		case 12:
			model.setInsurance(result);
			break;
		case 13:
			model.setExtraPaymentAmount(1, result);
			break;
		case 14:
			model.setExtraPaymentStart(1, resultInt);
			break;
		case 15:
			model.setExtraPaymentEnd(1, resultInt);
			break;
		case 16:
			model.setExtraPaymentAmount(2, result);
			break;
		case 17:
			model.setExtraPaymentStart(2, resultInt);
			break;
		case 18:
			model.setExtraPaymentEnd(2, resultInt);
			break;
		case 19:
			model.setExtraPaymentAmount(3, result);
			break;
		case 20:
			model.setExtraPaymentStart(3, resultInt);
			break;
		case 21:
			model.setExtraPaymentEnd(3, resultInt);
			break;
		case 22:
			model.setExtraPaymentAmount(4, result);
			break;
		case 23:
			model.setExtraPaymentStart(4, resultInt);
			break;
		case 24:
			model.setExtraPaymentEnd(4, resultInt);
			break;
		case 25:
			model.setExtraPaymentAmount(5, result);
			break;
		case 26:
			model.setExtraPaymentStart(5, resultInt);
			break;
		case 27:
			model.setExtraPaymentEnd(5, resultInt);
			break;
		case 28:
			model.setExtraPaymentAmount(6, result);
			break;
		case 29:
			model.setExtraPaymentStart(6, resultInt);
			break;
		case 30:
			model.setExtraPaymentEnd(6, resultInt);
			break;
		case 31:
			model.setRateChange(1, result);
			break;
		case 32:
			model.setRateChangeStart(1, resultInt);
			break;
		case 33:
			model.setRateChangeEnd(1, resultInt);
			break;
		case 34:
			model.setRateChange(2, result);
			break;
		case 35:
			model.setRateChangeStart(2, resultInt);
			break;
		case 36:
			model.setRateChangeEnd(2, resultInt);
			break;
		case 37:
			model.setRateChange(3, result);
			break;
		case 38:
			model.setRateChangeStart(3, resultInt);
			break;
		case 39:
			model.setRateChangeEnd(3, resultInt);
			break;
		case 40:
			model.setRateChange(4, result);
			break;
		case 41:
			model.setRateChangeStart(4, resultInt);
			break;
		case 42:
			model.setRateChangeEnd(4, resultInt);
			break;
		case 43:
			model.setRateChange(5, result);
			break;
		case 44:
			model.setRateChangeStart(5, resultInt);
			break;
		case 45:
			model.setRateChangeEnd(5, resultInt);
			break;
		case 46:
			model.setInterestOnlyStart(resultInt);
			break;
		case 47:
			model.setInterestOnlyEnd(resultInt);
			break;
		case 48:
			model.setTermMonths(resultInt);
			break;
		case 49:
			model.setTermYears(resultInt);
			break;
		case 50:
			model.setPrice(result);
			break;
		case 51:
			model.setDownPayment(result);
			break;
		case 52:
			model.setDownPaymentPercent(result);
			break;
		case 53:
			model.setMonthlyHoa(result);
			break;
		case 54:
			model.setMonthlyOther(result);
			break;
		case 55:
			model.setSemiannualExtra(result);
			break;
		case 56:
			model.setSemiannualExtraStart(resultInt);
			break;
		case 57:
			model.setExtraPaymentAmount(7, result);
			break;
		case 58:
			model.setExtraPaymentStart(7, resultInt);
			break;
		case 59:
			model.setExtraPaymentEnd(7, resultInt);
			break;
		case 60:
			model.setExtraPaymentAmount(8, result);
			break;
		case 61:
			model.setExtraPaymentStart(8, resultInt);
			break;
		case 62:
			model.setExtraPaymentEnd(8, resultInt);
			break;
		case 63:
			model.setExtraPaymentAmount(9, result);
			break;
		case 64:
			model.setExtraPaymentStart(9, resultInt);
			break;
		case 65:
			model.setExtraPaymentEnd(9, resultInt);
			break;
		case 66:
			model.setExtraPaymentAmount(10, result);
			break;
		case 67:
			model.setExtraPaymentStart(10, resultInt);
			break;
		case 68:
			model.setExtraPaymentEnd(10, resultInt);
			break;
		case 72:
			model.setBalloonTerm(resultInt);
			break;
		case 73:
			model.setRateChange(6, result);
			break;
		case 74:
			model.setRateChangeStart(6, resultInt);
			break;
		case 75:
			model.setRateChangeEnd(6, resultInt);
			break;
		case 76:
			model.setRateChange(7, result);
			break;
		case 77:
			model.setRateChangeStart(7, resultInt);
			break;
		case 78:
			model.setRateChangeEnd(7, resultInt);
			break;
		case 79:
			model.setRateChange(8, result);
			break;
		case 80:
			model.setRateChangeStart(8, resultInt);
			break;
		case 81:
			model.setRateChangeEnd(8, resultInt);
			break;
		case 82:
			model.setRateChange(9, result);
			break;
		case 83:
			model.setRateChangeStart(9, resultInt);
			break;
		case 84:
			model.setRateChangeEnd(9, resultInt);
			break;
		case 85:
			model.setPaymentOverride(1, result);
			break;
		case 86:
			model.setPaymentOverrideStart(1, resultInt);
			break;
		case 87:
			model.setPaymentOverrideEnd(1, resultInt);
			break;
		case 88:
			model.setPaymentOverride(2, result);
			break;
		case 89:
			model.setPaymentOverrideStart(2, resultInt);
			break;
		case 90:
			model.setPaymentOverrideEnd(2, resultInt);
			break;
		case 91:
			model.setPaymentOverride(3, result);
			break;
		case 92:
			model.setPaymentOverrideStart(3, resultInt);
			break;
		case 93:
			model.setPaymentOverrideEnd(3, resultInt);
			break;
		case 94:
			model.setPaymentOverride(4, result);
			break;
		case 95:
			model.setPaymentOverrideStart(4, resultInt);
			break;
		case 96:
			model.setPaymentOverrideEnd(4, resultInt);
			break;
		case 97:
			model.setPaymentOverride(5, result);
			break;
		case 98:
			model.setPaymentOverrideStart(5, resultInt);
			break;
		case 99:
			model.setPaymentOverrideEnd(5, resultInt);
			break;
		case 100:
			model.setPaymentOverride(6, result);
			break;
		case 101:
			model.setPaymentOverrideStart(6, resultInt);
			break;
		case 102:
			model.setPaymentOverrideEnd(6, resultInt);
			break;
		case 103:
			model.setPaymentOverride(7, result);
			break;
		case 104:
			model.setPaymentOverrideStart(7, resultInt);
			break;
		case 105:
			model.setPaymentOverrideEnd(7, resultInt);
			break;
		case 106:
			model.setPaymentOverride(8, result);
			break;
		case 107:
			model.setPaymentOverrideStart(8, resultInt);
			break;
		case 108:
			model.setPaymentOverrideEnd(8, resultInt);
			break;
		case 109:
			model.setPaymentOverride(9, result);
			break;
		case 110:
			model.setPaymentOverrideStart(9, resultInt);
			break;
		case 111:
			model.setPaymentOverrideEnd(9, resultInt);
			break;
		case 112:
			model.setPaymentOverride(10, result);
			break;
		case 113:
			model.setPaymentOverrideStart(10, resultInt);
			break;
		case 114:
			model.setPaymentOverrideEnd(10, resultInt);
			break;
		default:
			return;
		}

		// Reached only after a setter has run. It puts the cursor after the last character of the
		// field's current text.
		editField.setSelection(editField.getText().length());
	}

	/**
	 * Checked sets advanced mode to 1 and re-sets the current solve mode. Unchecked sets it to
	 * 0 and forces solve mode 3.
	 */
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		int advancedMode;
		int solveMode;
		if (isChecked) {
			advancedMode = 1;
			// Checking keeps the user's current solve mode and passes it back through setSolveFor
			// unchanged.
			solveMode = model.getSolveFor();
		} else {
			advancedMode = 0;
			solveMode = 3;
		}
		model.setAdvancedMode(advancedMode);
		model.setSolveFor(solveMode);
	}

	/**
	 * Handles every click routed here by testing the view id against several independent checks.
	 * None of the if blocks ends the method, so one id runs through all of them and only the
	 * matching ones act. Solve-mode checkboxes and the five-tap labels come first, then the keypad
	 * launch for value fields, then the date, load and navigation buttons.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Each of the four solve-mode checkboxes stores its mode, 0 to 3, and then asks for the
		// help dialog, which decides by itself whether to show.
		if (id == R.id.principal_cb) {
			model.setSolveFor(0);
			showCalcHelpDialog();
		}

		if (id == R.id.interest_cb) {
			model.setSolveFor(1);
			showCalcHelpDialog();
		}

		if (id == R.id.term_cb) {
			model.setSolveFor(2);
			showCalcHelpDialog();
		}

		if (id == R.id.repayment_cb) {
			model.setSolveFor(3);
			showCalcHelpDialog();
		}

		// tapping a label five times brings the help dialogue back
		if (id == R.id.property_value_tv && ++propertyValueClicks == 5) {
			// The && evaluates the pre-increment only when the id matches, so taps on other views
			// leave the counter alone. On the fifth tap the counter resets and the help flag is
			// turned back on, so the dialog shows even after its box was ticked, as long as the
			// payment type is 0. The other four labels work the same way.
			propertyValueClicks = 0;
			model.setShowCalcModeMessage(true);
			showCalcHelpDialog();
		}
		if (id == R.id.principal_value_tv && ++principalValueClicks == 5) {
			principalValueClicks = 0;
			model.setShowCalcModeMessage(true);
			showCalcHelpDialog();
		}
		if (id == R.id.interest_value_tv && ++interestValueClicks == 5) {
			interestValueClicks = 0;
			model.setShowCalcModeMessage(true);
			showCalcHelpDialog();
		}
		if (id == R.id.term_value_tv && ++termValueClicks == 5) {
			termValueClicks = 0;
			model.setShowCalcModeMessage(true);
			showCalcHelpDialog();
		}
		if (id == R.id.repayment_value_tv && ++repaymentValueClicks == 5) {
			repaymentValueClicks = 0;
			model.setShowCalcModeMessage(true);
			showCalcHelpDialog();
		}

		// The intent is built for every click and carries the model's locale and key mode, but it
		// is started only when the id matched a value field below.
		Intent intent = new Intent(activity, Keypad.class);
		intent.putExtra("com.norribex.android.mortgagepro.locale",
				model.getLocale());
		intent.putExtra("com.norribex.android.mortgagepro.mode",
				model.getKeyMode());

		// doInput stays true for every matched value field and is cleared by the default branch.
		// okZero is sent to the keypad and is set only for the main interest, the period rates and
		// the fixed payment amounts, the same fields whose blanks commitField turns into -1.
		boolean doInput = true;
		boolean okZero = false;
		// The chosen request code travels with the keypad launch and is the only link back to the
		// field when handleActivityResult receives the answer.
		int requestCode = 0;
		int titleStringId = 0;
		String titleSuffix = "";
		EditText editField = null;

		// Each case picks the edit field, the request code and the title resource, and for
		// numbered slots a suffix such as " #3" that is appended to the title.
		switch (id) {
		case R.id.annualins_value:
			editField = views.fragmentOne.annualInsEdit;
			requestCode = 12;
			titleStringId = R.string.x_annualins;
			break;
		case R.id.annualtax_value:
			editField = views.fragmentOne.annualTaxEdit;
			requestCode = 11;
			titleStringId = R.string.x_annualtax;
			break;
		case R.id.balloonmonth_value:
			editField = views.fragmentOne.balloonMonthEdit;
			requestCode = 72;
			titleStringId = R.string.x_balloonmonth;
			break;
		case R.id.downpay_value:
			editField = views.fragmentOne.downPayEdit;
			requestCode = 51;
			titleStringId = R.string.x_downpay;
			break;
		case R.id.downper_value:
			editField = views.fragmentOne.downPerEdit;
			requestCode = 52;
			titleStringId = R.string.x_percent;
			break;

		// === extra payments ===
		case R.id.extpay1_value:
			// Each numbered slot uses three consecutive codes for amount, start month and end
			// month. Slots 1 to 6 run from 13 to 30 and slots 7 to 10 from 57 to 68, so slot 3 is
			// 19, 20 and 21.
			editField = views.fragmentOne.extPay1Edit;
			requestCode = 13;
			titleStringId = R.string.x_payment;
			titleSuffix = " #1";
			break;
		case R.id.extpay1sm_value:
			editField = views.fragmentOne.extPay1StartEdit;
			requestCode = 14;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #1";
			break;
		case R.id.extpay1em_value:
			editField = views.fragmentOne.extPay1EndEdit;
			requestCode = 15;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #1";
			break;
		case R.id.extpay2_value:
			editField = views.fragmentOne.extPay2Edit;
			requestCode = 16;
			titleStringId = R.string.x_payment;
			titleSuffix = " #2";
			break;
		case R.id.extpay2sm_value:
			editField = views.fragmentOne.extPay2StartEdit;
			requestCode = 17;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #2";
			break;
		case R.id.extpay2em_value:
			editField = views.fragmentOne.extPay2EndEdit;
			requestCode = 18;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #2";
			break;
		case R.id.extpay3_value:
			editField = views.fragmentOne.extPay3Edit;
			requestCode = 19;
			titleStringId = R.string.x_payment;
			titleSuffix = " #3";
			break;
		case R.id.extpay3sm_value:
			editField = views.fragmentOne.extPay3StartEdit;
			requestCode = 20;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #3";
			break;
		case R.id.extpay3em_value:
			editField = views.fragmentOne.extPay3EndEdit;
			requestCode = 21;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #3";
			break;
		case R.id.extpay4_value:
			editField = views.fragmentOne.extPay4Edit;
			requestCode = 22;
			titleStringId = R.string.x_payment;
			titleSuffix = " #4";
			break;
		case R.id.extpay4sm_value:
			editField = views.fragmentOne.extPay4StartEdit;
			requestCode = 23;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #4";
			break;
		case R.id.extpay4em_value:
			editField = views.fragmentOne.extPay4EndEdit;
			requestCode = 24;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #4";
			break;
		case R.id.extpay5_value:
			editField = views.fragmentOne.extPay5Edit;
			requestCode = 25;
			titleStringId = R.string.x_payment;
			titleSuffix = " #5";
			break;
		case R.id.extpay5sm_value:
			editField = views.fragmentOne.extPay5StartEdit;
			requestCode = 26;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #5";
			break;
		case R.id.extpay5em_value:
			editField = views.fragmentOne.extPay5EndEdit;
			requestCode = 27;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #5";
			break;
		case R.id.extpay6_value:
			editField = views.fragmentOne.extPay6Edit;
			requestCode = 28;
			titleStringId = R.string.x_payment;
			titleSuffix = " #6";
			break;
		case R.id.extpay6sm_value:
			editField = views.fragmentOne.extPay6StartEdit;
			requestCode = 29;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #6";
			break;
		case R.id.extpay6em_value:
			editField = views.fragmentOne.extPay6EndEdit;
			requestCode = 30;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #6";
			break;
		case R.id.extpay7_value:
			editField = views.fragmentOne.extPay7Edit;
			requestCode = 57;
			titleStringId = R.string.x_payment;
			titleSuffix = " #7";
			break;
		case R.id.extpay7sm_value:
			editField = views.fragmentOne.extPay7StartEdit;
			requestCode = 58;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #7";
			break;
		case R.id.extpay7em_value:
			editField = views.fragmentOne.extPay7EndEdit;
			requestCode = 59;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #7";
			break;
		case R.id.extpay8_value:
			editField = views.fragmentOne.extPay8Edit;
			requestCode = 60;
			titleStringId = R.string.x_payment;
			titleSuffix = " #8";
			break;
		case R.id.extpay8sm_value:
			editField = views.fragmentOne.extPay8StartEdit;
			requestCode = 61;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #8";
			break;
		case R.id.extpay8em_value:
			editField = views.fragmentOne.extPay8EndEdit;
			requestCode = 62;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #8";
			break;
		case R.id.extpay9_value:
			editField = views.fragmentOne.extPay9Edit;
			requestCode = 63;
			titleStringId = R.string.x_payment;
			titleSuffix = " #9";
			break;
		case R.id.extpay9sm_value:
			editField = views.fragmentOne.extPay9StartEdit;
			requestCode = 64;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #9";
			break;
		case R.id.extpay9em_value:
			editField = views.fragmentOne.extPay9EndEdit;
			requestCode = 65;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #9";
			break;
		case R.id.extpay10_value:
			editField = views.fragmentOne.extPay10Edit;
			requestCode = 66;
			titleStringId = R.string.x_payment;
			titleSuffix = " #10";
			break;
		case R.id.extpay10sm_value:
			editField = views.fragmentOne.extPay10StartEdit;
			requestCode = 67;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #10";
			break;
		case R.id.extpay10em_value:
			editField = views.fragmentOne.extPay10EndEdit;
			requestCode = 68;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #10";
			break;

		// === fixed payments ===
		case R.id.fixpay1_value:
			// Fixed payments use codes 85 to 114, three per slot; for example, slot 2 is 88, 89
			// and 90. Only the amount of each slot sets okZero.
			editField = views.fragmentOne.fixPay1Edit;
			requestCode = 85;
			titleStringId = R.string.x_payment;
			titleSuffix = " #1";
			okZero = true;
			break;
		case R.id.fixpay1sm_value:
			editField = views.fragmentOne.fixPay1StartEdit;
			requestCode = 86;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #1";
			break;
		case R.id.fixpay1em_value:
			editField = views.fragmentOne.fixPay1EndEdit;
			requestCode = 87;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #1";
			break;
		case R.id.fixpay2_value:
			editField = views.fragmentOne.fixPay2Edit;
			requestCode = 88;
			titleStringId = R.string.x_payment;
			titleSuffix = " #2";
			okZero = true;
			break;
		case R.id.fixpay2sm_value:
			editField = views.fragmentOne.fixPay2StartEdit;
			requestCode = 89;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #2";
			break;
		case R.id.fixpay2em_value:
			editField = views.fragmentOne.fixPay2EndEdit;
			requestCode = 90;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #2";
			break;
		case R.id.fixpay3_value:
			editField = views.fragmentOne.fixPay3Edit;
			requestCode = 91;
			titleStringId = R.string.x_payment;
			titleSuffix = " #3";
			okZero = true;
			break;
		case R.id.fixpay3sm_value:
			editField = views.fragmentOne.fixPay3StartEdit;
			requestCode = 92;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #3";
			break;
		case R.id.fixpay3em_value:
			editField = views.fragmentOne.fixPay3EndEdit;
			requestCode = 93;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #3";
			break;
		case R.id.fixpay4_value:
			editField = views.fragmentOne.fixPay4Edit;
			requestCode = 94;
			titleStringId = R.string.x_payment;
			titleSuffix = " #4";
			okZero = true;
			break;
		case R.id.fixpay4sm_value:
			editField = views.fragmentOne.fixPay4StartEdit;
			requestCode = 95;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #4";
			break;
		case R.id.fixpay4em_value:
			editField = views.fragmentOne.fixPay4EndEdit;
			requestCode = 96;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #4";
			break;
		case R.id.fixpay5_value:
			editField = views.fragmentOne.fixPay5Edit;
			requestCode = 97;
			titleStringId = R.string.x_payment;
			titleSuffix = " #5";
			okZero = true;
			break;
		case R.id.fixpay5sm_value:
			editField = views.fragmentOne.fixPay5StartEdit;
			requestCode = 98;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #5";
			break;
		case R.id.fixpay5em_value:
			editField = views.fragmentOne.fixPay5EndEdit;
			requestCode = 99;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #5";
			break;
		case R.id.fixpay6_value:
			editField = views.fragmentOne.fixPay6Edit;
			requestCode = 100;
			titleStringId = R.string.x_payment;
			titleSuffix = " #6";
			okZero = true;
			break;
		case R.id.fixpay6sm_value:
			editField = views.fragmentOne.fixPay6StartEdit;
			requestCode = 101;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #6";
			break;
		case R.id.fixpay6em_value:
			editField = views.fragmentOne.fixPay6EndEdit;
			requestCode = 102;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #6";
			break;
		case R.id.fixpay7_value:
			editField = views.fragmentOne.fixPay7Edit;
			requestCode = 103;
			titleStringId = R.string.x_payment;
			titleSuffix = " #7";
			okZero = true;
			break;
		case R.id.fixpay7sm_value:
			editField = views.fragmentOne.fixPay7StartEdit;
			requestCode = 104;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #7";
			break;
		case R.id.fixpay7em_value:
			editField = views.fragmentOne.fixPay7EndEdit;
			requestCode = 105;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #7";
			break;
		case R.id.fixpay8_value:
			editField = views.fragmentOne.fixPay8Edit;
			requestCode = 106;
			titleStringId = R.string.x_payment;
			titleSuffix = " #8";
			okZero = true;
			break;
		case R.id.fixpay8sm_value:
			editField = views.fragmentOne.fixPay8StartEdit;
			requestCode = 107;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #8";
			break;
		case R.id.fixpay8em_value:
			editField = views.fragmentOne.fixPay8EndEdit;
			requestCode = 108;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #8";
			break;
		case R.id.fixpay9_value:
			editField = views.fragmentOne.fixPay9Edit;
			requestCode = 109;
			titleStringId = R.string.x_payment;
			titleSuffix = " #9";
			okZero = true;
			break;
		case R.id.fixpay9sm_value:
			editField = views.fragmentOne.fixPay9StartEdit;
			requestCode = 110;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #9";
			break;
		case R.id.fixpay9em_value:
			editField = views.fragmentOne.fixPay9EndEdit;
			requestCode = 111;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #9";
			break;
		case R.id.fixpay10_value:
			editField = views.fragmentOne.fixPay10Edit;
			requestCode = 112;
			titleStringId = R.string.x_payment;
			titleSuffix = " #10";
			okZero = true;
			break;
		case R.id.fixpay10sm_value:
			editField = views.fragmentOne.fixPay10StartEdit;
			requestCode = 113;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #10";
			break;
		case R.id.fixpay10em_value:
			editField = views.fragmentOne.fixPay10EndEdit;
			requestCode = 114;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #10";
			break;

		// === period interest rates ===
		case R.id.interest1_value:
			// Rate slots 1 to 5 use codes 31 to 45 and slots 6 to 9 use 73 to 84, three per slot.
			// okZero is set on the rate, not on its start and end months.
			editField = views.fragmentOne.interest1Edit;
			requestCode = 31;
			titleStringId = R.string.x_interest;
			titleSuffix = " #1";
			okZero = true;
			break;
		case R.id.interest1sm_value:
			editField = views.fragmentOne.interest1StartEdit;
			requestCode = 32;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #1";
			break;
		case R.id.interest1em_value:
			editField = views.fragmentOne.interest1EndEdit;
			requestCode = 33;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #1";
			break;
		case R.id.interest2_value:
			editField = views.fragmentOne.interest2Edit;
			requestCode = 34;
			titleStringId = R.string.x_interest;
			titleSuffix = " #2";
			okZero = true;
			break;
		case R.id.interest2sm_value:
			editField = views.fragmentOne.interest2StartEdit;
			requestCode = 35;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #2";
			break;
		case R.id.interest2em_value:
			editField = views.fragmentOne.interest2EndEdit;
			requestCode = 36;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #2";
			break;
		case R.id.interest3_value:
			editField = views.fragmentOne.interest3Edit;
			requestCode = 37;
			titleStringId = R.string.x_interest;
			titleSuffix = " #3";
			okZero = true;
			break;
		case R.id.interest3sm_value:
			editField = views.fragmentOne.interest3StartEdit;
			requestCode = 38;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #3";
			break;
		case R.id.interest3em_value:
			editField = views.fragmentOne.interest3EndEdit;
			requestCode = 39;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #3";
			break;
		case R.id.interest4_value:
			editField = views.fragmentOne.interest4Edit;
			requestCode = 40;
			titleStringId = R.string.x_interest;
			titleSuffix = " #4";
			okZero = true;
			break;
		case R.id.interest4sm_value:
			editField = views.fragmentOne.interest4StartEdit;
			requestCode = 41;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #4";
			break;
		case R.id.interest4em_value:
			editField = views.fragmentOne.interest4EndEdit;
			requestCode = 42;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #4";
			break;
		case R.id.interest5_value:
			editField = views.fragmentOne.interest5Edit;
			requestCode = 43;
			titleStringId = R.string.x_interest;
			titleSuffix = " #5";
			okZero = true;
			break;
		case R.id.interest5sm_value:
			editField = views.fragmentOne.interest5StartEdit;
			requestCode = 44;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #5";
			break;
		case R.id.interest5em_value:
			editField = views.fragmentOne.interest5EndEdit;
			requestCode = 45;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #5";
			break;
		case R.id.interest6_value:
			editField = views.fragmentOne.interest6Edit;
			requestCode = 73;
			titleStringId = R.string.x_interest;
			titleSuffix = " #6";
			okZero = true;
			break;
		case R.id.interest6sm_value:
			editField = views.fragmentOne.interest6StartEdit;
			requestCode = 74;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #6";
			break;
		case R.id.interest6em_value:
			editField = views.fragmentOne.interest6EndEdit;
			requestCode = 75;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #6";
			break;
		case R.id.interest7_value:
			editField = views.fragmentOne.interest7Edit;
			requestCode = 76;
			titleStringId = R.string.x_interest;
			titleSuffix = " #7";
			okZero = true;
			break;
		case R.id.interest7sm_value:
			editField = views.fragmentOne.interest7StartEdit;
			requestCode = 77;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #7";
			break;
		case R.id.interest7em_value:
			editField = views.fragmentOne.interest7EndEdit;
			requestCode = 78;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #7";
			break;
		case R.id.interest8_value:
			editField = views.fragmentOne.interest8Edit;
			requestCode = 79;
			titleStringId = R.string.x_interest;
			titleSuffix = " #8";
			okZero = true;
			break;
		case R.id.interest8sm_value:
			editField = views.fragmentOne.interest8StartEdit;
			requestCode = 80;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #8";
			break;
		case R.id.interest8em_value:
			editField = views.fragmentOne.interest8EndEdit;
			requestCode = 81;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #8";
			break;
		case R.id.interest9_value:
			editField = views.fragmentOne.interest9Edit;
			requestCode = 82;
			titleStringId = R.string.x_interest;
			titleSuffix = " #9";
			okZero = true;
			break;
		case R.id.interest9sm_value:
			editField = views.fragmentOne.interest9StartEdit;
			requestCode = 83;
			titleStringId = R.string.x_smonth;
			titleSuffix = " #9";
			break;
		case R.id.interest9em_value:
			editField = views.fragmentOne.interest9EndEdit;
			requestCode = 84;
			titleStringId = R.string.x_emonth;
			titleSuffix = " #9";
			break;

		case R.id.interest_value:
			editField = views.fragmentOne.interestEdit;
			requestCode = 1;
			titleStringId = R.string.x_interest;
			okZero = true;
			break;
		case R.id.intonlysm_value:
			editField = views.fragmentOne.intOnlyStartEdit;
			requestCode = 46;
			titleStringId = R.string.x_smonth;
			break;
		case R.id.intonlyem_value:
			editField = views.fragmentOne.intOnlyEndEdit;
			requestCode = 47;
			titleStringId = R.string.x_emonth;
			break;
		case R.id.monexp1_value:
			editField = views.fragmentOne.monExp1Edit;
			requestCode = 53;
			titleStringId = R.string.x_monexp1;
			break;
		case R.id.monexp2_value:
			editField = views.fragmentOne.monExp2Edit;
			requestCode = 54;
			titleStringId = R.string.x_monexp2;
			break;
		case R.id.monthextra_value:
			editField = views.fragmentOne.monthExtraEdit;
			requestCode = 4;
			titleStringId = R.string.x_monthextra;
			break;
		case R.id.monthextranum_value:
			editField = views.fragmentOne.monthExtraNumEdit;
			requestCode = 7;
			titleStringId = R.string.x_smonth;
			break;
		case R.id.onceextra_value:
			editField = views.fragmentOne.onceExtraEdit;
			requestCode = 6;
			titleStringId = R.string.x_onceextra;
			break;
		case R.id.onceextranum_value:
			editField = views.fragmentOne.onceExtraNumEdit;
			requestCode = 9;
			titleStringId = R.string.x_Month;
			break;
		case R.id.principal_value:
			editField = views.fragmentOne.principalEdit;
			requestCode = 0;
			titleStringId = R.string.x_loanamount;
			break;
		case R.id.property_value:
			editField = views.fragmentOne.propertyEdit;
			requestCode = 50;
			titleStringId = R.string.x_property;
			break;
		case R.id.repayment_value:
			editField = views.fragmentOne.repaymentEdit;
			requestCode = 3;
			titleStringId = R.string.x_payment;
			break;
		case R.id.sixmonthextra_value:
			editField = views.fragmentOne.sixMonthExtraEdit;
			requestCode = 55;
			titleStringId = R.string.x_sixmonthextra;
			break;
		case R.id.sixmonthextranum_value:
			editField = views.fragmentOne.sixMonthExtraNumEdit;
			requestCode = 56;
			titleStringId = R.string.x_smonth;
			break;
		case R.id.term_value: {
			// The code depends on the term display mode at tap time. Mode 0 sends code 49 with the
			// Years title, so typing 30 is checked as whole years and stored with
			// setTermYears(30); any other mode sends 48, and the value is stored as months.
			int termMode = model.getTermDisplayMode();
			editField = views.fragmentOne.termEdit;
			titleStringId = termMode == 0 ? R.string.x_Years : R.string.x_Months;
			requestCode = termMode == 0 ? 49 : 48;
			break;
		}
		case R.id.yearextra_value:
			editField = views.fragmentOne.yearExtraEdit;
			requestCode = 5;
			titleStringId = R.string.x_yearextra;
			break;
		case R.id.yearextranum_value:
			editField = views.fragmentOne.yearExtraNumEdit;
			requestCode = 8;
			titleStringId = R.string.x_smonth;
			break;
		default:
			doInput = false;
			break;
		}

		// Every case that leaves doInput true also sets editField, so it is non-null here. The
		// title is the resource text plus the suffix, and the field's current text is passed as
		// the keypad's starting value.
		if (doInput) {
			intent.putExtra("com.norribex.android.mortgagepro.title",
					activity.getString(titleStringId) + titleSuffix);
			intent.putExtra("com.norribex.android.mortgagepro.value",
					editField.getText().toString());
			intent.putExtra("com.norribex.android.mortgagepro.okzero",
					okZero);
			// handleActivityResult maps this same request code back to the field when the keypad
			// returns.
			activity.startActivityForResult(intent, requestCode);
		}

		// The date picker reads and writes its date through the model. If the fragment manager
		// refuses the show call with an IllegalStateException, the click is dropped; the return
		// only skips the button checks below, and none of them match this id anyway.
		if (id == R.id.startdate_b) {
			DatePickerFragment dpf = new DatePickerFragment();
			dpf.setDateSource(model);
			try {
				dpf.show(activity.getSupportFragmentManager(), "datePicker");
			} catch (IllegalStateException ignored) {
				return;
			}
		}
		// These three buttons cast the activity to Mortgage and delegate to it, so they need that
		// host; any other FragmentActivity would raise ClassCastException here.
		if (id == R.id.loadloan_b) {
			((Mortgage) activity).showLoadDialog();
		}
		if (id == R.id.morextrapays_b) {
			((Mortgage) activity).openMoreExtraPays();
		}
		if (id == R.id.moreinterests_b) {
			((Mortgage) activity).openMoreInterests();
		}
	}

	/**
	 * Stores the shared collaborators only. The views field stays null until setViews runs, so
	 * that call has to come before any click, result or page event that reads fragmentOne or the
	 * pager.
	 */
	MortgageInputListener(FragmentActivity activity, LoanSettings model,
			LocaleFormatter formatters) {
		this.model = model;
		this.activity = activity;
		this.formatters = formatters;
	}

	/**
	 * Takes the keypad's answer and the returns from the settings screens. On RESULT_OK, the
	 * request code picks the field, the returned string is written into it, and commitField
	 * parses, validates and stores it. On RESULT_CANCELED, codes 10 and 69 re-read settings from
	 * SharedPreferences and trigger one recalculation; other cancelled codes do nothing.
	 */
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Set only on the code 69 path when the loan type or either custom rate changed; it picks
		// recalculateFor(7) over recalculate at the end.
		boolean needResolve = false;
		if (resultCode == Activity.RESULT_OK) {

			EditText editField;

			// Mirrors the field lookup in commitField. Both switches have to list the same codes,
			// or a result would be written into one field and read back from another.
			switch (requestCode) {
			case 0:
				editField = views.fragmentOne.principalEdit;
				break;
			case 1:
				editField = views.fragmentOne.interestEdit;
				break;
			case 3:
				editField = views.fragmentOne.repaymentEdit;
				break;
			case 4:
				editField = views.fragmentOne.monthExtraEdit;
				break;
			case 5:
				editField = views.fragmentOne.yearExtraEdit;
				break;
			case 6:
				editField = views.fragmentOne.onceExtraEdit;
				break;
			case 7:
				editField = views.fragmentOne.monthExtraNumEdit;
				break;
			case 8:
				editField = views.fragmentOne.yearExtraNumEdit;
				break;
			case 9:
				editField = views.fragmentOne.onceExtraNumEdit;
				break;
			case 11:
				editField = views.fragmentOne.annualTaxEdit;
				break;
			case 12:
				editField = views.fragmentOne.annualInsEdit;
				break;
			case 13:
				editField = views.fragmentOne.extPay1Edit;
				break;
			case 14:
				editField = views.fragmentOne.extPay1StartEdit;
				break;
			case 15:
				editField = views.fragmentOne.extPay1EndEdit;
				break;
			case 16:
				editField = views.fragmentOne.extPay2Edit;
				break;
			case 17:
				editField = views.fragmentOne.extPay2StartEdit;
				break;
			case 18:
				editField = views.fragmentOne.extPay2EndEdit;
				break;
			case 19:
				editField = views.fragmentOne.extPay3Edit;
				break;
			case 20:
				editField = views.fragmentOne.extPay3StartEdit;
				break;
			case 21:
				editField = views.fragmentOne.extPay3EndEdit;
				break;
			case 22:
				editField = views.fragmentOne.extPay4Edit;
				break;
			case 23:
				editField = views.fragmentOne.extPay4StartEdit;
				break;
			case 24:
				editField = views.fragmentOne.extPay4EndEdit;
				break;
			case 25:
				editField = views.fragmentOne.extPay5Edit;
				break;
			case 26:
				editField = views.fragmentOne.extPay5StartEdit;
				break;
			case 27:
				editField = views.fragmentOne.extPay5EndEdit;
				break;
			case 28:
				editField = views.fragmentOne.extPay6Edit;
				break;
			case 29:
				editField = views.fragmentOne.extPay6StartEdit;
				break;
			case 30:
				editField = views.fragmentOne.extPay6EndEdit;
				break;
			case 31:
				editField = views.fragmentOne.interest1Edit;
				break;
			case 32:
				editField = views.fragmentOne.interest1StartEdit;
				break;
			case 33:
				editField = views.fragmentOne.interest1EndEdit;
				break;
			case 34:
				editField = views.fragmentOne.interest2Edit;
				break;
			case 35:
				editField = views.fragmentOne.interest2StartEdit;
				break;
			case 36:
				editField = views.fragmentOne.interest2EndEdit;
				break;
			case 37:
				editField = views.fragmentOne.interest3Edit;
				break;
			case 38:
				editField = views.fragmentOne.interest3StartEdit;
				break;
			case 39:
				editField = views.fragmentOne.interest3EndEdit;
				break;
			case 40:
				editField = views.fragmentOne.interest4Edit;
				break;
			case 41:
				editField = views.fragmentOne.interest4StartEdit;
				break;
			case 42:
				editField = views.fragmentOne.interest4EndEdit;
				break;
			case 43:
				editField = views.fragmentOne.interest5Edit;
				break;
			case 44:
				editField = views.fragmentOne.interest5StartEdit;
				break;
			case 45:
				editField = views.fragmentOne.interest5EndEdit;
				break;
			case 46:
				editField = views.fragmentOne.intOnlyStartEdit;
				break;
			case 47:
				editField = views.fragmentOne.intOnlyEndEdit;
				break;
			case 48:
			case 49:
				editField = views.fragmentOne.termEdit;
				break;
			case 50:
				editField = views.fragmentOne.propertyEdit;
				break;
			case 51:
				editField = views.fragmentOne.downPayEdit;
				break;
			case 52:
				editField = views.fragmentOne.downPerEdit;
				break;
			case 53:
				editField = views.fragmentOne.monExp1Edit;
				break;
			case 54:
				editField = views.fragmentOne.monExp2Edit;
				break;
			case 55:
				editField = views.fragmentOne.sixMonthExtraEdit;
				break;
			case 56:
				editField = views.fragmentOne.sixMonthExtraNumEdit;
				break;
			case 57:
				editField = views.fragmentOne.extPay7Edit;
				break;
			case 58:
				editField = views.fragmentOne.extPay7StartEdit;
				break;
			case 59:
				editField = views.fragmentOne.extPay7EndEdit;
				break;
			case 60:
				editField = views.fragmentOne.extPay8Edit;
				break;
			case 61:
				editField = views.fragmentOne.extPay8StartEdit;
				break;
			case 62:
				editField = views.fragmentOne.extPay8EndEdit;
				break;
			case 63:
				editField = views.fragmentOne.extPay9Edit;
				break;
			case 64:
				editField = views.fragmentOne.extPay9StartEdit;
				break;
			case 65:
				editField = views.fragmentOne.extPay9EndEdit;
				break;
			case 66:
				editField = views.fragmentOne.extPay10Edit;
				break;
			case 67:
				editField = views.fragmentOne.extPay10StartEdit;
				break;
			case 68:
				editField = views.fragmentOne.extPay10EndEdit;
				break;
			case 72:
				editField = views.fragmentOne.balloonMonthEdit;
				break;
			case 73:
				editField = views.fragmentOne.interest6Edit;
				break;
			case 74:
				editField = views.fragmentOne.interest6StartEdit;
				break;
			case 75:
				editField = views.fragmentOne.interest6EndEdit;
				break;
			case 76:
				editField = views.fragmentOne.interest7Edit;
				break;
			case 77:
				editField = views.fragmentOne.interest7StartEdit;
				break;
			case 78:
				editField = views.fragmentOne.interest7EndEdit;
				break;
			case 79:
				editField = views.fragmentOne.interest8Edit;
				break;
			case 80:
				editField = views.fragmentOne.interest8StartEdit;
				break;
			case 81:
				editField = views.fragmentOne.interest8EndEdit;
				break;
			case 82:
				editField = views.fragmentOne.interest9Edit;
				break;
			case 83:
				editField = views.fragmentOne.interest9StartEdit;
				break;
			case 84:
				editField = views.fragmentOne.interest9EndEdit;
				break;
			case 85:
				editField = views.fragmentOne.fixPay1Edit;
				break;
			case 86:
				editField = views.fragmentOne.fixPay1StartEdit;
				break;
			case 87:
				editField = views.fragmentOne.fixPay1EndEdit;
				break;
			case 88:
				editField = views.fragmentOne.fixPay2Edit;
				break;
			case 89:
				editField = views.fragmentOne.fixPay2StartEdit;
				break;
			case 90:
				editField = views.fragmentOne.fixPay2EndEdit;
				break;
			case 91:
				editField = views.fragmentOne.fixPay3Edit;
				break;
			case 92:
				editField = views.fragmentOne.fixPay3StartEdit;
				break;
			case 93:
				editField = views.fragmentOne.fixPay3EndEdit;
				break;
			case 94:
				editField = views.fragmentOne.fixPay4Edit;
				break;
			case 95:
				editField = views.fragmentOne.fixPay4StartEdit;
				break;
			case 96:
				editField = views.fragmentOne.fixPay4EndEdit;
				break;
			case 97:
				editField = views.fragmentOne.fixPay5Edit;
				break;
			case 98:
				editField = views.fragmentOne.fixPay5StartEdit;
				break;
			case 99:
				editField = views.fragmentOne.fixPay5EndEdit;
				break;
			case 100:
				editField = views.fragmentOne.fixPay6Edit;
				break;
			case 101:
				editField = views.fragmentOne.fixPay6StartEdit;
				break;
			case 102:
				editField = views.fragmentOne.fixPay6EndEdit;
				break;
			case 103:
				editField = views.fragmentOne.fixPay7Edit;
				break;
			case 104:
				editField = views.fragmentOne.fixPay7StartEdit;
				break;
			case 105:
				editField = views.fragmentOne.fixPay7EndEdit;
				break;
			case 106:
				editField = views.fragmentOne.fixPay8Edit;
				break;
			case 107:
				editField = views.fragmentOne.fixPay8StartEdit;
				break;
			case 108:
				editField = views.fragmentOne.fixPay8EndEdit;
				break;
			case 109:
				editField = views.fragmentOne.fixPay9Edit;
				break;
			case 110:
				editField = views.fragmentOne.fixPay9StartEdit;
				break;
			case 111:
				editField = views.fragmentOne.fixPay9EndEdit;
				break;
			case 112:
				editField = views.fragmentOne.fixPay10Edit;
				break;
			case 113:
				editField = views.fragmentOne.fixPay10StartEdit;
				break;
			case 114:
				editField = views.fragmentOne.fixPay10EndEdit;
				break;
			// Unmapped codes end the method without touching any field.
			default:
				return;
			}

			// The text goes into the field first because commitField reads it back from there. If
			// the extra is absent, the result is null, which TextView treats as empty text, so it
			// is committed as a blank.
			editField.setText(data
					.getStringExtra("com.norribex.android.mortgagepro.result"));
			commitField(requestCode);
		}
		// For codes 10 and 69, only a cancelled result acts, since those codes have no field
		// mapping on the RESULT_OK path.
		if (resultCode == Activity.RESULT_CANCELED) {
			if (requestCode == 10 || requestCode == 69) {
				// Recalculation is turned off while many setters run and turned back on before one
				// explicit recalculation at the end.
				model.setRecalcEnabled(false);
				if (requestCode == 10) {
					// Display and input preferences are read from the activity's own private
					// preferences. Each is stored as a string and parsed with Integer.parseInt, so
					// a missing key gives mode 0 and a non-numeric value throws
					// NumberFormatException.
					SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
					model.setYearDisplayMode(Integer.parseInt(prefs.getString(
							"showyearmode", "0")));
					model.setMonthDisplayMode(Integer.parseInt(prefs.getString(
							"showmonthmode", "0")));
					model.setGraphMode(Integer.parseInt(prefs.getString(
							"agraphmode", "0")));
					model.setColourMode(Integer.parseInt(prefs
							.getString("colourmode", "0")));
					model.setKeyMode(Integer
							.parseInt(prefs.getString("keymode", "0")));
					model.setStackMode(Integer.parseInt(prefs.getString(
							"stackmode", "0")));
					// The calculator app and locale are read as whole strings with "default" as
					// the fallback.
					model.setCalcApp(prefs.getString("calcapp", "default"));
					model.setLocale(prefs.getString("currencymode", "default"));
					// The formatters are rebuilt only after the new locale is in the model, since
					// it is read just above.
					formatters.updateFormats();
				}
				// This branch reloads the per-loan settings and compares three of them against
				// their values from before the reload.
				if (requestCode == 69) {
					// The active loan name selects the file: "default" uses the activity's own
					// preferences, and any other name uses the shared preferences file named
					// Mortgage.loanFilePrefix plus that name.
					String loanName = model.getActiveLoan();
					SharedPreferences prefs;
					if (loanName.compareTo("default") == 0)
						prefs = activity.getPreferences(Activity.MODE_PRIVATE);
					else
						prefs = activity.getSharedPreferences(Mortgage.loanFilePrefix
								+ loanName, Activity.MODE_PRIVATE);

					// The old values are kept so the end of this block can tell whether the loan
					// type or either custom rate changed.
					int oldLoanType = model.getLoanType();
					double oldPmiRate = model.getCustomPmiRate();
					double oldFeeRate = model.getCustomFeeRate();

					// Loan settings are parsed the same way as in the code 10 branch: string
					// values, a default of "0", then Integer.parseInt.
					model.setPaymentFrequency(Integer.parseInt(prefs.getString(
							"payfreq", "0")));
					model.setCompoundingIndex(Integer.parseInt(prefs
							.getString("amortform", "0")));
					model.setLoanType(Integer.parseInt(prefs
							.getString("pmimode", "0")));
					model.setPaymentAdjustMode(Integer.parseInt(prefs.getString(
							"extrapaymode", "0")));
					model.setPaymentBasis(Integer.parseInt(prefs.getString(
							"intchangemode", "0")));
					model.setPaymentTiming(Integer.parseInt(prefs.getString(
							"beginendmode", "0")));
					model.setRoundingMode(Integer.parseInt(prefs.getString(
							"roundmode", "0")));
					model.setTermDisplayMode(Integer.parseInt(prefs.getString(
							"showtermmode", "0")));
					model.setTaxIsPercent(Integer.parseInt(prefs.getString(
							"taxmode", "0")));
					model.setInsuranceIsPercent(Integer.parseInt(prefs
							.getString("insmode", "0")));

					// A non-zero payment type forces solve mode 3. showCalcHelpDialog also stays
					// silent outside payment type 0.
					int newPaymentType = Integer.parseInt(prefs.getString(
							"loantype", "0"));
					model.setPaymentType(newPaymentType);
					if (newPaymentType > 0) {
						model.setSolveFor(3);
					}

					// Both custom rates are read through formatters.getDouble, with 0.0 as the
					// default.
					model.setCustomPmiRate(formatters.getDouble(prefs,
							"manualpmi", 0.0));
					model.setCustomFeeRate(formatters.getDouble(prefs,
							"varate", 0.0));

					// Uses exact comparison, so any change, even in the last decimal of a rate,
					// sets needResolve. For example, with the loan type unchanged, a PMI rate
					// going from 0.5 to 0.5 and a fee rate from 1.0 to 1.25 still sets it, because
					// the fee rate differs.
					if (!(oldLoanType == model.getLoanType()
							&& oldPmiRate == model.getCustomPmiRate() && oldFeeRate == model
							.getCustomFeeRate())) {
						needResolve = true;
					}
				}

				// Recalculation is re-enabled before either call below, on both the code 10 and
				// code 69 paths.
				model.setRecalcEnabled(true);
				// Code 10 never sets needResolve, so it always ends in the plain recalculate call.
				if (needResolve) {
					model.recalculateFor(7);
				} else {
					model.recalculate();
				}
			}
		}
	}

	/**
	 * The scroll state is not used; page syncing happens in onPageScrolled.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// do nothing
	}

	/**
	 * Supplies the controller that every handler here reads edit fields, the tab host or the view
	 * pager from; until this runs, those handlers would find views null.
	 */
	public void setViews(TabsController views) {
		this.views = views;
	}

	/**
	 * Runs on every scroll callback and copies the pager's current item into the tab host,
	 * ignoring the position arguments, so the tab follows the page.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		views.tabHost.setCurrentTab(views.viewPager.getCurrentItem());
	}

	/**
	 * Page selection is ignored; tab syncing is done in onPageScrolled.
	 */
	@Override
	public void onPageSelected(int position) {
		// no effect
	}

	/**
	 * Moves the pager to the tab just selected. The early return covers tab changes that arrive
	 * before setViews has run. Together with onPageScrolled, this keeps the tab index and the page
	 * index equal.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (views == null) {
			return;
		}

		views.viewPager.setCurrentItem(views.tabHost.getCurrentTab());
	}

}
