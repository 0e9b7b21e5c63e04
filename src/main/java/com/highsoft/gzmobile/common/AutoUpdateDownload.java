/*
 * Copies an already-opened HTTP body stream into a local file in a background task, with a
 * horizontal progress dialog tracking the copy. Afterwards it leaves the current activity for the
 * main screen and, on success, hands the file to the package installer. The output file is opened
 * in the constructor, so it is created or truncated before execute is called. doInBackground
 * closes both streams when it ends.
 */
package com.highsoft.gzmobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.highsoft.gzmobile.function.MainFunctionActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AutoUpdateDownload extends ProgressTask<InputStream, Boolean> {

	private File file;
	private InputStream fileInput;
	private OutputStream fileOutput;
	/**
	 * Expected body size in bytes; 0 means unknown and switches progress reporting to raw byte
	 * counts.
	 */
	private long dataLength;
	private Activity context;
	ProgressDialog dialog;
	
	public AutoUpdateDownload(Activity context, File file, long dataLength) throws FileNotFoundException {
		this.context = context;
		this.file = file;
		// Throws FileNotFoundException here, before any dialog is built, if the file cannot be
		// opened.
		fileOutput = new FileOutputStream(file);
		this.dataLength = dataLength;
		dialog = new ProgressDialog(context);
		dialog.setTitle("下载");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.setProgress(0);
		dialog.setMax(100);
		this.setProgressDialog(dialog);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		//回到主界面
		Intent intent = new Intent(this.context, MainFunctionActivity.class);
		this.context.startActivity(intent);
		this.context.finish();
		
		// The main activity is started and this one finished before the result is checked, so both
		// outcomes end on the main screen.
		if (result) {
			// Makes the file readable by every app, not only the owner, so the installer, running
			// as another app, can open it from private storage.
			file.setReadable(true, false);
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			// Needed because the installer is started as a separate task.
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setAction(Intent.ACTION_VIEW);  
			intent2.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
			this.context.startActivity(intent2);  
		} else {
			Toast.makeText(this.context, "文件下载失败。", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCancelled() {
		//回到主界面
		Intent intent = new Intent(this.context, MainFunctionActivity.class);
		this.context.startActivity(intent);
		
		this.context.finish();
		super.onCancelled();
	}

	@Override
	protected Boolean doInBackground(InputStream... input) {
		boolean downloadResult = false;
		// With no stream argument, or once the output has been closed and cleared, nothing is
		// copied and the result is false.
		if (input != null && input.length != 0 && this.fileOutput != null) {
			int readCount;
			byte[] dataBuffer = new byte[4096];
			try {
				this.fileInput = input[0];
				readCount = fileInput.read(dataBuffer);
				// A float keeps the percentage from being cut to 0 by integer division: 2048 of
				// 8192 bytes gives 0.25 * 100 = 25.
				float readTotalCount = 0;
				// read returns -1 at end of stream, which ends the loop; a 0-byte read just writes
				// nothing.
				while (readCount >= 0) {
					fileOutput.write(dataBuffer, 0, readCount);
					readTotalCount += readCount;
					if (this.dataLength != 0) {
						this.publishProgress((int) ((readTotalCount / this.dataLength) * 100));
					} else {
						// With unknown length, the running total and the last chunk size are
						// published.
						this.publishProgress((int) readTotalCount, readCount);
					}
					
					readCount = fileInput.read(dataBuffer);
				}
				downloadResult = true;
			} catch (IOException e) {
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), e.getMessage(), e);
				return false;
			} finally {
				try {
					if (fileInput != null) {
						fileInput.close();
					}
				} catch (IOException ex) {
				}
				fileInput = null;
				
				try {
					if (fileOutput != null) {
						fileOutput.close();
					}
				} catch (IOException ex) {
				}
				fileOutput = null;
			}
		}

		return downloadResult;
	}

	protected void onProgressUpdate(Integer... values) {
		// values[0] is a percentage when the length is known. Otherwise it is the running byte
		// total, which is still set against the dialog's max of 100.
		dialog.setProgress(values[0]);
    }
}
