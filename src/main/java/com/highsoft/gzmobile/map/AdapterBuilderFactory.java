/*
 * Maps a site type code to an AdaptBuilder: "01" and "03" share BusinessAdapterBuilder, "04" gets
 * ElectromotionCartAdapterBuilder, any other code returns null, and a null type throws
 * NullPointerException at the first equals.
 */
package com.highsoft.gzmobile.map;

/**
 * 构建器控制类，接受类型参数，返回适配器构建器
 * 
 */
public class AdapterBuilderFactory {
	public static AdaptBuilder getAdaptBuilder(String type) {
		AdaptBuilder adaptBuilder = null;
		if (type.equals("01") || type.equals("03")) {
			adaptBuilder = new BusinessAdapterBuilder();
		} else if(type.equals("04")){
			adaptBuilder = new ElectromotionCartAdapterBuilder();
		}
		return adaptBuilder;
	}
}
