/*
 * Fills the label strings inherited from DurationFormatter with localized text from the calling
 * Activity's resources, then formats the duration of the given settings.
 */
package com.norribex.android.mortgagepro;

import android.app.Activity;

/*
Loads the localized period labels used by DurationFormatter.
*/
class PeriodLabels extends DurationFormatter {

	private Activity activity;
	
	PeriodLabels(LoanSettings settings, Activity callingActivity) {
		activity = callingActivity;
		loan = settings;
		// Labels are loaded first so the inherited fields hold text before formatDuration is
		// called.
		loadLabels();
		formatDuration();
	}
	
	private void loadLabels() {
		noneLong = activity.getString(R.string.x_nochange);
    	noneShort = activity.getString(R.string.x_none);
    	yearSingular = activity.getString(R.string.x_year);		
		yearPlural = activity.getString(R.string.x_years);		
        monthSingular = activity.getString(R.string.x_month);
        monthPlural = activity.getString(R.string.x_months);
	}	
}
