/*
 * Lets the user edit 41 extra rate-change rows, numbered 10 to 50, each holding an interest rate,
 * a start month and an end month kept in the shared LoanSettings. onCreate takes the settings and
 * formatter from the application object, inflates the layout and calls initViews. initViews binds
 * the views into six parallel arrays indexed by row minus 10 and fills the fields from the
 * settings. The fields are not focusable, so a tap goes to onClick, which encodes the field kind
 * and row into a request code (400, 500 or 600 plus the row) and starts the Keypad activity for a
 * result. onActivityResult hands the returned text to applyValue, which parses it, checks its
 * range through isValueValid, and on success stores it in settings and rewrites the tapped field.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;

public class MoreInterests extends Activity implements View.OnClickListener {
	
	/**
	 * Application object cast in onCreate; settings and formatter below are read from its fields,
	 * so this screen reads and writes the LoanSettings object held in app.settings.
	 */
	KApplication app;
	LoanSettings settings;
	LocaleFormatter formatter;
	
	/**
	 * The six arrays each get 41 entries, one per row 10 to 50, and are parallel: index i belongs
	 * to row i + 10 in every array, so row 23 lives at index 13. Labels and fields of the same
	 * kind share that index, which applyValue and onClick rely on when they turn a request code
	 * back into a view.
	 */
	TextView[] interestLabels;
	TextView[] smallLabels;
	TextView[] emLabels;
	EditText[] interestFields;
	EditText[] smallFields;
	EditText[] emFields;
	
	/**
	 * SetTextI18n is suppressed because the row labels are built by joining a localised string
	 * with " #" and a number. Must run after setContentView, since every findViewById below looks
	 * up views in the inflated moreinterests layout; called earlier, the lookups would return null
	 * and the first setText would throw.
	 */
	@SuppressLint("SetTextI18n")
    private void initViews() {
        int i;

        // views
       interestLabels = new TextView[41];
        smallLabels = new TextView[41];
        emLabels = new TextView[41];
        interestFields = new EditText[41];
        smallFields = new EditText[41];
        emFields = new EditText[41];

        // Rate labels: id interestNN goes to index NN - 10, e.g. interest10 to 0 and interest50 to
        // 40. Every array below follows the same mapping, so skipping or reordering an id would
        // put later rows out of step with the settings rows.
        interestLabels[0] = (TextView) findViewById(R.id.interest10);
        interestLabels[1] = (TextView) findViewById(R.id.interest11);
        interestLabels[2] = (TextView) findViewById(R.id.interest12);
        interestLabels[3] = (TextView) findViewById(R.id.interest13);
        interestLabels[4] = (TextView) findViewById(R.id.interest14);
        interestLabels[5] = (TextView) findViewById(R.id.interest15);
        interestLabels[6] = (TextView) findViewById(R.id.interest16);
        interestLabels[7] = (TextView) findViewById(R.id.interest17);
        interestLabels[8] = (TextView) findViewById(R.id.interest18);
        interestLabels[9] = (TextView) findViewById(R.id.interest19);

        interestLabels[10] = (TextView) findViewById(R.id.interest20);
        interestLabels[11] = (TextView) findViewById(R.id.interest21);
        interestLabels[12] = (TextView) findViewById(R.id.interest22);
        interestLabels[13] = (TextView) findViewById(R.id.interest23);
        interestLabels[14] = (TextView) findViewById(R.id.interest24);
        interestLabels[15] = (TextView) findViewById(R.id.interest25);
        interestLabels[16] = (TextView) findViewById(R.id.interest26);
        interestLabels[17] = (TextView) findViewById(R.id.interest27);
        interestLabels[18] = (TextView) findViewById(R.id.interest28);
        interestLabels[19] = (TextView) findViewById(R.id.interest29);

        interestLabels[20] = (TextView) findViewById(R.id.interest30);
        interestLabels[21] = (TextView) findViewById(R.id.interest31);
        interestLabels[22] = (TextView) findViewById(R.id.interest32);
        interestLabels[23] = (TextView) findViewById(R.id.interest33);
        interestLabels[24] = (TextView) findViewById(R.id.interest34);
        interestLabels[25] = (TextView) findViewById(R.id.interest35);
        interestLabels[26] = (TextView) findViewById(R.id.interest36);
        interestLabels[27] = (TextView) findViewById(R.id.interest37);
        interestLabels[28] = (TextView) findViewById(R.id.interest38);
        interestLabels[29] = (TextView) findViewById(R.id.interest39);

        interestLabels[30] = (TextView) findViewById(R.id.interest40);
        interestLabels[31] = (TextView) findViewById(R.id.interest41);
        interestLabels[32] = (TextView) findViewById(R.id.interest42);
        interestLabels[33] = (TextView) findViewById(R.id.interest43);
        interestLabels[34] = (TextView) findViewById(R.id.interest44);
        interestLabels[35] = (TextView) findViewById(R.id.interest45);
        interestLabels[36] = (TextView) findViewById(R.id.interest46);
        interestLabels[37] = (TextView) findViewById(R.id.interest47);
        interestLabels[38] = (TextView) findViewById(R.id.interest48);
        interestLabels[39] = (TextView) findViewById(R.id.interest49);

        interestLabels[40] = (TextView) findViewById(R.id.interest50);

        // Each label reads as the localised interest string plus its row number, e.g. index 0 ends
        // in " #10" and index 40 in " #50".
        for (i = 0; i < 41; i++) {
            interestLabels[i].setText(app.getString(R.string.x_interest) + " #" + (10+i));
        }

        // Start-month labels (suffix sm); their text comes from the layout, and only their colour
        // may change below.
        smallLabels[0] = (TextView) findViewById(R.id.interest10sm);
        smallLabels[1] = (TextView) findViewById(R.id.interest11sm);
        smallLabels[2] = (TextView) findViewById(R.id.interest12sm);
        smallLabels[3] = (TextView) findViewById(R.id.interest13sm);
        smallLabels[4] = (TextView) findViewById(R.id.interest14sm);
        smallLabels[5] = (TextView) findViewById(R.id.interest15sm);
        smallLabels[6] = (TextView) findViewById(R.id.interest16sm);
        smallLabels[7] = (TextView) findViewById(R.id.interest17sm);
        smallLabels[8] = (TextView) findViewById(R.id.interest18sm);
        smallLabels[9] = (TextView) findViewById(R.id.interest19sm);

        smallLabels[10] = (TextView) findViewById(R.id.interest20sm);
        smallLabels[11] = (TextView) findViewById(R.id.interest21sm);
        smallLabels[12] = (TextView) findViewById(R.id.interest22sm);
        smallLabels[13] = (TextView) findViewById(R.id.interest23sm);
        smallLabels[14] = (TextView) findViewById(R.id.interest24sm);
        smallLabels[15] = (TextView) findViewById(R.id.interest25sm);
        smallLabels[16] = (TextView) findViewById(R.id.interest26sm);
        smallLabels[17] = (TextView) findViewById(R.id.interest27sm);
        smallLabels[18] = (TextView) findViewById(R.id.interest28sm);
        smallLabels[19] = (TextView) findViewById(R.id.interest29sm);

        smallLabels[20] = (TextView) findViewById(R.id.interest30sm);
        smallLabels[21] = (TextView) findViewById(R.id.interest31sm);
        smallLabels[22] = (TextView) findViewById(R.id.interest32sm);
        smallLabels[23] = (TextView) findViewById(R.id.interest33sm);
        smallLabels[24] = (TextView) findViewById(R.id.interest34sm);
        smallLabels[25] = (TextView) findViewById(R.id.interest35sm);
        smallLabels[26] = (TextView) findViewById(R.id.interest36sm);
        smallLabels[27] = (TextView) findViewById(R.id.interest37sm);
        smallLabels[28] = (TextView) findViewById(R.id.interest38sm);
        smallLabels[29] = (TextView) findViewById(R.id.interest39sm);

        smallLabels[30] = (TextView) findViewById(R.id.interest40sm);
        smallLabels[31] = (TextView) findViewById(R.id.interest41sm);
        smallLabels[32] = (TextView) findViewById(R.id.interest42sm);
        smallLabels[33] = (TextView) findViewById(R.id.interest43sm);
        smallLabels[34] = (TextView) findViewById(R.id.interest44sm);
        smallLabels[35] = (TextView) findViewById(R.id.interest45sm);
        smallLabels[36] = (TextView) findViewById(R.id.interest46sm);
        smallLabels[37] = (TextView) findViewById(R.id.interest47sm);
        smallLabels[38] = (TextView) findViewById(R.id.interest48sm);
        smallLabels[39] = (TextView) findViewById(R.id.interest49sm);

        smallLabels[40] = (TextView) findViewById(R.id.interest50sm);

        // End-month labels (suffix em), handled the same way as the start-month labels.
        emLabels[0] = (TextView) findViewById(R.id.interest10em);
        emLabels[1] = (TextView) findViewById(R.id.interest11em);
        emLabels[2] = (TextView) findViewById(R.id.interest12em);
        emLabels[3] = (TextView) findViewById(R.id.interest13em);
        emLabels[4] = (TextView) findViewById(R.id.interest14em);
        emLabels[5] = (TextView) findViewById(R.id.interest15em);
        emLabels[6] = (TextView) findViewById(R.id.interest16em);
        emLabels[7] = (TextView) findViewById(R.id.interest17em);
        emLabels[8] = (TextView) findViewById(R.id.interest18em);
        emLabels[9] = (TextView) findViewById(R.id.interest19em);

        emLabels[10] = (TextView) findViewById(R.id.interest20em);
        emLabels[11] = (TextView) findViewById(R.id.interest21em);
        emLabels[12] = (TextView) findViewById(R.id.interest22em);
        emLabels[13] = (TextView) findViewById(R.id.interest23em);
        emLabels[14] = (TextView) findViewById(R.id.interest24em);
        emLabels[15] = (TextView) findViewById(R.id.interest25em);
        emLabels[16] = (TextView) findViewById(R.id.interest26em);
        emLabels[17] = (TextView) findViewById(R.id.interest27em);
        emLabels[18] = (TextView) findViewById(R.id.interest28em);
        emLabels[19] = (TextView) findViewById(R.id.interest29em);

        emLabels[20] = (TextView) findViewById(R.id.interest30em);
        emLabels[21] = (TextView) findViewById(R.id.interest31em);
        emLabels[22] = (TextView) findViewById(R.id.interest32em);
        emLabels[23] = (TextView) findViewById(R.id.interest33em);
        emLabels[24] = (TextView) findViewById(R.id.interest34em);
        emLabels[25] = (TextView) findViewById(R.id.interest35em);
        emLabels[26] = (TextView) findViewById(R.id.interest36em);
        emLabels[27] = (TextView) findViewById(R.id.interest37em);
        emLabels[28] = (TextView) findViewById(R.id.interest38em);
        emLabels[29] = (TextView) findViewById(R.id.interest39em);

        emLabels[30] = (TextView) findViewById(R.id.interest40em);
        emLabels[31] = (TextView) findViewById(R.id.interest41em);
        emLabels[32] = (TextView) findViewById(R.id.interest42em);
        emLabels[33] = (TextView) findViewById(R.id.interest43em);
        emLabels[34] = (TextView) findViewById(R.id.interest44em);
        emLabels[35] = (TextView) findViewById(R.id.interest45em);
        emLabels[36] = (TextView) findViewById(R.id.interest46em);
        emLabels[37] = (TextView) findViewById(R.id.interest47em);
        emLabels[38] = (TextView) findViewById(R.id.interest48em);
        emLabels[39] = (TextView) findViewById(R.id.interest49em);

        emLabels[40] = (TextView) findViewById(R.id.interest50em);

        // Rate value fields; these and the two field arrays below are the views onClick identifies
        // and applyValue rewrites.
        interestFields[0] = (EditText) findViewById(R.id.interest10_value);
        interestFields[1] = (EditText) findViewById(R.id.interest11_value);
        interestFields[2] = (EditText) findViewById(R.id.interest12_value);
        interestFields[3] = (EditText) findViewById(R.id.interest13_value);
        interestFields[4] = (EditText) findViewById(R.id.interest14_value);
        interestFields[5] = (EditText) findViewById(R.id.interest15_value);
        interestFields[6] = (EditText) findViewById(R.id.interest16_value);
        interestFields[7] = (EditText) findViewById(R.id.interest17_value);
        interestFields[8] = (EditText) findViewById(R.id.interest18_value);
        interestFields[9] = (EditText) findViewById(R.id.interest19_value);

        interestFields[10] = (EditText) findViewById(R.id.interest20_value);
        interestFields[11] = (EditText) findViewById(R.id.interest21_value);
        interestFields[12] = (EditText) findViewById(R.id.interest22_value);
        interestFields[13] = (EditText) findViewById(R.id.interest23_value);
        interestFields[14] = (EditText) findViewById(R.id.interest24_value);
        interestFields[15] = (EditText) findViewById(R.id.interest25_value);
        interestFields[16] = (EditText) findViewById(R.id.interest26_value);
        interestFields[17] = (EditText) findViewById(R.id.interest27_value);
        interestFields[18] = (EditText) findViewById(R.id.interest28_value);
        interestFields[19] = (EditText) findViewById(R.id.interest29_value);

        interestFields[20] = (EditText) findViewById(R.id.interest30_value);
        interestFields[21] = (EditText) findViewById(R.id.interest31_value);
        interestFields[22] = (EditText) findViewById(R.id.interest32_value);
        interestFields[23] = (EditText) findViewById(R.id.interest33_value);
        interestFields[24] = (EditText) findViewById(R.id.interest34_value);
        interestFields[25] = (EditText) findViewById(R.id.interest35_value);
        interestFields[26] = (EditText) findViewById(R.id.interest36_value);
        interestFields[27] = (EditText) findViewById(R.id.interest37_value);
        interestFields[28] = (EditText) findViewById(R.id.interest38_value);
        interestFields[29] = (EditText) findViewById(R.id.interest39_value);
        interestFields[30] = (EditText) findViewById(R.id.interest40_value);
        interestFields[31] = (EditText) findViewById(R.id.interest41_value);
        interestFields[32] = (EditText) findViewById(R.id.interest42_value);
        interestFields[33] = (EditText) findViewById(R.id.interest43_value);
        interestFields[34] = (EditText) findViewById(R.id.interest44_value);
        interestFields[35] = (EditText) findViewById(R.id.interest45_value);
        interestFields[36] = (EditText) findViewById(R.id.interest46_value);
        interestFields[37] = (EditText) findViewById(R.id.interest47_value);
        interestFields[38] = (EditText) findViewById(R.id.interest48_value);
        interestFields[39] = (EditText) findViewById(R.id.interest49_value);
        interestFields[40] = (EditText) findViewById(R.id.interest50_value);

        // Start-month value fields, indexed like the labels: interest23sm_value sits at index 13.
        smallFields[0] = (EditText) findViewById(R.id.interest10sm_value);
        smallFields[1] = (EditText) findViewById(R.id.interest11sm_value);
        smallFields[2] = (EditText) findViewById(R.id.interest12sm_value);
        smallFields[3] = (EditText) findViewById(R.id.interest13sm_value);
        smallFields[4] = (EditText) findViewById(R.id.interest14sm_value);
        smallFields[5] = (EditText) findViewById(R.id.interest15sm_value);
        smallFields[6] = (EditText) findViewById(R.id.interest16sm_value);
        smallFields[7] = (EditText) findViewById(R.id.interest17sm_value);
        smallFields[8] = (EditText) findViewById(R.id.interest18sm_value);
        smallFields[9] = (EditText) findViewById(R.id.interest19sm_value);

        smallFields[10] = (EditText) findViewById(R.id.interest20sm_value);
        smallFields[11] = (EditText) findViewById(R.id.interest21sm_value);
        smallFields[12] = (EditText) findViewById(R.id.interest22sm_value);
        smallFields[13] = (EditText) findViewById(R.id.interest23sm_value);
        smallFields[14] = (EditText) findViewById(R.id.interest24sm_value);
        smallFields[15] = (EditText) findViewById(R.id.interest25sm_value);
        smallFields[16] = (EditText) findViewById(R.id.interest26sm_value);
        smallFields[17] = (EditText) findViewById(R.id.interest27sm_value);
        smallFields[18] = (EditText) findViewById(R.id.interest28sm_value);
        smallFields[19] = (EditText) findViewById(R.id.interest29sm_value);

        smallFields[20] = (EditText) findViewById(R.id.interest30sm_value);
        smallFields[21] = (EditText) findViewById(R.id.interest31sm_value);
        smallFields[22] = (EditText) findViewById(R.id.interest32sm_value);
        smallFields[23] = (EditText) findViewById(R.id.interest33sm_value);
        smallFields[24] = (EditText) findViewById(R.id.interest34sm_value);
        smallFields[25] = (EditText) findViewById(R.id.interest35sm_value);
        smallFields[26] = (EditText) findViewById(R.id.interest36sm_value);
        smallFields[27] = (EditText) findViewById(R.id.interest37sm_value);
        smallFields[28] = (EditText) findViewById(R.id.interest38sm_value);
        smallFields[29] = (EditText) findViewById(R.id.interest39sm_value);
        smallFields[30] = (EditText) findViewById(R.id.interest40sm_value);
        smallFields[31] = (EditText) findViewById(R.id.interest41sm_value);
        smallFields[32] = (EditText) findViewById(R.id.interest42sm_value);
        smallFields[33] = (EditText) findViewById(R.id.interest43sm_value);
        smallFields[34] = (EditText) findViewById(R.id.interest44sm_value);
        smallFields[35] = (EditText) findViewById(R.id.interest45sm_value);
        smallFields[36] = (EditText) findViewById(R.id.interest46sm_value);
        smallFields[37] = (EditText) findViewById(R.id.interest47sm_value);
        smallFields[38] = (EditText) findViewById(R.id.interest48sm_value);
        smallFields[39] = (EditText) findViewById(R.id.interest49sm_value);


        smallFields[40] = (EditText) findViewById(R.id.interest50sm_value);

        // End-month value fields, indexed like the labels: interest50em_value sits at index 40.
        emFields[0] = (EditText) findViewById(R.id.interest10em_value);
        emFields[1] = (EditText) findViewById(R.id.interest11em_value);
        emFields[2] = (EditText) findViewById(R.id.interest12em_value);
        emFields[3] = (EditText) findViewById(R.id.interest13em_value);
        emFields[4] = (EditText) findViewById(R.id.interest14em_value);
        emFields[5] = (EditText) findViewById(R.id.interest15em_value);
        emFields[6] = (EditText) findViewById(R.id.interest16em_value);
        emFields[7] = (EditText) findViewById(R.id.interest17em_value);
        emFields[8] = (EditText) findViewById(R.id.interest18em_value);
        emFields[9] = (EditText) findViewById(R.id.interest19em_value);

        emFields[10] = (EditText) findViewById(R.id.interest20em_value);
        emFields[11] = (EditText) findViewById(R.id.interest21em_value);
        emFields[12] = (EditText) findViewById(R.id.interest22em_value);
        emFields[13] = (EditText) findViewById(R.id.interest23em_value);
        emFields[14] = (EditText) findViewById(R.id.interest24em_value);
        emFields[15] = (EditText) findViewById(R.id.interest25em_value);
        emFields[16] = (EditText) findViewById(R.id.interest26em_value);
        emFields[17] = (EditText) findViewById(R.id.interest27em_value);
        emFields[18] = (EditText) findViewById(R.id.interest28em_value);
        emFields[19] = (EditText) findViewById(R.id.interest29em_value);

        emFields[20] = (EditText) findViewById(R.id.interest30em_value);
        emFields[21] = (EditText) findViewById(R.id.interest31em_value);
        emFields[22] = (EditText) findViewById(R.id.interest32em_value);
        emFields[23] = (EditText) findViewById(R.id.interest33em_value);
        emFields[24] = (EditText) findViewById(R.id.interest34em_value);
        emFields[25] = (EditText) findViewById(R.id.interest35em_value);
        emFields[26] = (EditText) findViewById(R.id.interest36em_value);
        emFields[27] = (EditText) findViewById(R.id.interest37em_value);
        emFields[28] = (EditText) findViewById(R.id.interest38em_value);
        emFields[29] = (EditText) findViewById(R.id.interest39em_value);
        emFields[30] = (EditText) findViewById(R.id.interest40em_value);
        emFields[31] = (EditText) findViewById(R.id.interest41em_value);
        emFields[32] = (EditText) findViewById(R.id.interest42em_value);
        emFields[33] = (EditText) findViewById(R.id.interest43em_value);
        emFields[34] = (EditText) findViewById(R.id.interest44em_value);
        emFields[35] = (EditText) findViewById(R.id.interest45em_value);
        emFields[36] = (EditText) findViewById(R.id.interest46em_value);
        emFields[37] = (EditText) findViewById(R.id.interest47em_value);
        emFields[38] = (EditText) findViewById(R.id.interest48em_value);
        emFields[39] = (EditText) findViewById(R.id.interest49em_value);

        emFields[40] = (EditText) findViewById(R.id.interest50em_value);

        // setup
        for (i = 0; i < 41; i++) {
            // Each field routes taps to this activity's onClick. With focus off the field cannot
            // take typed input directly, so changes go through the Keypad round trip and the range
            // check in isValueValid.
            interestFields[i].setOnClickListener(this);
            smallFields[i].setOnClickListener(this);
            emFields[i].setOnClickListener(this);
            interestFields[i].setFocusable(false);
            smallFields[i].setFocusable(false);
            emFields[i].setFocusable(false);
        }

        // recolor all labels in this mode
        if (settings.getColourMode() == 1) {
            // In colour mode 1 all three label sets switch to ChartColors.gray; any other mode
            // keeps the colours set in the layout.
            for (i = 0; i < 41; i++) {
                interestLabels[i].setTextColor(ChartColors.gray);
                smallLabels[i].setTextColor(ChartColors.gray);
                emLabels[i].setTextColor(ChartColors.gray);
            }
        }

        // fill out
        for (i = 0; i < 41; i++) {
            // Settings are keyed by the row number itself, not the array index, so index 0 reads
            // row 10 and index 40 reads row 50.
            int row = i + 10;
            // Rates are shown with the three-decimal format, start and end months with the integer
            // format, the same formats applyValue uses when it rewrites a field.
            interestFields[i].setText(formatter.formatZeroAsZero(settings.getRateChange(row), formatter.threeDecimalFormat));
            smallFields[i].setText(formatter.formatNonNegative(settings.getRateChangeStart(row), formatter.integerFormat));
            emFields[i].setText(formatter.formatNonNegative(settings.getRateChangeEnd(row), formatter.integerFormat));
        }
    }
	
	/**
	 * Parses the keypad text and, when it parses and passes isValueValid, stores it in the setting
	 * chosen by the request code and redisplays it in the matching field. The request code gives
	 * both kind and row: 410 to 450 are rates, 510 to 550 start months, 610 to 650 end months.
	 */
	private void applyValue(int requestcode, String sval) {
		// value starts at 0, so a null result from parse would be stored as 0.
		double value = 0;
		boolean ok = true;
		boolean parsed = true;
		try {
			// An empty string is not parsed; it becomes -1 and goes on to isValueValid like any
			// other value.
			if (sval.compareTo("") == 0) {
				// OK for some
				value = -1;
			} else {
				// Parsing uses twoDecimalFormat for all three kinds, so month input may carry a
				// fraction, which the int casts below drop.
				Number nval = formatter.twoDecimalFormat.parse(sval);
				if (nval != null) { value = nval.doubleValue(); }
			}
		} catch (ParseException e) {
			// A ParseException leaves parsed false, so neither validation nor storing happens, no
			// dialog is shown and the field keeps its old text.
			parsed = false;
		}
		// Validation runs only on a parsed value; isValueValid shows its own dialog when it
		// returns false, so this method shows nothing itself.
		if (parsed) { ok = isValueValid(requestcode, value); }
		if (parsed && ok) {
			// interest rate
			if (requestcode >= 400 + 10 && requestcode <= 400 + 50) {
				// The three code ranges are disjoint, so at most one branch runs. Example: code
				// 437 gives row 37, updates settings row 37 and rewrites interestFields[27].
				int row = requestcode - 400;
				settings.setRateChange(row, value);
				// The field is rewritten from the parsed value, not the raw keypad text, so it
				// shows the same formatted form as at load.
				EditText ed = interestFields[row-10];
				ed.setText(formatter.formatZeroAsZero(value, formatter.threeDecimalFormat));
			}
			// months - start
			if (requestcode >= 500 + 10 && requestcode <= 500 + 50) {
				int row = requestcode - 500; 
				// Month values are truncated by the int cast: 12.9 is stored and shown as 12.
				settings.setRateChangeStart(row, (int)value);
				EditText ed = smallFields[row-10];
				ed.setText(formatter.formatNonNegative((int)value, formatter.integerFormat));
			}
			// months - end
			if (requestcode >= 600 + 10 && requestcode <= 600 + 50) {
				// Code 650 gives row 50 and emFields[40], the last index; the range test keeps row
				// - 10 inside 0 to 40 for all three branches.
				int row = requestcode - 600; 
				settings.setRateChangeEnd(row, (int)value);
				EditText ed = emFields[row-10];
				ed.setText(formatter.formatNonNegative((int)value, formatter.integerFormat));
			}
		}
	}
	
	/**
	 * Modal alert with the oops title, the given message and one OK button. It does not block the
	 * caller, which returns on its own right after the dialog is shown.
	 */
	private void showError(String msg) {
		new AlertDialog.Builder(this)
        .setTitle(this.getString(R.string.d_oops))
        .setMessage(msg)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(this.getString(R.string.d_ok), new DialogInterface.OnClickListener()  {
        	// Empty listener: the button closes the dialog and nothing else happens.
        	public void onClick(DialogInterface dialog, int whichButton) { } })
        .show();
	}
	
	/**
	 * Returns true when the value fits the range for its field kind, otherwise shows the matching
	 * message and returns false. Rates must lie in 0 to 1000 and months in 0 to 1200, both ends
	 * inclusive.
	 */
	private boolean isValueValid(int requestcode, double value) {
		// check range
		int errorText = 0;

        // A code outside 410 to 450 never counts as an invalid rate here, whatever the value.
        // Example: code 420 with 1000.0 passes, with 1000.5 fails.
        boolean invalidRate = requestcode >= 400 + 10 && requestcode <= 400 + 50 &&
                !(value >= 0 && value <= 1000.0);

        if (invalidRate) errorText = R.string.d_oob_int;

		// Start and end months share one range: 1200.0 passes, 1200.5 fails, and so does any
		// negative value. The code groups are disjoint, so at most one of the two flags is true
		// and errorText is set once.
		boolean invalidMonth = (requestcode >= 500 + 10 && requestcode <= 500 + 50 ||
                requestcode >= 600 + 10 && requestcode <= 600 + 50) &&
                !(value >= 0 && value <= 1200.0);

        if (invalidMonth) errorText = R.string.d_oob_months;

		// message and return
		if (errorText != 0) {
			// Zero means no range failed, since a string resource id is never 0.
			showError(this.getString(errorText));
			return false;
		}
		return true;
	}
	
	/**
	 * Receives the Keypad result. Only RESULT_OK with a request code in one of the three ranges is
	 * acted on; a cancelled keypad or an unlisted code leaves settings and fields unchanged.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
        	if (requestCode >= 400 + 10 && requestCode <= 400 + 50 || // kypd rate
        		requestCode >= 500 + 10 && requestCode <= 500 + 50 || // kypd start
        		requestCode >= 600 + 10 && requestCode <= 600 + 50    // kypd end
        			) {
            	// The result text is read from this extra key, so Keypad has to return it under
            	// exactly this name.
            	String sval = data.getStringExtra("com.norribex.android.mortgagepro.result");
            	// A missing extra becomes an empty string, which applyValue maps to -1 instead of
            	// parsing.
            	if (sval == null) sval = ""; // allow empty
    			applyValue(requestCode, sval);
            }
        }
    }

    /**
     * Maps the tapped field's view id to a request code of 400, 500 or 600 plus the row. It builds
     * a keypad title, picks the field whose current text seeds the keypad, then starts Keypad for
     * a result under that code.
     */
    @Override
	public void onClick(View v) {
		// requestcode stays 0 and call stays false for any view id not listed, so such a tap
		// builds nothing and starts nothing.
		int requestcode = 0;
		int row         = 0;
		boolean call    = false;
        // The cases mirror the id-to-index mapping in initViews. Adding a row would need a case
        // here, a slot in every array there, and wider range tests in applyValue, isValueValid and
        // onActivityResult.
        switch (v.getId()) {
        // interest rate row
        case R.id.interest10_value: requestcode = 410; call = true; break;
        case R.id.interest11_value: requestcode = 411; call = true; break;
        case R.id.interest12_value: requestcode = 412; call = true; break;
        case R.id.interest13_value: requestcode = 413; call = true; break;
        case R.id.interest14_value: requestcode = 414; call = true; break;
        case R.id.interest15_value: requestcode = 415; call = true; break;
        case R.id.interest16_value: requestcode = 416; call = true; break;
        case R.id.interest17_value: requestcode = 417; call = true; break;
        case R.id.interest18_value: requestcode = 418; call = true; break;
        case R.id.interest19_value: requestcode = 419; call = true; break;

        case R.id.interest20_value: requestcode = 420; call = true; break;
        case R.id.interest21_value: requestcode = 421; call = true; break;
        case R.id.interest22_value: requestcode = 422; call = true; break;
        case R.id.interest23_value: requestcode = 423; call = true; break;
        case R.id.interest24_value: requestcode = 424; call = true; break;
        case R.id.interest25_value: requestcode = 425; call = true; break;
        case R.id.interest26_value: requestcode = 426; call = true; break;
        case R.id.interest27_value: requestcode = 427; call = true; break;
        case R.id.interest28_value: requestcode = 428; call = true; break;
        case R.id.interest29_value: requestcode = 429; call = true; break;

        case R.id.interest30_value: requestcode = 430; call = true; break;
        case R.id.interest31_value: requestcode = 431; call = true; break;
        case R.id.interest32_value: requestcode = 432; call = true; break;
        case R.id.interest33_value: requestcode = 433; call = true; break;
        case R.id.interest34_value: requestcode = 434; call = true; break;
        case R.id.interest35_value: requestcode = 435; call = true; break;
        case R.id.interest36_value: requestcode = 436; call = true; break;
        case R.id.interest37_value: requestcode = 437; call = true; break;
        case R.id.interest38_value: requestcode = 438; call = true; break;
        case R.id.interest39_value: requestcode = 439; call = true; break;

        case R.id.interest40_value: requestcode = 440; call = true; break;
        case R.id.interest41_value: requestcode = 441; call = true; break;
        case R.id.interest42_value: requestcode = 442; call = true; break;
        case R.id.interest43_value: requestcode = 443; call = true; break;
        case R.id.interest44_value: requestcode = 444; call = true; break;
        case R.id.interest45_value: requestcode = 445; call = true; break;
        case R.id.interest46_value: requestcode = 446; call = true; break;
        case R.id.interest47_value: requestcode = 447; call = true; break;
        case R.id.interest48_value: requestcode = 448; call = true; break;
        case R.id.interest49_value: requestcode = 449; call = true; break;

        case R.id.interest50_value: requestcode = 450; call = true; break;

        // start month row
        case R.id.interest10sm_value: requestcode = 510; call = true; break;
        case R.id.interest11sm_value: requestcode = 511; call = true; break;
        case R.id.interest12sm_value: requestcode = 512; call = true; break;
        case R.id.interest13sm_value: requestcode = 513; call = true; break;
        case R.id.interest14sm_value: requestcode = 514; call = true; break;
        case R.id.interest15sm_value: requestcode = 515; call = true; break;
        case R.id.interest16sm_value: requestcode = 516; call = true; break;
        case R.id.interest17sm_value: requestcode = 517; call = true; break;
        case R.id.interest18sm_value: requestcode = 518; call = true; break;
        case R.id.interest19sm_value: requestcode = 519; call = true; break;

        case R.id.interest20sm_value: requestcode = 520; call = true; break;
        case R.id.interest21sm_value: requestcode = 521; call = true; break;
        case R.id.interest22sm_value: requestcode = 522; call = true; break;
        case R.id.interest23sm_value: requestcode = 523; call = true; break;
        case R.id.interest24sm_value: requestcode = 524; call = true; break;
        case R.id.interest25sm_value: requestcode = 525; call = true; break;
        case R.id.interest26sm_value: requestcode = 526; call = true; break;
        case R.id.interest27sm_value: requestcode = 527; call = true; break;
        case R.id.interest28sm_value: requestcode = 528; call = true; break;
        case R.id.interest29sm_value: requestcode = 529; call = true; break;

        case R.id.interest30sm_value: requestcode = 530; call = true; break;
        case R.id.interest31sm_value: requestcode = 531; call = true; break;
        case R.id.interest32sm_value: requestcode = 532; call = true; break;
        case R.id.interest33sm_value: requestcode = 533; call = true; break;
        case R.id.interest34sm_value: requestcode = 534; call = true; break;
        case R.id.interest35sm_value: requestcode = 535; call = true; break;
        case R.id.interest36sm_value: requestcode = 536; call = true; break;
        case R.id.interest37sm_value: requestcode = 537; call = true; break;
        case R.id.interest38sm_value: requestcode = 538; call = true; break;
        case R.id.interest39sm_value: requestcode = 539; call = true; break;

        case R.id.interest40sm_value: requestcode = 540; call = true; break;
        case R.id.interest41sm_value: requestcode = 541; call = true; break;
        case R.id.interest42sm_value: requestcode = 542; call = true; break;
        case R.id.interest43sm_value: requestcode = 543; call = true; break;
        case R.id.interest44sm_value: requestcode = 544; call = true; break;
        case R.id.interest45sm_value: requestcode = 545; call = true; break;
        case R.id.interest46sm_value: requestcode = 546; call = true; break;
        case R.id.interest47sm_value: requestcode = 547; call = true; break;
        case R.id.interest48sm_value: requestcode = 548; call = true; break;
        case R.id.interest49sm_value: requestcode = 549; call = true; break;

        case R.id.interest50sm_value: requestcode = 550; call = true; break;

        // end month row
        case R.id.interest10em_value: requestcode = 610; call = true; break;
        case R.id.interest11em_value: requestcode = 611; call = true; break;
        case R.id.interest12em_value: requestcode = 612; call = true; break;
        case R.id.interest13em_value: requestcode = 613; call = true; break;
        case R.id.interest14em_value: requestcode = 614; call = true; break;
        case R.id.interest15em_value: requestcode = 615; call = true; break;
        case R.id.interest16em_value: requestcode = 616; call = true; break;
        case R.id.interest17em_value: requestcode = 617; call = true; break;
        case R.id.interest18em_value: requestcode = 618; call = true; break;
        case R.id.interest19em_value: requestcode = 619; call = true; break;

        case R.id.interest20em_value: requestcode = 620; call = true; break;
        case R.id.interest21em_value: requestcode = 621; call = true; break;
        case R.id.interest22em_value: requestcode = 622; call = true; break;
        case R.id.interest23em_value: requestcode = 623; call = true; break;
        case R.id.interest24em_value: requestcode = 624; call = true; break;
        case R.id.interest25em_value: requestcode = 625; call = true; break;
        case R.id.interest26em_value: requestcode = 626; call = true; break;
        case R.id.interest27em_value: requestcode = 627; call = true; break;
        case R.id.interest28em_value: requestcode = 628; call = true; break;
        case R.id.interest29em_value: requestcode = 629; call = true; break;

        case R.id.interest30em_value: requestcode = 630; call = true; break;
        case R.id.interest31em_value: requestcode = 631; call = true; break;
        case R.id.interest32em_value: requestcode = 632; call = true; break;
        case R.id.interest33em_value: requestcode = 633; call = true; break;
        case R.id.interest34em_value: requestcode = 634; call = true; break;
        case R.id.interest35em_value: requestcode = 635; call = true; break;
        case R.id.interest36em_value: requestcode = 636; call = true; break;
        case R.id.interest37em_value: requestcode = 637; call = true; break;
        case R.id.interest38em_value: requestcode = 638; call = true; break;
        case R.id.interest39em_value: requestcode = 639; call = true; break;

        case R.id.interest40em_value: requestcode = 640; call = true; break;
        case R.id.interest41em_value: requestcode = 641; call = true; break;
        case R.id.interest42em_value: requestcode = 642; call = true; break;
        case R.id.interest43em_value: requestcode = 643; call = true; break;
        case R.id.interest44em_value: requestcode = 644; call = true; break;
        case R.id.interest45em_value: requestcode = 645; call = true; break;
        case R.id.interest46em_value: requestcode = 646; call = true; break;
        case R.id.interest47em_value: requestcode = 647; call = true; break;
        case R.id.interest48em_value: requestcode = 648; call = true; break;
        case R.id.interest49em_value: requestcode = 649; call = true; break;

        case R.id.interest50em_value: requestcode = 650; call = true; break;
        }
        
        // title and field being edited
        String title = "";
        // Stays null for an unlisted id; it is only read inside the call branch, which that id
        // never enters.
        EditText fieldToEdit = null;

        // rate
        if (requestcode >  400 && requestcode < 500) {
        	// Example: 437 gives row 37, a title ending in " #37" and interestFields[27]. The
        	// strict bounds exclude 400 and 500, which no case assigns.
        	row = requestcode - 400; // rate
        	title = this.getString(R.string.x_interest) + " #" + row;
        	fieldToEdit = interestFields[row-10];
        }
        
        // start month
        if (requestcode >  500 && requestcode < 600) {
        	// Example: 523 gives row 23, the start-month title and smallFields[13].
        	row = requestcode - 500; // start month with rate
        	title = this.getString(R.string.x_smonth) + " #" + row;
        	fieldToEdit = smallFields[row-10];
        } 
        // No upper bound is needed because the switch assigns at most 650. Example: 610 gives row
        // 10 and emFields[0].
        if (requestcode >  600) {
        	row = requestcode - 600; // end month with rate
        	title = this.getString(R.string.x_emonth) + " #" + row;
        	fieldToEdit = emFields[row-10];
        } 
        
        // call view for input
        if (call) {
        	// The extras pass the locale and key mode from settings, the title, the field's
        	// current text as the starting value, and okzero set to true.
        	Intent kpd = new Intent(this, Keypad.class);
            kpd.putExtra("com.norribex.android.mortgagepro.locale", settings.getLocale());
            kpd.putExtra("com.norribex.android.mortgagepro.mode", settings.getKeyMode());
            kpd.putExtra("com.norribex.android.mortgagepro.title", title);
            kpd.putExtra("com.norribex.android.mortgagepro.value", fieldToEdit.getText().toString());
            kpd.putExtra("com.norribex.android.mortgagepro.okzero", true);
            // The request code comes back unchanged in onActivityResult, which is how the result
            // finds its row and kind without storing anything between the two calls.
            startActivityForResult(kpd, requestcode);
        }
	}

	/**
	 * Settings and formatter come from the application object; if either is null the activity
	 * finishes before inflating the layout, because initViews reads both.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (KApplication) getApplicationContext();
        settings = app.settings;
        formatter = app.formatter;
        if (settings == null || formatter == null) { finish(); return; }
        // The layout must be set before initViews, whose findViewById calls depend on it.
        setContentView(R.layout.moreinterests);
        ActionBar ab = getActionBar();
        // Shows the up arrow when an action bar exists; its tap arrives in onOptionsItemSelected
        // as android.R.id.home.
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
        initViews();
    }
    
    /**
     * The up arrow just closes this activity. Accepted edits are already in settings, because
     * applyValue writes each keypad result as it arrives. Any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
