/*
 * Process-wide cache of dropdown options keyed by ParamKey. getDropProgress answers from the map
 * when it can; otherwise it calls the dropDownQuery service with the key's fields, and on result
 * "0" stores the list (with blank options first when the key asks for them) and passes it on.
 * Failures pass null to the listener and store nothing, so a later call for the same key asks the
 * server again. getDrop fills the cache for the area list without a listener.
 */
package com.highsoft.gzmobile.common;

import android.content.Context;
import android.text.TextUtils;

import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉数据缓存：按ParamKey从服务器获取下拉选项，取到后缓存，同一个key不再重复获取。
 * 返回的数据格式为{"items":[{"code":..,"value":..,"isNew":..}, ...]}。
 */
public class Cache {

	private static Cache instance;

	/**
	 * Lookups rely on ParamKey's equals and hashCode, and the stored JSONObject is the same
	 * instance handed to every later caller.
	 */
	private Map<ParamKey, JSONObject> drops = new HashMap<ParamKey, JSONObject>();

	public interface CacheReadyListener {
		public void cacheReady(JSONObject data);
	}

	public static Cache getInstance() {
		if (instance == null) {
			instance = new Cache();
		}
		return instance;
	}

	/**
	 * 预加载地区下拉数据。
	 */
	public void getDrop() {
		ParamKey areaKey = new ParamKey();
		areaKey.setTypeCode("CSG_AREA");
		// With no listener the reply is only stored.
		getDropProgress(null, areaKey, null);
	}

	/**
	 * 获取key对应的下拉数据，取到后调用listener；context不为空时显示进度框。
	 */
	public void getDropProgress(Context context, final ParamKey key, final CacheReadyListener listener) {
		JSONObject data = drops.get(key);
		if (data != null) {
			if (listener != null) {
				listener.cacheReady(data);
			}
			return;
		}
		String[] names = { "typeCode", "areaCode", "filterName", "filterValue", "filterOperator" };
		// A null area code is sent as "", and the filter lists go as comma-joined strings, so
		// ["a","b"] becomes "a,b".
		String[] values = { key.getTypeCode(), key.getAreaCode() == null ? "" : key.getAreaCode(),
				TextUtils.join(",", key.getFilterName()), TextUtils.join(",", key.getFilterValue()),
				TextUtils.join(",", key.getFilterOperator()) };
		try {
			HttpService.getInstance().callService(context, "dropDownQuery", names, values,
					new HttpServiceHandler(context) {
						@Override
						public boolean handlerJSONResponse(JSONObject jo, HttpResponse httpResponse) {
							// items stays null for any result other than "0", so the listener gets
							// null and nothing is cached.
							JSONObject items = null;
							if ("0".equals(Util.getJsonValue(jo, "result"))) {
								items = withBlank(key, jo);
								drops.put(key, items);
							}
							if (listener != null) {
								listener.cacheReady(items);
							}
							return true;
						}

						@Override
						public void onHttpServiceError(Exception e) {
							super.onHttpServiceError(e);
							if (listener != null) {
								listener.cacheReady(null);
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			// An encoding failure also ends with null passed to the listener.
			if (listener != null) {
				listener.cacheReady(null);
			}
		}
	}

	/**
	 * 带空选项的key，在列表前加上代码为空的选项。
	 */
	private JSONObject withBlank(ParamKey key, JSONObject jo) {
		// For keys without blank options the server reply is used unchanged.
		if (!key.isBlank()) {
			return jo;
		}
		try {
			// Example: blank values ["All"] and fetched items [{"code":"01"}] give
			// [{"code":"","value":"All"},{"code":"01"}]; the result holds only the items array,
			// and other keys of the reply are not copied.
			JSONArray items = new JSONArray();
			for (String blankValue : key.getBlankValue()) {
				items.put(new JSONObject().put("code", "").put("value", blankValue));
			}
			JSONArray fetched = jo.optJSONArray("items");
			for (int i = 0; fetched != null && i < fetched.length(); i++) {
				items.put(fetched.get(i));
			}
			return new JSONObject().put("items", items);
		} catch (JSONException e) {
			// On a JSON error the unmodified reply is used.
			return jo;
		}
	}
}
