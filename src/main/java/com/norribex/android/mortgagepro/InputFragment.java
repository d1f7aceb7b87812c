package com.norribex.android.mortgagepro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;

/**
 * The input tab: a Table whose four pages group the loan, extra payment, rate and cost inputs.
 * Every value is an EditText that opens the keypad through MortgageInputListener.
 */
public class InputFragment extends Fragment {
    EditText annualInsEdit, annualTaxEdit, balloonMonthEdit, downPayEdit, downPerEdit, extPay1Edit;
    EditText extPay1StartEdit, extPay1EndEdit, extPay2Edit, extPay2StartEdit, extPay2EndEdit, extPay3Edit;
    EditText extPay3StartEdit, extPay3EndEdit, extPay4Edit, extPay4StartEdit, extPay4EndEdit, extPay5Edit;
    EditText extPay5StartEdit, extPay5EndEdit, extPay6Edit, extPay6StartEdit, extPay6EndEdit, extPay7Edit;
    EditText extPay7StartEdit, extPay7EndEdit, extPay8Edit, extPay8StartEdit, extPay8EndEdit, extPay9Edit;
    EditText extPay9StartEdit, extPay9EndEdit, extPay10Edit, extPay10StartEdit, extPay10EndEdit, fixPay1Edit;
    EditText fixPay1StartEdit, fixPay1EndEdit, fixPay2Edit, fixPay2StartEdit, fixPay2EndEdit, fixPay3Edit;
    EditText fixPay3StartEdit, fixPay3EndEdit, fixPay4Edit, fixPay4StartEdit, fixPay4EndEdit, fixPay5Edit;
    EditText fixPay5StartEdit, fixPay5EndEdit, fixPay6Edit, fixPay6StartEdit, fixPay6EndEdit, fixPay7Edit;
    EditText fixPay7StartEdit, fixPay7EndEdit, fixPay8Edit, fixPay8StartEdit, fixPay8EndEdit, fixPay9Edit;
    EditText fixPay9StartEdit, fixPay9EndEdit, fixPay10Edit, fixPay10StartEdit, fixPay10EndEdit, interest1Edit;
    EditText interest1StartEdit, interest1EndEdit, interest2Edit, interest2StartEdit, interest2EndEdit, interest3Edit;
    EditText interest3StartEdit, interest3EndEdit, interest4Edit, interest4StartEdit, interest4EndEdit, interest5Edit;
    EditText interest5StartEdit, interest5EndEdit, interest6Edit, interest6StartEdit, interest6EndEdit, interest7Edit;
    EditText interest7StartEdit, interest7EndEdit, interest8Edit, interest8StartEdit, interest8EndEdit, interest9Edit;
    EditText interest9StartEdit, interest9EndEdit, interestEdit, intOnlyStartEdit, intOnlyEndEdit, monExp1Edit;
    EditText monExp2Edit, monthExtraEdit, monthExtraNumEdit, onceExtraEdit, onceExtraNumEdit, principalEdit;
    EditText propertyEdit, repaymentEdit, sixMonthExtraEdit, sixMonthExtraNumEdit, termEdit, yearExtraEdit;
    EditText yearExtraNumEdit;
    Table inputTableView;
    private EditText[][] extPayRows, interestRows, fixPayRows;
    private CheckBox principalBox, interestBox, termBox, repaymentBox, advancedBox;
    private TextView termLabel;
    private TextView startDateButton;
    private LoanSettings model;
    private LocaleFormatter formatter;
    private MortgageInputListener listener;

