/*
 * On-screen keyboard for a password field. Several instances on one screen share the activity's
 * keyboard_view, and whichever set its listener last receives the key presses; showKeyboard makes
 * that its own EditText. onKey edits the text at the cursor, toggles shift or the letter/symbol
 * layout, and hides the view on done. Each instance keeps its own isSymbol, so switching fields
 * restores that field's layout.
 */
package com.highsoft.gzmobile.common;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.inputmethodservice.KeyboardView.OnKeyboardActionListener;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.highsoft.gzmobile.R;

/**
 * 密码输入用的自定义键盘。
 * 使用当前页面中id为keyboard_view的KeyboardView，字母数字键盘（xml/qwerty）和符号键盘（xml/symbols）
 * 由模式键切换，按键输入到绑定的EditText。同一页面的几个KeyboardUtil共用一个KeyboardView，
 * showKeyboard时把键盘接到自己的输入框上。
 */
public class KeyboardUtil {

	private KeyboardView keyboardView;
	/** 字母数字键盘 */
	private Keyboard letterKeyboard;
	/** 符号键盘 */
	private Keyboard symbolKeyboard;
	/** 当前是否符号键盘 */
	private boolean isSymbol = false;
	private EditText ed;

	/**
	 * The constructor also attaches this listener, so the instance built last gets the keys until
	 * another one calls showKeyboard.
	 */
	public KeyboardUtil(Activity act, Context ctx, EditText edit) {
		this.ed = edit;
		letterKeyboard = new Keyboard(ctx, R.xml.qwerty);
		symbolKeyboard = new Keyboard(ctx, R.xml.symbols);
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(letterKeyboard);
		keyboardView.setEnabled(true);
		// 密码键盘不弹出按键放大预览
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
	}

	private OnKeyboardActionListener listener = new OnKeyboardActionListener() {

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			// With no selection (-1), input goes to the end of the text.
			int start = ed.getSelectionStart();
			if (start < 0) {
				start = editable.length();
			}
			if (primaryCode == Keyboard.KEYCODE_DONE) {// 完成
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 删除光标前一个字符
				// At position 0 there is nothing before the cursor, so delete does nothing.
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {// 大小写切换，KeyboardView按大写画字母键
				// Shift stays on until it is pressed again; a letter key does not clear it.
				keyboardView.setShifted(!keyboardView.isShifted());
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 字母、符号键盘切换
				isSymbol = !isSymbol;
				keyboardView.setKeyboard(isSymbol ? symbolKeyboard : letterKeyboard);
			} else {
				// The key code is taken as the character: a key with code 97 inserts "a", or "A"
				// while shifted; toUpperCase leaves symbols unchanged.
				char c = (char) primaryCode;
				if (keyboardView.isShifted()) {
					c = Character.toUpperCase(c);
				}
				editable.insert(start, Character.toString(c));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	/**
	 * 显示键盘，按键输入到本对象的输入框
	 */
	public void showKeyboard() {
		// Layout and listener are set again because another instance may have taken over the
		// shared view in the meantime.
		keyboardView.setKeyboard(isSymbol ? symbolKeyboard : letterKeyboard);
		keyboardView.setOnKeyboardActionListener(listener);
		if (keyboardView.getVisibility() != View.VISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		if (keyboardView.getVisibility() == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		}
	}
}
