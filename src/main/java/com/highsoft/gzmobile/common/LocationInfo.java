/*
 * Holds one map point, with coordinates, a site name and an address, all set in the constructor;
 * BaiduMapHelper2 uses it both for site marks and for the user's own position.
 */
package com.highsoft.gzmobile.common;

/**
 * 站点位置信息：经纬度、站点名称和地址
 */
public class LocationInfo {

	private double latitude; // 纬度
	private double longitude; // 经度
	private String siteName; // 站点名称
	private String address; // 地址

	public LocationInfo(double latitude, double longitude, String siteName, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.siteName = siteName;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getAddress() {
		return address;
	}
}
