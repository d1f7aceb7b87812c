/*
 * A full-screen numeric keypad that lets the user type one number and hands it back to the caller
 * as a string. onCreate reads the caller's extras (title, locale, mode, okzero, starting value),
 * picks a NumberFormat and decimal separator from the locale, and seeds the raw input. Screen
 * buttons arrive through onClick and hardware keys through onKeyDown. Both translate into the key
 * codes below and call pressKey, which is the only place that changes input and the shown text.
 * Enter returns the raw input in the result extra, while Back and the up arrow close without
 * setting a result.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class Keypad
		extends Activity
		implements View.OnClickListener {

	// Key codes handled by pressKey; the digits use their own values 0 to 9.
	private static final int KEY_COMMA = 10;
	private static final int KEY_PERIOD = 11;
	private static final int KEY_CLEAR = 12;
	private static final int KEY_DELETE = 13;
	private static final int KEY_ENTER = 14;
	/**
	 * KEY_POINT comes only from the on-screen point button and is always taken as the decimal
	 * separator. KEY_PERIOD and KEY_COMMA come from hardware keys and count only when they match
	 * pointKeyCode.
	 */
	private static final int KEY_POINT = 15;
	private static final int KEY_BACK = 16;

	TextView heading;
	
	/**
	 * Shows the formatted number, with the locale's grouping, while input keeps the raw string
	 * behind it.
	 */
	EditText inputView;
	
	NumberFormat formatter;
	
	String decimalSeparator;
	
	/**
	 * Raw typed value: digits plus at most one decimalSeparator, with no grouping or spaces. New
	 * keys other than delete are ignored once it reaches 16 characters.
	 */
	String input;
	
	/**
	 * In mode 1 the starting value is shown dimmed and the first key press replaces it; in any
	 * other mode it is kept for editing.
	 */
	int mode;

	/**
	 * Counts every pressKey call, including Back, Clear, Enter and unmapped buttons.
	 */
	int pressCount=0;
	
	/**
	 * Either KEY_PERIOD or KEY_COMMA, set in onCreate together with decimalSeparator; it tells
	 * which hardware key acts as the decimal point.
	 */
	int pointKeyCode;
	
	/**
	 * Removes whitespace and parses with the locale formatter; an empty or unparsable string gives
	 * 0.0.
	 */
	private double parseValue(String input) {
		input = input.replaceAll("\\s", "");
		double number = 0.0;
		try {
			Number num = formatter.parse(input);
			if (num != null) {
				number = num.doubleValue();
			}
		}
		catch (ParseException e) {
		}
		return number;
	}

	@SuppressLint("SetTextI18n")
	public void pressKey(int key) {	
		
		pressCount++;
		if (key == KEY_BACK) { 
			finish();
			return;
		}
		if (key == KEY_CLEAR) { 
			input = "";
			inputView.setText(input);
			return;
		}
		if (key == KEY_ENTER) { 
			Intent resultIntent = new Intent();
			resultIntent.putExtra("com.norribex.android.mortgagepro.result", input);
	        setResult(RESULT_OK, resultIntent);
			finish();
			return;
		}
		// In mode 1 the first key to get this far clears the prefilled value and restores white
		// text, so typing replaces the value instead of extending it.
		if ((mode == 1) && (pressCount == 1)) {
			input = "";
			inputView.setText(input);
			inputView.setTextColor(Color.WHITE);
		}
		String shownText = inputView.getText().toString();
		
		int length = input.length();
		// Delete stays allowed at the 16-character cap so that a full value can still be
		// shortened.
		if (length >= 16 && key != KEY_DELETE) {
			return;
		}
		// Reformats what is left, and the formatter drops a trailing separator, so it is appended
		// back. For example, with a period, "12.5" becomes input "12.", which formats as "12" and
		// is shown as "12.". When only one character was left, the field is emptied instead.
		if (key == KEY_DELETE) { 
			if (length > 0) {
				input = input.substring(0, length - 1);
				if (length > 1) {
					shownText = formatter.format(this.parseValue(input));
					if (input.endsWith(decimalSeparator)) { 
						shownText = shownText + decimalSeparator;
					}
					inputView.setText(shownText);
				}
				else {
					inputView.setText("");
				}
			}
			return;
		}
		// Adds the separator only once. shownText is reused rather than reformatted, because
		// formatting "12." would lose the point.
		if ((key == KEY_POINT) || ((key == KEY_PERIOD) && (pointKeyCode == KEY_PERIOD)) || ((key == KEY_COMMA) && (pointKeyCode == KEY_COMMA)) ) {
			if (!input.contains(decimalSeparator)) {
				input = input + decimalSeparator;
				inputView.setText(shownText + decimalSeparator);
			}
			return;
		}
		// Any key other than 0 to 9 leaves digit empty, so input is unchanged but the field is
		// still reformatted.
		String digit = "";
		switch (key) {
			case 0: {
				digit = "0";
				break;
			}
			case 1: {
				digit = "1";
				break;
			}
			case 2: {
				digit = "2";
				break;
			}
			case 3: {
				digit = "3";
				break;
			}
			case 4: {
				digit = "4";
				break;
			}
			case 5: {
				digit = "5";
				break;
			}
			case 6: {
				digit = "6";
				break;
			}
			case 7: {
				digit = "7";
				break;
			}
			case 8: {
				digit = "8";
				break;
			}
			case 9: {
				digit = "9";
				break;
			}
		}
		input = input + digit;
		// In a locale that groups with commas, input "1234567" shows as "1,234,567", while input
		// itself keeps no grouping.
		inputView.setText(formatter.format(this.parseValue(input)));
	}

	@Override
	public void onClick(View v) {
		// Stays -1 for a view with none of the listed ids, and pressKey then only reformats the
		// field.
		int key = -1;
		switch (v.getId()) {
			case R.id.enter: {
				key = KEY_ENTER;
				break;
			}
			case R.id.clr: {
				key = KEY_CLEAR;
				break;
			}
			case R.id.del: {
				key = KEY_DELETE;
				break;
			}
			case R.id.point: {
				key = KEY_POINT;
				break;
			}
			case R.id.zero: {
				key = 0;
				break;
			}
			case R.id.one: {
				key = 1;
				break;
			}
			case R.id.two: {
				key = 2;
				break;
			}
			case R.id.three: {
				key = 3;
				break;
			}
			case R.id.four: {
				key = 4;
				break;
			}
			case R.id.five: {
				key = 5;
				break;
			}
			case R.id.six: {
				key = 6;
				break;
			}
			case R.id.seven: {
				key = 7;
				break;
			}
			case R.id.eight: {
				key = 8;
				break;
			}
			case R.id.nine: {
				key = 9;
				break;
			}
		}
		this.pressKey(key);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keypad);
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		heading = findViewById(R.id.heading);
		heading.setText(getIntent().getStringExtra("com.norribex.android.mortgagepro.title"));
		
		inputView = findViewById(R.id.inputvalue);
		// Not focusable, so the system soft keyboard does not open and every change goes through
		// pressKey.
		inputView.setFocusable(false);
		// Buttons
		Button zero = findViewById(R.id.zero);
		Button one = findViewById(R.id.one);
		Button two = findViewById(R.id.two);
		Button three = findViewById(R.id.three);
		Button four = findViewById(R.id.four);
		Button five = findViewById(R.id.five);
		Button six = findViewById(R.id.six);
		Button seven = findViewById(R.id.seven);
		Button eight = findViewById(R.id.eight);
		Button nine = findViewById(R.id.nine);
		Button del = findViewById(R.id.del);
		Button clr = findViewById(R.id.clr);
		Button point = findViewById(R.id.point);
		zero.setOnClickListener(this);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		seven.setOnClickListener(this);
		eight.setOnClickListener(this);
		nine.setOnClickListener(this);
		del.setOnClickListener(this);
		clr.setOnClickListener(this);
		point.setOnClickListener(this);

		Button enter = findViewById(R.id.enter);
		enter.setOnClickListener(this);

		// Period is the default, and only the locale's format can switch it to comma. A missing
		// locale extra means "default", the device's format.
		pointKeyCode = KEY_PERIOD;
		decimalSeparator = ".";
		
		String loc = getIntent().getStringExtra("com.norribex.android.mortgagepro.locale");
		if (loc == null) {
			loc = "default";
		}
		if (loc != null) {
			if (loc.compareTo("default") == 0) {
				formatter = NumberFormat.getNumberInstance();
			} else {
				// A locale string looks like "xx_YY": the language is characters 0 to 1 and the
				// country is characters 3 to 4.
				Locale locale = new Locale(loc.substring(0,2), loc.substring(3,5));
				formatter = NumberFormat.getNumberInstance(locale);
			}
			try {
				// Detects a comma-decimal locale by parsing "1,1". Where comma groups digits this
				// gives 11; where comma is the decimal point it gives 1.1, and both point settings
				// switch to comma. A parse failure keeps period.
				Number num = formatter.parse("1,1");
				if ((num != null) && (num.doubleValue() == 1.1)) {
					pointKeyCode = KEY_COMMA;			
					decimalSeparator = ",";
				}
			}
			catch (ParseException e) {
				pointKeyCode = KEY_PERIOD;			
				decimalSeparator = ".";
			}
		}
		// The on-screen point button shows whichever separator was chosen.
		point.setText(decimalSeparator);
		
		int color = Color.parseColor("#2F4F4F");
		mode = getIntent().getIntExtra("com.norribex.android.mortgagepro.mode", 0);
		if (mode == 1) {
			inputView.setTextColor(color);
		}
		
		boolean okZero = getIntent().getBooleanExtra("com.norribex.android.mortgagepro.okzero", false);
		
		input = getIntent().getStringExtra("com.norribex.android.mortgagepro.value");
		if (input != null) {
			// A starting zero, "0" or "0.00" with the locale separator, is blanked unless okzero
			// is true, so the user starts on an empty field.
			if (((input.compareTo("0") == 0) || (input.compareTo("0" + decimalSeparator + "00") == 0)) && !okZero) {
				input = "";
			}
			// Zero fractions of one or two digits are cut: "1,250.00" becomes "1,250" and "3.0"
			// becomes "3", while ".50" stays.
			if (input.endsWith(decimalSeparator + "0")) {
				input = input.substring(0, input.length() - 2);
			}
			if (input.endsWith(decimalSeparator + "00")) {
				input = input.substring(0, input.length() - 3);
			}
		}
		else {
			input = "";
		}
		// The field shows the value with its grouping, then input drops the grouping character and
		// whitespace, so "1,250" is shown while input becomes "1250".
		inputView.setText(input);
		// Strip the grouping separator, which is the opposite of the decimal one
		if (pointKeyCode == KEY_PERIOD) {
			input = input.replaceAll(",", "");			
		}
		else {
			input = input.replaceAll("\\.", "");						
		}
		input = input.replaceAll("\\s", "");						
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Every key event is consumed by returning true, including unmapped keys, which just skip
	    // pressKey. Back therefore closes through pressKey rather than through the default
	    // handling.
	    int key = -1;
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK: { 
			key = KEY_BACK;
			break;
	    }
	    case KeyEvent.KEYCODE_COMMA: {
			key = KEY_COMMA;
			break;
	    }
	    case KeyEvent.KEYCODE_PERIOD: {
			key = KEY_PERIOD;
			break;
	    }
	    case KeyEvent.KEYCODE_ENTER: {
			key = KEY_ENTER;
			break;
	    }
	    case KeyEvent.KEYCODE_NUMPAD_ENTER: {
			key = KEY_ENTER;
			break;
	    }
	    case KeyEvent.KEYCODE_DEL: {
			key = KEY_DELETE;
			break;
	    }
	    case KeyEvent.KEYCODE_0:
	    case KeyEvent.KEYCODE_NUMPAD_0: {
			key = 0;
			break;
	    }
	    case KeyEvent.KEYCODE_1:
	    case KeyEvent.KEYCODE_NUMPAD_1: {
			key = 1;
			break;
	    }
	    case KeyEvent.KEYCODE_2:
	    case KeyEvent.KEYCODE_NUMPAD_2: {
			key = 2;
			break;
	    }
	    case KeyEvent.KEYCODE_3:
	    case KeyEvent.KEYCODE_NUMPAD_3: {
			key = 3;
			break;
	    }
	    case KeyEvent.KEYCODE_4:
	    case KeyEvent.KEYCODE_NUMPAD_4: {
			key = 4;
			break;
	    }
	    case KeyEvent.KEYCODE_5:
	    case KeyEvent.KEYCODE_NUMPAD_5: {
			key = 5;
			break;
	    }
	    case KeyEvent.KEYCODE_6:
	    case KeyEvent.KEYCODE_NUMPAD_6: {
			key = 6;
			break;
	    }
	    case KeyEvent.KEYCODE_7:
	    case KeyEvent.KEYCODE_NUMPAD_7: {
			key = 7;
			break;
	    }
	    case KeyEvent.KEYCODE_8:
	    case KeyEvent.KEYCODE_NUMPAD_8: {
			key = 8;
			break;
	    }
	    case KeyEvent.KEYCODE_9:
	    case KeyEvent.KEYCODE_NUMPAD_9: {
			key = 9;
			break;
	    }
	    default: {
			break;
	    }
	    }
	    if (key >= 0) {
	    	pressKey(key);
	    }
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action-bar up arrow closes without a result, like Back.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