    void bind(LoanSettings model, LocaleFormatter formatter, DeviceInfo device, MortgageInputListener listener) {
        this.model = model;
        this.formatter = formatter;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inputTableView = (Table) inflater.inflate(R.layout.input, container, false);
        inputTableView.addPage(1, page(inflater, R.layout.input_loan), getString(R.string.x_pageloan));
        inputTableView.addPage(2, page(inflater, R.layout.input_extras), getString(R.string.x_pageextras));
        inputTableView.addPage(3, page(inflater, R.layout.input_rates), getString(R.string.x_pagerates));
        inputTableView.addPage(4, page(inflater, R.layout.input_costs), getString(R.string.x_pagecosts));
        inputTableView.setActiveView(model.getInputActiveView());

        View view = inputTableView;
        annualInsEdit = view.findViewById(R.id.annualins_value);
        annualTaxEdit = view.findViewById(R.id.annualtax_value);
        balloonMonthEdit = view.findViewById(R.id.balloonmonth_value);
        downPayEdit = view.findViewById(R.id.downpay_value);
        downPerEdit = view.findViewById(R.id.downper_value);
        extPay1Edit = view.findViewById(R.id.extpay1_value);
        extPay1StartEdit = view.findViewById(R.id.extpay1sm_value);
        extPay1EndEdit = view.findViewById(R.id.extpay1em_value);
        extPay2Edit = view.findViewById(R.id.extpay2_value);
        extPay2StartEdit = view.findViewById(R.id.extpay2sm_value);
        extPay2EndEdit = view.findViewById(R.id.extpay2em_value);
        extPay3Edit = view.findViewById(R.id.extpay3_value);
        extPay3StartEdit = view.findViewById(R.id.extpay3sm_value);
        extPay3EndEdit = view.findViewById(R.id.extpay3em_value);
        extPay4Edit = view.findViewById(R.id.extpay4_value);
        extPay4StartEdit = view.findViewById(R.id.extpay4sm_value);
        extPay4EndEdit = view.findViewById(R.id.extpay4em_value);
        extPay5Edit = view.findViewById(R.id.extpay5_value);
        extPay5StartEdit = view.findViewById(R.id.extpay5sm_value);
        extPay5EndEdit = view.findViewById(R.id.extpay5em_value);
        extPay6Edit = view.findViewById(R.id.extpay6_value);
        extPay6StartEdit = view.findViewById(R.id.extpay6sm_value);
        extPay6EndEdit = view.findViewById(R.id.extpay6em_value);
        extPay7Edit = view.findViewById(R.id.extpay7_value);
        extPay7StartEdit = view.findViewById(R.id.extpay7sm_value);
        extPay7EndEdit = view.findViewById(R.id.extpay7em_value);
        extPay8Edit = view.findViewById(R.id.extpay8_value);
        extPay8StartEdit = view.findViewById(R.id.extpay8sm_value);
        extPay8EndEdit = view.findViewById(R.id.extpay8em_value);
        extPay9Edit = view.findViewById(R.id.extpay9_value);
        extPay9StartEdit = view.findViewById(R.id.extpay9sm_value);
        extPay9EndEdit = view.findViewById(R.id.extpay9em_value);
        extPay10Edit = view.findViewById(R.id.extpay10_value);
        extPay10StartEdit = view.findViewById(R.id.extpay10sm_value);
        extPay10EndEdit = view.findViewById(R.id.extpay10em_value);
        fixPay1Edit = view.findViewById(R.id.fixpay1_value);
        fixPay1StartEdit = view.findViewById(R.id.fixpay1sm_value);
        fixPay1EndEdit = view.findViewById(R.id.fixpay1em_value);
        fixPay2Edit = view.findViewById(R.id.fixpay2_value);
        fixPay2StartEdit = view.findViewById(R.id.fixpay2sm_value);
        fixPay2EndEdit = view.findViewById(R.id.fixpay2em_value);
        fixPay3Edit = view.findViewById(R.id.fixpay3_value);
        fixPay3StartEdit = view.findViewById(R.id.fixpay3sm_value);
        fixPay3EndEdit = view.findViewById(R.id.fixpay3em_value);
        fixPay4Edit = view.findViewById(R.id.fixpay4_value);
        fixPay4StartEdit = view.findViewById(R.id.fixpay4sm_value);
        fixPay4EndEdit = view.findViewById(R.id.fixpay4em_value);
        fixPay5Edit = view.findViewById(R.id.fixpay5_value);
        fixPay5StartEdit = view.findViewById(R.id.fixpay5sm_value);
        fixPay5EndEdit = view.findViewById(R.id.fixpay5em_value);
        fixPay6Edit = view.findViewById(R.id.fixpay6_value);
        fixPay6StartEdit = view.findViewById(R.id.fixpay6sm_value);
        fixPay6EndEdit = view.findViewById(R.id.fixpay6em_value);
        fixPay7Edit = view.findViewById(R.id.fixpay7_value);
        fixPay7StartEdit = view.findViewById(R.id.fixpay7sm_value);
        fixPay7EndEdit = view.findViewById(R.id.fixpay7em_value);
        fixPay8Edit = view.findViewById(R.id.fixpay8_value);
        fixPay8StartEdit = view.findViewById(R.id.fixpay8sm_value);
        fixPay8EndEdit = view.findViewById(R.id.fixpay8em_value);
        fixPay9Edit = view.findViewById(R.id.fixpay9_value);
        fixPay9StartEdit = view.findViewById(R.id.fixpay9sm_value);
        fixPay9EndEdit = view.findViewById(R.id.fixpay9em_value);
        fixPay10Edit = view.findViewById(R.id.fixpay10_value);
        fixPay10StartEdit = view.findViewById(R.id.fixpay10sm_value);
        fixPay10EndEdit = view.findViewById(R.id.fixpay10em_value);
        interest1Edit = view.findViewById(R.id.interest1_value);
        interest1StartEdit = view.findViewById(R.id.interest1sm_value);
        interest1EndEdit = view.findViewById(R.id.interest1em_value);
        interest2Edit = view.findViewById(R.id.interest2_value);
        interest2StartEdit = view.findViewById(R.id.interest2sm_value);
        interest2EndEdit = view.findViewById(R.id.interest2em_value);
        interest3Edit = view.findViewById(R.id.interest3_value);
        interest3StartEdit = view.findViewById(R.id.interest3sm_value);
        interest3EndEdit = view.findViewById(R.id.interest3em_value);
        interest4Edit = view.findViewById(R.id.interest4_value);
        interest4StartEdit = view.findViewById(R.id.interest4sm_value);
        interest4EndEdit = view.findViewById(R.id.interest4em_value);
        interest5Edit = view.findViewById(R.id.interest5_value);
        interest5StartEdit = view.findViewById(R.id.interest5sm_value);
        interest5EndEdit = view.findViewById(R.id.interest5em_value);
        interest6Edit = view.findViewById(R.id.interest6_value);
        interest6StartEdit = view.findViewById(R.id.interest6sm_value);
        interest6EndEdit = view.findViewById(R.id.interest6em_value);
        interest7Edit = view.findViewById(R.id.interest7_value);
        interest7StartEdit = view.findViewById(R.id.interest7sm_value);
        interest7EndEdit = view.findViewById(R.id.interest7em_value);
        interest8Edit = view.findViewById(R.id.interest8_value);
        interest8StartEdit = view.findViewById(R.id.interest8sm_value);
        interest8EndEdit = view.findViewById(R.id.interest8em_value);
        interest9Edit = view.findViewById(R.id.interest9_value);
        interest9StartEdit = view.findViewById(R.id.interest9sm_value);
        interest9EndEdit = view.findViewById(R.id.interest9em_value);
        interestEdit = view.findViewById(R.id.interest_value);
        intOnlyStartEdit = view.findViewById(R.id.intonlysm_value);
        intOnlyEndEdit = view.findViewById(R.id.intonlyem_value);
        monExp1Edit = view.findViewById(R.id.monexp1_value);
        monExp2Edit = view.findViewById(R.id.monexp2_value);
        monthExtraEdit = view.findViewById(R.id.monthextra_value);
        monthExtraNumEdit = view.findViewById(R.id.monthextranum_value);
        onceExtraEdit = view.findViewById(R.id.onceextra_value);
        onceExtraNumEdit = view.findViewById(R.id.onceextranum_value);
        principalEdit = view.findViewById(R.id.principal_value);
        propertyEdit = view.findViewById(R.id.property_value);
        repaymentEdit = view.findViewById(R.id.repayment_value);
        sixMonthExtraEdit = view.findViewById(R.id.sixmonthextra_value);
        sixMonthExtraNumEdit = view.findViewById(R.id.sixmonthextranum_value);
        termEdit = view.findViewById(R.id.term_value);
        yearExtraEdit = view.findViewById(R.id.yearextra_value);
        yearExtraNumEdit = view.findViewById(R.id.yearextranum_value);
        extPayRows = new EditText[][]{
                {extPay1Edit, extPay1StartEdit, extPay1EndEdit}, {extPay2Edit, extPay2StartEdit, extPay2EndEdit},
                {extPay3Edit, extPay3StartEdit, extPay3EndEdit}, {extPay4Edit, extPay4StartEdit, extPay4EndEdit},
                {extPay5Edit, extPay5StartEdit, extPay5EndEdit}, {extPay6Edit, extPay6StartEdit, extPay6EndEdit},
                {extPay7Edit, extPay7StartEdit, extPay7EndEdit}, {extPay8Edit, extPay8StartEdit, extPay8EndEdit},
                {extPay9Edit, extPay9StartEdit, extPay9EndEdit}, {extPay10Edit, extPay10StartEdit, extPay10EndEdit}};
        interestRows = new EditText[][]{
                {interest1Edit, interest1StartEdit, interest1EndEdit}, {interest2Edit, interest2StartEdit, interest2EndEdit},
                {interest3Edit, interest3StartEdit, interest3EndEdit}, {interest4Edit, interest4StartEdit, interest4EndEdit},
                {interest5Edit, interest5StartEdit, interest5EndEdit}, {interest6Edit, interest6StartEdit, interest6EndEdit},
                {interest7Edit, interest7StartEdit, interest7EndEdit}, {interest8Edit, interest8StartEdit, interest8EndEdit},
                {interest9Edit, interest9StartEdit, interest9EndEdit}};
        fixPayRows = new EditText[][]{
                {fixPay1Edit, fixPay1StartEdit, fixPay1EndEdit}, {fixPay2Edit, fixPay2StartEdit, fixPay2EndEdit},
                {fixPay3Edit, fixPay3StartEdit, fixPay3EndEdit}, {fixPay4Edit, fixPay4StartEdit, fixPay4EndEdit},
                {fixPay5Edit, fixPay5StartEdit, fixPay5EndEdit}, {fixPay6Edit, fixPay6StartEdit, fixPay6EndEdit},
                {fixPay7Edit, fixPay7StartEdit, fixPay7EndEdit}, {fixPay8Edit, fixPay8StartEdit, fixPay8EndEdit},
                {fixPay9Edit, fixPay9StartEdit, fixPay9EndEdit}, {fixPay10Edit, fixPay10StartEdit, fixPay10EndEdit}};
        principalBox = view.findViewById(R.id.principal_cb);
        interestBox = view.findViewById(R.id.interest_cb);
        termBox = view.findViewById(R.id.term_cb);
        repaymentBox = view.findViewById(R.id.repayment_cb);
        termLabel = view.findViewById(R.id.term_value_tv);
        startDateButton = view.findViewById(R.id.startdate_b);
        advancedBox = view.findViewById(R.id.advanced_cb);
        showValues();
        advancedBox.setOnCheckedChangeListener(listener);
        return inputTableView;
    }

