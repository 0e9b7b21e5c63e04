/*
 * Base activity that keeps form state for logged-out users. Views registered through
 * registePersistenView are saved to the "GDMA" shared preferences in onPause and read back in
 * onResume, but only while the application has no user view. When a user is present, onResume
 * calls the restoreStateLogon hook instead, which subclasses override. onCreate also sets the
 * no-title feature and theme and registers the activity with ActivitysManager.
 */
package com.highsoft.gzmobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;

import com.highsoft.gzmobile.common.ActivitysManager;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.widget.GDMASpinner;
import com.highsoft.gzmobile.widget.GDMASpinner.CodeValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity基类，封装了共同的方法，包括：State的保持和恢复
 */
public class GDMAActivity extends Activity {

	public final static String SHARED_PREFERENCE_NAME = "GDMA";

	/**
	 * Keys are shared-preference keys. registePersistenView keeps the first view registered under
	 * a key and ignores later ones.
	 */
	private Map<String, View> persistentMap = new HashMap<String, View>();

	@Override
	protected void onResume() {
		super.onResume();

		GDMAApplication app = (GDMAApplication) this.getApplication();
		if (app.getUserView() == null) {
			SharedPreferences preference = this.getApplication()
					.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			// Registers the preference file name with ActivitysManager each time logged-out state
			// is restored.
			ActivitysManager.getInstance().addPreference(SHARED_PREFERENCE_NAME);
			restoreStateAtLogoff(preference);
		} else {
			restoreStateLogon(app.getUserView());
		}
	}

	protected void restoreStateLogon(UserView uv) {
		// OVERRIDE ME
	}

	protected void restoreStateAtLogoff(SharedPreferences preference) {
		Iterator<String> iter = persistentMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			View view = persistentMap.get(key);
			// The GDMASpinner test comes first, so a view matching both spinner checks is restored
			// by code, not by position. Missing keys default to code "9999", position 0, or empty
			// text.
			if (view instanceof GDMASpinner) {
				GDMASpinner spinner = (GDMASpinner) view;
				String value = preference.getString(key, "9999");
				GDMASpinner.CodeValue cv = new GDMASpinner.CodeValue();
				cv.setCode(value);
				spinner.setSelectedCodeValue(cv);
			} else if (view instanceof Spinner) {
				Spinner spinner = (Spinner) view;
				int selectedIndex = preference.getInt(key, 0);
				spinner.setSelection(selectedIndex);
			} else if (view instanceof EditText) {
				EditText editText = (EditText) view;
				editText.setText(preference.getString(key, ""));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		GDMAApplication app = (GDMAApplication) this.getApplication();
		// State is written only while logged out, which matches the logged-out restore branch in
		// onResume.
		if (app.getUserView() == null) {
			SharedPreferences sp = this.getApplication().getSharedPreferences(
					SHARED_PREFERENCE_NAME,
					Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			persistentStateLogoff(editor);
		}
	}

	protected void persistentStateLogoff(Editor editor) {
		Iterator<String> iter = persistentMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			View view = persistentMap.get(key);
			if (view instanceof GDMASpinner) {
				GDMASpinner spinner = (GDMASpinner) view;
				CodeValue value = (CodeValue) spinner.getSelectedItem();
				// A null selection writes nothing, so any code saved earlier under that key is
				// kept.
				if (value != null)
					editor.putString(key, value.getCode());
			} else if (view instanceof Spinner) {
				Spinner spinner = (Spinner) view;
				editor.putInt(key, spinner.getSelectedItemPosition());
			} else if (view instanceof EditText) {
				EditText editText = (EditText) view;
				editor.putString(key, editText.getText().toString());
			}
		}
		// commit writes synchronously before onPause returns.
		editor.commit();
	}

	protected void registePersistenView(String key, View view) {
		if (!persistentMap.containsKey(key))
			persistentMap.put(key, view);
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature and theme are set before super.onCreate and before any content view,
		// as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.style1);
		super.onCreate(savedInstanceState);
		
		
		//应用程序管理类插入该Activity
		ActivitysManager.getInstance().addActivity(GDMAActivity.this);
	}
	
	
	@Override
	public void finish() {
		super.finish();
	}
}
