/*
 * Draws a pseudo-3D pie of up to three slices with a centered title and a colored legend of
 * percentages. setDevice must come before onSizeChanged or setSliceValues, because both call
 * recalculateLayout, which reads deviceInfo. Those two calls feed view size and values into
 * recalculateLayout, which caches text sizes, pie geometry and legend strings. onDraw then stacks
 * darkened copies of the ellipse for depth, paints the top face over them, and draws the legend
 * beside or below the pie.
 */
package com.norribex.android.mortgagepro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;
import java.util.Locale;

public class Pie extends View {

    DeviceInfo deviceInfo;
    Paint paint;
    int sliceCount;
    RectF pieBounds;
    int depthOffset;
    /**
     * The pie face is an ellipse whose height is diameter / aspectRatio; for example, a 250 px
     * diameter gives a 100 px tall face.
     */
    double aspectRatio = 2.5;
    int pieDiameter, pieTop, pieLeft;
    int viewWidth, viewHeight;
    String title;
    float titleBaseSize, titleTextSize, titleX, lineHeight;
    float legendBaseSize, legendTextSize;
    /**
     * These arrays hold exactly three slots, so setSliceValues can accept at most three values.
     */
    int[] sliceColors = new int[3];
    int[] sliceShadeColors = new int[3];
    String[] legendPrefixes = new String[3];

    private NumberFormat percentFormat;
    String firstLabel, secondLabel, thirdLabel;
    double valueTotal;
    double[] sliceValues = new double[3];

    public Pie(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = "";
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(1);
        percentFormat.setMaximumFractionDigits(1);
        sliceCount = 3;
        sliceColors[0] = Color.RED;
        sliceColors[1] = Color.BLUE;
        sliceColors[2] = Color.GREEN;
        sliceShadeColors[0] = darkenColor(sliceColors[0]);
        sliceShadeColors[1] = darkenColor(sliceColors[1]);
        sliceShadeColors[2] = darkenColor(sliceColors[2]);
        // Equal default values of 1 make valueTotal 3, so percentages and sweeps are defined
        // before any setSliceValues call.
        for (int i = 0; i < 3; ++i) {
            sliceValues[i] = 1;
            valueTotal += 1;
        }
        paint = new Paint();
        pieBounds = new RectF();
    }

    /**
     * Scales each RGB channel to 70 percent and returns an opaque color; for example, a channel of
     * 255 becomes 178.
     */
    private int darkenColor(int color) {

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        red = (int)(red * 0.7);
        green = (int)(green * 0.7);
        blue = (int)(blue * 0.7);

        return Color.rgb(red, green, blue);
    }

