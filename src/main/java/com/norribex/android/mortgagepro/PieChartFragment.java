/*
 * Shows how the total payments split into interest, principal and extra payments as a three-slice
 * pie. setData supplies the settings and formatter. onActivityCreated then finds the Pie view,
 * sets its title, legends, colors and device, and draws it. updateChart recomputes the slices from
 * the settings whenever it is called.
 */
package com.norribex.android.mortgagepro;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class PieChartFragment extends Fragment {
    /**
     * Slice indices 0, 1 and 2 mean interest, principal and extra throughout, matching the legend
     * prefixes.
     */
    private final int interestColor = ChartColors.red;
    private final int principalColor = ChartColors.royalBlue;
    private final int extraColor = ChartColors.brightGreen;
    private LoanSettings settings;
    private LocaleFormatter formatter;
    private DeviceInfo deviceInfo;
    private Pie pieChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.norribex.android.mortgagepro.R.layout.pie, container, false);
    }

    /**
     * This must run before onActivityCreated(), which reads formatter.locale.
     */
    void setData(LoanSettings settings, LocaleFormatter formatter, DeviceInfo deviceInfo) {
        this.settings = settings;
        this.formatter = formatter;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);    
    	Activity activity = getActivity();
    	// Without an activity or a view, setup is skipped and pieChart stays null.
    	if (activity == null)
    	    return;
        View v = getView();    
    	if (v == null)
    	    return;    	    
        pieChart = v.findViewById(com.norribex.android.mortgagepro.R.id.pie);
        pieChart.setTitle(activity.getString(com.norribex.android.mortgagepro.R.string.x_totpays));
        pieChart.setLegendPrefix(0, activity.getString(com.norribex.android.mortgagepro.R.string.x_interest));
        pieChart.setLegendPrefix(1, activity.getString(com.norribex.android.mortgagepro.R.string.x_principal));
        pieChart.setLegendPrefix(2, activity.getString(com.norribex.android.mortgagepro.R.string.x_extra));
        pieChart.setSliceColor(0, interestColor);
        pieChart.setSliceColor(1, principalColor);
        pieChart.setSliceColor(2, extraColor);
        pieChart.setLocale(formatter.locale);
        pieChart.setDevice(deviceInfo);
        updateChart();
    }
    
    public void updateChart() {
        // Until onActivityCreated has found the chart, this call does nothing.
        if (pieChart == null)
            return;
        // Extras are carved out of the loan amount, e.g. a 200000 loan with 20000 in extra
        // payments gives a principal slice of 180000 and an extra slice of 20000.
        double principal = settings.getLoanAmount();
        double extra = settings.getTotalExtras();
        double[] slices = {settings.getTotalInterest(), principal - extra, extra};
        pieChart.setSliceValues(slices);
        // The locale is reapplied on every update so a changed formatter locale appears at the
        // redraw that invalidate requests.
        pieChart.setLocale(formatter.locale);
        pieChart.invalidate();
        }
}
