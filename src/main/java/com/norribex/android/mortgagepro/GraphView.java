package com.norribex.android.mortgagepro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** GraphView is a generic xy time series view
 *  for the mortgage calculator, drawing up to
 *  three series with axis labels and a legend
 */

public class GraphView extends View
{
    int outlierMode = 0; // 1 = drop outlying points
    int stackMode = 0;  // 1 = stack the series

    // labelMode 0 shifts the x ticks back by the start offset
    int labelMode;

    double maxSeries1 = 0.0;
    double maxSeries2 = 0.0;
    double maxSeries3 = 0.0;
    double maxValue   = 0.0;
    double headroom   = 1.05; // extra space above the largest value

    double[] series1Values;
    double[] series2Values;
    double[] series3Values;

    float[] xPositions; // series1_x = originX + i
    float[] series1Y;
    float[] series2X, series2Y; // series2_x = originX + i (moves right)
    float[] series3X, series3Y; // series3_x = originX + i
    int originX;               // left-most x pixel of the plot area
    int originY;               // top y pixel of the plot area

    int pointCount;  // data points to plot
    int startOffset; // start period, shifts the x ticks
    int tickStep;    // data points per x tick
    int labelOffset; // add to tickIndex and display numeric string
    int labelInterval; // data points between tick labels
    int tickIndex;   // cached xAxis relative tick index

    // Total chart footprint including padding around it
    int viewWidth;   // total view width in pixels
    int viewHeight;  // total view height in pixels

    // Plot area size
    int plotWidth;
    int plotHeight;
    double aspectRatio;       // plotWidth / plotHeight;
    int lineHeight;  // height of a line of graph text

    int gridColor; // silver, read back from the text paint
    int textColor = Color.WHITE; // = Color.WHITE;

    int color1 = Color.RED;
    int color2 = Color.BLUE;
    int color3 = Color.GREEN;

    float density;
    float labelTextSize;
    float legendTextSize;

    String xLabel = "";
    String yLabel = "";
    String legend1;
    String legend2;
    String legend3;

    // Values per pixel on the y axis
    double yScale;

    Paint textPaint;
    Paint linePaint;

    // Device display characteristics
    DeviceInfo device;

    // Use fill or lines ?
    boolean fill = true;
    // Set when labelOffset is 1: labels count from zero and are never shortened
    boolean fullLabels;

    // Draw series 1 again as a thin line over the fills
    boolean series1Outline = false;

    Path series1Path, series2Path, series3Path;
    Path series1OutlinePath;

    /**
     * Builds one trace from per-pixel arrays, which must hold at least plotWidth entries. In fill
     * mode each pixel becomes a vertical stroke from the plot bottom up to its point; otherwise
     * consecutive points are joined, raised one pixel.
     */
    private Path buildPath(float[] xValues, float[] yValues, boolean linear)
    {
        Path p = new Path();
        int i;

        if (linear)
        {
            // Vertical strokes from the baseline up to each point
            for (i = 0; i < plotWidth; i++) {
                p.moveTo(xValues[i], originY + plotHeight);
                p.lineTo(xValues[i], yValues[i]);
            }
        }
        else
        {
            // Stops one short because each segment also reads the next pixel.
            for (i = 0; i < plotWidth-1; i++) {
                p.moveTo(xValues[i], yValues[i]-1);
                p.lineTo(xValues[i+1], yValues[i+1]-1);
            }
        }
        return p;
    }

    /**
     * Shortens an axis value with a suffix using whole-number division: 2,500,000 gives "2M" and
     * 250,000 gives "250K", while anything under 10,000 keeps all its digits, so 5,000 prints
     * "5000".
     */
    private String formatValue(long value) {
        String suffix = ""; // Scale divides
        if (value >= 1_000_000_000) /* B = 9 0s */
        {
            double newVal = (double)value / 1_000_000_000.0;
            int i = (int) newVal;
            value = value / 1_000_000_000;
            suffix = "B";
            if (newVal == newVal)
                return(String.valueOf(value)+suffix);
            else
                return(String.valueOf(i)+suffix);
        }
        if (value >= 1_000_000) /* M = 6 0s */
        {
            double newVal = (double)value / 1_000_000.0;
            suffix = "M";
            if (newVal == newVal )
                return(String.valueOf(value / 1_000_000)+suffix);
            else
                return(String.valueOf(newVal)+suffix);
        }
        if (value >= 10_000) /* K = 3 0s */
        {
            value = value / 1_000;
            suffix = "K";
        }
        return(String.valueOf(value)+suffix);
    }

