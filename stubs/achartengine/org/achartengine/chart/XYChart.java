// Stand-in for org.achartengine (the library is not served by any registry).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A chart on X and Y axes. It draws the margins, background, title, grid, labels and axes the
 * renderer describes, and leaves each series to the subclass.
 */
public abstract class XYChart extends AbstractChart {

	private static final long serialVersionUID = 1L;
	private static final int LABEL_COUNT = 5;

	protected XYMultipleSeriesDataset dataset;
	protected XYMultipleSeriesRenderer renderer;

	/** Axis range and plot rectangle of the current drawing. */
	private double minX, maxX, minY, maxY;
	private float left, top, right, bottom;

	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height) {
		XYMultipleSeriesRenderer r = renderer;
		setRange();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float textSize = r.getLabelsTextSize();
		paint.setTextSize(textSize);
		List<Double> yLabels = labels(minY, maxY, LABEL_COUNT);
		float labelWidth = 0;
		for (Double v : yLabels)
			labelWidth = Math.max(labelWidth, paint.measureText(format(v)));
		// X labels: the text labels, and the numeric ones getXLabels gives where no text label is
		TreeMap<Double, String> xLabels = new TreeMap<Double, String>(r.getXTextLabels());
		for (Double v : getXLabels(minX, maxX, LABEL_COUNT)) {
			if (!xLabels.containsKey(v))
				xLabels.put(v, format(v));
		}
		float lastLabelWidth = xLabels.isEmpty() ? 0
				: paint.measureText(xLabels.lastEntry().getValue());
		String title = r.getChartTitle();
		boolean hasTitle = title != null && title.length() > 0;
		left = x + labelWidth + textSize;
		top = y + (hasTitle ? r.getChartTitleTextSize() * 1.5f : textSize);
		right = x + width - Math.max(textSize, lastLabelWidth / 2);
		bottom = y + height - textSize * 2;

		paint.setColor(r.getMarginsColor());
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setColor(r.getBackgroundColor());
		canvas.drawRect(left, top, right, bottom, paint);
		if (hasTitle) {
			paint.setTextSize(r.getChartTitleTextSize());
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(r.getLabelsColor());
			canvas.drawText(title, x + width / 2f, y + r.getChartTitleTextSize(), paint);
			paint.setTextSize(textSize);
		}

		// Y labels, with the grid lines along the X axis at each of them
		paint.setTextAlign(r.getYLabelsAlign());
		for (Double v : yLabels) {
			float py = toY(v);
			paint.setColor(r.getYLabelsColor(0));
			canvas.drawText(format(v), left - textSize / 2, py + textSize / 3, paint);
			if (r.isShowGridX()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(left, py, right, py, paint);
			}
		}

		// X labels, with the grid lines along the Y axis at each of them
		paint.setTextAlign(r.getXLabelsAlign());
		for (Map.Entry<Double, String> label : xLabels.entrySet()) {
			if (label.getKey() < minX || label.getKey() > maxX)
				continue;
			float px = toX(label.getKey());
			paint.setColor(r.getXLabelsColor());
			canvas.drawText(label.getValue(), px, bottom + textSize * 1.5f, paint);
			if (r.isShowGridY()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(px, top, px, bottom, paint);
			}
		}

		int count = dataset.getSeriesCount();
		for (int i = 0; i < count; i++) {
			XYSeries series = dataset.getSeriesAt(i);
			float[] points = new float[series.getItemCount() * 2];
			for (int k = 0; k < series.getItemCount(); k++) {
				points[k * 2] = toX(series.getX(k));
				points[k * 2 + 1] = toY(series.getY(k));
			}
			drawSeries(canvas, new Paint(Paint.ANTI_ALIAS_FLAG), points,
					r.getSeriesRendererAt(i), bottom, i, count);
		}

		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
	}

	/**
	 * Draws one series; points holds the pixel x,y pairs of its values and baseY the pixel row of
	 * the X axis.
	 */
	protected abstract void drawSeries(Canvas canvas, Paint paint, float[] points,
			XYSeriesRenderer seriesRenderer, float baseY, int seriesIndex, int seriesCount);

	/**
	 * The X values that get a numeric label.
	 */
	protected List<Double> getXLabels(double min, double max, int count) {
		return labels(min, max, count);
	}

	protected float toX(double value) {
		return (float) (left + (value - minX) * (right - left) / (maxX - minX));
	}

	protected float toY(double value) {
		return (float) (bottom - (value - minY) * (bottom - top) / (maxY - minY));
	}

	/**
	 * Takes the renderer's axis range; an end it leaves unset comes from the data, or 0..1
	 * without data.
	 */
	private void setRange() {
		double[] range = { renderer.getXAxisMin(), renderer.getXAxisMax(),
				renderer.getYAxisMin(), renderer.getYAxisMax() };
		for (int i = 0; i < range.length; i++) {
			if (Double.isNaN(range[i]))
				range[i] = dataBound(i);
		}
		minX = range[0];
		maxX = range[1] > range[0] ? range[1] : range[0] + 1;
		minY = range[2];
		maxY = range[3] > range[2] ? range[3] : range[2] + 1;
	}

	/** i: 0 least X, 1 greatest X, 2 least Y, 3 greatest Y. */
	private double dataBound(int i) {
		double bound = Double.NaN;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int k = 0; k < series.getItemCount(); k++) {
				double v = i < 2 ? series.getX(k) : series.getY(k);
				if (Double.isNaN(bound) || (i % 2 == 0 ? v < bound : v > bound))
					bound = v;
			}
		}
		return Double.isNaN(bound) ? i % 2 : bound;
	}

	/**
	 * About count values from min to max on the round step (1, 2 or 5 times a power of ten)
	 * nearest to the range divided by count.
	 */
	private static List<Double> labels(double min, double max, int count) {
		List<Double> labels = new ArrayList<Double>();
		double raw = (max - min) / count;
		double step = Math.pow(10, Math.floor(Math.log10(raw)));
		if (raw / step >= 7.5)
			step *= 10;
		else if (raw / step >= 3.5)
			step *= 5;
		else if (raw / step >= 1.5)
			step *= 2;
		double first = Math.ceil(min / step) * step;
		for (int k = 0; first + k * step <= max + step / 1e6; k++)
			labels.add(first + k * step);
		return labels;
	}

	private static String format(double value) {
		return new DecimalFormat("0.##").format(value);
	}
}
