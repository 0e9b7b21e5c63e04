// Stand-in for org.achartengine (the library is not served by any registry).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.AbstractChart;

/**
 * A view that draws its chart over its whole area.
 */
public class GraphicalView extends View {

	private final AbstractChart chart;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, 0, 0, getWidth(), getHeight());
	}
}
