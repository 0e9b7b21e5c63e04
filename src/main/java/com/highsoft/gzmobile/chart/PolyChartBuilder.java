/*
 * Draws a line chart of the "totalMoney" field under a fixed title, using PolyChart. Its X axis is
 * laid out like the bar builder's, with a spare month label at each end. Each point is added at
 * the same index as its label.
 */
package com.highsoft.gzmobile.chart;

import com.highsoft.gzmobile.common.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;

public class PolyChartBuilder extends AbstractChartBuilder{
	
	public PolyChartBuilder(JSONArray json) {
		super(json, "电费分析(单位：元)");
		setValueFieldName("totalMoney");
	}
	
	@Override
	protected XYSeries builderXYSeries(XYMultipleSeriesRenderer renderer, HashMap<Date, Double> monthValueMap, Calendar min, Calendar max, double ymax) {
	
		double ymin = monthValueMap.size()==1?0:ymax;
		XYSeries series = new XYSeries("");
		
		int i = 0;
		min.add(Calendar.MONTH, -1);
		renderer.setXAxisMin(i);
		renderer.addXTextLabel(i++, Util.toYearMonthString(min.getTime()));
		min.add(Calendar.MONTH, 1);
		while (min.getTimeInMillis() <= max.getTimeInMillis()) {
			if(monthValueMap.containsKey(min.getTime())) {
				ymin = ymin>monthValueMap.get(min.getTime()) ? monthValueMap.get(min.getTime()) : ymin;
				// The explicit x index keeps each point aligned with the text label added on the
				// next line.
				series.add(i, monthValueMap.get(min.getTime()));
				renderer.addXTextLabel(i++, Util.toYearMonthString(min.getTime()));
			}
			min.add(Calendar.MONTH, 1);
		}
		
		max.add(Calendar.MONTH, 1);
		renderer.addXTextLabel(i, Util.toYearMonthString(max.getTime()));
		renderer.setXAxisMax(i);
		
		// The Y axis always starts at 0, and the top gets a fifth of the range as headroom. For
		// example, values 100 and 160 give a maximum of 172, and a single value of 50 gives 60.
		renderer.setYAxisMax(ymax+(ymax-ymin)/5);
		renderer.setYAxisMin(0f);
		
		return series;
	}

	@Override
	protected AbstractChart buildChart(XYMultipleSeriesDataset dataset,XYMultipleSeriesRenderer renderer) {
		return new PolyChart(dataset, renderer);
	}
	
	
	
}
