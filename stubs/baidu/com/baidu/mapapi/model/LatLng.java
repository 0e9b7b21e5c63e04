// Plain stand-in for the Baidu map SDK (com.baidu.mapapi; a map renderer and online service, not rebuilt).
package com.baidu.mapapi.model;

/**
 * A point on the map, in degrees.
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