    /**
     * Called from both onSizeChanged and setSliceValues, so it works from whichever size and
     * values arrived last. The title size is chosen in dp by smallest width and converted to
     * pixels. Line height and pie geometry follow from that size, and the legend strings come from
     * the current values.
     */
    void recalculateLayout() {
        titleBaseSize = 22;
        if (deviceInfo.smallestWidthDp >= 720) {
            // The 22 dp base doubles to 44 dp at 720 dp and wider.
            titleBaseSize = titleBaseSize * 2;
        } else if (deviceInfo.smallestWidthDp >= 600) {
            titleBaseSize = 28;
        } else if (deviceInfo.smallestWidthDp >= 400) {
            titleBaseSize = 26;
        } else if (deviceInfo.smallestWidthDp >= 360) {
            titleBaseSize = 25;
        }
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 25 dp at density
        // 2.0 gives 50 px.
        titleTextSize = (int) (titleBaseSize * deviceInfo.density + 0.5f);
        paint.setTextSize(titleTextSize);

        titleX = ((viewWidth - paint.measureText(title)) / 2);
        lineHeight = 1 * paint.getFontSpacing();

        // These thresholds overwrite each other in ascending order, so the largest one met wins; a
        // 540 dp screen ends at 1.75 times the font spacing.
        if (deviceInfo.smallestWidthDp >= 320) {
            lineHeight = 1.25f * paint.getFontSpacing();
        }
        if (deviceInfo.smallestWidthDp >= 360) {
            lineHeight = 1.4f * paint.getFontSpacing();
        }
        if (deviceInfo.smallestWidthDp >= 533) {
            lineHeight = 1.75f * paint.getFontSpacing();
        }
        if (deviceInfo.smallestWidthDp >= 600) {
            lineHeight = 2.0f * paint.getFontSpacing();
        }
        if (deviceInfo.smallestWidthDp >= 720) {
            lineHeight = 2.2f * paint.getFontSpacing();
        }

        // In landscape the line height ignores font spacing and becomes a fifth of the view
        // height; onDraw also uses it as the title baseline.
        if (deviceInfo.isLandscape) {
            lineHeight = (int) (viewHeight * 0.2);
        }

        if (deviceInfo.isLandscape) {
            if (deviceInfo.smallestWidthDp < 533) {
                // Landscape keeps the pie in the left half. A 1000 px wide view under 533 dp gets
                // a 400 px diameter with its left edge at 100.
                pieDiameter = (int) (viewWidth/2 * 0.8);
            } else {
                pieDiameter = (int) (viewWidth/2 * 0.7);
            }
            pieLeft = (int) (viewWidth * 0.1);
            // Centers the face plus its depth vertically, then moves down half a line. Example:
            // height 600, diameter 400 and depth 50 give (600 - 210) / 2 = 195, plus 60 = 255.
            pieTop = (viewHeight - (int) (pieDiameter / aspectRatio + depthOffset)) / 2;
            pieTop = (int) (pieTop + lineHeight / 2);
        } else {
            pieDiameter = (int) (viewWidth * 0.6);
            if (deviceInfo.smallestWidthDp >= 400) {
                pieDiameter = (int) (viewWidth * 0.5);
            }
            pieLeft = (viewWidth - pieDiameter) / 2;
            // Portrait puts the pie two line heights down, below the title baseline at one line
            // height.
            pieTop = (int) (lineHeight * 2);
        }

        // Slices 1 and 2 are floored to two-decimal percentages, and slice 0 takes the remainder
        // so the legend sums to 100. Values 1, 1, 1 give 33.33, 33.33 and 33.34. percentage0 is
        // already a fraction, so it is formatted without the division by 100 the other two get.
        double percentage1 = Math.floor(sliceValues[1] * 100d / valueTotal * 100d) / 100d;
        double percentage2 = Math.floor(sliceValues[2] * 100d / valueTotal * 100d) / 100d;
        double percentage0 = (100d - (percentage1 + percentage2)) / 100d;
        firstLabel = legendPrefixes[0] + " " + percentFormat.format(percentage0);
        secondLabel = legendPrefixes[1] + " " + percentFormat.format(percentage1 / 100d);
        thirdLabel = legendPrefixes[2] + " " + percentFormat.format(percentage2 / 100d);

        // legend
        legendBaseSize = 16;
        // Only the dp base is chosen here; onDraw converts it to pixels on every draw.
        if (deviceInfo.smallestWidthDp >= 720) {
            legendBaseSize = legendBaseSize * 2;
        } else if (deviceInfo.smallestWidthDp >= 600) {
            legendBaseSize = 24;
        } else if (deviceInfo.smallestWidthDp >= 533) {
            legendBaseSize = 22;
        } else if (deviceInfo.smallestWidthDp >= 400) {
            legendBaseSize = 20;
        } else if (deviceInfo.smallestWidthDp >= 360) {
            legendBaseSize = 18;
        }
    }

	public void setSliceColor(int slice, int color) {
        sliceColors[slice] = color;
        sliceShadeColors[slice] = darkenColor(color);
	}

    /**
     * The colon is added here, and recalculateLayout adds a space and the percentage, giving
     * legend text such as "label: 33.3%".
     */
    public void setLegendPrefix(int slice, String legend) {
        legendPrefixes[slice] = legend + ":";
    }

	/**
	 * Replaces the values and their total, then resets the paint to antialiased defaults before
	 * recomputing depth and layout.
	 */
	public void setSliceValues(double[] values) {
        sliceCount = values.length;
        System.arraycopy(values, 0, sliceValues, 0, sliceCount);
        valueTotal = 0;
        for (int i = 0; i < sliceCount; ++i) {
            valueTotal += sliceValues[i];
        }
        paint.reset();
        paint.setAntiAlias(true);

        // The depth is the number of shaded layers drawn. For example, 25 dp at density 2 is 50
        // px, and screens of 533 dp and wider raise it by 1.5 times to 75.
        depthOffset = (int) (25 * deviceInfo.density);
        if (deviceInfo.smallestWidthDp >= 533) {
            depthOffset = (int) (depthOffset * 1.5);
        } else  if (deviceInfo.smallestWidthDp >= 360) {
            depthOffset = (int) (depthOffset * 1.125);
        }
        recalculateLayout();
	}

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(titleTextSize);
        paint.setColor(Color.WHITE);

        canvas.drawText(title, titleX, lineHeight, paint);