    /**
     * Maps the data onto one sample per plot pixel. Needs setData first, and plots nothing until
     * onSizeChanged has sized the arrays, since plotWidth is 0 before that.
     */
    private void computeLayout() {

        int i;
        int s;
        double seriesVal;

        // Example: maxValue 200,000, headroom 1.05 and plotHeight 300 give 700 per pixel, so the
        // largest value lands about 5% below the top.
        yScale = (maxValue * headroom) / (double) plotHeight; // number of values that cover one y pixel

        // Build geometry
        for (i = 0; i < plotWidth; i++) {
            // Picks the data point for pixel i, always within 0..pointCount-1. With 360 points on
            // 720 pixels each point covers two pixels.
            s = (pointCount * i) / plotWidth;
            xPositions[i] = originX + i;
            // Build chart traces

            series2X[i] = originX + i;
            series3X[i] = originX + i;

            seriesVal = series1Values[s];
            // Larger values sit higher because the value in pixels is subtracted from the plot
            // bottom.
            series1Y[i] = (int)(plotHeight - (seriesVal / yScale)) + originY;
            
            seriesVal = series2Values[s];
            series2Y[i] = (int)(plotHeight - (seriesVal / yScale)) + originY;

            seriesVal = series3Values[s];
            series3Y[i] = originY + (int)(plotHeight - (seriesVal / yScale));
        }

        series1Path = buildPath(xPositions, series1Y, fill);
        series2Path = buildPath(series2X, series2Y, fill);
        series3Path = buildPath(series3X, series3Y, fill);
        // Always a thin joined line, whatever fill is set to, for drawing over the fills.
        series1OutlinePath = buildPath(xPositions, series1Y, false);
    }

    public void setDevice(DeviceInfo d) {
        device = d;
    }

    public void setOutlierMode(int outlierMode) {
        this.outlierMode = outlierMode;
    }

    public void setStackMode(int stackMode) {
        this.stackMode = stackMode;
    }

