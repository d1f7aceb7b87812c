/*
 * Lets the user edit extra payments numbered 11 through 50, where each payment has an amount, a
 * start month and an end month, shown as read-only fields held in three parallel arrays of 40
 * views. Tapping a field turns its view id into a request code (1xx for amount, 2xx for start, 3xx
 * for end, with the last two digits as the payment number) and opens the Keypad activity for a
 * result. When the keypad returns OK, onActivityResult passes the typed string to applyEntry.
 * applyEntry parses it, checks it with isInRange (which shows an alert on failure), writes it into
 * the LoanSettings held by the application object and redisplays the field. onCreate must load the
 * settings and formatter from the application and set the layout before setupViews runs, because
 * setupViews reads all three.
 */
package com.norribex.android.mortgagepro;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;

/**
 * One OnClickListener implementation serves all 120 value fields; onClick tells them apart by view
 * id, and the same numeric code is reused as the request code when the result comes back.
 */
public class MoreExtraPays extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate from the application context; setupViews, the click handler and the
     * result handler all dereference these three fields, so nothing that uses them may run before
     * onCreate succeeds.
     */
    KApplication app;
    LoanSettings model;
    LocaleFormatter formatter;

    /**
     * Each array has 40 slots, and index i belongs to payment number i + 11, so index 0 is payment
     * 11 and index 39 is payment 50.
     */
    TextView[] paymentLabels, shortMonthLabels, endMonthLabels;
    /**
     * Value fields use the same indexing as the labels; a request code minus 111, 211 or 311 gives
     * the index into paymentValues, shortMonthValues or endMonthValues.
     */
    EditText[] paymentValues, shortMonthValues, endMonthValues;

    /**
     * Binds every label and field from the inflated layout, sets label text and colour, wires
     * click handling and fills the fields from the model. It needs setContentView already called
     * and model and formatter non-null; any id missing from the layout leaves a null slot that
     * fails at the first loop that touches it.
     */
    @SuppressLint("SetTextI18n")
    private void setupViews() {
        // Sized for exactly 40 payments; the loops below and the offsets in applyEntry and onClick
        // all assume this length.
        paymentLabels = new TextView[40];
        shortMonthLabels = new TextView[40];
        endMonthLabels = new TextView[40];

        paymentValues = new EditText[40];
        shortMonthValues = new EditText[40];
        endMonthValues = new EditText[40];

        // Each resource id is looked up by name instead of computed in a loop, so this list, the
        // layout and the switch in onClick must all change together when payments are added or
        // removed.
        paymentLabels[0] = (TextView) findViewById(R.id.extpay11);
        paymentLabels[1] = (TextView) findViewById(R.id.extpay12);
        paymentLabels[2] = (TextView) findViewById(R.id.extpay13);
        paymentLabels[3] = (TextView) findViewById(R.id.extpay14);
        paymentLabels[4] = (TextView) findViewById(R.id.extpay15);
        paymentLabels[5] = (TextView) findViewById(R.id.extpay16);
        paymentLabels[6] = (TextView) findViewById(R.id.extpay17);
        paymentLabels[7] = (TextView) findViewById(R.id.extpay18);
        paymentLabels[8] = (TextView) findViewById(R.id.extpay19);
        paymentLabels[9] = (TextView) findViewById(R.id.extpay20);
        paymentLabels[10] = (TextView) findViewById(R.id.extpay21);
        paymentLabels[11] = (TextView) findViewById(R.id.extpay22);
        paymentLabels[12] = (TextView) findViewById(R.id.extpay23);
        paymentLabels[13] = (TextView) findViewById(R.id.extpay24);
        paymentLabels[14] = (TextView) findViewById(R.id.extpay25);
        paymentLabels[15] = (TextView) findViewById(R.id.extpay26);
        paymentLabels[16] = (TextView) findViewById(R.id.extpay27);
        paymentLabels[17] = (TextView) findViewById(R.id.extpay28);
        paymentLabels[18] = (TextView) findViewById(R.id.extpay29);
        paymentLabels[19] = (TextView) findViewById(R.id.extpay30);
        paymentLabels[20] = (TextView) findViewById(R.id.extpay31);
        paymentLabels[21] = (TextView) findViewById(R.id.extpay32);
        paymentLabels[22] = (TextView) findViewById(R.id.extpay33);
        paymentLabels[23] = (TextView) findViewById(R.id.extpay34);
        paymentLabels[24] = (TextView) findViewById(R.id.extpay35);
        paymentLabels[25] = (TextView) findViewById(R.id.extpay36);
        paymentLabels[26] = (TextView) findViewById(R.id.extpay37);
        paymentLabels[27] = (TextView) findViewById(R.id.extpay38);
        paymentLabels[28] = (TextView) findViewById(R.id.extpay39);
        paymentLabels[29] = (TextView) findViewById(R.id.extpay40);
        paymentLabels[30] = (TextView) findViewById(R.id.extpay41);
        paymentLabels[31] = (TextView) findViewById(R.id.extpay42);
        paymentLabels[32] = (TextView) findViewById(R.id.extpay43);
        paymentLabels[33] = (TextView) findViewById(R.id.extpay44);
        paymentLabels[34] = (TextView) findViewById(R.id.extpay45);
        paymentLabels[35] = (TextView) findViewById(R.id.extpay46);
        paymentLabels[36] = (TextView) findViewById(R.id.extpay47);
        paymentLabels[37] = (TextView) findViewById(R.id.extpay48);
        paymentLabels[38] = (TextView) findViewById(R.id.extpay49);
        paymentLabels[39] = (TextView) findViewById(R.id.extpay50);

        // Labels show the payment number, not the array index: i = 0 gives the x_payment string
        // followed by " #11", and i = 39 gives " #50".
        for (int i = 0; i < 40; i++)
            paymentLabels[i].setText(app.getString(R.string.x_payment) + " #" + (i + 11));

        // Start-month and end-month labels get no text here; they are looked up so the colour-mode
        // branch below can recolour them, and their wording comes from the layout.
        shortMonthLabels[0] = (TextView) findViewById(R.id.extpay11sm);
        shortMonthLabels[1] = (TextView) findViewById(R.id.extpay12sm);
        shortMonthLabels[2] = (TextView) findViewById(R.id.extpay13sm);
        shortMonthLabels[3] = (TextView) findViewById(R.id.extpay14sm);
        shortMonthLabels[4] = (TextView) findViewById(R.id.extpay15sm);
        shortMonthLabels[5] = (TextView) findViewById(R.id.extpay16sm);
        shortMonthLabels[6] = (TextView) findViewById(R.id.extpay17sm);
        shortMonthLabels[7] = (TextView) findViewById(R.id.extpay18sm);
        shortMonthLabels[8] = (TextView) findViewById(R.id.extpay19sm);
        shortMonthLabels[9] = (TextView) findViewById(R.id.extpay20sm);
        shortMonthLabels[10] = (TextView) findViewById(R.id.extpay21sm);
        shortMonthLabels[11] = (TextView) findViewById(R.id.extpay22sm);
        shortMonthLabels[12] = (TextView) findViewById(R.id.extpay23sm);
        shortMonthLabels[13] = (TextView) findViewById(R.id.extpay24sm);
        shortMonthLabels[14] = (TextView) findViewById(R.id.extpay25sm);
        shortMonthLabels[15] = (TextView) findViewById(R.id.extpay26sm);
        shortMonthLabels[16] = (TextView) findViewById(R.id.extpay27sm);
        shortMonthLabels[17] = (TextView) findViewById(R.id.extpay28sm);
        shortMonthLabels[18] = (TextView) findViewById(R.id.extpay29sm);
        shortMonthLabels[19] = (TextView) findViewById(R.id.extpay30sm);
        shortMonthLabels[20] = (TextView) findViewById(R.id.extpay31sm);
        shortMonthLabels[21] = (TextView) findViewById(R.id.extpay32sm);
        shortMonthLabels[22] = (TextView) findViewById(R.id.extpay33sm);
        shortMonthLabels[23] = (TextView) findViewById(R.id.extpay34sm);
        shortMonthLabels[24] = (TextView) findViewById(R.id.extpay35sm);
        shortMonthLabels[25] = (TextView) findViewById(R.id.extpay36sm);
        shortMonthLabels[26] = (TextView) findViewById(R.id.extpay37sm);
        shortMonthLabels[27] = (TextView) findViewById(R.id.extpay38sm);
        shortMonthLabels[28] = (TextView) findViewById(R.id.extpay39sm);
        shortMonthLabels[29] = (TextView) findViewById(R.id.extpay40sm);
        shortMonthLabels[30] = (TextView) findViewById(R.id.extpay41sm);
        shortMonthLabels[31] = (TextView) findViewById(R.id.extpay42sm);
        shortMonthLabels[32] = (TextView) findViewById(R.id.extpay43sm);
        shortMonthLabels[33] = (TextView) findViewById(R.id.extpay44sm);
        shortMonthLabels[34] = (TextView) findViewById(R.id.extpay45sm);
        shortMonthLabels[35] = (TextView) findViewById(R.id.extpay46sm);
        shortMonthLabels[36] = (TextView) findViewById(R.id.extpay47sm);
        shortMonthLabels[37] = (TextView) findViewById(R.id.extpay48sm);
        shortMonthLabels[38] = (TextView) findViewById(R.id.extpay49sm);
        shortMonthLabels[39] = (TextView) findViewById(R.id.extpay50sm);

        endMonthLabels[0] = (TextView) findViewById(R.id.extpay11em);
        endMonthLabels[1] = (TextView) findViewById(R.id.extpay12em);
        endMonthLabels[2] = (TextView) findViewById(R.id.extpay13em);
        endMonthLabels[3] = (TextView) findViewById(R.id.extpay14em);
        endMonthLabels[4] = (TextView) findViewById(R.id.extpay15em);
        endMonthLabels[5] = (TextView) findViewById(R.id.extpay16em);
        endMonthLabels[6] = (TextView) findViewById(R.id.extpay17em);
        endMonthLabels[7] = (TextView) findViewById(R.id.extpay18em);
        endMonthLabels[8] = (TextView) findViewById(R.id.extpay19em);
        endMonthLabels[9] = (TextView) findViewById(R.id.extpay20em);
        endMonthLabels[10] = (TextView) findViewById(R.id.extpay21em);
        endMonthLabels[11] = (TextView) findViewById(R.id.extpay22em);
        endMonthLabels[12] = (TextView) findViewById(R.id.extpay23em);
        endMonthLabels[13] = (TextView) findViewById(R.id.extpay24em);
        endMonthLabels[14] = (TextView) findViewById(R.id.extpay25em);
        endMonthLabels[15] = (TextView) findViewById(R.id.extpay26em);
        endMonthLabels[16] = (TextView) findViewById(R.id.extpay27em);
        endMonthLabels[17] = (TextView) findViewById(R.id.extpay28em);
        endMonthLabels[18] = (TextView) findViewById(R.id.extpay29em);
        endMonthLabels[19] = (TextView) findViewById(R.id.extpay30em);
        endMonthLabels[20] = (TextView) findViewById(R.id.extpay31em);
        endMonthLabels[21] = (TextView) findViewById(R.id.extpay32em);
        endMonthLabels[22] = (TextView) findViewById(R.id.extpay33em);
        endMonthLabels[23] = (TextView) findViewById(R.id.extpay34em);
        endMonthLabels[24] = (TextView) findViewById(R.id.extpay35em);
        endMonthLabels[25] = (TextView) findViewById(R.id.extpay36em);
        endMonthLabels[26] = (TextView) findViewById(R.id.extpay37em);
        endMonthLabels[27] = (TextView) findViewById(R.id.extpay38em);
        endMonthLabels[28] = (TextView) findViewById(R.id.extpay39em);
        endMonthLabels[29] = (TextView) findViewById(R.id.extpay40em);
        endMonthLabels[30] = (TextView) findViewById(R.id.extpay41em);
        endMonthLabels[31] = (TextView) findViewById(R.id.extpay42em);
        endMonthLabels[32] = (TextView) findViewById(R.id.extpay43em);
        endMonthLabels[33] = (TextView) findViewById(R.id.extpay44em);
        endMonthLabels[34] = (TextView) findViewById(R.id.extpay45em);
        endMonthLabels[35] = (TextView) findViewById(R.id.extpay46em);
        endMonthLabels[36] = (TextView) findViewById(R.id.extpay47em);
        endMonthLabels[37] = (TextView) findViewById(R.id.extpay48em);
        endMonthLabels[38] = (TextView) findViewById(R.id.extpay49em);
        endMonthLabels[39] = (TextView) findViewById(R.id.extpay50em);

        // These three groups of EditText are the fields the user taps; their contents are always
        // written by this class, never typed directly.
        paymentValues[0] = (EditText) findViewById(R.id.extpay11_value);
        paymentValues[1] = (EditText) findViewById(R.id.extpay12_value);
        paymentValues[2] = (EditText) findViewById(R.id.extpay13_value);
        paymentValues[3] = (EditText) findViewById(R.id.extpay14_value);
        paymentValues[4] = (EditText) findViewById(R.id.extpay15_value);
        paymentValues[5] = (EditText) findViewById(R.id.extpay16_value);
        paymentValues[6] = (EditText) findViewById(R.id.extpay17_value);
        paymentValues[7] = (EditText) findViewById(R.id.extpay18_value);
        paymentValues[8] = (EditText) findViewById(R.id.extpay19_value);
        paymentValues[9] = (EditText) findViewById(R.id.extpay20_value);
        paymentValues[10] = (EditText) findViewById(R.id.extpay21_value);
        paymentValues[11] = (EditText) findViewById(R.id.extpay22_value);
        paymentValues[12] = (EditText) findViewById(R.id.extpay23_value);
        paymentValues[13] = (EditText) findViewById(R.id.extpay24_value);
        paymentValues[14] = (EditText) findViewById(R.id.extpay25_value);
        paymentValues[15] = (EditText) findViewById(R.id.extpay26_value);
        paymentValues[16] = (EditText) findViewById(R.id.extpay27_value);
        paymentValues[17] = (EditText) findViewById(R.id.extpay28_value);
        paymentValues[18] = (EditText) findViewById(R.id.extpay29_value);
        paymentValues[19] = (EditText) findViewById(R.id.extpay30_value);
        paymentValues[20] = (EditText) findViewById(R.id.extpay31_value);
        paymentValues[21] = (EditText) findViewById(R.id.extpay32_value);
        paymentValues[22] = (EditText) findViewById(R.id.extpay33_value);
        paymentValues[23] = (EditText) findViewById(R.id.extpay34_value);
        paymentValues[24] = (EditText) findViewById(R.id.extpay35_value);
        paymentValues[25] = (EditText) findViewById(R.id.extpay36_value);
        paymentValues[26] = (EditText) findViewById(R.id.extpay37_value);
        paymentValues[27] = (EditText) findViewById(R.id.extpay38_value);
        paymentValues[28] = (EditText) findViewById(R.id.extpay39_value);
        paymentValues[29] = (EditText) findViewById(R.id.extpay40_value);
        paymentValues[30] = (EditText) findViewById(R.id.extpay41_value);
        paymentValues[31] = (EditText) findViewById(R.id.extpay42_value);
        paymentValues[32] = (EditText) findViewById(R.id.extpay43_value);
        paymentValues[33] = (EditText) findViewById(R.id.extpay44_value);
        paymentValues[34] = (EditText) findViewById(R.id.extpay45_value);
        paymentValues[35] = (EditText) findViewById(R.id.extpay46_value);
        paymentValues[36] = (EditText) findViewById(R.id.extpay47_value);
        paymentValues[37] = (EditText) findViewById(R.id.extpay48_value);
        paymentValues[38] = (EditText) findViewById(R.id.extpay49_value);
        paymentValues[39] = (EditText) findViewById(R.id.extpay50_value);

        shortMonthValues[0] = (EditText) findViewById(R.id.extpay11sm_value);
        shortMonthValues[1] = (EditText) findViewById(R.id.extpay12sm_value);
        shortMonthValues[2] = (EditText) findViewById(R.id.extpay13sm_value);
        shortMonthValues[3] = (EditText) findViewById(R.id.extpay14sm_value);
        shortMonthValues[4] = (EditText) findViewById(R.id.extpay15sm_value);
        shortMonthValues[5] = (EditText) findViewById(R.id.extpay16sm_value);
        shortMonthValues[6] = (EditText) findViewById(R.id.extpay17sm_value);
        shortMonthValues[7] = (EditText) findViewById(R.id.extpay18sm_value);
        shortMonthValues[8] = (EditText) findViewById(R.id.extpay19sm_value);
        shortMonthValues[9] = (EditText) findViewById(R.id.extpay20sm_value);
        shortMonthValues[10] = (EditText) findViewById(R.id.extpay21sm_value);
        shortMonthValues[11] = (EditText) findViewById(R.id.extpay22sm_value);
        shortMonthValues[12] = (EditText) findViewById(R.id.extpay23sm_value);
        shortMonthValues[13] = (EditText) findViewById(R.id.extpay24sm_value);
        shortMonthValues[14] = (EditText) findViewById(R.id.extpay25sm_value);
        shortMonthValues[15] = (EditText) findViewById(R.id.extpay26sm_value);
        shortMonthValues[16] = (EditText) findViewById(R.id.extpay27sm_value);
        shortMonthValues[17] = (EditText) findViewById(R.id.extpay28sm_value);
        shortMonthValues[18] = (EditText) findViewById(R.id.extpay29sm_value);
        shortMonthValues[19] = (EditText) findViewById(R.id.extpay30sm_value);
        shortMonthValues[20] = (EditText) findViewById(R.id.extpay31sm_value);
        shortMonthValues[21] = (EditText) findViewById(R.id.extpay32sm_value);
        shortMonthValues[22] = (EditText) findViewById(R.id.extpay33sm_value);
        shortMonthValues[23] = (EditText) findViewById(R.id.extpay34sm_value);
        shortMonthValues[24] = (EditText) findViewById(R.id.extpay35sm_value);
        shortMonthValues[25] = (EditText) findViewById(R.id.extpay36sm_value);
        shortMonthValues[26] = (EditText) findViewById(R.id.extpay37sm_value);
        shortMonthValues[27] = (EditText) findViewById(R.id.extpay38sm_value);
        shortMonthValues[28] = (EditText) findViewById(R.id.extpay39sm_value);
        shortMonthValues[29] = (EditText) findViewById(R.id.extpay40sm_value);
        shortMonthValues[30] = (EditText) findViewById(R.id.extpay41sm_value);
        shortMonthValues[31] = (EditText) findViewById(R.id.extpay42sm_value);
        shortMonthValues[32] = (EditText) findViewById(R.id.extpay43sm_value);
        shortMonthValues[33] = (EditText) findViewById(R.id.extpay44sm_value);
        shortMonthValues[34] = (EditText) findViewById(R.id.extpay45sm_value);
        shortMonthValues[35] = (EditText) findViewById(R.id.extpay46sm_value);
        shortMonthValues[36] = (EditText) findViewById(R.id.extpay47sm_value);
        shortMonthValues[37] = (EditText) findViewById(R.id.extpay48sm_value);
        shortMonthValues[38] = (EditText) findViewById(R.id.extpay49sm_value);
        shortMonthValues[39] = (EditText) findViewById(R.id.extpay50sm_value);

        endMonthValues[0] = (EditText) findViewById(R.id.extpay11em_value);
        endMonthValues[1] = (EditText) findViewById(R.id.extpay12em_value);
        endMonthValues[2] = (EditText) findViewById(R.id.extpay13em_value);
        endMonthValues[3] = (EditText) findViewById(R.id.extpay14em_value);
        endMonthValues[4] = (EditText) findViewById(R.id.extpay15em_value);
        endMonthValues[5] = (EditText) findViewById(R.id.extpay16em_value);
        endMonthValues[6] = (EditText) findViewById(R.id.extpay17em_value);
        endMonthValues[7] = (EditText) findViewById(R.id.extpay18em_value);
        endMonthValues[8] = (EditText) findViewById(R.id.extpay19em_value);
        endMonthValues[9] = (EditText) findViewById(R.id.extpay20em_value);
        endMonthValues[10] = (EditText) findViewById(R.id.extpay21em_value);
        endMonthValues[11] = (EditText) findViewById(R.id.extpay22em_value);
        endMonthValues[12] = (EditText) findViewById(R.id.extpay23em_value);
        endMonthValues[13] = (EditText) findViewById(R.id.extpay24em_value);
        endMonthValues[14] = (EditText) findViewById(R.id.extpay25em_value);
        endMonthValues[15] = (EditText) findViewById(R.id.extpay26em_value);
        endMonthValues[16] = (EditText) findViewById(R.id.extpay27em_value);
        endMonthValues[17] = (EditText) findViewById(R.id.extpay28em_value);
        endMonthValues[18] = (EditText) findViewById(R.id.extpay29em_value);
        endMonthValues[19] = (EditText) findViewById(R.id.extpay30em_value);
        endMonthValues[20] = (EditText) findViewById(R.id.extpay31em_value);
        endMonthValues[21] = (EditText) findViewById(R.id.extpay32em_value);
        endMonthValues[22] = (EditText) findViewById(R.id.extpay33em_value);
        endMonthValues[23] = (EditText) findViewById(R.id.extpay34em_value);
        endMonthValues[24] = (EditText) findViewById(R.id.extpay35em_value);
        endMonthValues[25] = (EditText) findViewById(R.id.extpay36em_value);
        endMonthValues[26] = (EditText) findViewById(R.id.extpay37em_value);
        endMonthValues[27] = (EditText) findViewById(R.id.extpay38em_value);
        endMonthValues[28] = (EditText) findViewById(R.id.extpay39em_value);
        endMonthValues[29] = (EditText) findViewById(R.id.extpay40em_value);
        endMonthValues[30] = (EditText) findViewById(R.id.extpay41em_value);
        endMonthValues[31] = (EditText) findViewById(R.id.extpay42em_value);
        endMonthValues[32] = (EditText) findViewById(R.id.extpay43em_value);
        endMonthValues[33] = (EditText) findViewById(R.id.extpay44em_value);
        endMonthValues[34] = (EditText) findViewById(R.id.extpay45em_value);
        endMonthValues[35] = (EditText) findViewById(R.id.extpay46em_value);
        endMonthValues[36] = (EditText) findViewById(R.id.extpay47em_value);
        endMonthValues[37] = (EditText) findViewById(R.id.extpay48em_value);
        endMonthValues[38] = (EditText) findViewById(R.id.extpay49em_value);
        endMonthValues[39] = (EditText) findViewById(R.id.extpay50em_value);

        // Non-focusable fields cannot take keyboard focus, so a tap is delivered as a click to
        // onClick, which opens the keypad; input therefore always passes through applyEntry's
        // parsing and range checks.
        for (int i = 0; i < 40; i++) {
            paymentValues[i].setOnClickListener(this);
            shortMonthValues[i].setOnClickListener(this);
            endMonthValues[i].setOnClickListener(this);

            paymentValues[i].setFocusable(false);
            shortMonthValues[i].setFocusable(false);
            endMonthValues[i].setFocusable(false);
        }

        // In colour mode 1 the labels are drawn gray. The fields keep their click
        // listeners and stay editable.
        if (model.getColourMode() == 1)
            for (int i = 0; i < 40; i++) {
                paymentLabels[i].setTextColor(ChartColors.gray);
                shortMonthLabels[i].setTextColor(ChartColors.gray);
                endMonthLabels[i].setTextColor(ChartColors.gray);
            }

        // Fills each field from the model for payment i + 11; for example, i = 0 reads payment 11.
        // Amounts use the positive rounded format, and months use the integer format through
        // formatNonNegative.
        for (int i = 0; i < 40; i++) {
            paymentValues[i].setText(formatter.formatPositiveRounded(model.getExtraPaymentAmount(i + 11)));
            shortMonthValues[i].setText(formatter.formatNonNegative(model.getExtraPaymentStart(i + 11),
                    formatter.integerFormat));
            endMonthValues[i].setText(formatter.formatNonNegative(model.getExtraPaymentEnd(i + 11),
                    formatter.integerFormat));
        }
    }

    // Request codes: 111-150 payment amount, 211-250 start month, 311-350 end month
    private void applyEntry(int id, String value) {
        // valid starts false and only becomes true if parsing finishes without a ParseException. A
        // failed parse leaves the model and the field unchanged and shows no dialog.
        boolean valid = false;
        double val = 0.0;

        try {
            // An empty string skips parsing and leaves val at 0.0 while still counting as valid,
            // so clearing a field stores zero for that amount or month.
            if (!value.equals("")) {
                // Month fields are parsed with the two-decimal format too, and the fraction is
                // dropped later by the int cast. NumberFormat.parse(String) reads from the start
                // and may stop before the end of the text, so input such as "12abc" parses as 12.
                Number number = formatter.twoDecimalFormat.parse(value);
                if (number != null)
                    val = number.doubleValue();
            }

            valid = true;
        } catch (ParseException e) {
        }

        // The range check runs only after a successful parse; on a failure isInRange shows its own
        // alert, and this method then skips the model update.
        if (valid) valid = isInRange(id, val);

        if (valid) {
            // Exactly one of these three blocks can match. For example, id 137 stores the amount
            // of payment 37 and rewrites paymentValues[26], so the field shows the formatted value
            // instead of the raw keypad text.
            if (id >= 111 && id <= 150) {
                model.setExtraPaymentAmount(id - 100, val);
                paymentValues[id - 111].setText(formatter.formatPositiveRounded(val));
            }

            if (id >= 211 && id <= 250) {
                // The (int) cast truncates toward zero, so an entry of 12.9 is stored and shown as
                // month 12; isInRange has already checked the unrounded value against 0 to 1200.
                model.setExtraPaymentStart(id - 200, (int)val);
                shortMonthValues[id - 211].setText(formatter.formatNonNegative((int)val, formatter.integerFormat));
            }

            if (id >= 311 && id <= 350) {
                // For example, id 311 sets the end month of payment 11 and refreshes
                // endMonthValues[0].
                model.setExtraPaymentEnd(id - 300, (int)val);
                endMonthValues[id - 311].setText(formatter.formatNonNegative((int)val, formatter.integerFormat));
            }
        }
    }

    /**
     * Shows a modal alert with the d_oops title and the given message; the OK button only
     * dismisses it and changes no state.
     */
    private void showError(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.d_oops))
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.d_ok), (arg0, arg1) -> {
                })
                .show();
    }

    /**
     * Returns true when the value lies in the range for the field kind: 0 to 5,000,000,000
     * inclusive for amounts, and 0 to 1200 inclusive for months. The conditions are written as
     * negated comparisons, so a NaN value also fails. A code outside all three ranges sets no
     * message and returns true.
     */
    private boolean isInRange(int id, double val) {
        int msg = 0;

        // For example, 5,000,000,000.0 passes, while -0.01 or 5,000,000,000.01 sets d_oob_extra.
        if (id >= 111 && id <= 150)
            if (!(val >= 0.0) || !(val <= 5000000000.0))
                msg = R.string.d_oob_extra;

        // Start and end months share one limit and one message: 1200 passes, and 1201 or any
        // negative value sets d_oob_months.
        if ((id >= 211 && id <= 250) || (id >= 311 && id <= 350))
            if (!(val >= 0.0) || !(val <= 1200.0))
                msg = R.string.d_oob_months;

        // msg stays 0 when no check failed, so a non-zero value means exactly one message id to
        // show before rejecting.
        if (msg != 0) {
            showError(getString(msg));
            return false;
        } else
            return true;
    }

    /**
     * Acts only on an OK result whose request code falls in one of the three ranges that onClick
     * uses. A cancelled keypad or any other code leaves the model and fields unchanged.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        if (resCode == RESULT_OK)
            if (reqCode >= 111 && reqCode <= 150 || reqCode >= 211 && reqCode <= 250 ||
                    reqCode >= 311 && reqCode <= 350) {
                // The keypad's text comes back under this extra key; a missing extra becomes an
                // empty string, which applyEntry stores as zero.
                String s = data.getStringExtra("com.norribex.android.mortgagepro.result");

                if (s == null) s = "";
                applyEntry(reqCode, s);
            }
    }

    /**
     * Turns the tapped field into its request code, builds a title naming the field kind and
     * payment number, and starts the Keypad activity with the field's current text.
     */
    @Override
    public void onClick(View v) {
        int id = 0;
        boolean ok = true;

        // Each field's resource id is mapped explicitly to its code; for example, extpay25_value
        // gives 125, extpay25sm_value gives 225 and extpay25em_value gives 325.
        switch (v.getId()) {
            case R.id.extpay11_value:
                id = 111;
                break;
            case R.id.extpay12_value:
                id = 112;
                break;
            case R.id.extpay13_value:
                id = 113;
                break;
            case R.id.extpay14_value:
                id = 114;
                break;
            case R.id.extpay15_value:
                id = 115;
                break;
            case R.id.extpay16_value:
                id = 116;
                break;
            case R.id.extpay17_value:
                id = 117;
                break;
            case R.id.extpay18_value:
                id = 118;
                break;
            case R.id.extpay19_value:
                id = 119;
                break;
            case R.id.extpay20_value:
                id = 120;
                break;
            case R.id.extpay21_value:
                id = 121;
                break;
            case R.id.extpay22_value:
                id = 122;
                break;
            case R.id.extpay23_value:
                id = 123;
                break;
            case R.id.extpay24_value:
                id = 124;
                break;
            case R.id.extpay25_value:
                id = 125;
                break;
            case R.id.extpay26_value:
                id = 126;
                break;
            case R.id.extpay27_value:
                id = 127;
                break;
            case R.id.extpay28_value:
                id = 128;
                break;
            case R.id.extpay29_value:
                id = 129;
                break;
            case R.id.extpay30_value:
                id = 130;
                break;
            case R.id.extpay31_value:
                id = 131;
                break;
            case R.id.extpay32_value:
                id = 132;
                break;
            case R.id.extpay33_value:
                id = 133;
                break;
            case R.id.extpay34_value:
                id = 134;
                break;
            case R.id.extpay35_value:
                id = 135;
                break;
            case R.id.extpay36_value:
                id = 136;
                break;
            case R.id.extpay37_value:
                id = 137;
                break;
            case R.id.extpay38_value:
                id = 138;
                break;
            case R.id.extpay39_value:
                id = 139;
                break;
            case R.id.extpay40_value:
                id = 140;
                break;
            case R.id.extpay41_value:
                id = 141;
                break;
            case R.id.extpay42_value:
                id = 142;
                break;
            case R.id.extpay43_value:
                id = 143;
                break;
            case R.id.extpay44_value:
                id = 144;
                break;
            case R.id.extpay45_value:
                id = 145;
                break;
            case R.id.extpay46_value:
                id = 146;
                break;
            case R.id.extpay47_value:
                id = 147;
                break;
            case R.id.extpay48_value:
                id = 148;
                break;
            case R.id.extpay49_value:
                id = 149;
                break;
            case R.id.extpay50_value:
                id = 150;
                break;

            case R.id.extpay11sm_value:
                id = 211;
                break;
            case R.id.extpay12sm_value:
                id = 212;
                break;
            case R.id.extpay13sm_value:
                id = 213;
                break;
            case R.id.extpay14sm_value:
                id = 214;
                break;
            case R.id.extpay15sm_value:
                id = 215;
                break;
            case R.id.extpay16sm_value:
                id = 216;
                break;
            case R.id.extpay17sm_value:
                id = 217;
                break;
            case R.id.extpay18sm_value:
                id = 218;
                break;
            case R.id.extpay19sm_value:
                id = 219;
                break;
            case R.id.extpay20sm_value:
                id = 220;
                break;
            case R.id.extpay21sm_value:
                id = 221;
                break;
            case R.id.extpay22sm_value:
                id = 222;
                break;
            case R.id.extpay23sm_value:
                id = 223;
                break;
            case R.id.extpay24sm_value:
                id = 224;
                break;
            case R.id.extpay25sm_value:
                id = 225;
                break;
            case R.id.extpay26sm_value:
                id = 226;
                break;
            case R.id.extpay27sm_value:
                id = 227;
                break;
            case R.id.extpay28sm_value:
                id = 228;
                break;
            case R.id.extpay29sm_value:
                id = 229;
                break;
            case R.id.extpay30sm_value:
                id = 230;
                break;
            case R.id.extpay31sm_value:
                id = 231;
                break;
            case R.id.extpay32sm_value:
                id = 232;
                break;
            case R.id.extpay33sm_value:
                id = 233;
                break;
            case R.id.extpay34sm_value:
                id = 234;
                break;
            case R.id.extpay35sm_value:
                id = 235;
                break;
            case R.id.extpay36sm_value:
                id = 236;
                break;
            case R.id.extpay37sm_value:
                id = 237;
                break;
            case R.id.extpay38sm_value:
                id = 238;
                break;
            case R.id.extpay39sm_value:
                id = 239;
                break;
            case R.id.extpay40sm_value:
                id = 240;
                break;
            case R.id.extpay41sm_value:
                id = 241;
                break;
            case R.id.extpay42sm_value:
                id = 242;
                break;
            case R.id.extpay43sm_value:
                id = 243;
                break;
            case R.id.extpay44sm_value:
                id = 244;
                break;
            case R.id.extpay45sm_value:
                id = 245;
                break;
            case R.id.extpay46sm_value:
                id = 246;
                break;
            case R.id.extpay47sm_value:
                id = 247;
                break;
            case R.id.extpay48sm_value:
                id = 248;
                break;
            case R.id.extpay49sm_value:
                id = 249;
                break;
            case R.id.extpay50sm_value:
                id = 250;
                break;

            case R.id.extpay11em_value:
                id = 311;
                break;
            case R.id.extpay12em_value:
                id = 312;
                break;
            case R.id.extpay13em_value:
                id = 313;
                break;
            case R.id.extpay14em_value:
                id = 314;
                break;
            case R.id.extpay15em_value:
                id = 315;
                break;
            case R.id.extpay16em_value:
                id = 316;
                break;
            case R.id.extpay17em_value:
                id = 317;
                break;
            case R.id.extpay18em_value:
                id = 318;
                break;
            case R.id.extpay19em_value:
                id = 319;
                break;
            case R.id.extpay20em_value:
                id = 320;
                break;
            case R.id.extpay21em_value:
                id = 321;
                break;
            case R.id.extpay22em_value:
                id = 322;
                break;
            case R.id.extpay23em_value:
                id = 323;
                break;
            case R.id.extpay24em_value:
                id = 324;
                break;
            case R.id.extpay25em_value:
                id = 325;
                break;
            case R.id.extpay26em_value:
                id = 326;
                break;
            case R.id.extpay27em_value:
                id = 327;
                break;
            case R.id.extpay28em_value:
                id = 328;
                break;
            case R.id.extpay29em_value:
                id = 329;
                break;
            case R.id.extpay30em_value:
                id = 330;
                break;
            case R.id.extpay31em_value:
                id = 331;
                break;
            case R.id.extpay32em_value:
                id = 332;
                break;
            case R.id.extpay33em_value:
                id = 333;
                break;
            case R.id.extpay34em_value:
                id = 334;
                break;
            case R.id.extpay35em_value:
                id = 335;
                break;
            case R.id.extpay36em_value:
                id = 336;
                break;
            case R.id.extpay37em_value:
                id = 337;
                break;
            case R.id.extpay38em_value:
                id = 338;
                break;
            case R.id.extpay39em_value:
                id = 339;
                break;
            case R.id.extpay40em_value:
                id = 340;
                break;
            case R.id.extpay41em_value:
                id = 341;
                break;
            case R.id.extpay42em_value:
                id = 342;
                break;
            case R.id.extpay43em_value:
                id = 343;
                break;
            case R.id.extpay44em_value:
                id = 344;
                break;
            case R.id.extpay45em_value:
                id = 345;
                break;
            case R.id.extpay46em_value:
                id = 346;
                break;
            case R.id.extpay47em_value:
                id = 347;
                break;
            case R.id.extpay48em_value:
                id = 348;
                break;
            case R.id.extpay49em_value:
                id = 349;
                break;
            case R.id.extpay50em_value:
                id = 350;
                break;

            // An unknown view leaves id at 0 and ok false; 0 matches none of the title branches
            // below, so no field is chosen and no keypad opens.
            default:
                ok = false;
        }

        String title = "";
        EditText valueField = null;

        // For amount codes, id - 100 is the payment number and id - 111 is the array index; for
        // example, 125 gives the title "... #25" and paymentValues[14].
        if (id > 100 && id < 200) {
            title = getString(R.string.x_payment) + " #" + (id - 100);
            valueField = paymentValues[id - 100 - 11];
        }

        // For example, 225 gives the x_smonth title with " #25" and shortMonthValues[14].
        if (id > 200 && id < 300) {
            title = getString(R.string.x_smonth) + " #" + (id - 200);
            valueField = shortMonthValues[id - 200 - 11];
        }

        // Only codes 311 to 350 from the switch reach this branch, so the index id - 311 stays
        // within 0 to 39.
        if (id > 300) {
            title = getString(R.string.x_emonth) + " #" + (id - 300);
            valueField = endMonthValues[id - 300 - 11];
        }

        // When ok is true, every case above has set id in one of the three ranges, so valueField
        // has been assigned before getText is called.
        if (ok) {
            // The keypad gets the model's locale and key mode, a title, and the field's current
            // text as its starting value. Passing id as the request code is what lets
            // onActivityResult send the result back to the same field.
            Intent intent = new Intent(this, Keypad.class);
            intent.putExtra("com.norribex.android.mortgagepro.locale", model.getLocale());
            intent.putExtra("com.norribex.android.mortgagepro.mode", model.getKeyMode());
            intent.putExtra("com.norribex.android.mortgagepro.title", title);
            intent.putExtra("com.norribex.android.mortgagepro.value", valueField.getText().toString());

            startActivityForResult(intent, id);
        }
    }

    /**
     * Loads shared state, inflates the screen, enables the up button and builds the views, in that
     * order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast only succeeds when the application context is a KApplication; the settings and
        // formatter read next are shared through that application object.
        app = (KApplication) getApplicationContext();
        model = app.settings;
        formatter = app.formatter;

        // Without settings or a formatter, setupViews would dereference null, so the screen closes
        // before inflating anything.
        if (model == null || formatter == null) {
            finish();
            return;
        }

        // The layout must be set before setupViews, because findViewById searches only the current
        // content view.
        setContentView(R.layout.morextrapays);

        ActionBar actionBar = getActionBar();

        // getActionBar returns null when the theme has no action bar, so the up button is enabled
        // only when one exists.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        setupViews();
    }

    /**
     * The home (up) item closes this screen; any other item goes to the default handling. Nothing
     * is saved here, because applyEntry has already written each accepted entry to the model.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
