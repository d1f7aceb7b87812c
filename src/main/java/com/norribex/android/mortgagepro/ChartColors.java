/*
 * Parses fixed hex color strings into packed ARGB ints once, when the class initializes; GraphView
 * reads silver for its grid and text color.
 */
package com.norribex.android.mortgagepro;

import android.graphics.Color;

final class ChartColors {
    final static int silver      = Color.parseColor("#c0c0c0");
    final static int deepSkyBlue = Color.parseColor("#00bfff");
    final static int royalBlue   = Color.parseColor("#4169e1");
    final static int forestGreen = Color.parseColor("#228b22");
    final static int red         = Color.parseColor("#dd0000");
    final static int peru        = Color.parseColor("#cd853f");
    final static int brightGreen = Color.parseColor("#00dd00");
    final static int darkRed     = Color.parseColor("#aa0000");
    /**
     * Same value as darkRed.
     */
    final static int darkRedAlt  = Color.parseColor("#aa0000");
    final static int gray        = Color.parseColor("#bebebe");
}
