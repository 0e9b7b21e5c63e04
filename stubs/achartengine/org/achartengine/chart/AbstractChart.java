// Stand-in for org.achartengine (the library is not served by any registry).
package org.achartengine.chart;

import android.graphics.Canvas;

import java.io.Serializable;

/**
 * A chart that draws itself into a rectangle of a canvas.
 */
public abstract class AbstractChart implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract void draw(Canvas canvas, int x, int y, int width, int height);
}
