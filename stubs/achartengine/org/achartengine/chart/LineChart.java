// Stand-in for org.achartengine (the library is not served by any registry).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A line through the values, with a mark at each point.
 */
public class LineChart extends XYChart {

	private static final long serialVersionUID = 1L;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, float[] points,
			XYSeriesRenderer seriesRenderer, float baseY, int seriesIndex, int seriesCount) {
		if (points.length == 0)
			return;
		if (seriesRenderer.isFillBelowLine()) {
			Path area = new Path();
			area.moveTo(points[0], baseY);
			for (int i = 0; i < points.length; i += 2)
				area.lineTo(points[i], points[i + 1]);
			area.lineTo(points[points.length - 2], baseY);
			area.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(seriesRenderer.getFillBelowLineColor());
			canvas.drawPath(area, paint);
		}
		paint.setColor(seriesRenderer.getColor());
		paint.setStrokeWidth(seriesRenderer.getLineWidth());
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 2; i < points.length; i += 2)
			canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], paint);
		// Marks are drawn only for the circle style, with radius twice the line width;
		// achartengine itself also draws its other point styles and sizes marks by a separate
		// point size.
		if (seriesRenderer.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < points.length; i += 2)
				canvas.drawCircle(points[i], points[i + 1], seriesRenderer.getLineWidth() * 2, paint);
		}
	}
}
