/*
 * Builds a monthly achartengine chart into a LinearLayout in a fixed sequence. builderChart clears
 * the container, creates a dataset and renderer, applies builderStyle and fills data with builder.
 * It then wraps the chart from the subclass's buildChart in a GraphicalView that fills the
 * container. builder reads a JSON array of objects holding a "mon" date and a numeric field whose
 * key subclasses set through setValueFieldName. It passes the month-to-value map, the earliest and
 * latest month and the largest value to the subclass's builderXYSeries.
 */
package com.highsoft.gzmobile.chart;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表抽象构建方案，提供了构建图表的基本部分，扩展性较强
 */
public abstract class AbstractChartBuilder {
	
	private String chartTitle;
	private JSONArray json;
	
	/**
	 * Must be set, normally in the subclass constructor, before builderChart runs, since builder
	 * reads each point's value under this key.
	 */
	private String valueFieldName;
	
	public AbstractChartBuilder(JSONArray json,String chartTitle) {
		this.json = json;
		this.chartTitle = chartTitle;
	}
	
	/**
	 * 该方法制定图表完全默认的风格
	 * @param renderer
	 */
	protected void builderStyle(XYMultipleSeriesRenderer renderer){
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setChartTitleTextSize(34);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setAxisTitleTextSize(60);
		renderer.setLabelsTextSize(20);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setGridColor(Color.GRAY);
		renderer.setAxesColor(Color.GRAY);
		renderer.setShowGrid(true);
		renderer.setShowGridY(false);
		// Alpha 0 makes the margin area transparent, matching the transparent background.
		renderer.setMarginsColor(Color.argb(0, 255, 255, 255));
		
		// Panning is turned off on both the X and Y axes.
		renderer.setPanEnabled(false, false);
	}
	
	/**
	 * 构建图表视图，该方法如果子类不进行重写一般不推荐去修改，该方法设置了基本构建步骤
	 * @param context
	 * @param container
	 */
	public void builderChart(Activity context,LinearLayout container){
		// Must remove all views before add new one
		container.removeAllViews();

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setChartTitle(chartTitle);
		builderStyle(renderer);
		
		try {
			builder(dataset , renderer);
		} catch (JSONException | ParseException e) {
			MessageBox.showMessageDialog(context, chartTitle, "服务返回了无效的报文。");
			return ;
		}
		
		GraphicalView lineView = new GraphicalView(context ,
				buildChart(dataset , renderer));
		lineView.setBackgroundColor(Color.TRANSPARENT);
		lineView.invalidate();
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(lineView,param);
	}
	
	/**
	 * 构造图表使用的方法，构建器构建之前将风格与标题进行了默认设置，并根据json中每月的数据进行构建
	 * @param dataset 数据集
	 * @param renderer 渲染器
	 * @throws JSONException
	 * @throws ParseException
	 */
	protected void builder(XYMultipleSeriesDataset dataset , XYMultipleSeriesRenderer renderer) throws JSONException , ParseException{
		// The series renderer is styled and added before the data pass, so a style hook can keep a
		// reference to it for later use in builderXYSeries.
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		builderXYSeriesStyle(xyRenderer);
		renderer.addSeriesRenderer(xyRenderer);
		
		// A null array adds no series at all, unlike an empty array, which adds one empty series.
		if(getJson() != null) {
			// ymax starts at 0, so when every value is negative the maximum passed on is 0.
			double ymax = 0;
			Calendar min = null;
			Calendar max = null;
			
			HashMap<Date, Double> monthValueMap = new HashMap<>();
			for(int i=0; i<getJson().length(); i++) {
				JSONObject info = (JSONObject) getJson().opt(i);
				Date month = Util.toDate(info.getString("mon"));
				
				// track the latest month
				if(max==null || max.getTimeInMillis()<month.getTime()) {
					if(max==null)
						max = Calendar.getInstance();
					max.setTime(month);
				}
				
				// track the earliest month
				if(min==null || min.getTimeInMillis()>month.getTime()) {
					if(min==null)
						min = Calendar.getInstance();
					min.setTime(month);
				}
				
				double value = info.getDouble(getValueFieldName());
				if(ymax<value)
					ymax = value;
				// A month that appears twice keeps its last value, since the map key is the parsed
				// Date.
				monthValueMap.put(month, value);
			}
			
			// min and max are still null if the array is empty, which gives an empty series.
			dataset.addSeries(min == null ? new XYSeries("") : builderXYSeries(renderer, monthValueMap, min, max, ymax));
		}
	}
	
	protected abstract AbstractChart buildChart(XYMultipleSeriesDataset dataset , XYMultipleSeriesRenderer renderer);
	
	/**
	 * 该方法完全简化了配置
	 * @param renderer
	 */
	protected void builderXYSeriesStyle(XYSeriesRenderer renderer) {
		renderer.setColor(Color.argb(0xFF, 130, 176, 66));
		renderer.setLineWidth(4);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(false);
	}
	
	
	protected abstract XYSeries builderXYSeries(XYMultipleSeriesRenderer renderer, 
			HashMap<Date, Double> monthValueMap,
			Calendar min,
			Calendar max,
			double ymax);

	public String getChartTitle() {
		return chartTitle;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public JSONArray getJson() {
		return json;
	}

	public void setJson(JSONArray json) {
		this.json = json;
	}

	public String getValueFieldName() {
		return valueFieldName;
	}

	public void setValueFieldName(String valueFieldName) {
		this.valueFieldName = valueFieldName;
	}
	
}
