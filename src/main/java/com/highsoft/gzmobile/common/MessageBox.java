/*
 * Static helpers that build every dialog through one builder: a message box with an OK button, a
 * confirm box with OK and cancel, and a confirm box with OK only. None of them can be dismissed
 * without a button, and the callers' callbacks receive the button clicks.
 */
package com.highsoft.gzmobile.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.highsoft.gzmobile.R;

/**
 * 统一的提示框和确认框。
 */
public class MessageBox {

	/**
	 * 确认框的回调：确定调用onOK，取消调用onCancel。
	 */
	public interface ConfirmDialogListener {
		public void onOK(DialogInterface dialog, int which);

		public void onCancel(DialogInterface dialog, int which);
	}

	/**
	 * 只有确定按钮的确认框回调。
	 */
	public interface ConfirmDialogListener2 {
		public void onOK(DialogInterface dialog, int which);
	}

	private static AlertDialog.Builder builder(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// Back and outside taps do not close the dialog; a button is the only way out.
		builder.setCancelable(false);
		return builder;
	}

	public static void showMessageDialog(Context context, String title, String msg) {
		// The default OK handler only closes the dialog.
		showMessageDialog(context, title, msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}

	public static void showMessageDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = builder(context, title, msg);
		builder.setPositiveButton(R.string.messagebox_ok, okListener);
		builder.show();
	}

	public static void showConfirmDialog(Context context, String title, String msg,
			final ConfirmDialogListener listener) {
		AlertDialog.Builder builder = builder(context, title, msg);
		// listener must not be null; each button passes the dialog and which on to it, and the
		// dialog closes itself after the click.
		builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onOK(dialog, which);
			}
		});
		builder.setNegativeButton(R.string.messagebox_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel(dialog, which);
			}
		});
		builder.show();
	}

	public static void showConfirmDialog2(Context context, String title, String msg,
			final ConfirmDialogListener2 listener) {
		AlertDialog.Builder builder = builder(context, title, msg);
		builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onOK(dialog, which);
			}
		});
		builder.show();
	}
}
