/*
 * Turns a loan's paid and term month counts into display texts for the time saved and for the
 * actual payment duration, each in a long and a short form. formatDuration reads loan and the unit
 * and none texts, then stores the four results in private fields that the getters return. loan and
 * the text fields must be set before formatDuration is called, and the getters return null until
 * it has run once.
 */
package com.norribex.android.mortgagepro;

public class DurationFormatter {
    /**
     * Returns the text stored by the most recent formatDuration call.
     */
    public String getTotalLong() {
        return totalLong;
    }

    String getTotalShort() {
        return totalShort;
    }

    public String getTimeSavedLong() {
        return timeSavedLong;
    }

    String getTimeSavedShort() {
        return timeSavedShort;
    }

    // texts for "none" and the time units
    String noneLong;
    String noneShort;
    String yearSingular;
    String yearPlural;
    String monthSingular;
    String monthPlural;

    /**
     * Supplies paid and term months, term years and the display mode to formatDuration; a null
     * loan makes that method throw a NullPointerException.
     */
    protected MortgageModel loan;
    // duration texts, long and short
    private String timeSavedShort, timeSavedLong, totalShort, totalLong;

    /**
     * Works out the saved duration first and the actual duration second, then overwrites all four
     * stored texts.
     */
    public void formatDuration() {
        int actual = loan.getPaidMonths();
        int termMonths = loan.getTermMonths();
        // Months saved by paying early: a 360-month term paid in 303 months gives 57.
        int savedMonths = termMonths - actual;
        String savedLong = "";
        String savedShort = "";
        // Whole years of savedMonths: 57 months gives 4, and the remaining 9 months become
        // earlyMos below.
        int savedYears = savedMonths / 12;
        // difference between the term and the scheduled months
        if (savedMonths == 0) {
            savedLong = noneLong;
            savedShort = noneShort;
        } else {
            // Mode 0 splits the months into years and months; any other mode shows a plain month
            // count.
            if (loan.getTermDisplayMode() == 0) {
                int earlyMos = savedMonths - savedYears * 12;

                String totalString, abvString;
                if (savedYears > 0) {
                    totalString = savedYears + " " + (savedYears == 1 ? yearSingular : yearPlural);
                    // The short form adds only the first character of the unit word, with no space
                    // after the number. The unit texts must therefore be non-empty, or substring
                    // throws.
                    abvString = savedYears + (savedYears == 1 ? yearSingular : yearPlural).substring(0, 1);
                } else {
                    totalString = "";
                    abvString = "";
                }
                if (earlyMos > 0) {
                    // show months
                    totalString = totalString + (savedYears > 0 ? ", " : "");
                    // A space separates the year part from the month part only when a year part
                    // exists.
                    abvString = abvString + (savedYears > 0 ? " " : "");
                    totalString = totalString + earlyMos + " ";
                    abvString = abvString + String.valueOf(earlyMos);
                    totalString = totalString + (earlyMos == 1 ? monthSingular : monthPlural);
                    abvString = abvString + ((earlyMos == 1 ? monthSingular : monthPlural).substring(0, 1));
                }
                savedLong = totalString;
                savedShort = abvString;
            } else {
                savedLong = savedMonths + " " + (savedMonths == 1 ? monthSingular : monthPlural);
                // Unlike mode 0, the short month-only form keeps a space between the number and
                // the letter.
                String abvString = savedMonths + " " + ((savedMonths == 1 ? monthSingular : monthPlural).substring(0, 1));
                savedShort = abvString;
            }
        }
        timeSavedLong = savedLong;
        timeSavedShort = savedShort;

        // Actual payment duration
        String totalString = "";
        String abvString = "";

        int totalY = loan.getTermYears();
        if (loan.getTermDisplayMode() == 0) {
            int actualYears, months2;
            // For example, 303 actual months give 25 years and 3 months. With 0 actual months,
            // both mode 0 texts stay empty.
            actualYears = actual / 12;
            months2 = actual % 12;
            if (actualYears > 0) {
                totalString = actualYears + " ";
                abvString = String.valueOf(actualYears);
                totalString = totalString + (actualYears == 1 ? yearSingular : yearPlural);
                abvString = abvString + (actualYears == 1 ? yearSingular : yearPlural).substring(0, 1);
            }
            if (months2 > 0) {
                if (actualYears > 0) {
                    totalString = totalString + ", ";
                    abvString = abvString + " ";
                }
                totalString = totalString + months2 + " ";
                abvString = abvString + String.valueOf(months2);
                totalString = totalString + (months2 == 1 ? monthSingular : monthPlural);
                abvString = abvString + ((months2 == 1 ? monthSingular : monthPlural).substring(0, 1));
            }
        } else {
            String totalString2, abvString2;
            totalString2 = actual + " " + (actual == 1 ? monthSingular : monthPlural);
            abvString2 = actual + " " + ((actual == 1 ? monthSingular : monthPlural).substring(0, 1));
            totalString = totalString2;
            abvString = abvString2;
        }
        // define the long total text
        String totalText;
        // savedYears is 0 whenever savedMonths is 0, so this branch runs only when nothing was
        // saved. In that case the long total shows the none text instead of the duration.
        if (savedYears == 0 && savedMonths == 0) {
            totalText = noneLong;
            if (loan.getTermDisplayMode() == 0) {
                String totalString7;
                String abvString7;
                totalString7 = totalY + " ";
                abvString7 = totalString7 + (totalY == 1 ? yearSingular : yearPlural);
            } else {
                String totalString5 = "";
                String abvString5 = "";
                totalString5 = actual + " ";
                abvString5 = totalString5 + (actual == 1 ? monthSingular : monthPlural);
            }
        } else {
            totalText = totalString;
        }
        totalLong = totalText;
        // totalShort always holds the actual duration, abbreviated.
        totalShort = abvString;
    }
}
