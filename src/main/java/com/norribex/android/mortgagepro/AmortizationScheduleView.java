/*
 * Shows a loan's payment schedule one page at a time: a seek bar picks the page, a label above it
 * shows the page's display value, and in tall portrait layouts a button opens the full schedule
 * screen. setLoanData copies the interest, principal and balance arrays and records each column's
 * maximum. It also builds a short and a long label per payment, splits the payments into pages (by
 * calendar year or by fixed counts), and renders the selected page into detailText through
 * buildPayPageText. User drags in onProgressChanged rebuild and show a page, while updateViews
 * resets the label and the slider range. The payment dated in today's month and year is drawn in a
 * lighter color.
 */
package com.norribex.android.mortgagepro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AmortizationScheduleView extends ScheduleViewBase implements SeekBar.OnSeekBarChangeListener,
                                                                          View.OnClickListener {
    private String[] longLabels;
    private String[] shortLabels;
    /**
     * Parallel per-payment arrays, each paymentCount long once setLoanData has copied them in.
     */
    private double[] interests;
    private double[] principals;
    private double[] balances;
    int paymentCount; 
    int startMonth;
    int startDay;
    int startYear;
    int termYears;
    /**
     * Zero-based page index of the slider; setSeekBarProgress stores into it and setLoanData
     * clamps it to the page count.
     */
    int progress = 0;
    String[] monthNames;
    public int type;
    /**
     * Stays false until setLoanData has finished, so buildPayPageText does nothing before any data
     * exists.
     */
    Boolean dataReady = false;
    TextView valueText;
    SeekBar seekBar;
    /**
     * Index of the payment dated in today's month and year, or -1 when there is none; only that
     * row gets the highlight span.
     */
    private int currentIndex;
	int firstDisplayValue;
    int labelMode;
    int pagingMode;
    int periodsPerPage;
    /**
     * Start index and row count of each page, indexed by page; setLoanData sizes both arrays to
     * termYears.
     */
    private int[] firstIndexOfPage;
    private int[] countOnPage;
    int pageCount;
    public int textWidth;

	public AmortizationScheduleView(Context context, AttributeSet attrs, DeviceInfo settings, LocaleFormatter results) {
		super(context, attrs);
		super.configure(settings, results);
        monthNames = new DateFormatSymbols(locale).getShortMonths();
        
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER; 
	    valueText = new TextView(context);
        valueText.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	    addView(valueText,lp);
	    
		float dpScale = getContext().getResources().getDisplayMetrics().density;
		int scrWidth = settings.screenWidthPx;
		// Side margins are 5% of the screen width, e.g. 54 px on a 1080 px wide screen.
		int margin = scrWidth * 5 / 100;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bottom gap is 5 dp when the smallest width is 320 dp or less and 10 dp otherwise,
		// converted to pixels with the display density.
		int bottomMargin = (settings.smallestWidthDp <= 320) ? 5 : 10;
		lp.setMargins(margin, 0, margin, (int)(bottomMargin * dpScale));
		seekBar = new SeekBar(context);
		seekBar.setThumbOffset((int)(8 * dpScale));
		seekBar.setOnSeekBarChangeListener(this);
		addView(seekBar, lp);
	    
        // The width checks run in rising order and each later match overrides the earlier one,
        // e.g. a 650 dp device in portrait ends with value text at 19 and table text at 21.
        textSize = 13;
        if (settings.smallestWidthDp >= 400) {
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textSize = 17;
            }
		if (settings.smallestWidthDp >= 600) {
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
            textSize = settings.isPortrait ? 21: 17;
            }
        if (settings.smallestWidthDp >= 720) {
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            textSize = 24;
            }
        super.initViews(context);
        // The full-schedule button is added only in portrait on screens at least 508 dp tall.
        if (settings.isPortrait && settings.screenHeightDp >= 508) {
            Button btn = new Button(context);
            btn.setText(R.string.viewfullschedule);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            btn.setOnClickListener(this);
            
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		                    LinearLayout.LayoutParams.WRAP_CONTENT);
            bottomMargin = (settings.screenHeightDp > 533) ? 10: 5;
            lp.setMargins(margin, 0, margin, (int)(bottomMargin * dpScale));
            addView(btn, lp);
            }
		}

	/**
	 * Builds the whole schedule as one block with one row per payment, using the long labels and
	 * padding the label column to the widest of them. The total and percent columns are written
	 * only when their flags are set.
	 */
	SpannableStringBuilder buildScheduleText(Boolean showTotal, Boolean showDelta) {
		StringBuilder s = new StringBuilder();
		textWidth = getLongLabelWidth();
	    int start=0, end=0;
	    for(int i=0; i < paymentCount; i++) {
		    // Offsets taken before and after the current payment's row let the highlight cover
		    // just that row and not its line break.
		    if (i == currentIndex)
			    start = s.length();;
	        StringBuilder label = new StringBuilder(longLabels[i]);
	        StringBuilder ipay = new StringBuilder(formatValue(interests[i], amountFormat));
	        StringBuilder ppay = new StringBuilder(formatValue(principals[i], amountFormat));
	        StringBuilder tpay = new StringBuilder(formatValue(principals[i] + interests[i], amountFormat));
	        // The percent column is the balance as a share of the loan amount, e.g. a 150000
	        // balance on a 200000 loan gives 75.
	        StringBuilder delta = new StringBuilder(formatValue(balances[i] * 100.0 / loanAmount, percentFormat));
	        StringBuilder bal = new StringBuilder(formatValue(balances[i], amountFormat));
            appendColumn(label, textWidth, separator);
            label.insert(0, indent);
            prependColumn(ipay, interestWidth, separator);
            prependColumn(ppay, principalWidth, separator);
            prependColumn(tpay, totalWidth, separator);
            prependColumn(delta, percentWidth, separator);
            prependColumn(bal, balanceWidth, "");
	        s.append(label);
	        s.append(ipay);
	        s.append(ppay);
    		if (showTotal)
    			s.append(tpay);
    		if (showDelta)
    			s.append(delta);
			s.append(bal);
		    if (i == currentIndex)
			    end = s.length();;
	        // A newline ends every row except the last, which is followed by a run of spaces
	        // instead.
	        s.append((i < paymentCount-1) ? "\n" : 
	        	   "                                                                ");
		    }
		SpannableStringBuilder sb = new SpannableStringBuilder(s);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#eeeeee")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
		}

    @Override
    public void updateViews() {
        super.updateViews();
		valueText.setText(String.valueOf(firstDisplayValue + progress));
        // The slider range is the year count in year paging (pagingMode 0) and pageCount
        // otherwise, e.g. 30 pages give a maximum of 29.
        int pages = (pagingMode == 0 ) ? termYears : pageCount;
		seekBar.setMax(pages-1);
		// Resetting to 0 first makes the next call a real change whenever progress is above 0.
		// These changes reach onProgressChanged with fromUser false, so they do not rebuild the
		// page.
		seekBar.setProgress(0);
		seekBar.setProgress(progress);
        }
        
	/**
	 * Copies the first nPayments values of each array, and ppay and balance must be at least that
	 * long. If nPayments exceeds ipay.length, the method returns after storing the scalar fields,
	 * and the arrays and labels from the previous call stay in place.
	 */
	void setLoanData(double amount, int nPayments, int ppy, int pagingMode, int termYears,
                     int startYear, int firstDisplayValue, int startMonth, int startDay, int labelMode,
                     double[] ipay, double[] ppay, double[] balance) {
        // The maxima are reset before the length check below, so they read 0 after an early
        // return.
        maxPrincipal = 0;
        maxInterest = 0;
        maxTotal = 0;
        maxBalance = 0;
        loanAmount = amount;
        paymentCount = nPayments;
        periodsPerPage = ppy;
        this.startDay = startDay;
        this.startMonth = startMonth;
        this.labelMode = labelMode;
        this.startYear = startYear;
        this.firstDisplayValue = firstDisplayValue;
        this.termYears = termYears;
        this.pagingMode = pagingMode;
        // Rounds up so a partial last page still counts, e.g. 361 payments at 12 per page give 31
        // pages.
        pageCount = (int)Math.ceil((double)paymentCount / (double)periodsPerPage);
        if (paymentCount > ipay.length)
        	return;
    	interests = new double[paymentCount];
    	principals = new double[paymentCount];
    	balances = new double[paymentCount];
		System.arraycopy(ipay, 0, interests, 0, paymentCount);
		System.arraycopy(ppay, 0, principals, 0, paymentCount);
		System.arraycopy(balance, 0, balances, 0, paymentCount);
    	// Tracks the largest interest, principal, combined payment and balance across all
    	// payments.
    	for(int i=0; i < paymentCount; i++) {
    		if (principals[i] > maxPrincipal)
    			maxPrincipal = principals[i];
    		if (interests[i] > maxInterest)
    			maxInterest = interests[i];
    		if (interests[i] + principals[i] > maxTotal)
    			maxTotal = interests[i] + principals[i];
    		if (balances[i] > maxBalance)
    			maxBalance = balances[i];
    		}
        
        // Today's month and year pick currentIndex; when several payments fall in that month, the
        // loop leaves the last one.
        Calendar today = new GregorianCalendar();
        int thisMonth = today.get(Calendar.MONTH);
        int thisYear = today.get(Calendar.YEAR);
        int year, iYear, month, day;
        int lastYear = -1;
        currentIndex = -1;
        firstIndexOfPage = new int[termYears];
        countOnPage = new int[termYears];
        shortLabels = new String[paymentCount];
        longLabels = new String[paymentCount];
        Calendar rightNow = new GregorianCalendar();
        // Calendar months are zero-based, so the one-based startMonth is shifted down by one; the
        // time is set to midnight.
        rightNow.set(this.startYear, this.startMonth-1, this.startDay, 0, 0, 0);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        for(int i=0; i < paymentCount; i++)  {
            day = rightNow.get(Calendar.DAY_OF_MONTH);
            month = rightNow.get(Calendar.MONTH);
            year = rightNow.get(Calendar.YEAR);
			// The offset in calendar years from startYear selects the page in year paging.
			iYear = year - this.startYear;
            if (month == thisMonth && year == thisYear)
                currentIndex = i;
            // labels are only filled in for payments that fall within the term years
            if (iYear >= 0 && iYear < termYears) {
                // lastYear holds the previous payment's year offset, so the first payment of each
                // new year starts that year's page.
                if (iYear != lastYear)
                    firstIndexOfPage[iYear] = i;
                countOnPage[iYear]++;
			    switch(labelMode) {
			    case 0:
                    // Mode 0: the short label is the locale's short month name and the long label
                    // is the locale's short date.
                    shortLabels[i] = monthNames[month];
                    longLabels[i] = df.format(rightNow.getTime());
                    break;
            
                case 1:
        	        // Mode 1: the short label is the one-based payment number; the long label
        	        // joins that number, the month number and the year, padded into fixed columns
        	        // by appendColumn and prependColumn.
        	        shortLabels[i] = String.valueOf(i + 1);
                    StringBuilder sb = new StringBuilder(String.valueOf(i + 1));
                    appendColumn(sb, 3, " ");
                    StringBuilder sbMonth = new StringBuilder(String.valueOf(month+1));
                    prependColumn(sbMonth, 2, "/");
                    sb.append(sbMonth);
                    // substring(2) drops the first two digits, so a four-digit year leaves its
                    // last two.
                    String suffix = String.valueOf(year).substring(2);
                    sb.append(suffix);
                    longLabels[i] = sb.toString();
                    break;

			    case 2:
				    // Mode 2: the short label is month/day with a one-based month and no padding.
				    shortLabels[i] = String.valueOf(month+1) + "/" + String.valueOf(day);
                    longLabels[i] = df.format(rightNow.getTime());
                    break;

                default:
                    shortLabels[i] = "";
                    longLabels[i] = "";
				    }
                }
            
            // Advances the date by one payment interval chosen from the payments-per-year count; a
            // count not listed here leaves the date unchanged, so every later payment shares the
            // first date.
            switch(periodsPerPage) {
			case 1: rightNow.add(Calendar.YEAR, 1);                  // yearly
			        break;
			case 2: rightNow.add(Calendar.MONTH, 6);                 // semiannually
			        break;
			case 3: rightNow.add(Calendar.MONTH, 4);                 // tri-monthly
			        break;
			case 4: rightNow.add(Calendar.MONTH, 3);                 // quarterly
			        break;
            case 6: rightNow.add(Calendar.MONTH, 2);                 // bi-monthly
			        break;
			
			case 12: rightNow.add(Calendar.MONTH, 1);                // monthly
			        break;
			
			case 24: 	                                             // Semi-Monthly
			// Semi-monthly payments alternate: even indices step forward two weeks, and odd ones
			// step back those two weeks and then forward one month. A start on the 1st therefore
			// gives the 1st, the 15th, then the 1st of the next month, and so on.
			if (i%2 != 0) {
				rightNow.add(Calendar.WEEK_OF_YEAR, -2);
				rightNow.add(Calendar.MONTH, 1);
				}
			else
			     rightNow.add(Calendar.WEEK_OF_YEAR, 2);
			     break;
			
			case 26: rightNow.add(Calendar.WEEK_OF_YEAR, 2);          // Biweekly
					 break;
					 
			case 52: rightNow.add(Calendar.WEEK_OF_YEAR, 1);          // Weekly
				     break;
			}
			lastYear = iYear;
			}
            // Fixed-count paging replaces the year pages: page i starts at i * periodsPerPage and
            // holds up to that many rows, e.g. 100 payments at 12 per page give eight full pages
            // and a ninth of 4. Both arrays have termYears slots, so pageCount must not exceed
            // termYears.
            if (this.pagingMode == 1) {
                for(int i=0; i < termYears; i++)
                    firstIndexOfPage[i] = countOnPage[i] = 0;
          	    int remaining = paymentCount;
                for(int i=0; i < pageCount; i++) {
                    firstIndexOfPage[i] = periodsPerPage * i;
                    countOnPage[i] = Math.min(periodsPerPage, remaining);
                    remaining -= periodsPerPage;
                    if (remaining <= 0)
                        break;
                    }
                }
		// yearWidth becomes the length of the longest short label and is the starting width that
		// buildPayPageText passes to computeLayout.
		yearWidth = 0;
		for(int i = 0; i < paymentCount; i++) {
			int len = shortLabels[i].length();
			if (len > yearWidth)
				yearWidth = len;
		}
		
		// Keeps a restored slider position inside the new page range, e.g. progress 29 with 15
		// pages becomes 14.
		int limit = (pagingMode == 0) ? termYears : pageCount;
		if (progress >= limit)
		    progress = limit - 1;

	    dataReady = true;
	    // In fixed-count paging the argument is startYear plus the page index, not a calendar
	    // year.
	    buildPayPageText(this.startYear + progress);
		}

    /**
     * Fills detailText with the rows of page year - startYear, using the short labels. It returns
     * without changing detailText when no data is loaded or the page index reaches termYears.
     */
    void buildPayPageText(int year) {
        StringBuilder s = new StringBuilder();
        if (! dataReady)
            return;
        // The percent column width is measured on the first balance.
        percentWidth = formatValue(balances[0] * 100.0 / loanAmount, percentFormat).length();
        yearWidth = computeLayout(yearWidth, percentWidth, yearLabel, charsPerLine);
        int iYear = year - startYear;
        if (iYear >= termYears)
            return;
	    int start=0, end=0;
	    // The row range comes from the page tables, and the loop below also stops at paymentCount.
	    int limit = firstIndexOfPage[iYear] + countOnPage[iYear];
        for(int i = firstIndexOfPage[iYear]; i < limit; i++) {
		    if (i >= paymentCount)
			    break;
		    if (i == currentIndex)
			    start = s.length();;
	        StringBuilder ppayStr = new StringBuilder(shortLabels[i]);
	        StringBuilder ipayAmount = new StringBuilder(formatValue(interests[i], amountFormat));
	        StringBuilder ppayAmount = new StringBuilder(formatValue(principals[i], amountFormat));
	        StringBuilder tpayAmount = new StringBuilder(formatValue(principals[i] + interests[i], amountFormat));
	        StringBuilder deltaAmount = new StringBuilder(formatValue(balances[i] * 100.0 / loanAmount, percentFormat));
	        StringBuilder balanceAmount = new StringBuilder(formatValue(balances[i], amountFormat));
            appendColumn(ppayStr, yearWidth, separator);
            ppayStr.insert(0, indent);
            prependColumn(ipayAmount, interestWidth, separator);
            prependColumn(ppayAmount, principalWidth, separator);
            prependColumn(tpayAmount, totalWidth, separator);
            prependColumn(deltaAmount, percentWidth, separator);
            prependColumn(balanceAmount, balanceWidth, "");
	        s.append(ppayStr);
	        s.append(ipayAmount);
	        s.append(ppayAmount);
    		if (showTotal)
    			s.append(tpayAmount);
    		if (showPercent)
    			s.append(deltaAmount);
			s.append(balanceAmount);
		    if (i == currentIndex)
			    end = s.length();;
	        // A newline follows every row except the page's last, which gets trailing spaces.
	        s.append((i - firstIndexOfPage[iYear] < countOnPage[iYear] - 1) ? "\n" : 
                ("                                                                "));
            }
        SpannableStringBuilder sb = new SpannableStringBuilder(s);
        // The highlight is applied only when the current payment's row was written on this page,
        // because end stays 0 otherwise.
        if (end > 0)
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#eeeeee")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		detailText = sb;
    	}
    
    @Override
    void setColumnColors(int hdr, int col1, int col2, int col3, int col4, int col5) {
    	super.setColumnColors(hdr, col1, col2, col3, col4, col5);
        valueText.setTextColor(hdr);
        }

	void setLabels(String title, String s1, String s2, String s3, String s4, String s5, String s6) {
		super.setHeaders(s1, s2, s3, s4, s5, s6);
		valueText.setText(title);
		}

	void setHeading1(String s) {
		yearLabel = s;
		}

    /**
     * Maps column numbers 1 to 6 to the base class's column builders; any other number yields
     * null.
     */
    StringBuilder getBuilder(int col) {
		StringBuilder val = null;
		if (col == 1)
			val = yearText;
		if (col == 2)
			val = interestText;
		if (col == 3)
			val = principalText;
		if (col == 4)
			val = totalText;
		if (col == 5)
			val = percentText;
		if (col == 6)
			val = balanceText;
		return val;
		}

    /**
     * Length of the longest long label, or 0 when paymentCount is 0; longLabels must already be
     * built.
     */
    int getLongLabelWidth() {
        int maxWidth = 0;
        for (int i = 0; i < paymentCount; i++) {
            int len = longLabels[i].length();
            if (len > maxWidth)
                maxWidth = len;
        }
        return maxWidth;
    }
    
    /**
     * Returns -1 until setLoanData has copied the balances.
     */
    int getPercentWidth() {
		if (balances == null)
			return -1;
 		int len = formatValue(balances[0] * 100.0 / loanAmount, percentFormat).length();
 		return len;
		}

    public int getSeekBarProgress() {
        return seekBar.getProgress();
        }

    /**
     * Only stores the position; it takes effect at the next setLoanData or updateViews.
     */
    public void setSeekBarProgress(int p) {
        progress = p;
        }

	@Override
    public void onProgressChanged(SeekBar arg0, int progress2, boolean fromUser) {
   		// Only drags by the user rebuild the page; programmatic setProgress calls are ignored
   		// here.
   		if (fromUser) {
			int current = startYear + progress2;
			int value = firstDisplayValue + progress2;
			progress = progress2;
			valueText.setText(String.valueOf(value));
			
			buildPayPageText(current);
    		detailView.setText(detailText);
	    }
	}

	@Override
    public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
    public void onStopTrackingTouch(SeekBar arg0) {
	}

    @Override
    public void onClick(View view) {
        // Opens the Schedule activity and passes type under a package-qualified extra key.
        Intent intent = new Intent(getContext(), Schedule.class);
        intent.putExtra("com.norribex.android.mortgagepro.type", type);
        getContext().startActivity(intent);
        }
    
    void setType(int i) {
        type = i;
        }
	}
