/*
 * Bar chart whose getXLabels returns no positions. The numeric X labels achartengine would compute
 * are dropped, and only the text labels added by the chart builders remain.
 */
package com.highsoft.gzmobile.chart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart extends org.achartengine.chart.BarChart {

	public BarChart(XYMultipleSeriesDataset dataset,XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer, type);
	}

	private static final long serialVersionUID = 7575178340115929575L;

	@Override
	protected List<Double> getXLabels(double min, double max, int count) {
		return new ArrayList<Double>();
	}

}
