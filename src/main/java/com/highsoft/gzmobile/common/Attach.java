/*
 * Downloads a file from a URL into the app's private files directory, then asks the system to open
 * it in a viewer app. The constructor fixes the URL and a local name of the form "a.<extension>".
 * openServerFile starts the inner AsyncTask, which shows a spinner and streams the body into that
 * file on a background thread. Back on the UI thread, it picks a MIME type from the extension and
 * fires an ACTION_VIEW intent. A failure in either step is reported with a toast.
 */
package com.highsoft.gzmobile.common;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.highsoft.gzmobile.http.HttpService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class Attach {
	private Context context;
	private String downloadUrl;
	private String fileName;
	/**
	 * Must match the directory openFileOutput writes to, because onPostExecute rebuilds the saved
	 * file's path from this constant.
	 */
	private final static String DIRECTPATH = "/data/data/com.highsoft.gzmobile/files/";
	public Attach(Context context, String downloadUrl) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		// Downloads with the same extension share one name, so each PDF overwrites the last a.pdf.
		this.fileName = "a." + getFileExtension(downloadUrl);
	}
	
	/**
	 * Call on the UI thread, because the task's constructor shows its dialog and AsyncTask.execute
	 * requires that thread.
	 */
	public void openServerFile() {
		new SubmitComAsyc(context).execute();
	}
	
	/**
	 * Returns null when the request or the entity read throws. The caller then fails on is.read,
	 * and its catch turns that into "fail".
	 */
	public static InputStream getInputStreamByUrl(String url) {
		HttpGet httpget = new HttpGet(url);
		HttpClient httpClient = HttpService.getInstance().getNewHttpClient();
		InputStream is = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpget);
			HttpEntity entity = httpResponse.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	class SubmitComAsyc extends AsyncTask<String, Void, String> {
		private Context context;
		ProgressDialog pd;

		public SubmitComAsyc(Context context) {
			this.context = context;
			pd = new ProgressDialog(context);
			pd.setMessage("loading..");
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Cancelling interrupts the copy, and a cancelled AsyncTask runs onCancelled instead
			// of onPostExecute, so no viewer is launched.
			pd.setButton("cancle", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SubmitComAsyc.this.cancel(true);
				}
			});
			pd.show();
		}

		@Override
		protected String doInBackground(String... arg) {
			InputStream is = null;
			OutputStream os = null;
			try {
				is = getInputStreamByUrl(downloadUrl);
				os = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, and only the len bytes actually read are
				// written from the 1024-byte buffer.
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return "fail";
			} finally {
				try {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return "ok";
		}

		@Override
		protected void onPostExecute(String value) {
			pd.dismiss();
			if (!"ok".equals(value)) {
				Toast.makeText(this.context, "文件下载失败。", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);  
            File file = new File(DIRECTPATH + fileName);   
            String type = "*/*";
            String fileExtension = getFileExtension(downloadUrl);
            if (fileExtension.equals("doc")) {
            	type = "application/msword";
            } else if (fileExtension.equals("xls")) {
            	type = "application/msexcel";
            } else if (fileExtension.equals("pdf")) {
            	type = "application/pdf";
            } else if (fileExtension.equals("tif")) {
            	type = "image/tiff";
            }
            intent.setDataAndType(Uri.fromFile(file), type);  
            try {    
                context.startActivity(intent);    
            } catch (ActivityNotFoundException e) {    
            	Toast.makeText(this.context, "没有安装能打开应用的文件。", Toast.LENGTH_SHORT).show(); 
            } 
		}
	}
	
	private String getFileExtension(String strFileName){  
        File myFile = new File(strFileName);  
          
        String strFileExtension = myFile.getName();
        strFileExtension = strFileExtension.substring(strFileExtension.lastIndexOf(".") + 1).toLowerCase();  
        if(strFileExtension.isEmpty())  
        {  
            strFileExtension ="dat";  
        }  
          
        return strFileExtension;  
    }  
 
}
