/*
 * Checks the server for a newer app build and, if there is one, offers to download and install it.
 * update calls the mobileAppVersionQuery service. Its JSON handler compares the server's integer
 * version with the installed versionCode and shows a confirm dialog when the server's is higher.
 * Accepting fetches the package relative to the service base address, and AutoUpdateDownload
 * writes it to GZMA.apk and launches the installer. Each error path shows a toast and logs.
 */
package com.highsoft.gzmobile.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoUpdater {

	private Activity context;
	
	public AutoUpdater(Activity context) {
		this.context = context;
	}
	
	public void update() {
		readServerVersion();
	}
	
	private void finish() {
	}
	
	/**
	 * Returns the installed versionCode as a float, or 0 if the package lookup fails, which makes
	 * any positive server version look newer.
	 */
	private float getCurrentVersion() {
		float curver = 0;
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			curver = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return curver;
	}
	
	private String getCurrentVersionName() {
		PackageManager manager = context.getPackageManager();
		String curver = "0";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			curver = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return curver;
	}
	
	private void readServerVersion() {
		HttpServiceHandler handler = new HttpServiceHandler() {
			public boolean handlerJSONResponse(final JSONObject json, HttpResponse response) {
				Log.e("json", "" + json);
				try {
					// A missing or null mobileAppVersion means there is no update to offer.
					if (json.isNull("mobileAppVersion")) {
						finish();
					} else {
						JSONObject obj = json.getJSONObject("mobileAppVersion");
						if (obj == null) {
							finish();
						} else {
							String version = obj.getString("version");
							// version must be an integer string for parseInt. Installed
							// versionCode 12 against server "13" gives 12.0 < 13, so the dialog is
							// shown; "12" shows nothing.
							if (getCurrentVersion() < Integer.parseInt(version)) {
								showNoticeDialog(obj);
							} else {
								finish();
							}
						}
					}
					
				} catch (JSONException e) {
					Toast.makeText(context, "抱歉，网络服务出错，请您稍后重试。", Toast.LENGTH_SHORT).show();
					Log.e("AutoUpdater", e.getMessage(), e);
					finish();
				}
				return true;
			}
			
			public void onHttpServiceError(Exception e) {
				super.onHttpServiceError(e);
				finish();
			}
		};
		
		try {
			// Sends platform "1" and the device's Android SDK level, not the app's version.
			HttpService.getInstance().callService(context, "mobileAppVersionQuery", new String[]{"platform", "version"}, new String[]{"1", Integer.toString(Build.VERSION.SDK_INT)}, handler);
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(context, "抱歉，网络服务出错，请您稍后重试。", Toast.LENGTH_SHORT).show();
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			finish();
		}
	}
	
	private void showNoticeDialog(final JSONObject versionInfo) throws JSONException {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新");
		Boolean forceExit = false;
		// forcedUpdate is optional and defaults to false.
		if (versionInfo.has("forcedUpdate")) {
			forceExit = versionInfo.getBoolean("forcedUpdate");
		}
		versionInfo.getString("version");
		String publishdate = versionInfo.getString("publishDate");
		// Keeps only the first 10 characters, the date part of a value shaped like yyyy-MM-dd
		// HH:mm:ss; shorter values stay as they are.
		if (publishdate != null && publishdate.length() > 9) {
			publishdate = publishdate.substring(0, 10);
		}
		
		String note = "最新版本掌上营业厅程序已经发布，您是否要升级该应用?";
		
		builder.setMessage(note);
		final Boolean exitNow = forceExit;
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				finish();
				
				// For a forced update, every activity tracked by ActivitysManager is closed before
				// the download starts.
				if (exitNow)
					ActivitysManager.getInstance().finishAll();
				
				try {
					String downloadPath = versionInfo.getString("downloadPath");
					// A null or empty downloadPath ends the flow quietly with no download.
					if (downloadPath != null && downloadPath.length() != 0 ) {
						downloadFile(downloadPath);
					}
				} catch (JSONException e) {
					Toast.makeText(context, "读取服务返回的版本信息报文出错.", Toast.LENGTH_SHORT).show();
					Log.e("AutoUpdater", e.getMessage(), e);
					finish();
				}
			}
		});
		
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	private void downloadFile(String downloadPath) {
		HttpServiceHandler handler = new HttpServiceHandler() {
			@Override
			public void onHttpServiceFinished(HttpResponse response) {
				// The package is always saved as GZMA.apk in the app's files directory, replacing
				// any earlier download.
				File downloadFile = context.getFileStreamPath("GZMA.apk");
				AutoUpdateDownload download;
				try {
					// getContentLength is negative when the server sends no length. available then
					// gives only the bytes readable without blocking, or 0 on failure, and
					// AutoUpdateDownload treats 0 as an unknown size.
					long datalen = response.getEntity().getContentLength();
					if (datalen <= 0)
						try {
							datalen = response.getEntity().getContent().available();
						} catch (IllegalStateException | IOException e) {
							datalen = 0;
						}
					download = new AutoUpdateDownload(context, downloadFile, datalen);
				} catch (FileNotFoundException e) {
					Log.e("AutoUpdater", e.getMessage(), e);
					Toast.makeText(context, "保存文件失败。", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				try {
					download.execute(response.getEntity().getContent());
				} catch (IllegalStateException e) {
					Log.e("AutoUpdater", e.getMessage(), e);
					Toast.makeText(context, "保存文件失败。", Toast.LENGTH_SHORT).show();
					finish();
				} catch (IOException e) {
					Log.e("AutoUpdater", e.getMessage(), e);
					Toast.makeText(context, "保存文件失败。", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			
			@Override
			public void onHttpServiceError(Exception e) {
				Toast.makeText(context, "下载最新版本应用失败。", Toast.LENGTH_SHORT).show();
				Log.e("AutoUpdater", e.getMessage(), e);
				finish();
			}
		};
		
		try {
			String baseUrl = HttpService.getInstance().getBaseAddress();
			// downloadPath is relative to the base address: the base plus a path like
			// /files/app.apk forms the full URL.
			HttpGet httpget = new HttpGet(baseUrl + downloadPath);
			
			HttpService service = new HttpService();
			service.callService(null, httpget, handler);
		} catch(Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage(), e);
			Toast.makeText(context, "下载文件出错。", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
