/*
 * Shows a date picker dialog seeded from a MortgageModel's start date, or from today when no model
 * was set, and writes the chosen date back into that model. setDateSource must be called before
 * the dialog is created for the model's date to appear. The model stores months from 1, while the
 * picker uses Calendar's 0-based months, so each direction shifts by one.
 */
package com.norribex.android.mortgagepro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements
        DatePickerDialog.OnDateSetListener
{
    private MortgageModel dateSource;
    /**
     * Guards onDateSet so the date is written to the model at most once per fragment instance.
     */
    private boolean dateApplied = false;

    private static boolean isSamsungLollipop() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
               ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) &&
               (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public void setDateSource(MortgageModel source)
    {
        this.dateSource = source;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Create a new instance of DatePickerDialog and return it
        int year = 0, month = 0, day = 0;

        if (dateSource == null)
        {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        else
        {
            year = dateSource.getStartYear();
            // Model month 3 becomes picker month 2.
            month = dateSource.getStartMonth() - 1;
            day = dateSource.getStartDay();
        }

        ContextThemeWrapper context = isSamsungLollipop()
            ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog)
            : getActivity();
        return new DatePickerDialog(
                context, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (dateSource != null && dateApplied == false) {
            // Disable recalc while the day and month are set

            dateSource.setRecalcEnabled(false);
            dateSource.setStartDay(day);
            dateSource.setStartMonth(month + 1);
            // Day and month are written with recalc off; recalc is turned back on before the year,
            // so only that last setter runs with it enabled.
            dateSource.setRecalcEnabled(true);
            dateSource.setStartYear(year);
            dateApplied = true;
        }
    }
}
