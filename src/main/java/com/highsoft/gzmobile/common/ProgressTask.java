/*
 * An AsyncTask that drives a ProgressDialog. The dialog is shown before the background work,
 * updated from publishProgress values, filled and dismissed when the result arrives. Cancelling
 * the dialog dismisses it and cancels the task. A dialog must be set before execute, because
 * onPreExecute calls show on it without a null check.
 */
package com.highsoft.gzmobile.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 带进度对话框的异步任务
 * @param <Params>
 * @param <Result>
 */
public abstract class ProgressTask<Params, Result> extends AsyncTask<Params, Integer, Result>{

    private ProgressDialog progressDialog;
    
    public ProgressTask() {
    	super();
	}
    
    public ProgressTask(ProgressDialog progressDialog) {
		super();
		setProgressDialog(progressDialog);
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		// The cancel listener is only rewired when a different dialog is supplied. Passing the
		// same dialog again does nothing.
		if(this.progressDialog == null || !this.progressDialog.equals(progressDialog)){
			this.progressDialog = progressDialog;
	        DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
	        	@Override
				public void onCancel(DialogInterface dialog) {
	        		dialog.dismiss();
				    // cancel(true) interrupts the worker thread. AsyncTask then calls onCancelled
				    // instead of onPostExecute.
				    ProgressTask.this.cancel(true);
				}
	        };
	        
	        if(this.progressDialog != null){
	        	this.progressDialog.setOnCancelListener(cancelHandler);
	        }
		}
	}



	@Override
	protected void onPreExecute() {
		progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Two or more values mean max then progress, for example (10, 3) gives 3 of 10. A single
		// value sets progress only.
		if(values != null && values.length >= 2){
			progressDialog.setMax(values[0]);
			progressDialog.setProgress(values[1]);
		}else if(values != null && values.length == 1){
			progressDialog.setProgress(values[0]);
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Result result) {
		// The bar is filled to its maximum before dismissal, so it always ends complete.
		progressDialog.setProgress(progressDialog.getMax());
		progressDialog.dismiss();
		super.onPostExecute(result);
	}
}
