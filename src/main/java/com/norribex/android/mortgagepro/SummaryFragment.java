/*
 * Shows a loan summary screen: sixteen caption rows and their value views, filled from
 * LoanSettings and formatted with LocaleFormatter and PeriodLabels. setDependencies must supply
 * those helpers before the view exists, because onActivityCreated caches the caption views and at
 * once calls updateSummary, which reads all of them. updateSummary can be called again to refresh
 * the screen; it stores the current loan type in loanType and finishes by calling
 * updateTextColors, which colours the captions from that stored type and the colour mode. Captions
 * and values change with the loan type: rows 3 to 6 change for types 0, 1, 9, the 7/8/10 group and
 * all others.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SummaryFragment extends Fragment
{
    /**
     * Gives orientation (isPortrait, isLandscape) and screenHeightDp, which choose the date format
     * length and whether the down payment percentage is shown.
     */
    private DeviceInfo deviceInfo;
    private LoanSettings loanData;
    private LocaleFormatter formatter;
    private PeriodLabels termFormatter;
    private View rootView;
    /**
     * Caption views cached in onActivityCreated; label1 also serves as the "view is ready" check
     * in updateSummary. Only label3 to label6, label12 and label14 get their text changed in code;
     * the others keep their layout text and only have their colour set.
     */
    private TextView label1, label2, label3, label4, label5, label6, label7, label8, label9, label10, label11, label12, label13, label14, label15, label16;
    /**
     * Set from loanData at the start of each updateSummary and read afterwards by
     * updateTextColors, so the colours always match the captions just written.
     */
    private int loanType;

    /**
     * Palette values used by updateTextColors; disabledColor is used only when the colour mode is
     * nonzero.
     */
    private final int firstLabelColor = ChartColors.deepSkyBlue;
    private final int defaultLabelColor = ChartColors.royalBlue;
    private final int valueColor = ChartColors.forestGreen;
    private final int altValueColor = ChartColors.red;
    private final int dimColor = ChartColors.peru;
    private final int accentColor = ChartColors.brightGreen;
    private final int emphasisColor = ChartColors.darkRed;
    private final int alternateLabelColor = ChartColors.darkRedAlt;
    private final int disabledColor = ChartColors.gray;


    /**
     * Colours all sixteen captions by loanType and the colour mode, with the same type groups as
     * the caption switch in updateSummary, so a caption keeps one colour whatever text it holds.
     * It relies on loanType having been set by updateSummary first.
     */
    private void updateTextColors()
    {
        // Both branches leave one view and colour to last and lastColor, and the final
        // setTextColor after the if/else applies it.
        TextView last;
        int lastColor;

        // A nonzero colour mode greys out all sixteen labels. Only mode 0 gets the per-type
        // colors.
        if (loanData.getColourMode() == 0)
        {
            label1.setTextColor(firstLabelColor);
            label2.setTextColor(valueColor);
            switch (loanType)
            {
                case 1:
                case 9:
                    label3.setTextColor(alternateLabelColor);
                    label4.setTextColor(defaultLabelColor);
                    label5.setTextColor(altValueColor);
                    break;
                case 7:  // FHA
                case 8:
                case 10:  // USDA
                    label3.setTextColor(alternateLabelColor);
                    label4.setTextColor(defaultLabelColor);
                    label5.setTextColor(valueColor);
                    break;
                case 0:
                    label3.setTextColor(defaultLabelColor);
                    label4.setTextColor(altValueColor);
                    label5.setTextColor(dimColor);
                    break;
                default:  // Other
                    label3.setTextColor(defaultLabelColor);
                    label4.setTextColor(altValueColor);
                    label5.setTextColor(valueColor);
                    break;
            }
            // Row 6 holds the payment for types 0, 1 and 9 and the MIP or PMI amount for the rest,
            // so it takes the value colour only in the first case.
            label6.setTextColor((loanType == 0 || loanType == 1 || loanType == 9) ? valueColor : alternateLabelColor);
            label7.setTextColor(emphasisColor);
            label8.setTextColor(valueColor);
            label9.setTextColor(dimColor);
            label10.setTextColor(dimColor);
            label11.setTextColor(dimColor);
            // Payment type 3 puts the balloon amount in row 12, so the row takes the value colour;
            // otherwise it shows the term reduction in the dim colour.
            label12.setTextColor(loanData.getPaymentType() == 3 ? valueColor : dimColor);
            label13.setTextColor(altValueColor);
            label14.setTextColor(valueColor);
            label15.setTextColor(accentColor);
            label16.setTextColor(accentColor);
            // For every type except 0, 1 and 9, label14 is recolored after being set to valueColor
            // above. Types 0, 1 and 9, whose row 14 shows the total paid, return early and keep
            // valueColor.
            if (loanType != 0 && loanType != 1 && loanType != 9) { last = label14;  lastColor = alternateLabelColor; }
            else { return; }
        }

        else
        {
            label1.setTextColor(disabledColor);
            label2.setTextColor(disabledColor);
            label3.setTextColor(disabledColor);
            label4.setTextColor(disabledColor);
            label5.setTextColor(disabledColor);
            label6.setTextColor(disabledColor);
            label7.setTextColor(disabledColor);
            label8.setTextColor(disabledColor);
            label9.setTextColor(disabledColor);
            label10.setTextColor(disabledColor);
            label11.setTextColor(disabledColor);
            label12.setTextColor(disabledColor);
            label13.setTextColor(disabledColor);
            label14.setTextColor(disabledColor);
            label15.setTextColor(disabledColor);
            last = label16;  lastColor = disabledColor;
        }
        last.setTextColor(lastColor);
    }


    @Override
    public View onCreateView (LayoutInflater li, ViewGroup vg, Bundle bun) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return li.inflate(R.layout.summary, vg, false);
    }


    /**
     * Stores the shared helpers without copying them. It has to run before onActivityCreated,
     * because updateSummary reads all four fields.
     */
    void setDependencies(LoanSettings lData, LocaleFormatter f, PeriodLabels tFormatter, DeviceInfo dInfo) {
        loanData = lData;
        formatter = f;
        termFormatter = tFormatter;
        deviceInfo = dInfo;
    }


    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // getView returns the view made by onCreateView, or null if none was made; the views are
        // only looked up when it exists.
        rootView = getView();

        if (rootView != null)
        {
            label1 = (TextView) rootView.findViewById(R.id.s_label1);
            label2 = (TextView) rootView.findViewById(R.id.s_label2);
            label3 = (TextView) rootView.findViewById(R.id.s_label3);
            label4 = (TextView) rootView.findViewById(R.id.s_label4);
            label5 = (TextView) rootView.findViewById(R.id.s_label5);
            label6 = (TextView) rootView.findViewById(R.id.s_label6);
            label7 = (TextView) rootView.findViewById(R.id.s_label7);
            label8 = (TextView) rootView.findViewById(R.id.s_label8);
            label9 = (TextView) rootView.findViewById(R.id.s_label9);
            label10 = (TextView) rootView.findViewById(R.id.s_label10);
            label11 = (TextView) rootView.findViewById(R.id.s_label11);
            label12 = (TextView) rootView.findViewById(R.id.s_label12);
            label13 = (TextView) rootView.findViewById(R.id.s_label13);
            label14 = (TextView) rootView.findViewById(R.id.s_label14);
            label15 = (TextView) rootView.findViewById(R.id.s_label15);
            label16 = (TextView) rootView.findViewById(R.id.s_label16);
            updateSummary();
        }
    }


    /**
     * The lint warning is turned off because captions such as the term are built by joining
     * numbers and localised words.
     */
    @SuppressLint("SetTextI18n")
    public void updateSummary()
    {
        Activity activity = getActivity();
        // Returns without doing anything when the fragment is detached or the labels are not
        // cached yet, so an early call from outside before onActivityCreated is ignored.
        if (activity != null && label1 != null)
        {
            // Cached here before any other step because both the switch below and updateTextColors
            // choose their cases from it.
            loanType = loanData.getLoanType();

            String startDate, endDate;

            Calendar calStart = new GregorianCalendar();
            Calendar calEnd = new GregorianCalendar();

            DateFormat longDateFormatter = DateFormat.getDateInstance(DateFormat.LONG, formatter.deviceLocale);
            DateFormat shortDateDeviceFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, formatter.deviceLocale);
            SimpleDateFormat longDateFormatterSPA = new SimpleDateFormat("d MMMM y", formatter.deviceLocale);
            SimpleDateFormat shortDateFormatterSPA = new SimpleDateFormat("d MMM y", formatter.deviceLocale);

            // Calendar months start at zero, so a stored start month of 3 becomes index 2. Time
            // fields are set to midnight; only the date part is formatted.
            calStart.set(loanData.getStartYear(), loanData.getStartMonth() - 1, loanData.getStartDay(), 0, 0, 0);
            // The payoff month is passed unchanged as the zero-based Calendar month, unlike the
            // start month above.
            calEnd.set(loanData.getPayoffYear(), loanData.getPayoffMonthIndex(), loanData.getLastPaymentDay(), 0, 0, 0);

            // Spanish uses fixed day-month-year patterns in place of the locale's default order.
            // Portrait has room for full month names, and other orientations use abbreviated ones.
            if (formatter.isSpanish)
            {
                if (deviceInfo.isPortrait)
                {
                    startDate = longDateFormatterSPA.format(calStart.getTime());
                    endDate = longDateFormatterSPA.format(calEnd.getTime());
                }
                else
                {
                    startDate = shortDateFormatterSPA.format(calStart.getTime());
                    endDate = shortDateFormatterSPA.format(calEnd.getTime());
                }
            }
            else  // Local date format
            {
                if (deviceInfo.isPortrait)
                {
                    startDate = longDateFormatter.format(calStart.getTime());
                    endDate = longDateFormatter.format(calEnd.getTime());
                }
                else
                {
                    startDate = shortDateDeviceFormatter.format(calStart.getTime());
                    endDate = shortDateDeviceFormatter.format(calEnd.getTime());
                }
            }

            String langYearSing = activity.getString(R.string.x_year);
            String langYearPlural = activity.getString(R.string.x_years);
            String langMonthSing = activity.getString(R.string.x_month);
            String langMonthPlural = activity.getString(R.string.x_months);
            // Term in months, used only for loan type 0 to build the term caption in row 5.
            int intMonths = loanData.getTermMonths();

            TextView propertyText = (TextView) rootView.findViewById(R.id.s_property);
            TextView downText = (TextView) rootView.findViewById(R.id.s_downpay);
            TextView expenseText = (TextView) rootView.findViewById(R.id.s_expenses);
            TextView paymentText = (TextView) rootView.findViewById(R.id.s_tpayment);
            TextView startDateText = (TextView) rootView.findViewById(R.id.s_startdate);
            TextView endDateText = (TextView) rootView.findViewById(R.id.s_enddate);
            TextView durationText = (TextView) rootView.findViewById(R.id.s_termlength);
            TextView duration2Text = (TextView) rootView.findViewById(R.id.s_value12);
            TextView interestText = (TextView) rootView.findViewById(R.id.s_totalinterest);
            TextView valueText14 = (TextView) rootView.findViewById(R.id.s_value14);
            TextView feesExtrasText = (TextView) rootView.findViewById(R.id.s_extrapayments);
            TextView savingsText = (TextView) rootView.findViewById(R.id.s_savings);
            TextView valueText3 = (TextView) rootView.findViewById(R.id.s_value3);
            TextView valueText4 = (TextView) rootView.findViewById(R.id.s_value4);
            TextView valueText5 = (TextView) rootView.findViewById(R.id.s_value5);
            TextView valueText6 = (TextView) rootView.findViewById(R.id.s_value6);

            double minRate = loanData.getMinRate();
            double maxRate = loanData.getMaxRate();
            String strRate, strRateMin, strRateMax;
            // When the rate does not vary one percentage is shown; otherwise the lowest and
            // highest rates are joined with " - ". The stored value is a percentage, so 4.5 is
            // passed to the formatter as 0.045.
            if (minRate == maxRate)
            {
                strRate = formatter.formatWith((minRate / 100), formatter.percentFormatThreeDigits);
            }
            else  // Range
            {
                strRateMin = formatter.formatWith((minRate / 100), formatter.percentFormatThreeDigits);
                strRateMax = formatter.formatWith((maxRate / 100), formatter.percentFormatThreeDigits);
                strRate = (strRateMin + " - " + strRateMax);
            }

            double minLoanPayment = loanData.getMinPayment();
            double maxLoanPayment = loanData.getMaxPayment();
            String strLoanPayment;
            // Payments that never vary show one amount; otherwise the lowest and highest are
            // joined with " - ", as for the rate.
            if (minLoanPayment == maxLoanPayment) { strLoanPayment = formatter.formatCurrency(minLoanPayment); }
            else  // Range
                { strLoanPayment = (formatter.formatCurrency(minLoanPayment) + " - " + formatter.format(maxLoanPayment)); }

            // Fills rows 3 to 6 for the loan type; the same groups pick the colours in
            // updateTextColors. Type 10 differs from 7 and 8 only in the row 3 caption, where it
            // shows the USDA fee in place of the UFMIP.
            switch (loanType)
            {
                case 1:
                    label3.setText(activity.getString(R.string.x_insurance));
                    label4.setText(activity.getString(R.string.x_loanamount));
                    label5.setText(activity.getString(R.string.x_interest));
                    label6.setText(activity.getString(R.string.x_payment));
                    valueText3.setText(formatter.formatCurrencyRounded(loanData.getUpfrontPremium()));
                    valueText4.setText(formatter.formatCurrencyRounded(loanData.getLoanAmount()));
                    valueText5.setText(strRate);
                    valueText6.setText(strLoanPayment);
                    break;
                case 7:  // FHA
                case 8:
                case 10:  // USDA
                    label3.setText(activity.getString((loanType == 10) ? R.string.en_usdafee : R.string.en_ufmip));
                    label4.setText(activity.getString(R.string.x_loanamount));
                    label5.setText(activity.getString(R.string.x_payment));
                    label6.setText(activity.getString(R.string.en_mip));
                    valueText3.setText(formatter.formatCurrencyRounded(loanData.getFundingFee()));
                    valueText4.setText(formatter.formatCurrencyRounded(loanData.getLoanAmount()));
                    valueText5.setText(strLoanPayment);
                    valueText6.setText(formatter.formatCurrency(loanData.getPmiPerPeriod()));
                    break;
                case 9:  // VA UPFRONT
                    label3.setText(activity.getString(R.string.en_vafee));
                    label4.setText(activity.getString(R.string.x_loanamount));
                    label5.setText(activity.getString(R.string.x_interest));
                    label6.setText(activity.getString(R.string.x_payment));
                    valueText3.setText(formatter.formatCurrencyRounded(loanData.getFundingFee()));
                    valueText4.setText(formatter.formatCurrencyRounded(loanData.getLoanAmount()));
                    valueText5.setText(strRate);
                    valueText6.setText(strLoanPayment);
                    break;
                // valueText5 is not set here because row 5 holds the term, which is built further
                // down once the display mode is known.
                case 0:
                    label3.setText(activity.getString(R.string.x_loanamount));
                    label4.setText(activity.getString(R.string.x_interest));
                    label5.setText(activity.getString(R.string.x_term));
                    label6.setText(activity.getString(R.string.x_payment));
                    valueText3.setText(formatter.formatCurrencyRounded(loanData.getLoanAmount()));
                    valueText4.setText(strRate);
                    valueText6.setText(strLoanPayment);
                    break;
                default:  // Other
                    label3.setText(activity.getString(R.string.x_loanamount));
                    label4.setText(activity.getString(R.string.x_interest));
                    label5.setText(activity.getString(R.string.x_payment));
                    label6.setText(activity.getString(R.string.en_pmi));
                    valueText3.setText(formatter.formatCurrencyRounded(loanData.getLoanAmount()));
                    valueText4.setText(strRate);
                    valueText5.setText(strLoanPayment);
                    valueText6.setText(formatter.formatCurrency(loanData.getPmiPerPeriod()));
                    break;
            }

            propertyText.setText(formatter.formatCurrencyRounded(loanData.getPrice()));

            // The down payment percentage is left out on short layouts
            String strPercent = "";
            // The percentage is shown only when there is a down payment and the screen is not a
            // short landscape one: a landscape screen 400dp high shows only the amount, while a
            // portrait screen always adds it.
            if (loanData.getDownPayment() > 0 &&
                    (deviceInfo.screenHeightDp >= 470 || !deviceInfo.isLandscape))
            {
                double d = loanData.getDownPaymentPercent();
                // The stored percentage is divided by 100 first, so 20 is passed as 0.20.
                strPercent = " (" + formatter.formatWith((d / 100), formatter.percentFormat) + ")";
            }
            downText.setText(formatter.formatCurrencyRounded(loanData.getDownPayment()) + strPercent);

            expenseText.setText(formatter.formatCurrency(loanData.getExtraCostsPerPeriod()));

            double minPayment = loanData.getMinTotalPayment();
            double maxPayment = loanData.getMaxTotalPayment();
            String strPayment;
            // The total payment row shows one amount or a range, built the same way as the loan
            // payment range above.
            if (minPayment == maxPayment) { strPayment = formatter.formatCurrency(minPayment); }
            else  // Range
              { strPayment = (formatter.formatCurrency(minPayment) + " - " + formatter.format(maxPayment)); }
            paymentText.setText(strPayment);

            startDateText.setText(startDate);
            endDateText.setText(endDate);
            // Only type 0 has the term in row 5. Mode 0 shows whole years by integer division, so
            // 360 months gives "30" with the plural word and 18 months gives "1" with the singular
            // word, dropping the 6 extra months; any other mode shows the month count.
            if (loanType == 0)
            {
                String str;
                if (loanData.getTermDisplayMode() == 0)
                {
                    int termYears = intMonths / 12;
                    str = termYears + " ";
                    str += (termYears == 1) ? langYearSing : langYearPlural;  // * 1 Year, 2 Years...
                }
                else
                {
                    str = intMonths + " ";
                    str += (intMonths == 1) ? langMonthSing : langMonthPlural;  // * 1 Month, 2 Months...
                }
                valueText5.setText(str);
            }
            durationText.setText(termFormatter.getTotalShort());
            // Payment type 3 puts the balloon payment in row 12; any other type shows the time
            // saved, which matches the row 12 colour rule in updateTextColors.
            if (loanData.getPaymentType() == 3)
            {
                label12.setText(activity.getString(R.string.x_balloon));
                duration2Text.setText(formatter.formatCurrency(loanData.getBalloonPayment()));
            }
            else
            {
                label12.setText(activity.getString(R.string.x_termred));
                duration2Text.setText(termFormatter.getTimeSavedLong());
            }

            String tempString;

            interestText.setText(formatter.formatCurrency(loanData.getTotalInterest()));
            // Loan types above 1 other than 9 show total mortgage insurance, named MIP for 7, 8
            // and 10 and PMI for the rest. Types 0, 1, 9 and any value below 0 show the total
            // paid.
            if (loanType > 1 && loanType != 9)
            {
                label14.setText(activity.getString((loanType == 7 || loanType == 8 || loanType == 10) ? R.string.x_totalmip : R.string.x_totalpmi));
                tempString = formatter.formatCurrency(loanData.getTotalPmi());
            }
            else
            {
                label14.setText(activity.getString(R.string.x_totpays));
                tempString = formatter.formatCurrency(loanData.getTotalPaid());
            }
            valueText14.setText(tempString);

            feesExtrasText.setText(formatter.formatCurrency(loanData.getTotalExtras()));
            savingsText.setText(formatter.formatCurrency(loanData.getInterestSaved()));

            // Colours are applied last, after every caption for the current loanType has been
            // written.
            updateTextColors();
        }
    }

}  // End class
