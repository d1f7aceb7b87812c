/*
 * Builds a yearly amortization schedule as a fixed header row of six monospace text views above a
 * scrolling text view that holds one padded line per year. The expected call order is: construct
 * with device settings, call setHeaders (and optionally setLocale and setColumnColors), call
 * buildTable with per-year arrays, then call updateViews. buildTable finds each column's largest
 * value, then computeLayout turns those into character widths that fit charsPerLine. It records
 * the widths, separator, indent and show flags in fields, so every data row is padded exactly like
 * the header and lines up under it.
 */
package com.norribex.android.mortgagepro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleViewBase extends LinearLayout {

   int textSize;
   boolean showPercent;
   boolean showTotal;
   Locale locale;
   /**
    * Number of monospace digit widths that fit across availableWidth; set in initViews and used by
    * buildTable as the width limit for the layout.
    */
   int charsPerLine;
   String yearLabel;
   String interestLabel;
   String principalLabel;
   String totalLabel;
   String percentLabel;
   String balanceLabel;
   // Loan amount and column maxima
   double loanAmount = 0;
   double maxPrincipal = 0;
   double maxInterest = 0;
   double maxTotal = 0;
   double maxBalance = 0;
   // Column widths
   int  yearWidth = 0;
   int  interestWidth = 0;
   int  principalWidth = 0;
   int  totalWidth = 0;
   int  percentWidth = 0;
   int  balanceWidth = 0;
   /**
    * Always equals separator.length(); computeLayout multiplies it by the number of gaps when it
    * totals a line width.
    */
   int  separatorLength = 2;
   String  separator = "  ";

   // Main display
   LinearLayout rowLayout;
   protected StringBuilder      yearText;
   protected StringBuilder      interestText;
   protected StringBuilder      principalText;
   protected StringBuilder      totalText;
   protected StringBuilder      percentText;
   protected StringBuilder      balanceText;
   protected SpannableStringBuilder detailText;
   TextView yearView;
   TextView interestView;
   TextView principalView;
   TextView totalView;
   TextView percentView;
   TextView balanceView;
   TextView detailView;
   ScrollView scrollView;
   /**
    * Leading spaces that centre the table, rebuilt by each computeLayout call and put in front of
    * the header year cell and every row's year cell.
    */
   StringBuilder indent;

   NumberFormat percentFormat;
   NumberFormat amountFormat;
   DeviceInfo settings;
   /**
    * Width in pixels, not characters; configure sets it and initViews divides it by one
    * character's width to get charsPerLine.
    */
   int availableWidth;

   /**
    * This constructor skips configure and initViews, so the views and formats stay null and
    * buildTable or updateViews would throw until they are set up.
    */
   public ScheduleViewBase(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ScheduleViewBase(Context context, AttributeSet attrs, DeviceInfo settings, LocaleFormatter lf) {
      super(context,attrs);
      // configure must run before initViews, which reads availableWidth when it computes
      // charsPerLine.
      configure(settings,lf);
      // Text size steps up with the device's smallest width: below 400dp gives 13, 400 to 599
      // gives 16, 600 to 719 gives 18, and 720 or more gives 20.
      textSize = 13;
      if (settings.smallestWidthDp >= 400) {
         textSize = 16;
      }
      if (settings.smallestWidthDp >= 600) {
         textSize = 18;
      }
      if (settings.smallestWidthDp >= 720) {
         textSize = 20;
      }

      // initViews reads textSize, so this call has to come after the size is chosen.
      initViews(context);
   }
   // Return the larger of the current length and that of the supplied string
   private int maxLength(int current, String text) {
      int max = current;
      if (max < text.length()) {
         max = text.length();
      }
      return max;
   }
   // Append text to the column, padding if necessary
   protected static void appendColumn(StringBuilder line, int columnWidth, String text) {
      int length = line.length();
      // The comparison uses length before it is incremented, so exactly columnWidth minus length
      // spaces are added; for example "2024" in width 6 gets two spaces and then the separator.
      while (length++ < columnWidth) {
         line.append(" ");
      }
      line.append(text);
   }
   // Right-align the column by prepending padding, then append the supplied text
   protected static void prependColumn(StringBuilder line, int columnWidth, String text) {
      int length = line.length();
      // Spaces go at the front, which right-aligns the value; for example "12.50" in width 8
      // becomes "   12.50" followed by the separator.
      while (length++ < columnWidth) {
         line.insert(0, " ");
      }
      line.append(text);
   }
   // Adjust column and separator widths if text cannot all be displayed in
   // the space available.
   protected int computeLayout(
      int  widthYear,
      int  widthPercent,
      String  titleYear,
      int  availableWidth
   ) {
      int  widthInterest;
      int  widthPrincipal;
      int  widthTotal;
      int  widthBalance;
      int  linewidth;
      int  i;

      // Column widths come from formatting the largest value, so buildTable must have set the
      // maxima and the current amountFormat before this call.
      widthInterest = formatValue(maxInterest, amountFormat).length();
      widthPrincipal = formatValue(maxPrincipal, amountFormat).length();
      widthTotal = formatValue(maxTotal, amountFormat).length();
      widthBalance = formatValue(maxBalance, amountFormat).length();

      //
      // Set column widths.  Start with the width of the column data.
      // If that cannot fit, start dropping optional columns.
      // As a last resort reduce the separator width.
      //
      widthYear = maxLength(widthYear,titleYear);
      widthInterest = maxLength(widthInterest,interestLabel);
      widthPrincipal = maxLength(widthPrincipal,principalLabel);
      widthTotal = maxLength(widthTotal,totalLabel);
      widthPercent = maxLength(widthPercent,percentLabel);
      widthBalance = maxLength(widthBalance,balanceLabel);
      interestWidth = widthInterest;
      principalWidth = widthPrincipal;
      totalWidth = widthTotal;
      balanceWidth = widthBalance;
      percentWidth = widthPercent;
      //
      // Try all columns with two-space separators
      separator = "  ";
      separatorLength = 2;
      showTotal = true;
      showPercent = true;
      // Worked example with widths year 4, interest 9, principal 10, total 10, percent 5, balance
      // 10: five two-character gaps give 58. With 55 available, dropping percent gives 43 plus 8,
      // which is 51, so that layout is kept.
      linewidth = widthYear + widthInterest +
                   widthPrincipal + widthTotal +
                   widthPercent + widthBalance +
                   (5 * separatorLength);
      if (linewidth > availableWidth) {
        // Try without Percent column
        showTotal = true;
        showPercent = false;
        linewidth = widthYear + widthInterest +
                     widthPrincipal + widthTotal +
                     widthBalance +
                     (4 * separatorLength);
        if (linewidth > availableWidth) {
          // Try without Total column
          showTotal = false;
          showPercent = true;
          linewidth = widthYear + widthInterest +
                       widthPrincipal + widthPercent +
                       widthBalance +
                       (4 * separatorLength);
          if (linewidth > availableWidth) {
            // Try without Percent or Total columns
            showTotal = false;
            showPercent = false;
            linewidth = widthYear + widthInterest +
                         widthPrincipal +
                         widthBalance +
                         (3 * separatorLength);
            if (linewidth > availableWidth) {
              // Try shortest possible
              separator = " ";
              separatorLength = 1;
              showTotal = false;
              showPercent = false;
              linewidth = widthYear + widthInterest +
                           widthPrincipal + widthBalance +
                           (3 * separatorLength);
            }
          }
        }
      }
      // Set indent
      indent = new StringBuilder();
      // Half of the spare width centres the table; in the example above (55 minus 51) / 2 gives 2
      // spaces. If the line is still too wide, i is negative and the indent stays empty.
      i = ((availableWidth - linewidth) / 2);
      while (i-- > 0) {
         indent.append(" ");
      }

      // These locals shadow the fields of the same name; they are padded the same way the data
      // rows will be and then copied into the fields.
      StringBuilder yearText = new StringBuilder(titleYear);
      StringBuilder interestText = new StringBuilder(interestLabel);
      StringBuilder principalText = new StringBuilder(principalLabel);
      StringBuilder totalText = new StringBuilder(totalLabel);
      StringBuilder percentText = new StringBuilder(percentLabel);
      StringBuilder balanceText = new StringBuilder(balanceLabel);

      appendColumn(yearText,widthYear,separator);
      yearText.insert(0,indent);
      prependColumn(interestText,widthInterest,separator);
      prependColumn(principalText,widthPrincipal,separator);
      prependColumn(totalText,widthTotal,separator);
      prependColumn(percentText,widthPercent,separator);
      prependColumn(balanceText,widthBalance,"");

      this.yearText     = yearText;
      this.interestText = interestText;
      this.principalText = principalText;
      this.totalText    = totalText;
      this.percentText  = percentText;
      this.balanceText  = balanceText;

      if (!showTotal) {
        // Hidden columns get an empty header so their views show nothing, while buildTable simply
        // skips those cells.
        this.totalText = new StringBuilder();
      }
      if (!showPercent) {
         this.percentText = new StringBuilder();
      }
      // The year width is returned rather than stored, and the caller writes it into yearWidth.
      return widthYear;
   }

   /**
    * All width measurement and every cell's text pass through this method, so an override affects
    * sizing and content the same way.
    */
   protected String formatValue(double value, NumberFormat formatter) {
      return formatter.format(value);
   }

   /**
    * Pushes the header strings and the built schedule into the views. Call it after buildTable,
    * because detailText is null before then.
    */
   public void updateViews() {
      yearView.setText(yearText);
      interestView.setText(interestText);
      principalView.setText(principalText);
      totalView.setText(totalText);
      percentView.setText(percentText);
      balanceView.setText(balanceText);
      detailView.setText(detailText);
   }

   /**
    * Each array is read at indices 0 to span minus 1, so all of them must hold at least span
    * elements.
    */
   void buildTable(
      double   loanAmount,
      int      span,
      int      startYear,
      double[] principal,
      double[] interest,
      double[] balance,
      double[] extra
   ) {
      int yearNow;
      int  row;
      int  highlightStart;
      int  highlightEnd;
      SpannableStringBuilder builtTable = new SpannableStringBuilder();

      this.loanAmount = loanAmount;
      //
      // Determine the maximum value in each column
      //
      maxPrincipal = 0;
      maxInterest = 0;
      maxTotal = 0;
      maxBalance = 0;
      for (row=0; row<span; row++) {
         // Each maximum must track the same expression its column prints, or the column width
         // comes out short. This column prints principal plus extra.
         if ((principal[row] + extra[row]) > maxPrincipal)
            maxPrincipal = (principal[row] + extra[row]) ;
         if (interest[row] > maxInterest)
            maxInterest = interest[row];
         if ((interest[row] + principal[row] + extra[row]) > maxTotal)
            maxTotal = (interest[row] + principal[row] + extra[row]);
         if (balance[row] > maxBalance)
            maxBalance = balance[row];
      }
      // Four characters is the starting year width, which computeLayout may widen to fit the year
      // label.
      yearWidth = 4;
      // The percent column is sized from row 0 only, and loanAmount is the divisor. The balance
      // array must hold at least one element even when span is 0.
      percentWidth = formatValue((balance[0] * 100.0 / this.loanAmount),percentFormat).length();
      yearWidth = computeLayout(
         yearWidth,
         percentWidth,
         yearLabel,
         charsPerLine);
      //
      // Build the table with this computed layout.
      //
      int yearRow = -1;
      // Only values above 100 are treated as calendar years; then the row whose index equals the
      // current year minus startYear is highlighted. If that index falls outside 0 to span minus
      // 1, no row matches.
      if (startYear > 100) {
         yearNow = Calendar.getInstance().get(Calendar.YEAR);
         yearRow = yearNow - startYear;
      }
      highlightStart = highlightEnd = 0;
      for (row=0; row<span; row++) {
         if (row == yearRow) {
            highlightStart = builtTable.length();
         }
         StringBuilder yearText = new StringBuilder(String.valueOf(startYear + row));
         StringBuilder interestText = new StringBuilder(formatValue(interest[row],amountFormat));
         StringBuilder principalText = new StringBuilder(formatValue((principal[row] + extra[row]),amountFormat));
         StringBuilder totalText = new StringBuilder(formatValue((interest[row] + principal[row] + extra[row]),amountFormat));
         StringBuilder percentText = new StringBuilder(formatValue((balance[row] * 100.0 / this.loanAmount),percentFormat));
         StringBuilder balanceText = new StringBuilder(formatValue(balance[row],amountFormat));
         // Cells are padded with the widths computeLayout stored in fields, which keeps every row
         // aligned with the header views.
         appendColumn(yearText,yearWidth,separator);
         yearText.insert(0,indent);
         prependColumn(interestText,interestWidth,separator);
         prependColumn(principalText,principalWidth,separator);
         prependColumn(totalText,totalWidth,separator);
         prependColumn(percentText,percentWidth,separator);
         prependColumn(balanceText,balanceWidth,"");
         //
         // Assemble the row, leaving out the optional columns that
         // do not fit.
         //
         builtTable.append(yearText);
         builtTable.append(interestText);
         builtTable.append(principalText);
         if (showTotal) {
            builtTable.append(totalText);
         }
         if (showPercent) {
            builtTable.append(percentText);
         }
         builtTable.append(balanceText);
         if (row == yearRow) {
            highlightEnd = builtTable.length();
         }
         // Rows are separated by newlines. The last row gets a run of spaces instead, so the text
         // does not end with a line break.
         builtTable.append((row<(span-1)) ? "\n" : "                                                                ");
      }
      SpannableStringBuilder copy  = new SpannableStringBuilder(builtTable);
      // The highlighted row is drawn lighter than the gray set on detailView in initViews. When no
      // row matched, both offsets are 0 and the span covers no text.
      ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#eeeeee"));
      copy.setSpan(foregroundColorSpan,highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      detailText = copy;
   }

   /**
    * Colors only the header views; the schedule text keeps its own gray and highlight colors.
    */
   void setColumnColors(
      int  colorYear,
      int  colorInterest,
      int  colorPrincipal,
      int  colorTotal,
      int  colorPercent,
      int  colorBalance
   ) {
      yearView.setTextColor(colorYear);
      interestView.setTextColor(colorInterest);
      principalView.setTextColor(colorPrincipal);
      totalView.setTextColor(colorTotal);
      percentView.setTextColor(colorPercent);
      balanceView.setTextColor(colorBalance);
   }

   protected void initViews(Context context) {
      LinearLayout.LayoutParams params;

      // Percent cells show exactly one decimal and amounts exactly two, in the default locale,
      // until setLocale replaces amountFormat.
      percentFormat = NumberFormat.getNumberInstance();
      percentFormat.setMinimumFractionDigits(1);
      percentFormat.setMaximumFractionDigits(1);
      amountFormat = NumberFormat.getNumberInstance();
      amountFormat.setMinimumFractionDigits(2);
      amountFormat.setMaximumFractionDigits(2);

      yearView = new TextView(context);
      // Every view uses a monospace face, so one character's width times a character count gives
      // the pixel width the layout needs.
      yearView.setTypeface(Typeface.create(Typeface.MONOSPACE,
         Typeface.NORMAL));
      interestView = new TextView(context);
      interestView.setTypeface(Typeface.create(Typeface.MONOSPACE,
         Typeface.NORMAL));
      principalView = new TextView(context);
      principalView.setTypeface(Typeface.create(Typeface.MONOSPACE,
         Typeface.NORMAL));
      totalView = new TextView(context);
      totalView.setTypeface(Typeface.create(Typeface.MONOSPACE,
         Typeface.NORMAL));
      percentView = new TextView(context);
      percentView.setTypeface(Typeface.create(Typeface.MONOSPACE,
         Typeface.NORMAL));
      balanceView = new TextView(context);
      balanceView.setTypeface(Typeface.create(Typeface.MONOSPACE,
         Typeface.NORMAL));
      // Horizontal scrolling stops the last header cell and the schedule lines from wrapping onto
      // a second line.
      balanceView.setHorizontallyScrolling(true);
      params = new LinearLayout.LayoutParams(
         ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      rowLayout = new LinearLayout(context);
      rowLayout.addView(yearView, params);
      rowLayout.addView(interestView, params);
      rowLayout.addView(principalView, params);
      rowLayout.addView(totalView, params);
      rowLayout.addView(percentView, params);
      rowLayout.addView(balanceView, params);
      addView(rowLayout,params);
      //
      // Detailed schedule
      //
      detailView = new TextView(context);
      detailView.setTypeface(Typeface.create(Typeface.MONOSPACE,
         Typeface.NORMAL));
      detailView.setHorizontallyScrolling(true);
      detailView.setTextColor(ChartColors.gray);
      yearView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      interestView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      principalView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      totalView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      percentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      balanceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
      detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

      // Number of monospace characters that fit in the available width
      float unitWidth = yearView.getPaint().measureText("1");
      charsPerLine = (int)(availableWidth/unitWidth);

      scrollView = new ScrollView(context);
      scrollView.setVerticalScrollBarEnabled(false);
      scrollView.addView(detailView);
      // Zero height with weight 1 lets the scrolling schedule fill whatever vertical space is left
      // below the header row.
      params = new LinearLayout.LayoutParams(
         ViewGroup.LayoutParams.WRAP_CONTENT, 0);
      params.weight = 1.0f;
      addView(scrollView, params);
   }

   protected void configure(DeviceInfo settings, LocaleFormatter lf) {
      this.settings = settings;
      this.locale = lf.deviceLocale;
      this.setOrientation(VERTICAL);
      availableWidth = settings.screenWidthPx;
      // In landscape on devices narrower than 720dp, only 90% of the screen width is used; for
      // example 1280px becomes 1152px.
      if (settings.isLandscape && settings.smallestWidthDp < 720) {
         availableWidth = (int)(0.9 * availableWidth);
      }
   }
   /**
    * The labels must be set before buildTable, because computeLayout measures their lengths and
    * copies them into the header text.
    */
   void setHeaders(
      String  yearLabel,
      String  interestLabel,
      String  principalLabel,
      String  totalLabel,
      String  percentLabel,
      String  balanceLabel
   ) {
      this.yearLabel = yearLabel;
      this.interestLabel = interestLabel;
      this.principalLabel = principalLabel;
      this.totalLabel = totalLabel;
      this.percentLabel = percentLabel;
      this.balanceLabel = balanceLabel;
   }

   void setLocale(Locale englishLocale, Locale deviceLocale) {
      locale = deviceLocale;
      // Only amounts switch to englishLocale; percentFormat keeps the default-locale formatter
      // made in initViews. Call this before buildTable so the column widths are measured with the
      // new format.
      amountFormat = NumberFormat.getNumberInstance(englishLocale);
      amountFormat.setMinimumFractionDigits(2);
      amountFormat.setMaximumFractionDigits(2);
   }

}
