// Stand-in for org.achartengine (the library is not served by any registry).
package org.achartengine.chart;

/**
 * The mark drawn at each point of a line.
 */
public enum PointStyle {
	CIRCLE
}