    // Inflates a page and hands every view with an id to the listener's onClick.
    private View page(LayoutInflater inflater, int layout) {
        View page = inflater.inflate(layout, inputTableView, false);
        wire(page);
        return page;
    }

    private void wire(View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wire(((ViewGroup) v).getChildAt(i));
        } else if (v.getId() != View.NO_ID && v.getId() != R.id.advanced_cb) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * Shows the model's current values in the fields. Blank fields stand for values that are off:
     * a zero extra or month, and -1 for a rate change or fixed payment.
     */
    public void showValues() {
        if (principalEdit == null) return;
        propertyEdit.setText(formatter.formatRounded(model.getPrice()));
        downPayEdit.setText(formatter.formatRounded(model.getDownPayment()));
        downPerEdit.setText(formatter.formatRounded(model.getDownPaymentPercent()));
        principalEdit.setText(formatter.formatRounded(model.getLoanAmount()));
        interestEdit.setText(formatter.formatWith(model.getAnnualRate(), formatter.threeDecimalFormat));
        boolean years = model.getTermDisplayMode() == 0;
        termEdit.setText(String.valueOf(years ? model.getTermYears() : model.getTermMonths()));
        termLabel.setText(years ? R.string.x_Years : R.string.x_Months);
        repaymentEdit.setText(formatter.formatRounded(model.getPayment()));
        monthExtraEdit.setText(formatter.formatPositiveRounded(model.getMonthlyExtra()));
        monthExtraNumEdit.setText(formatter.formatNonNegative(model.getMonthlyExtraStart(), formatter.integerFormat));
        sixMonthExtraEdit.setText(formatter.formatPositiveRounded(model.getSemiannualExtra()));
        sixMonthExtraNumEdit.setText(formatter.formatNonNegative(model.getSemiannualExtraStart(), formatter.integerFormat));
        yearExtraEdit.setText(formatter.formatPositiveRounded(model.getYearlyExtra()));
        yearExtraNumEdit.setText(formatter.formatNonNegative(model.getYearlyExtraStart(), formatter.integerFormat));
        onceExtraEdit.setText(formatter.formatPositiveRounded(model.getOneTimeExtra()));
        onceExtraNumEdit.setText(formatter.formatNonNegative(model.getOneTimeExtraMonth(), formatter.integerFormat));
        for (int i = 0; i < extPayRows.length; i++) {
            extPayRows[i][0].setText(formatter.formatPositiveRounded(model.getExtraPaymentAmount(i + 1)));
            extPayRows[i][1].setText(formatter.formatNonNegative(model.getExtraPaymentStart(i + 1), formatter.integerFormat));
            extPayRows[i][2].setText(formatter.formatNonNegative(model.getExtraPaymentEnd(i + 1), formatter.integerFormat));
        }
        for (int i = 0; i < interestRows.length; i++) {
            interestRows[i][0].setText(formatter.formatZeroAsZero(model.getRateChange(i + 1), formatter.threeDecimalFormat));
            interestRows[i][1].setText(formatter.formatNonNegative(model.getRateChangeStart(i + 1), formatter.integerFormat));
            interestRows[i][2].setText(formatter.formatNonNegative(model.getRateChangeEnd(i + 1), formatter.integerFormat));
        }
        for (int i = 0; i < fixPayRows.length; i++) {
            fixPayRows[i][0].setText(formatter.formatZeroAsZero(model.getPaymentOverride(i + 1), formatter.twoDecimalFormat));
            fixPayRows[i][1].setText(formatter.formatNonNegative(model.getPaymentOverrideStart(i + 1), formatter.integerFormat));
            fixPayRows[i][2].setText(formatter.formatNonNegative(model.getPaymentOverrideEnd(i + 1), formatter.integerFormat));
        }
        intOnlyStartEdit.setText(formatter.formatNonNegative(model.getInterestOnlyStart(), formatter.integerFormat));
        intOnlyEndEdit.setText(formatter.formatNonNegative(model.getInterestOnlyEnd(), formatter.integerFormat));
        annualTaxEdit.setText(formatter.formatPositiveRounded(model.getTaxIsPercent() == 0 ? model.getTaxAmount() : model.getTaxPercent()));
        annualInsEdit.setText(formatter.formatPositiveRounded(model.getInsuranceIsPercent() == 0 ? model.getInsuranceAmount() : model.getInsurancePercent()));
        monExp1Edit.setText(formatter.formatPositiveRounded(model.getMonthlyHoa()));
        monExp2Edit.setText(formatter.formatPositiveRounded(model.getMonthlyOther()));
        balloonMonthEdit.setText(String.valueOf(model.getBalloonTerm()));

        // Outside advanced mode only the repayment is solved for, so the solve boxes are hidden.
        boolean advanced = model.getAdvancedMode() == 1;
        advancedBox.setChecked(advanced);
        int solveFor = model.getSolveFor();
        CheckBox[] boxes = {principalBox, interestBox, termBox, repaymentBox};
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setChecked(solveFor == i);
            boxes[i].setVisibility(advanced ? View.VISIBLE : View.INVISIBLE);
        }
        startDateButton.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, formatter.locale).format(model.getStartDate()));
    }
}
