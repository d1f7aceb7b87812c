/*
 * Builds a tab strip of three or four radio buttons and stacks page views beside or below it,
 * showing one page at a time. The constructor reads styled attributes and picks a horizontal or
 * vertical strip from orientation and screen size. It also sizes the labels and prepares shared
 * layout params for pages. addPage must then be called for every tab, because setActiveView sets
 * the visibility of each page field. Clicks map button ids to page indexes 0 to 3.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

@SuppressLint("SetTextI18n")
public class Table extends RelativeLayout implements View.OnClickListener {

	int tabCount;
	boolean forceLargeLayout;
	boolean fillParent;
    boolean showTopMargin;
	RadioButton tab1Button, tab2Button, tab3Button, tab4Button;
	int tab1Id, tab2Id, tab3Id, tab4Id;
	int activeView = 0;
	RadioGroup tabGroup;
	boolean portrait, horizontal;
	RelativeLayout.LayoutParams groupParams, pageParams;
	LinearLayout.LayoutParams buttonParams;
	View firstPage, secondPage, thirdPage, fourthPage;

	public Table(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Table);		
		// Attributes are read by index into the Table styleable: 0 is fillParent, 1 is
		// forceLargeLayout, 2 is tabCount (default 3) and 3 is showTopMargin.
		tabCount = a.getInt(2, 3);
		forceLargeLayout = a.getBoolean(1, false);
		fillParent = a.getBoolean(0, true);
        showTopMargin = a.getBoolean(3, true);
		a.recycle();

		boolean largeScreenCharacteristic = false;
		Configuration configuration = getResources().getConfiguration();
		// Masking with the xlarge constant leaves that value only for the xlarge size among small,
		// normal, large and xlarge.
		int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE;

		if ( screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			largeScreenCharacteristic = true;
		}

		float density = getResources().getDisplayMetrics().density;
        int smallestWidthDp = configuration.smallestScreenWidthDp;
        int screenHeightDp = configuration.screenHeightDp;
		portrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // Tabs run horizontally in portrait, and in any orientation when forced by attribute, on
        // xlarge screens or at 720 dp and wider.
        horizontal = portrait;
		if (forceLargeLayout || largeScreenCharacteristic || smallestWidthDp >= 720) {
			horizontal = true;
		}
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        tab1Button = new RadioButton(context);
		tab2Button = new RadioButton(context);
		tab3Button = new RadioButton(context);
		tab4Button = new RadioButton(context);

        tab1Button.setOnClickListener(this);
        tab2Button.setOnClickListener(this);
        tab3Button.setOnClickListener(this);
        tab4Button.setOnClickListener(this);

        float labelSize = 18;
        // In pixels, vertical becomes button padding for a vertical strip or the group margin for
        // a horizontal one. Portrait at 600 dp and density 2 gives 60 px. Landscape uses the label
        // size instead, so 20 dp at density 1.5 gives 30 px.
        int vertical = 0;
        if (portrait) {
            if (largeScreenCharacteristic || smallestWidthDp >= 720)  {
                vertical = 50;
                labelSize = 24f;
            } else if (smallestWidthDp >= 600) {
                vertical = 30;
                labelSize = 20f;
            } else if (smallestWidthDp >= 533) {
                vertical = 15;
                labelSize = 18f;
            }  else {
                if (screenHeightDp >= 560) {
                    vertical = 10;
                }
                labelSize = 16f;
            }
            vertical = (int) (vertical * density);
        } else {
            // In landscape, 533 to 599 dp keep the default 18, and 720 dp and wider override the
            // earlier choice with 24.
            if (smallestWidthDp >= 600) {
                labelSize = 20f;
            } else if (smallestWidthDp < 533) {
                labelSize = 16f;
            }
            if (smallestWidthDp >= 720) {
                labelSize = 24f;
            }
            vertical = (int) (labelSize * density);
        }

        tab1Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);
        tab2Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);
        tab3Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);
        tab4Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSize);

        // Padding is added only for a vertical strip, to spread the buttons down the side.
        if (!horizontal) {
            tab1Button.setPadding(0, vertical, 0, vertical);
            tab2Button.setPadding(0, vertical, 0, vertical);
            tab3Button.setPadding(0, vertical, 0, vertical);
            tab4Button.setPadding(0, vertical, 0, vertical);
        }

		buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        tabGroup = new RadioGroup(context);
        if (horizontal) {
			tabGroup.setOrientation(RadioGroup.HORIZONTAL);
		} else {
			tabGroup.setOrientation(RadioGroup.VERTICAL);
		}

        tabGroup.addView(tab1Button, buttonParams);
        tabGroup.addView(tab2Button, buttonParams);
        tabGroup.addView(tab3Button, buttonParams);

		// The fourth button is always created, but it joins the group only when tabCount is 4.
		if (tabCount == 4) {
			tabGroup.addView(tab4Button, buttonParams);
		}

        // Ids are read after the buttons join the group, which gives ids to children added without
        // one.
        tab1Id = tab1Button.getId();
        tab2Id = tab2Button.getId();
        tab3Id = tab3Button.getId();
        tab4Id = tab4Button.getId();

		// Checking the first tab matches addPage, which makes only page 1 visible.
		tabGroup.check(tab1Id);

		groupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (horizontal && showTopMargin) {
			// The top margin is 1.5 times vertical and the bottom margin equals it; 30 px gives 45
			// on top and 30 below.
			groupParams.setMargins(0, (int)(vertical * 1.5), 0, vertical);
		}

		if (horizontal) {
			groupParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else {
			groupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			groupParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}

		addView(tabGroup, groupParams);

		if (fillParent) {
			pageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		} else {
			pageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		// The fixed id lets the page rules below position every page relative to the tab group.
		tabGroup.setId(1234);

		if (horizontal) {
			// All pages share one set of params, so they overlap in the same area and only their
			// visibility tells them apart.
			pageParams.addRule(RelativeLayout.BELOW, 1234);
		} else {
			pageParams.addRule(RelativeLayout.LEFT_OF, 1234);
		}
	}

	/**
	 * Page 1 starts visible and the others invisible. Any other number still adds the view as
	 * invisible and relabels tab 1.
	 */
	public void addPage(int number, View v, String name) {

		RadioButton parentTab = tab1Button;
        int visibility = INVISIBLE;
		switch (number) {
		case 1:
			parentTab = tab1Button;
			firstPage = v;
            visibility = VISIBLE;
			break;
		case 2:
			parentTab = tab2Button;
			secondPage = v;
            visibility = INVISIBLE;
			break;
		case 3:
			parentTab = tab3Button;
			thirdPage = v;
            visibility = INVISIBLE;
			break;
		case 4:
			parentTab = tab4Button;
			fourthPage = v;
            visibility = INVISIBLE;
			break;
		default:
			break;
		}
        v.setVisibility(visibility);
		addView(v, pageParams);

        if (!horizontal) {
            // A vertical strip shows only the first character of the name, so an empty name throws
            // StringIndexOutOfBoundsException.
            name = name.substring(0, 1);
        }
        parentTab.setText(name + "  ");
	}

    public int getActiveView() {
        return activeView;
    }

	@Override
	public void onClick(View v) {
        // Each id is compared separately, and tab4Id is checked even when only three tabs exist.
        int pressedButton = v.getId();
		if (pressedButton == tab1Id) {
			setActiveView(0);
		}
        if (pressedButton == tab2Id) {
			setActiveView(1);
		}
        if (pressedButton == tab3Id) {
			setActiveView(2);
		}
        if (pressedButton == tab4Id) {
			setActiveView(3);
		}
	}

	/**
	 * Records the index, shows only the matching page and checks its button, so calls from code
	 * keep the radio group in step. Indexes 0 to 2 touch fourthPage only when tabCount is 4, while
	 * index 3 touches all four pages. Values outside 0 to 3 update activeView but change nothing
	 * on screen.
	 */
	public void setActiveView(int n) {
		activeView = n;
		switch (n) {
		case 3:
			firstPage.setVisibility(INVISIBLE);
			secondPage.setVisibility(INVISIBLE);
			thirdPage.setVisibility(INVISIBLE);
			fourthPage.setVisibility(VISIBLE);
			tabGroup.check(tab4Id);
			break;
		case 2:
			firstPage.setVisibility(INVISIBLE);
			secondPage.setVisibility(INVISIBLE);
			thirdPage.setVisibility(VISIBLE);
			if (tabCount == 4) {
				fourthPage.setVisibility(INVISIBLE);
			}
			tabGroup.check(tab3Id);
			break;
		case 1:
			firstPage.setVisibility(INVISIBLE);
			secondPage.setVisibility(VISIBLE);
			thirdPage.setVisibility(INVISIBLE);
			if (tabCount == 4) {
				fourthPage.setVisibility(INVISIBLE);
			}
			tabGroup.check(tab2Id);
			break;
		case 0:
			firstPage.setVisibility(VISIBLE);
			secondPage.setVisibility(INVISIBLE);
			thirdPage.setVisibility(INVISIBLE);
			if (tabCount == 4) {
			    fourthPage.setVisibility(INVISIBLE);
			}
			tabGroup.check(tab1Id);
			break;
		default:
			break;
		}

	}
}
