// Stand-in for org.achartengine (the library is not served by any registry).
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

import org.achartengine.chart.PointStyle;

/**
 * How one series is drawn.
 */
public class XYSeriesRenderer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int color = Color.BLUE;
	private float lineWidth = 1;
	/**
	 * No point style is set by default, so getPointStyle gives null until setPointStyle is called,
	 * unlike AChartEngine, which starts with PointStyle.POINT.
	 */
	private PointStyle pointStyle;
	private boolean fillPoints;
	private boolean fillBelowLine;
	private int fillBelowLineColor = Color.TRANSPARENT;
	private boolean gradientEnabled;
	private double gradientStartValue;
	private int gradientStartColor;
	private double gradientStopValue;
	private int gradientStopColor;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

	public void setFillBelowLine(boolean fillBelowLine) {
		this.fillBelowLine = fillBelowLine;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}

	public void setFillBelowLineColor(int fillBelowLineColor) {
		this.fillBelowLineColor = fillBelowLineColor;
	}

	public boolean isGradientEnabled() {
		return gradientEnabled;
	}

	public void setGradientEnabled(boolean gradientEnabled) {
		this.gradientEnabled = gradientEnabled;
	}

	public double getGradientStartValue() {
		return gradientStartValue;
	}

	public int getGradientStartColor() {
		return gradientStartColor;
	}

	/** The colour at Y value start; the gradient runs to the stop value. */
	public void setGradientStart(double start, int color) {
		gradientStartValue = start;
		gradientStartColor = color;
	}

	public double getGradientStopValue() {
		return gradientStopValue;
	}

	public int getGradientStopColor() {
		return gradientStopColor;
	}

	public void setGradientStop(double stop, int color) {
		gradientStopValue = stop;
		gradientStopColor = color;
	}
}
