// Stand-in for org.achartengine (the library is not served by any registry).
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Bars from the X axis up to each value.
 */
public class BarChart extends XYChart {

	private static final long serialVersionUID = 1L;

	/** DEFAULT sets the series' bars side by side, STACKED draws them over each other. */
	public enum Type {
		DEFAULT, STACKED
	}

	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		this.type = type;
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, float[] points,
			XYSeriesRenderer seriesRenderer, float baseY, int seriesIndex, int seriesCount) {
		// One X unit holds the bar and the spacing, which is barSpacing times the bar width.
		float width = (float) ((toX(1) - toX(0)) / (1 + renderer.getBarSpacing()));
		float offset = width / 2;
		if (type == Type.DEFAULT) {
			width /= seriesCount;
			offset = width * (seriesCount / 2f - seriesIndex);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(seriesRenderer.getColor());
		if (seriesRenderer.isGradientEnabled()) {
			paint.setShader(new LinearGradient(0, toY(seriesRenderer.getGradientStartValue()),
					0, toY(seriesRenderer.getGradientStopValue()),
					seriesRenderer.getGradientStartColor(), seriesRenderer.getGradientStopColor(),
					Shader.TileMode.CLAMP));
		}
		for (int i = 0; i < points.length; i += 2)
			canvas.drawRect(points[i] - offset, points[i + 1], points[i] - offset + width, baseY, paint);
	}
}
