/*
 * Builds locale-aware NumberFormat instances and turns doubles into display strings, with helpers
 * for dialogs, package checks and storing doubles in SharedPreferences. The constructor only
 * records the device locale and whether its language is French or Spanish. updateFormats must run
 * before any format method, because it picks the locale from the saved setting and creates all the
 * public formats. The format methods choose between a whole-number and a two-decimal or currency
 * format in formatAdaptive. The positive, non-negative and zero-as-zero variants return an empty
 * string for values they do not show.
 */
package com.norribex.android.mortgagepro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class LocaleFormatter {
    private FragmentActivity activity;
    private LoanSettings settings;
    /**
     * Set by updateFormats to the device locale, the saved locale, or en_US when the currency
     * lookup fails.
     */
    public Locale locale;
    /**
     * All null until updateFormats runs; each call replaces them with new instances for the
     * current locale.
     */
    public NumberFormat integerFormat, oneDecimalFormat, twoDecimalFormat, threeDecimalFormat;
    public NumberFormat percentFormat, percentFormatThreeDigits, precisepercentFormat;
    public NumberFormat currencyFormat, preciseCurrencyFormat;
    public String currencySymbol;
    public Locale deviceLocale;
    /**
     * Set once in the constructor from the device language, not from the locale chosen in
     * settings.
     */
    public Boolean isSpanish, isFrench;

    /**
     * Reads a double stored by putDouble as raw long bits; the long -1 marks a missing key and
     * gives defaultValue. When the key holds a float, getLong throws ClassCastException and the
     * float is read instead, where -1 also gives defaultValue, so a stored float of -1.0 reads the
     * same as a missing key.
     */
    public double getDouble(SharedPreferences prefs, String key, double defaultValue) {
        try {
            long bits = prefs.getLong(key, -1);
            return bits == -1 ? defaultValue : Double.longBitsToDouble(bits);
        } catch ( ClassCastException e ) {
            // Older values may have been stored as floats
            float floatValue = prefs.getFloat(key, -1);
            return floatValue == -1 ? defaultValue : floatValue;
        }
    }

    public LocaleFormatter(FragmentActivity callingActivity, LoanSettings callingSettings) {
        settings = callingSettings;
        activity = callingActivity;

        double languageHelper = 0.0;

        // From Android N the configuration holds a locale list whose first entry is the primary
        // locale; older releases only have the single config.locale field.
        int sdkVersion = Build.VERSION.SDK_INT;
        Configuration config = activity.getResources().getConfiguration();
        if (sdkVersion >= Build.VERSION_CODES.N) {
            deviceLocale = config.getLocales().get(0);
        } else {
            deviceLocale = config.locale;
        }


        // Only the language code is compared, so fr matches for any region, for example fr_CA; of
        // the three comparisons only the French and Spanish results are kept.
        String dlangs = deviceLocale.getLanguage();
        languageHelper = dlangs.compareTo("fr");
        isFrench = languageHelper == 0;
        languageHelper = dlangs.compareTo("es");
        isSpanish = languageHelper == 0;
        languageHelper = dlangs.compareTo("de");
    }

    /**
     * Without smallerOnly, largeformat is always used. With it, a value whose fractional part is
     * at most 0.01 is truncated to thousandths and uses smallformat only if that gives the whole
     * number back. Example: 7.0 gives 7000 / 1000 = 7.0, equal to its floor, so the integer form
     * is used; 7.5 has fraction 0.5 and gets the large format, 7.50 with twoDecimalFormat in
     * en_US.
     */
    private String formatAdaptive(double inp, NumberFormat smallformat, NumberFormat largeformat, boolean smallerOnly) {
        double inp_floor = Math.floor(inp);
        if (smallerOnly)
            if ( ( inp - inp_floor ) <= 0.01 ) {
                inp = Math.floor(inp * 1000.0)/1000.0;
                if ( inp == inp_floor ) {
                    return smallformat.format(inp);
                }
            }
        return largeformat.format(inp);
    }

    public String format(double inp) {
        return formatAdaptive(inp, integerFormat, twoDecimalFormat, false);
    }

    public String formatRounded(double inp) {
        return formatAdaptive(inp, integerFormat, twoDecimalFormat, true);
    }

    public String formatCurrency(double inp) {
        return formatAdaptive(inp, currencyFormat, preciseCurrencyFormat, false);
    }

    public String formatCurrencyRounded(double inp) {
        return formatAdaptive(inp, currencyFormat, preciseCurrencyFormat, true);
    }

    /**
     * Zero and negative values give an empty string instead of a number.
     */
    public String formatPositive(double inp) {
        if (inp <= 0) return "";
        return format(inp);
    }

    public String formatPositiveRounded(double inp) {
        if (inp <= 0) return "";
        return formatRounded(inp);
    }

    public String formatNonNegative(double inp, NumberFormat fmt) {
        if (inp <= 0) return "";
        return fmt.format(inp);
    }

    /**
     * Unlike formatNonNegative, zero gives "0" rather than an empty string; negative values still
     * give an empty string.
     */
    public String formatZeroAsZero(double inp, NumberFormat fmt) {
        if (inp == 0) return "0";
        if (inp > 0) return fmt.format(inp);
        return "";
    }

    public String formatWith(double inp, NumberFormat fmt) {
        return fmt.format(inp);
    }

    public void showDialog(String message, final boolean isInformational) {
        int titleRes = R.string.m_info, iconres = android.R.drawable.ic_dialog_info;
        // Errors use the d_oops title with the alert icon; informational messages use m_info with
        // the info icon.
        if (!isInformational) { titleRes = R.string.d_oops; iconres = android.R.drawable.ic_dialog_alert; }

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(titleRes))
                .setIcon(iconres)
                .setMessage(message)
                .setPositiveButton(
                        activity.getString(R.string.d_ok),
                        (dialog, id) -> {
                        }
                )
                .show();
    }

    public void showError(String err) {
        showDialog(err, false);
    }

    public void showInfo(String err) {
        showDialog(err, true);
    }

    public void updateFormats() {
        String saved_locale = settings.getLocale();

        // Any saved value other than "default" is read as a language code in characters 0 to 1 and
        // a country code in characters 3 to 4, as in en_US; a value shorter than five characters
        // makes substring throw.
        if (saved_locale.compareTo("default") == 0) {
            locale = deviceLocale;
        } else {
            locale = new Locale(saved_locale.substring(0,2), saved_locale.substring(3,5));
        }

        // Fall back to US locale when the currency for the locale is unavailable
        try {
            // Currency.getInstance throws IllegalArgumentException for a locale without a
            // supported country, such as a language-only locale; the fallback switches both the
            // locale and the symbol to en_US, so the formats built below match the symbol.
            currencySymbol = Currency.getInstance(locale).getSymbol(locale);
        } catch (Exception shucks) {
            locale = new Locale("en", "US");
            currencySymbol = Currency.getInstance(locale).getSymbol(locale);
        }

        integerFormat = NumberFormat.getNumberInstance(locale);
        integerFormat.setMinimumFractionDigits(0);
        integerFormat.setMaximumFractionDigits(0);

        oneDecimalFormat = NumberFormat.getNumberInstance(locale);
        oneDecimalFormat.setMinimumFractionDigits(1);
        oneDecimalFormat.setMaximumFractionDigits(1);

        twoDecimalFormat = NumberFormat.getNumberInstance(locale);
        twoDecimalFormat.setMinimumFractionDigits(2);
        twoDecimalFormat.setMaximumFractionDigits(2);

        threeDecimalFormat = NumberFormat.getNumberInstance(locale);
        // Keeps at least one and up to three fraction digits, so in en_US 2.5 shows as 2.5 and
        // 2.12345 as 2.123.
        threeDecimalFormat.setMinimumFractionDigits(1);
        threeDecimalFormat.setMaximumFractionDigits(3);

        currencyFormat = NumberFormat.getCurrencyInstance(locale);
        // Whole-amount currency form; in this class it is only reached through
        // formatCurrencyRounded, while preciseCurrencyFormat keeps the currency's default fraction
        // digits.
        currencyFormat.setMaximumFractionDigits(0);

        preciseCurrencyFormat = NumberFormat.getCurrencyInstance(locale);

        // Percent formats multiply by 100, so 0.125 shows as 12.5% here.
        percentFormat = NumberFormat.getPercentInstance(locale);
        percentFormat.setMaximumFractionDigits(1);

        precisepercentFormat = NumberFormat.getPercentInstance(locale);
        precisepercentFormat.setMaximumFractionDigits(2);

        percentFormatThreeDigits = NumberFormat.getPercentInstance(locale);
        percentFormatThreeDigits.setMaximumFractionDigits(3);
    }

    /**
     * Asks PackageManager for the package info; NameNotFoundException means the package is not
     * installed, and the method returns false.
     */
    public boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void putDouble(SharedPreferences.Editor edit, String key, double value)
    {
        // Stores the exact bit pattern as a long, which getDouble turns back into the same double.
        edit.putLong(key, Double.doubleToRawLongBits(value));
    }


}
