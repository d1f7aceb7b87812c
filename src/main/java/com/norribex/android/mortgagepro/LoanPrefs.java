/*
 * Hosts a preference screen for one loan's settings, stored in a SharedPreferences file chosen by
 * the active loan name. onCreate reads the active loan and currency extras into static fields,
 * builds the number and percent formats, and adds SettingsFragment only on a fresh start. The
 * fragment points the preference manager at that loan's file, loads the stored manual insurance
 * rate and variable rate through the application's LocaleFormatter, and gives every list the same
 * change listener. Picking insurance mode 5 or 9 opens Keypad, and onActivityResult clamps, saves
 * and shows the typed rate. The static fields carry this state between the activity, the fragment
 * and the keypad result.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class LoanPrefs extends AppCompatActivity {

	/**
	 * Set in onCreatePreferences and used by onActivityResult to save a keypad value.
	 */
	static SharedPreferences preferences;

	/**
	 * The insurance mode list, held statically so the listener and onActivityResult can reach it;
	 * onActivityResult returns early while it is null.
	 */
	static ListPreference pmiPreference;

	/**
	 * Rate in percent, saved under "manualpmi" and limited to 0 to 20 after a keypad edit.
	 */
	static double manualPmi;
	
	/**
	 * Rate in percent, saved under "varate" and limited to 0 to 20 after a keypad edit.
	 */
	static double variableRate;
	
	/**
	 * "default" selects the file "Mortgage"; any other name selects Mortgage.loanFilePrefix
	 * followed by the name.
	 */
	static String activeLoan;
	
	/**
	 * Locale string passed on to Keypad, so the keypad parses and shows numbers the same way.
	 */
	static String currency;
	
	/**
	 * Parses keypad results and formats the rates sent to Keypad; set only by applyLocale.
	 */
	static NumberFormat currencyFormat;
	
	static NumberFormat percentFormat;
	
	/**
	 * "default" uses the device locale held by formatter; any other value must look like
	 * "xx_YY". Both formats show at most two fraction digits.
	 */
	private void applyLocale(String currency) {
		Locale locale;
		if (currency.compareTo("default") == 0) {
			locale = ((KApplication) getApplicationContext()).formatter.deviceLocale;
		}
		else {
			// For example, "en_GB" becomes language "en" and country "GB".
			locale = new Locale(currency.substring(0,2), currency.substring(3,5));
		}
		currencyFormat = NumberFormat.getNumberInstance(locale);
		currencyFormat.setMaximumFractionDigits(2);
		percentFormat = NumberFormat.getPercentInstance(locale);
		percentFormat.setMaximumFractionDigits(2);
	}
	
	private static String formatLabel(Activity activity, int message, double rate) {
		String label;
		// Rates are stored in percent, but a percent format multiplies by 100, so 3.25 becomes
		// 0.0325 and shows as 3.25% in an English locale. ListPreference runs its summary through
		// String.format, so each % is doubled to show as a single one.
		rate = rate / 100.0;
		label = activity.getString(message) + " = " + percentFormat.format(rate);
		label = label.replaceAll("%", "%%"); 
		return label;
	}
	
	public static class SettingsFragment 
			extends PreferenceFragmentCompat {

        /**
         * Kept so the shared listener can tell by identity which list changed.
         */
        ListPreference payFrequencyPref;
    	ListPreference amortPref;
    	ListPreference intChangePref;
    	ListPreference insurancePref;
    	ListPreference extraPayPref;
    	ListPreference showTermPref;
    	ListPreference taxPref;
    	ListPreference roundingPref;
    	ListPreference beginEndPref;
    	ListPreference loanTypePref;
		LocaleFormatter store;

		private void trackPage(String pageString) {
		}
		
        @SuppressLint({ "CommitPrefEdits", "ApplySharedPref" })
		@Override
		public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			// Request code 1 carries the manual insurance rate and 2 carries the variable rate,
			// both from Keypad. A keypad closed without Enter gives no data, so nothing is stored.
			if (requestCode == 1 || requestCode == 2) {
				if (data == null || pmiPreference == null) {
					return;
				}
				String result = data.getStringExtra("com.norribex.android.mortgagepro.result");
				Double number = 0.0;
				// An empty or unparsable result counts as 0. The value is then clamped to 0 to 20,
				// so a typed 25 is saved as 20.
				if (result != null && result.compareTo("") != 0) {
					try {
						Number num = currencyFormat.parse(result);
						if (num != null) {
							number = num.doubleValue();
						}
					}
					catch (ParseException e) {
						number = 0.0;
					}
				}
				if (number < 0.0) {
					number = 0.0;
				}
				if (number > 20.0) {
					number = 20.0;
				}
				String key;
				int message;
				if (requestCode == 1) {
					manualPmi = number;
					message = R.string.en_p_manualpmi;
					key = "manualpmi";
				} else {
					variableRate = number;
					message = R.string.en_p_valoan;
					key = "varate";
				}
				String label;
				// The summary is updated only while the fragment is attached, but the value is
				// saved either way.
				FragmentActivity activity = getActivity();
				if (activity != null) {
					label = formatLabel(activity, message, number);
					pmiPreference.setSummary(label);
				}
				SharedPreferences.Editor editor = preferences.edit();
				store.putDouble(editor, key, number);
				// commit writes synchronously, so the rate is on disk before this method returns.
				editor.commit();
			}
		}
		
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			final FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			KApplication application = (KApplication) activity.getApplicationContext();
		    // The settings screen closes when the application's settings is null.
		    if (application.settings == null) {
		    	getActivity().finish();
		    	return;
		    }
			Preference.OnPreferenceChangeListener listener;
			// Every list value must be an integer string, since it goes through Integer.parseInt;
			// a non-integer value throws here.
			listener = (Preference preference, Object newValue) -> {
					ListPreference listPreference = (ListPreference) preference;
					String value = String.valueOf(newValue);
					int indexValue = Integer.parseInt(value);
					// Modes 5 and 9 need a number, so they open Keypad with the current rate
					// formatted for the loan's locale. The summary for these modes is set later,
					// by onActivityResult.
					if ((listPreference == pmiPreference) && (indexValue == 5 || indexValue == 9)) {
						if (indexValue == 5) {
							Intent intent = new Intent(getActivity(), Keypad.class);
		                	intent.putExtra("com.norribex.android.mortgagepro.locale", currency);
							intent.putExtra("com.norribex.android.mortgagepro.title", getString(R.string.en_p_manualpmi));
		                	intent.putExtra("com.norribex.android.mortgagepro.value", currencyFormat.format(manualPmi));
							startActivityForResult(intent, 1);
							listPreference.setValue(value);
						}
						if (indexValue == 9) {
							Intent intent = new Intent(getActivity(), Keypad.class);
		                	intent.putExtra("com.norribex.android.mortgagepro.locale", currency);
							intent.putExtra("com.norribex.android.mortgagepro.title", getString(R.string.en_p_valoan));
		                	intent.putExtra("com.norribex.android.mortgagepro.value", currencyFormat.format(variableRate));
							startActivityForResult(intent, 2);
							listPreference.setValue(value);
						}
					}
					else {
						listPreference.setValue(value);
						CharSequence label = listPreference.getEntry();
						listPreference.setSummary(label);
					}
					// Each known list passes a fixed page path to trackPage.
					try {
						if (listPreference == payFrequencyPref) {
							trackPage("loanSettings/PaymentFrequency");
						}
						if (listPreference == amortPref) {
							trackPage("loanSettings/CompoundFrequency");
						}
						if (listPreference == pmiPreference) {
							trackPage("loanSettings/MortgageInsurance");
						}
						if (listPreference == extraPayPref) {
							trackPage("loanSettings/ExtraPayments");
						}
						if (listPreference == intChangePref) {
							trackPage("loanSettings/InterestChange");
						}
						if (listPreference == beginEndPref) {
							trackPage("loanSettings/InitialPayment");
						}
						if (listPreference == roundingPref) {
							trackPage("loanSettings/Rounding");
						}
						if (listPreference == showTermPref) {
							trackPage("loanSettings/Term");
						}
						if (listPreference == taxPref) {
							trackPage("loanSettings/Tax");
						}
						if (listPreference == insurancePref) {
							trackPage("loanSettings/Insurance");
						}
						if (listPreference == loanTypePref) {
							trackPage("loanSettings/LoanType");
						}
					}
					catch (Exception e) {
					}
					// Returning false stops the framework from applying newValue itself, because
					// the listener has already stored it with setValue.
					return false;
			};
			
            String prefsName = "Mortgage";
            if (LoanPrefs.activeLoan.compareTo("default") != 0) {
            	prefsName = Mortgage.loanFilePrefix+LoanPrefs.activeLoan;
            }
            // The file name must be set before the preferences are inflated so that they read and
            // write this loan's file.
            getPreferenceManager().setSharedPreferencesName(prefsName);

            store = ((KApplication) activity.getApplicationContext()).formatter;
            preferences = getPreferenceManager().getSharedPreferences();
            // Missing rates default to 0.0.
            manualPmi = store.getDouble(preferences, "manualpmi", 0.0);
            variableRate = store.getDouble(preferences, "varate", 0.0);

            // Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.loanprefs);
			
            // Each list that exists gets the shared listener and shows its selected entry as its
            // summary.
            payFrequencyPref = findPreference("payfreq");
            if (payFrequencyPref != null) {
            	payFrequencyPref.setOnPreferenceChangeListener( listener );
            	payFrequencyPref.setSummary(payFrequencyPref.getEntry());
			}
			
            showTermPref =  findPreference("showtermmode");
            if (showTermPref != null) {
            	showTermPref.setOnPreferenceChangeListener( listener );
            	showTermPref.setSummary(showTermPref.getEntry());
			}
            
            amortPref = findPreference("amortform");
            if (amortPref != null) {
            	amortPref.setOnPreferenceChangeListener( listener );
            	amortPref.setSummary(amortPref.getEntry());
			}
            
        	extraPayPref = findPreference("extrapaymode");
            if (extraPayPref != null) {
            	extraPayPref.setOnPreferenceChangeListener( listener );
            	extraPayPref.setSummary(extraPayPref.getEntry());
			}
        	
        	intChangePref = findPreference("intchangemode");
            if (intChangePref != null) {
            	intChangePref.setOnPreferenceChangeListener( listener );
            	intChangePref.setSummary(intChangePref.getEntry());
			}

        	roundingPref = findPreference("roundmode");
            if (roundingPref != null) {
            	roundingPref.setOnPreferenceChangeListener( listener );
            	roundingPref.setSummary(roundingPref.getEntry());
			}

			pmiPreference = findPreference("pmimode");
            if (pmiPreference != null) {
				pmiPreference.setOnPreferenceChangeListener( listener );
            	// pmimode must hold an integer string. Modes 5 and 9 show the stored rate instead
            	// of the entry text.
            	int pmiMode = Integer.parseInt(pmiPreference.getValue());
                if (pmiMode == 5) {
	            	String label = formatLabel(activity, R.string.en_p_manualpmi, manualPmi);
	            	pmiPreference.setSummary(label);
	            }
                else if (pmiMode == 9) {
	            	String label = formatLabel(activity, R.string.en_p_valoan, variableRate);
	            	pmiPreference.setSummary(label);
	            }
                else {
                	CharSequence label = pmiPreference.getEntry();
                	pmiPreference.setSummary(label);
                }
			}
        	
        	taxPref = findPreference("taxmode");
            if (taxPref != null) {
            	taxPref.setOnPreferenceChangeListener( listener );
            	taxPref.setSummary(taxPref.getEntry());
			}
        	
            insurancePref = findPreference("insmode");
            if (insurancePref != null) {
            	insurancePref.setOnPreferenceChangeListener( listener );
            	insurancePref.setSummary(insurancePref.getEntry());
			}
        	
        	beginEndPref = findPreference ("beginendmode");
            if (beginEndPref != null) {
            	beginEndPref.setOnPreferenceChangeListener( listener );
            	beginEndPref.setSummary(beginEndPref.getEntry());
			}
            
        	loanTypePref = findPreference ("loantype");
            if (loanTypePref != null) {
            	loanTypePref.setOnPreferenceChangeListener( listener );
            	loanTypePref.setSummary (loanTypePref.getEntry());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
    	// A missing extra means the default loan file.
    	activeLoan = getIntent().getStringExtra("com.norribex.android.mortgagepro.activeloan");
    	if (activeLoan == null) {
    		activeLoan = "default";
    	}
		
       	// Without a currency extra, the formats keep whatever the static fields already hold.
       	currency = getIntent().getStringExtra("com.norribex.android.mortgagepro.currency");
       	if (currency != null) {
       		applyLocale(currency);
       	}
        
        // A recreated screen gets its settings fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }
        // Only a fresh start adds the fragment, so a recreated screen does not stack a second
        // copy.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, new SettingsFragment());
        transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action-bar up arrow closes the settings screen.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
