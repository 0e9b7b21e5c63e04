/*
 * Draws a bar chart of the "totalPower" field with the custom BarChart. It adds bar spacing and a
 * white below-line fill, and colours bars with a gradient spanning the computed Y range.
 * builderXYSeriesStyle stores the series renderer so that builderXYSeries, which builder calls
 * later, can set that gradient on it.
 */
package com.highsoft.gzmobile.chart;

import android.graphics.Color;

import com.highsoft.gzmobile.common.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;

public class BarChartBuilder extends AbstractChartBuilder{
	public BarChartBuilder(JSONArray json, String chartTitle) {
		super(json, chartTitle);
		setValueFieldName("totalPower");
	}
	
	private XYSeriesRenderer xyRenderer;

	@Override
	protected AbstractChart buildChart(XYMultipleSeriesDataset dataset,XYMultipleSeriesRenderer renderer) {
		return new BarChart(dataset, renderer, org.achartengine.chart.BarChart.Type.DEFAULT);	}
	
	protected void builderStyle(XYMultipleSeriesRenderer renderer) {
		super.builderStyle(renderer);
		renderer.setBarSpacing(0.5d);
	}
	
	protected void builderXYSeriesStyle(XYSeriesRenderer renderer) {
		super.builderXYSeriesStyle(renderer);
		
		renderer.setFillBelowLine(true);
		renderer.setFillBelowLineColor(Color.WHITE);
		
		xyRenderer = renderer;
	}
	
	@Override
	protected XYSeries builderXYSeries(XYMultipleSeriesRenderer renderer, HashMap<Date, Double> monthValueMap, Calendar min, Calendar max, double ymax) {
		// YMAX = YMIN in the server only has one data.
		double ymin = monthValueMap.size()==1?0:ymax;
		CategorySeries series = new CategorySeries("");
		
		int i = 0;
		// Label 0 is the month before the first one, and a label for the month after the last is
		// added below, so bars never touch the axis ends. Both min and max are mutated here.
		min.add(Calendar.MONTH, -1);
		renderer.setXAxisMin(i);
		renderer.addXTextLabel(i++, Util.toYearMonthString(min.getTime()));
		min.add(Calendar.MONTH, 1);
		while (min.getTimeInMillis() <= max.getTimeInMillis()) {
			// A month gets an index only if the stepped Date equals a map key exactly, so gaps in
			// the data leave no empty slot.
			if(monthValueMap.containsKey(min.getTime())) {
				ymin = monthValueMap.get(min.getTime())<ymin ? monthValueMap.get(min.getTime()) : ymin;
				series.add(monthValueMap.get(min.getTime()));
				renderer.addXTextLabel(i++, Util.toYearMonthString(min.getTime()));
			}
			min.add(Calendar.MONTH, 1);
		}
		max.add(Calendar.MONTH, 1);
		renderer.addXTextLabel(i, Util.toYearMonthString(max.getTime()));
		renderer.setXAxisMax(i);
		
		/************************************** Y-Axis specification ****************************************/
		double diff = ymax - ymin;
		ymax += diff/5;
		ymin = ymin-diff/3>0.0?ymin-diff/3:ymin;
		
		renderer.setYAxisMax(ymax);
		renderer.setYAxisMin(ymin);
		
		/***************************** Adjust the gradient accoring the y-axis *********************************/
		xyRenderer.setGradientEnabled(true);
		xyRenderer.setGradientStart(ymin, Color.argb(0xFF, 70, 100, 0));
		xyRenderer.setGradientStop(ymax, Color.argb(0xFF, 130, 176, 66));
		
		return series.toXYSeries();
	}
}