        // each shaded layer starts again at the same angle
        for (int k = depthOffset; k > 0; k--) {
            int offset = -225;
            for (int j = 0; j < sliceCount; ++j) {
                paint.setColor(sliceShadeColors[j]);
                // Each sweep is rounded to whole degrees on its own. Values 1, 1, 1 give 120 each,
                // but other values can leave the total up to a degree off 360.
                int sweep = (int) Math.round(sliceValues[j] / valueTotal * 360);
                // Each layer is the same ellipse shifted down k pixels and drawn from the deepest
                // layer up, so the darker copies form the side wall under the top face.
                pieBounds.set(pieLeft, pieTop + k, pieLeft + pieDiameter, pieTop + k + (int) (pieDiameter / aspectRatio));
                canvas.drawArc(pieBounds, offset, sweep, true, paint);
                offset += sweep;
            }
        }

        // The top face is drawn last at pieTop and starts from the same -225 degree angle as the
        // layers, so each slice lines up with its side wall.
        int offset = -225;
        for (int j = 0; j < sliceCount; ++j) {
            paint.setColor(sliceColors[j]);
            int sweep = (int) Math.round(sliceValues[j] / valueTotal * 360);
            pieBounds.set(pieLeft, pieTop, pieLeft + pieDiameter, pieTop + (int) (pieDiameter / aspectRatio));
            canvas.drawArc(pieBounds, offset, sweep, true, paint);
            offset += sweep;
        }

        legendTextSize = (int) (legendBaseSize * deviceInfo.density + 0.5f);
        paint.setTextSize(legendTextSize);

        int legendLineHeight = (int) paint.getFontSpacing();
        // Only the first label is measured, and that width centers the whole legend block.
        int labelWidth = (int) paint.measureText(firstLabel);
        int labelOffset = (int) (1.5 * legendLineHeight);
        int startingX;
        int startingY;
        if (deviceInfo.isPortrait) {
            // Portrait centers swatch, gap and label across the view, and places the first entry
            // pieDiameter / 1.75 plus 1.5 legend lines below pieTop.
            startingX = (int) (viewWidth - (legendLineHeight + labelOffset + labelWidth)) / 2;
            startingY = pieTop + (int) (pieDiameter / 1.75 + 1.5 * legendLineHeight);
        } else {
            // Landscape centers the legend in the right half at mid-height, and moves it up half a
            // line when a third entry will be drawn.
            startingX = (int) (viewWidth/2 + (viewWidth/2 - (legendLineHeight + labelOffset + labelWidth)) / 2);
            startingY = (int) (viewHeight/2);
            if (sliceValues[2] != 0) {
                startingY -= (int) (legendLineHeight * 0.5);
            }
        }

        paint.setColor(sliceColors[0]);
        // Each entry is a square swatch one legend line tall, with its text starting 1.5 lines to
        // the right; entries are spaced two lines apart.
        canvas.drawRect(startingX, startingY - legendLineHeight, startingX + legendLineHeight, startingY, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(firstLabel, startingX + labelOffset, startingY, paint);
        startingY += legendLineHeight * 2;

        paint.setColor(sliceColors[1]);
        canvas.drawRect(startingX, startingY - legendLineHeight, startingX + legendLineHeight, startingY, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(secondLabel, startingX + labelOffset, startingY, paint);
        startingY += legendLineHeight * 2;

        // The third entry is left out when its value is exactly zero, which matches the two-entry
        // vertical centering chosen above.
        if (sliceValues[2] != 0) {
            paint.setColor(sliceColors[2]);
            canvas.drawRect(startingX, startingY - legendLineHeight, startingX + legendLineHeight, startingY, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(thirdLabel, startingX + labelOffset, startingY, paint);
        }
    }

	/**
	 * Stores the new size and recomputes the layout, so deviceInfo must already be set when the
	 * view is first laid out.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldx, int oldy) {
		super.onSizeChanged(width, height, oldx, oldy);
        viewWidth = width;
        viewHeight = height;
        recalculateLayout();
	}

	public void setDevice(DeviceInfo di) {
		deviceInfo = di;
	}

    /**
     * The new formatter keeps exactly one fraction digit, and the legend strings only change at
     * the next recalculateLayout.
     */
    public void setLocale(Locale l) {
        percentFormat = NumberFormat.getPercentInstance(l);
        percentFormat.setMinimumFractionDigits(1);
        percentFormat.setMaximumFractionDigits(1);
    }

	/**
	 * The title is measured in recalculateLayout, so it must be set before the size or values
	 * arrive for it to be centered.
	 */
	public void setTitle(String t) {
		title = t;
	}
}