    public void setSeries1Outline(boolean value) {
        this.series1Outline = value;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    /**
     * Copies the series, applies the outlier and stack modes, finds the maxima and text sizes,
     * then rebuilds the layout. Each count must not exceed its array length. Shorter series are
     * padded with zeros up to the largest count. setDevice must be called first. This must also
     * run before the first layout, because onSizeChanged uses lineHeight and computeLayout reads
     * the series.
     */
    public void setData(double [] values1,  int c1,
                        double [] values2,  int c2,
                        double [] values3,  int c3,
                           int ticks,
                           int labelOffset,
                           int startOffset,
                           int labelMode)
    {
        int dataSize = Math.max(c3, Math.max(c2, c1));
        series1Values = new double[dataSize];
        series2Values = new double[dataSize];
        series3Values = new double[dataSize];

        System.arraycopy(values1, 0, series1Values, 0, c1);
        System.arraycopy(values2, 0, series2Values, 0, c2);
        System.arraycopy(values3, 0, series3Values, 0, c3);

        this.pointCount = dataSize;
        this.startOffset = startOffset;
        this.tickStep = ticks;
        this.labelMode = labelMode;

        // An offset of 1 means labels count from zero and inner labels keep all their digits.
        fullLabels = (labelOffset == 1);
        this.labelOffset = (fullLabels ? 0 : labelOffset);

        // Runs before stacking, so the comparison uses the raw values.
        if (outlierMode == 1)
        {
            // Zero out points whose third series value exceeds
            // twice the largest first series or difference value
            int i;

            double principle;
            double interest;
            double loanMax = 0;

            for (i = 0; i < pointCount; i++)
            {
                principle = series1Values[i];
                interest = series2Values[i] - series3Values[i];
                if (principle > loanMax)
                    loanMax = principle;
                if (interest > loanMax)
                    loanMax = interest;
            }

            for (i = 0; i < pointCount; i++)
            {
                if (series3Values[i] > loanMax * 2) {
                    series1Values[i] = 0.0D;
                    series2Values[i] = 0.0D;
                    series3Values[i] = 0.0D;
                }
            }

        }

        if (stackMode == 1)
        {
            // Stack the series on top of each other
            int i;

            for (i = 0; i < pointCount; i++)
            {
                // Order matters: series2 absorbs series3 first, so series1 ends as the sum of all
                // three. Values 1, 2 and 3 become 6, 5 and 3.
                series2Values[i] += series3Values[i];
                series1Values[i] += series2Values[i];
            }
        }

        /// Find maximum loan value
        ///
        maxValue = 0.0;
        // maxValue scales the plot. A series whose own maximum is not positive gets no trace and
        // no legend.
        maxSeries1 = 0.0;
        maxSeries2 = 0.0;
        maxSeries3 = 0.0;
        for (int i = 0; i< pointCount; i++) {
            if (series1Values[i] > maxValue)
                maxValue = series1Values[i];
            if (series1Values[i] > maxSeries1)
                maxSeries1 = series1Values[i];
        }

        for (int i = 0; i< pointCount; i++) {
            if (series2Values[i] > maxValue)
                maxValue = series2Values[i];
            if (series2Values[i] > maxSeries2)
                maxSeries2 = series2Values[i];
        }
        for (int i = 0; i < pointCount; i++) {
            if (series3Values[i] > maxValue)
                maxValue = series3Values[i];
            if (series3Values[i] > maxSeries3)
                maxSeries3 = series3Values[i];
        }

        // Reset clears the size and style left by the last draw, so the font spacing below is read
        // from the default paint.
        textPaint.reset();
        linePaint.reset();

        textPaint.setAntiAlias(true);

        lineHeight = (int)(textPaint.getFontSpacing() * density);

        labelTextSize = textPaint.getTextSize() * density;
        legendTextSize = (float) (14.0 * density);

        // Make Bigger for 533 definitions
        if (device.smallestWidthDp >= 533) {

            lineHeight = (int)(lineHeight * 1.2);
            labelTextSize *= 1.2f;
            legendTextSize *= 1.2f;
        }

        // Need overall bigger text for GE 600
        if (device.smallestWidthDp >= 600) {

            // When both screen checks hold, the factors compound: 1.2 × 1.25 = 1.5 times the base
            // size.
            lineHeight = (int)(lineHeight * 1.25);
            labelTextSize *= 1.25f;
            legendTextSize *= 1.25f;
        }

        // Rebuild the plot geometry for the new data
        computeLayout();

        // Label interval: a whole number of ticks, about ten labels across
        labelInterval = (int)
                        Math.ceil(((double)pointCount / (double)tickStep) / 10.0) * tickStep;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int i, x, y, xS, width = 0;
        String label;
        long gridStep;

        xS = originX; // x start

        // Y label uses settings and original font size
        textPaint.setColor(textColor);
        textPaint.setTextSize(labelTextSize);
        canvas.drawText(yLabel, xS, originY - lineHeight/2.0f, textPaint);

        // draw a border
        // Chart Plot Border around plot
        textPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(originX, originY, originX + plotWidth, originY + plotHeight, textPaint);

        int charWidth = (int)textPaint.measureText("8");

        // labelInterval is a whole number of ticks: 360 points at 12 per tick give ceil(30 / 10) ×
        // 12 = 36, so labels fall at 0, 36, … 360. The end point is included when pointCount is a
        // multiple of labelInterval.
        for (i= 0; i <= pointCount; i+= labelInterval)
        {
            tickIndex = i/tickStep;

            // The origin tick gets no label.
            if (i == 0)
            {
                label = "";
                width = 0;
            }

            else if ((i != labelInterval) && (!fullLabels ) &&
                    (i+labelInterval <= pointCount))
            {
                // Inner labels keep only the digits after the first two
                label = String.valueOf(labelOffset + tickIndex).substring(2);
                // substring(2) needs a number with at least two digits. The width assumes two
                // digits remain, so 1234 is drawn as 34.
                width = 2 * charWidth;
            }

            else
            {
                label = String.valueOf(labelOffset + tickIndex);
                // Width is estimated from the width of "8" so the label can be centred on its
                // tick.
                width = label.length() * charWidth;
            }

            // Ticks are placed in proportion: with 360 points on 720 pixels, i = 36 lands 72
            // pixels right of originX.
            xS = originX + (i * plotWidth) / (pointCount);

            // Shift the tick back by the start offset
            // (startOffset-1) periods of a twelve period tick step
           if (i > 0 && labelMode == 0)
           {
               // Integer math. startOffset 4, tickStep 12, 360 points and 720 pixels shift the
               // tick left by 3 × 720 × 12 / (360 × 12) = 6 pixels. startOffset 1 gives no shift.
               xS -= ((startOffset - 1) * plotWidth * tickStep) / (pointCount * 12);
           }

            // Axis number
            textPaint.setColor(gridColor);

            canvas.drawText(label,
                            (float)xS - ((float)width / 2.0f),
                            (float)(originY + plotHeight + lineHeight),
                            textPaint);

            // Light grey
            textPaint.setColor(gridColor);

            canvas.drawLine((float) xS,
                    (float) originY,
                    (float) xS,
                    (float) (originY + plotHeight),
                    textPaint
            );

        }

        // Y grid step: a power of ten, reduced when the leading digit is small
        gridStep = ((int)Math.pow(10, (int)(Math.log(maxValue)/Math.log(10))));
        // gridStep is the power of ten at or below maxValue. A leading digit of 1 gives quarter steps
        // and a leading digit of 2 gives half steps, so 150,000 steps by 25,000 and 250,000 by
        // 50,000. With maxValue 0 the log is negative infinity, the power comes out 0 and the grid
        // is skipped.
        int multiple = (int) (maxValue / (double)gridStep);
        // Maxima of 3 or less keep their step, since dividing a step of 1 as a long would give 0.
        if (maxValue > 3) {
            if (multiple == 1) gridStep = gridStep / 4L;
            if (multiple == 2) gridStep = gridStep / 2L;
        }

        if (gridStep != 0)
        {
            // Y Axis grid lines
            for (long yValue = gridStep; yValue <= maxValue * headroom; yValue += gridStep)
            {
                label = formatValue(yValue);
                // Uses the same scale as computeLayout, so grid lines match the traces.
                int yPos = (int)((double)plotHeight - ((double)(plotHeight * yValue) / (maxValue * headroom)));
                width = charWidth * (label.length() + 1);

                // Y axis labels
                canvas.drawText(label,
                        originX - width,
                        originY + yPos + lineHeight / 3,
                        textPaint);

                // Light grey
                textPaint.setColor(gridColor);

                // X axis line at current Y height
                canvas.drawLine(originX,
                        originY + yPos,
                        originX + plotWidth,
                        originY + yPos,
                        textPaint
                );
            }
        }

        // Draws the legend under the graph.
        // Font settings use a legendTextSize for this area

        // Label text cursor
        if (device.isLandscape) {
            // Legend cursor: landscape starts at the plot edge 3.5 lines below; portrait indents
            // two lines and starts four lines below.
            x = originX;
            y = originY + plotHeight + (int)((double) lineHeight * 3.5);
        } else {
            x = originX + (lineHeight*2);
            y = originY + plotHeight + (int)((double)lineHeight * 4.0);
        }

        // Short portrait screens override this with a left start five lines down, to match the
        // single-row legend below.
        if (device.isPortrait && device.screenHeightDp < 470) {
            x = originX;
            y = originY + plotHeight + (lineHeight * 5);
        }

        // USE Legend size for text size as the label is cramped
        textPaint.setTextSize(legendTextSize);
        // Legend spacing follows the legend text size, not lineHeight.
        int legendLineHeight = (int)(textPaint.getFontSpacing());

        // Only the first non-null legend is measured. Its width sets the gap before the second box
        // in a single row.
        if (legend1 != null) {
            width = legend1.length() * charWidth;
        }
        else if (legend2 != null) {
            width = legend2.length() * charWidth;

        }
        else if (legend3 != null) {
            width = legend3.length() * charWidth;
        }

        // Filled cubes
        textPaint.setStyle(Paint.Style.FILL);

        int nextX;
        // A series with a positive maximum needs its legend set, because the string goes straight
        // to drawText.
        if (maxSeries1 > 0) {
            textPaint.setColor(color1);

            // Each box is a square one legend line tall, with its bottom on the text baseline.
            // Text starts half a box after it.
            canvas.drawRect(x, y - legendLineHeight, x + legendLineHeight, y, textPaint);
            nextX = (int)(x + (double)legendLineHeight * 1.5);
            textPaint.setColor(textColor);
            canvas.drawText(legend1, nextX, (float) y, textPaint);
        } else {
            nextX = x;
        }

        int rowY;
        if (maxSeries2 > 0) {

            int boxX;
            // Landscape or short screens put the legends in one row. Taller portrait screens stack
            // them two legend lines apart.
            if (device.isLandscape || device.screenHeightDp < 470) {

                boxX = nextX + (legendLineHeight*2) + (width);
            } else {
                boxX = x;
            }

            if (device.isLandscape || device.screenHeightDp < 470) {
                rowY = y;
            } else {
                rowY = y + (legendLineHeight * 2);
            }

            textPaint.setColor(color2);

            canvas.drawRect(boxX, rowY-legendLineHeight, boxX + legendLineHeight, rowY, textPaint);

            nextX = (int)(boxX + (double)legendLineHeight * 1.5);

            textPaint.setColor(textColor);

            canvas.drawText(legend2, nextX, (float)rowY, textPaint);
        } else {
            rowY = y;
        }

        if (maxSeries3 > 0) {

            if (device.isPortrait && device.screenHeightDp >= 470) {
                y = rowY + (legendLineHeight * 2);
            } else {
                // In the row layout this reads legend2, so legend2 must be set whenever series 3
                // is drawn.
                x = nextX + (legendLineHeight*2) + (legend2.length() * charWidth);
            }

            textPaint.setColor(color3);
            canvas.drawRect(x, y - legendLineHeight, x + legendLineHeight, y, textPaint);

            textPaint.setColor(textColor);
            canvas.drawText(legend3, (int)(x + (double)legendLineHeight * 1.5), (float)y, textPaint);

        }

        // X axis label at the right under the plot
        width = xLabel.length() * charWidth;

        // Drawn at the legend size, in the paint colour left by the legend code.
        canvas.drawText(xLabel, originX + plotWidth - width, originY + plotHeight + legendLineHeight*2 + 1, textPaint);

        linePaint.setStyle(Paint.Style.STROKE);
        if (!fill) {
            // Line traces are 7 pixels wide. Fill traces keep the default width left by the reset.
            linePaint.setStrokeWidth(7.0f);
        }

        if (maxSeries1 > 0) {
            linePaint.setColor(color1);
            canvas.drawPath(series1Path, linePaint);
        }

        if (maxSeries2 > 0) {
            linePaint.setColor(color2);
            canvas.drawPath(series2Path, linePaint);
        }

        if (maxSeries3 > 0) {
            linePaint.setColor(color3);
            canvas.drawPath(series3Path, linePaint);
        }

        // Drawn last so series 1 shows as a thin line on top of all the fills.
        if (series1Outline) {
            linePaint.setColor(color1);
            linePaint.setStrokeWidth(1.0f); // lines are EXACTLY 1 pixel WIDE
            canvas.drawPath(series1OutlinePath, linePaint);
        }

        // Draw Border around plot
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.STROKE);
        // The border is drawn again so it sits over the traces.
        canvas.drawRect(originX, originY, originX + plotWidth, originY + plotHeight, textPaint);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
    {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        viewWidth = xNew;
        viewHeight = yNew;

        // The plot keeps an 8:3 shape. Portrait example: width 1080 and lineHeight 60 give
        // plotWidth 780 and plotHeight 292.
        aspectRatio =  (double)8/3;

        if (device.isPortrait)
        {
            plotWidth = xNew - 5*lineHeight;
            plotHeight = (int)((double)plotWidth/aspectRatio);
            originY  = lineHeight*2;
        }
        else
        {
            plotHeight = yNew - 6*lineHeight;
            plotWidth = (int)((double)plotHeight * aspectRatio);
            originY  = lineHeight*2;
        }
        // Center the plot horizontally
        originX = (xNew - plotWidth) / 2 + lineHeight/2;

        // Buffers are only replaced when the plot has area. Otherwise the previous buffers and
        // paths stay in use.
        if (plotWidth > 0 && plotHeight > 0) {
            xPositions = new float[plotWidth];
            series1Y = new float[plotWidth];
            series2X = new float[plotWidth];
            series2Y = new float[plotWidth];
            series3X = new float[plotWidth];
            series3Y = new float[plotWidth];
            // Compute Layout needs to know plotWidth
            // otherwise it is initialized with a zero array size for buffers
            computeLayout();
        }
    }

    public GraphView(Context context, AttributeSet attrs) {

        super(context, attrs);

        textPaint = new Paint();
        linePaint = new Paint();

        // gridColor is read back from the paint, so it holds this silver.
        textPaint.setColor(ChartColors.silver);
        gridColor = textPaint.getColor();

        // Default series colors
        color1 = Color.RED;
        color2 = Color.BLUE;
        color3 = Color.GREEN;

        fill = true;

        tickStep = 12;

        // Used by setData to scale the text metrics.
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public void setXLabel(String label)
    {
        xLabel = label;
    }

    public void setYLabel(String label)
    {
        yLabel = label;
    }

    public void setLegend1(String label)
    {
        legend1 = label;
    }

    public void setLegend2(String label)
    {
        legend2 = label;
    }

    public void setLegend3(String label)
    {
        legend3 = label;
    }

    public void setColor1(int newColor)
    {
        color1 = newColor;
    }

    public void setColor2(int newColor) { color2 = newColor; }

    public void setColor3(int newColor) { color3 = newColor; }
}
