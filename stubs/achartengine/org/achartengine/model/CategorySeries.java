// Stand-in for org.achartengine (the library is not served by any registry).
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of values, one per category.
 */
public class CategorySeries implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(double value) {
		values.add(value);
	}

	/**
	 * Category k goes to x = k + 1, so x = 0 is left free before the first one.
	 */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int k = 0; k < values.size(); k++)
			series.add(k + 1, values.get(k));
		return series;
	}
}
