/*
 * Line chart whose getXLabels returns no positions, so the numeric X labels achartengine would
 * compute are dropped and only the builder's text labels remain.
 */
package com.highsoft.gzmobile.chart;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class PolyChart extends LineChart {

	private static final long serialVersionUID = -514713202562050963L;

	public PolyChart(XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}
	
	@Override
	protected List<Double> getXLabels(double min, double max, int count) {
		return new ArrayList<Double>();
	}
}
