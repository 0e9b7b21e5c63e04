/*
 * Contract for turning one JSON site record into a row map and for binding a list of such rows to
 * a list adapter.
 */
package com.highsoft.gzmobile.map;

import android.app.Activity;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 构建器的通用接口
 * 
 */
public interface AdaptBuilder {
	HashMap<String, Object> buildMap(JSONObject json);
	SimpleAdapter buildAdapter(Activity activity, ArrayList<HashMap<String, Object>> meumList);
}
