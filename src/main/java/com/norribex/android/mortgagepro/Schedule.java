/*
 * Shows an amortization schedule as monospaced text. The intent's type extra picks one of two
 * prepared schedule views held by the application object. Six heading TextViews copy that view's
 * column colors and text size and take their text from its builders, and the body comes from
 * buildScheduleText. The activity finishes at once if the application has no settings or the view
 * reports a percent width of -1.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;

public class Schedule extends Activity {

    /**
     * Prepends spaces until the text is at least goal characters long, then appends padding.
     * padLeft("ab", 5, "") gives "   ab", and text already five or more characters long gets no
     * spaces.
     */
    private String padLeft(String string, int goal, String padding) {
        StringBuilder sb = new StringBuilder(string);
        int index = string.length();
        while(index < goal) {
            sb.insert(0, " ");
            index++;
        }
        sb.append(padding);
        return sb.toString();
    }

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KApplication application = (KApplication)getApplicationContext();
        // Without settings the activity closes before inflating its layout.
        if (application.settings == null) {
            finish();
            return;
        }
        AmortizationScheduleView scheduleView;
        Intent intent = getIntent();
        // Type 0 selects periodTable; any other value selects paymentTable.
        int reportType = intent.getIntExtra("com.norribex.android.mortgagepro.type", 0);
        if (reportType == 0) {
            scheduleView = application.periodTable;
        } else {
            scheduleView = application.paymentTable;
        }
        setContentView(R.layout.schedule);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView heading1 = (TextView)findViewById(R.id.sc_heading1);
        TextView heading2 = (TextView)findViewById(R.id.sc_heading2);
        TextView heading3 = (TextView)findViewById(R.id.sc_heading3);
        TextView heading4 = (TextView)findViewById(R.id.sc_heading4);
        TextView heading5 = (TextView)findViewById(R.id.sc_heading5);
        TextView heading6 = (TextView)findViewById(R.id.sc_heading6);

        // Each heading takes the color of its matching column view, so header and body columns
        // share colors.
        heading1.setTextColor(scheduleView.yearView.getCurrentTextColor());
        heading2.setTextColor(scheduleView.interestView.getCurrentTextColor());
        heading3.setTextColor(scheduleView.principalView.getCurrentTextColor());
        heading4.setTextColor(scheduleView.totalView.getCurrentTextColor());
        heading5.setTextColor(scheduleView.percentView.getCurrentTextColor());
        heading6.setTextColor(scheduleView.balanceView.getCurrentTextColor());

        float textSize = scheduleView.yearView.getTextSize();
        heading1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        heading2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        heading3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        heading4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        heading5.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        heading6.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Using a monospace face for both headings and body keeps character-counted columns
        // aligned.
        heading1.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        heading2.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        heading3.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        heading4.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        heading5.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        heading6.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));

        int labelWidth, percentWidth;
        String header0 = getString(R.string.date);
        DisplayMetrics displaymetrics = new DisplayMetrics ();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        Paint paint = heading1.getPaint();
        percentWidth = scheduleView.getPercentWidth();
        // A percent width of -1 ends the activity before any layout is computed.
        if (percentWidth == -1) {
            finish();
            return;
        }
        labelWidth = scheduleView.getLongLabelWidth();

        // The number of digit-width characters that fit across the screen; for example, 1080 px
        // divided by an 18 px wide "1" gives 60.
        int columnWidth = (int) (screenWidth / paint.measureText("1"));

        // Label mode 1 replaces the date header with the view's yearLabel.
        if (scheduleView.labelMode == 1) {
            header0= scheduleView.yearLabel;
        }
        // When the header equals the num string, the MY string plus a space is left-padded to five
        // characters and appended after a space.
        if (header0.equals(getString(R.string.num))) {
            header0 = header0 + " " + padLeft(getString(R.string.MY) + " ", 5, "");
        }

        // Runs before the heading and body text are fetched, using the measured widths, the final
        // header text and the screen character count.
        scheduleView.computeLayout(labelWidth, percentWidth, header0, columnWidth);

        heading1.setText(scheduleView.getBuilder(1));
        heading2.setText(scheduleView.getBuilder(2));
        heading3.setText(scheduleView.getBuilder(3));
        heading4.setText(scheduleView.getBuilder(4));
        heading5.setText(scheduleView.getBuilder(5));
        heading6.setText(scheduleView.getBuilder(6));

        Boolean showTotal = scheduleView.showTotal;
        Boolean showPercent = scheduleView.showPercent;

        // Hidden columns keep their heading views but show empty text.
        if (!showTotal) {
            heading4.setText("");
        }

        if (!showPercent) {
            heading5.setText("");
        }

        TextView datatable = (TextView)findViewById(R.id.sc_table);
        datatable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        datatable.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));

        // The body builder gets the same show flags used to blank the headings.
        String reportString = scheduleView.buildScheduleText(showTotal, showPercent).toString();
        datatable.setText(reportString);
        // Horizontal scrolling keeps long monospaced rows on one line instead of wrapping them.
        datatable.setHorizontallyScrolling(true);
        heading6.setHorizontallyScrolling(true);
    }

    /**
     * The action bar's home button finishes this activity; all other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if ( itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
