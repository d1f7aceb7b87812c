/*
 * Settings screen for the app: a preference fragment shows list settings stored in the "Mortgage"
 * shared preferences, and two of them (calculator app and currency format) get their choices built
 * at run time. Those two lists are held in static arrays. onCreate fills each with a single
 * loading placeholder and starts a background task, which builds the real list and then pushes it
 * into the static ListPreference the fragment found. Because the arrays are static they survive
 * later visits within the process, so the slow load runs only while an array is still null. One
 * shared change listener stores each list value and shows its entry as the summary.
 */
package com.norribex.android.mortgagepro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class AppPrefs extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Each values array runs parallel to its entries array: picking entry i stores value i, and
	 * index 0 is the default choice.
	 */
	static CharSequence[] calcAppValues;
	static CharSequence[] calcAppEntries;
	/**
	 * Set by the fragment and read by a load task's onPostExecute, so the task can update
	 * whichever screen is showing.
	 */
	static ListPreference calcAppPreference;
	static CharSequence[] currencyValues;
	static CharSequence[] currencyEntries;
	static ListPreference currencyPreference;

	private void loadCalcAppList() {
		PackageManager packageManager = this.getPackageManager();
		Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only activities that appear in the launcher are offered, and sorting by display name
		// orders them by label.
		List<ResolveInfo> apps = packageManager.queryIntentActivities(launchIntent,0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
		// One extra slot for the default entry: with 20 launcher apps both arrays get 21 entries,
		// and app k lands at index k+1.
		int cnt = apps.size() + 1;
		calcAppEntries = new CharSequence[cnt];
		calcAppValues = new CharSequence[cnt];
		calcAppEntries[0] = getString(R.string.p_default);
		calcAppValues[0] = "default";
		for (int ind=1; ind<cnt; ind++) {
			ResolveInfo cr = apps.get(ind - 1);
			String en = cr.loadLabel(getPackageManager()).toString();
			// Labels containing a percent sign, or one character long or shorter, are shown as
			// Unknown.
			if (en.contains("%"))
				en = "Unknown";
			if (en.length() <= 1)
				en = "Unknown";
			calcAppEntries[ind] = en;
			// The stored value is the package name and the activity class name joined by an
			// asterisk.
			calcAppValues[ind] = cr.activityInfo.applicationInfo.packageName + "*" + cr.activityInfo.name;
		}
	}

	private void loadCurrencyList() {
		// Sized for every available locale, but only the first cnt rows get filled; each row holds
		// the display text and then the stored key.
		String[][] currencyLocales = new String[NumberFormat.getAvailableLocales().length][2];
		int cnt = 0;
		for (int ind=0; ind<currencyLocales.length; ind++) {
			String language = NumberFormat.getAvailableLocales()[ind].getLanguage();
			String country = NumberFormat.getAvailableLocales()[ind].getCountry();
			// Language-only locales are skipped because a currency is looked up by country.
			if (country.compareTo("") == 0)
				continue;
			String name = language + "_" + country;
			String description = NumberFormat.getAvailableLocales()[ind].getDisplayCountry();
			String lname = NumberFormat.getAvailableLocales()[ind].getDisplayLanguage();
			Locale locale = new Locale(language, country);
			// Starts as the placeholder sign and keeps it when the locale has no currency or the
			// lookup throws; such locales are dropped just below.
			String sym = "\u00A4";
			// noinspection CatchMayIgnoreException
			try {
				Currency currency = Currency.getInstance(locale);
				sym = currency.getSymbol(locale);
			} catch (Exception ignore) {
			}
			if (sym.equals("\u00A4"))
				continue;
			// Symbols longer than four characters are left out; a kept row reads as "Country
			// (Language)" with the key language_COUNTRY.
			if (sym.length() <= 4) {
				currencyLocales[cnt][0] = description + " (" + lname + ")";
				currencyLocales[cnt][1] = name;
				cnt++;
			}
		}
		// Only the filled rows are sorted, by display text, since the unused tail rows hold nulls.
		Arrays.sort(currencyLocales,0,cnt,(o1, o2) -> o1[0].compareTo(o2[0]));
		// cnt now also counts the default entry: with 3 kept locales cnt becomes 4, and locale row
		// c is copied to slot c+1.
		cnt++;
		currencyEntries = new CharSequence[cnt];
		currencyValues = new CharSequence[cnt];
		currencyEntries[0] = getString(R.string.p_default);
		currencyValues[0] = "default";
		int c = 0;
		while (c < cnt-1) {
			currencyEntries[c+1] = currencyLocales[c][0];
			currencyValues[c+1] = currencyLocales[c][1];
			c++;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
		// Arrays still set from an earlier visit are reused, so a task runs only on the first
		// visit or after a load was abandoned.
		if (calcAppEntries == null) {
			// Set temporary values.
			calcAppEntries = new CharSequence[1];
			calcAppValues = new CharSequence[1];
			calcAppEntries[0] = getString(R.string.p_loading);
			calcAppValues[0] = "default";
			// Now, much more slowly, load the app list itself.
			new CalcAppLoadTask(this).execute();
		}
		if (currencyEntries == null) {
			// Set temporary values.
			currencyEntries = new CharSequence[1];
			currencyValues = new CharSequence[1];
			currencyEntries[0] = getString(R.string.p_loading);
			currencyValues[0] = "default";
			// Now, much more slowly, load the currency list itself.
			new CurrencyLoadTask(this).execute();
		}
		// A recreated screen gets its settings fragment back from the saved state.
		if (savedInstanceState != null) {
			return;
		}
		// The fragment fills the activity's root content view.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(android.R.id.content, new SettingsFragment());
		transaction.commit();
	}

	private static class CalcAppLoadTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<AppPrefs> prefsRef;

		CalcAppLoadTask(AppPrefs prefs) {
			super();
			// Use WeakReference to avoid leaking the activity.
			prefsRef = new WeakReference<>(prefs);
		}

		@Override
		protected Void doInBackground(Void... params) {
			AppPrefs prefs = prefsRef.get();
			// Nothing is loaded if the activity has been collected or is finishing. The
			// placeholder is then dropped, so the next visit loads the list again.
			if ((prefs != null) && !prefs.isFinishing())
			prefs.loadCalcAppList();
			else calcAppEntries = null;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after loading. The summary is refreshed because a saved
			// value can match an entry only now; the placeholder list holds just "default".
			calcAppPreference.setEntries(calcAppEntries);
			calcAppPreference.setEntryValues(calcAppValues);
			calcAppPreference.setSummary(calcAppPreference.getEntry());
		}
	}

	private static class CurrencyLoadTask extends AsyncTask<Void, Void, Void> {
		private WeakReference<AppPrefs> prefsRef;

		CurrencyLoadTask(AppPrefs prefs) {
			super();
			// Use WeakReference to avoid leaking the activity.
			prefsRef = new WeakReference<>(prefs);
		}

		@Override
		protected Void doInBackground(Void... params) {
			AppPrefs prefs = prefsRef.get();
			// Same rule as the calculator task: the list is dropped when the activity is gone or
			// finishing.
			if ((prefs != null) && !prefs.isFinishing())
			prefs.loadCurrencyList();
			else currencyEntries = null;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			currencyPreference.setEntries(currencyEntries);
			currencyPreference.setEntryValues(currencyValues);
			currencyPreference.setSummary(currencyPreference.getEntry());
		}
	}

	public static class SettingsFragment extends PreferenceFragmentCompat {
		ListPreference yearPreference;
		ListPreference monthPreference;
		ListPreference graphPreference;
		ListPreference colourPreference;
		ListPreference keyPreference;
		ListPreference stackPreference;

		private void logSettingChange(String action) {
		}

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			// A single listener serves every list setting; it writes the value itself and shows
			// the matching entry as the summary.
			Preference.OnPreferenceChangeListener listener =
					(preference, newValue) -> {
						ListPreference pref = (ListPreference) preference;
						pref.setValue(String.valueOf(newValue));
						pref.setSummary(pref.getEntry());
                        //noinspection ConstantConditions
                        try {
                            if (pref == keyPreference)
                                logSettingChange("appSettings/Keypad");
                            if (pref == yearPreference)
                                logSettingChange("appSettings/Year");
                            if (pref == monthPreference)
                                logSettingChange("appSettings/PaymentDate");
                            if (pref == graphPreference)
                                logSettingChange("appSettings/Graph");
                            if (pref == colourPreference)
                                logSettingChange("appSettings/TextColor");
                            if (pref == currencyPreference)
                                logSettingChange("appSettings/CurrencyFormat");
                            if (pref == calcAppPreference)
                                logSettingChange("appSettings/CalculatorApp");
                            if (pref == stackPreference)
                                logSettingChange("appSettings/StackMode");
                        } catch (Exception ignore) {
                        }
						// Returning false stops the framework from storing the value a second
						// time, since setValue above already stored it.
						return false;
					};
			// Must come before the XML is loaded, so that values are read from and written to the
			// Mortgage file rather than the default preferences.
			getPreferenceManager().setSharedPreferencesName("Mortgage");
			addPreferencesFromResource(R.xml.appprefs);
			calcAppPreference = findPreference("calcapp");
			if (calcAppPreference != null) {
				calcAppPreference.setOnPreferenceChangeListener(listener);
				// Shows whatever the static arrays hold now, either the placeholder or the loaded
				// list; a running task replaces it when it finishes.
				calcAppPreference.setEntries(calcAppEntries);
				calcAppPreference.setEntryValues(calcAppValues);
				calcAppPreference.setSummary(calcAppPreference.getEntry());
			}
			currencyPreference = findPreference("currencymode");
			if (currencyPreference != null) {
				currencyPreference.setOnPreferenceChangeListener(listener);
				currencyPreference.setEntries(currencyEntries);
				currencyPreference.setEntryValues(currencyValues);
				currencyPreference.setSummary(currencyPreference.getEntry());
			}
			// The remaining lists keep their entries from the XML, so they need only the listener
			// and a summary.
			yearPreference = findPreference("showyearmode");
			if (yearPreference != null) {
				yearPreference.setOnPreferenceChangeListener(listener);
				yearPreference.setSummary(yearPreference.getEntry());
			}
			monthPreference = findPreference("showmonthmode");
			if (monthPreference != null) {
				monthPreference.setOnPreferenceChangeListener(listener);
				monthPreference.setSummary(monthPreference.getEntry());
			}
			graphPreference = findPreference("agraphmode");
			if (graphPreference != null) {
				graphPreference.setOnPreferenceChangeListener(listener);
				graphPreference.setSummary(graphPreference.getEntry());
			}
			colourPreference = findPreference("colourmode");
			if (colourPreference != null) {
				colourPreference.setOnPreferenceChangeListener(listener);
				colourPreference.setSummary(colourPreference.getEntry());
			}
			keyPreference = findPreference("keymode");
			if (keyPreference != null) {
				keyPreference.setOnPreferenceChangeListener(listener);
				keyPreference.setSummary(keyPreference.getEntry());
			}
			stackPreference = findPreference("stackmode");
			if (stackPreference != null) {
				stackPreference.setOnPreferenceChangeListener(listener);
				stackPreference.setSummary(stackPreference.getEntry());
			}
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen and returns to the activity that opened it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
