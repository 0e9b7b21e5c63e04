/*
 * Collects an ID card number and a front and a back photo of the card, then passes them to the
 * next step of a business-change flow. Each photo button records which side is being filled in the
 * field buttonString and in the "buttonString" preferences, then shows a picker dialog. Picks and
 * photos return through onActivityResult under three request codes: 0 for the camera, 1 for the
 * gallery and 2 for the crop screen. Images over 300 KB are sent to cropping, and the final file
 * paths land in mImgPaths1 and mImgPaths2. The next-step button checks all three inputs and
 * forwards them, with the incoming extras, to one of two activities chosen by changeType.
 */
package com.highsoft.gzmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.highsoft.gzmobile.common.DensityUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageCardPicActivity extends HeaderFooterActivity {

	/**
	 * Items for dialog 1, in the order the item index is tested: 0 takes a photo, 1 opens the
	 * gallery, 2 cancels.
	 */
	public static final String[] addPhoto = new String[] { "现在拍摄", "从相册选择","取消" };
	/**
	 * Items for dialog 2, which has no camera entry: 0 opens the gallery, 1 cancels.
	 */
	public static final String[] addPhoto1 = new String[] { "从相册选择","取消" };
	private ArrayAdapter<String> adapter;
	private Button addFront;
	private Button addBack;
	private TextView addNotice;
	/**
	 * Front photo file path; the empty string means no front photo yet, which the next-step check
	 * relies on.
	 */
	private String mImgPaths1="";
	/**
	 * Name of the file the camera is asked to write into the elecPhoto folder, kept so the camera
	 * result can find that file.
	 */
	private String imageName="";
	private String mImgPaths2="";
	private Button nextStep;
	/**
	 * Either "addFront" or "addBack", naming the side whose result is expected; it is also stored
	 * in preferences so it can be restored if this field is null.
	 */
	private String buttonString;
	private EditText cardNo;
	/**
	 * "1" offers camera and gallery; any other value offers only the gallery, and it becomes "2"
	 * after a camera result without a file name.
	 */
	private String takePic;
	
	/**
	 * Used as the header title and as the title of the validation message dialogs.
	 */
	protected String activityNameString = "业务变更";
	
	/**
	 * Sets up the views and wires the photo, notice and next-step buttons; imageName is restored
	 * first so a camera result after the activity is recreated still finds its file.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		// The window resizes when the keyboard opens, and the keyboard stays hidden when the
		// screen first appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |  
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			imageName=savedInstanceState.getString("imageName");
		}
		setContentView(R.layout.message_card_pic);
		
		getHeaderRightButton().setVisibility(View.GONE);
		getHeaderLeftButton().setOnClickListener(onclick);
		
		setActivityHeaderTitle(activityNameString);

		cardNo = (EditText) findViewById(R.id.cardNo);
		addFront = (Button) findViewById(R.id.add_front1);
		addBack = (Button) findViewById(R.id.add_back1);
		addNotice = (TextView) findViewById(R.id.knowladge1);
		nextStep = (Button) findViewById(R.id.nextStep);
		
		// takePic is read once here; later camera failures change it both in memory and in this
		// preferences file.
		SharedPreferences sharedPrefs2 = this.getSharedPreferences("buttonString", MODE_PRIVATE);
		takePic = sharedPrefs2.getString("takePic", "1");
		
		
		//加载身份证正面图片
		addFront.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The side is written to the field and to preferences before the dialog opens, so
				// the result handlers can tell which button to fill.
				buttonString = "addFront";
				SharedPreferences settings = getSharedPreferences("buttonString", MODE_PRIVATE);
	            SharedPreferences.Editor editor = settings.edit();
	            editor.putString("buttonString", "addFront");
	            editor.putString("takePic", takePic);
	            editor.commit();
	            
	            // Dialogs shown by id are built once by onCreateDialog and then reused for later
	            // calls with the same id.
	            if("1".equals(takePic)) {
	            	showDialog(1);
	            } else {
	            	showDialog(2);
	            }
			}
		});
		
		//加载身份证反面图片
		addBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonString = "addBack";
				SharedPreferences settings = getSharedPreferences("buttonString", MODE_PRIVATE);
	            SharedPreferences.Editor editor = settings.edit();
	            editor.putString("buttonString", "addBack");
	            editor.putString("takePic", takePic);
	            editor.commit();
	            if("1".equals(takePic)) {
	            	showDialog(1);
	            } else {
	            	showDialog(2);
	            }
			}
		});
		
		//调用身份证上传须知
		addNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageCardPicActivity.this,
						UploadCardNoticeActivity.class);
				startActivity(intent);
			}
		});
		
		//点击下一步
		nextStep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//在上传前确认数值有否为空
				if(cardNo.getText().toString().trim().equals(""))  {
					MessageBox.showMessageDialog(MessageCardPicActivity.this, activityNameString, "请填写证件号码。");
				} else if(mImgPaths1.equals(""))   {
					MessageBox.showMessageDialog(MessageCardPicActivity.this, activityNameString, "请上传身份证正面照片。");
				} else if(mImgPaths2.equals(""))   {
					MessageBox.showMessageDialog(MessageCardPicActivity.this, activityNameString, "请上传身份证反面照片。");
				} else {
					// The incoming intent must carry a changeType extra, and the bundle must not
					// be null, or this comparison fails.
					Intent intent1 = getIntent();
					Bundle bundle = intent1.getExtras();
					// "02" leads to the bank card upload screen with the account fields; any other
					// type leads to the change screen with the contact fields.
					if(bundle.getString("changeType").equals("02")) {
						Intent intent = new Intent(MessageCardPicActivity.this,MessageChangeBankCardUploadActivity.class);
						intent.putExtra("changeType", bundle.getString("changeType"));
						intent.putExtra("userNo", bundle.getString("userNo"));
						intent.putExtra("userName", bundle.getString("userName"));
						intent.putExtra("address", bundle.getString("address"));
						intent.putExtra("accountName", bundle.getString("accountName"));
						intent.putExtra("accountNo", bundle.getString("accountNo"));
						intent.putExtra("bankType", bundle.getString("bankType"));
						intent.putExtra("cardNo", cardNo.getText().toString());
						intent.putExtra("mImgPaths1", mImgPaths1);
						intent.putExtra("mImgPaths2", mImgPaths2);				
						startActivity(intent);  
					} else {
						Intent intent = new Intent(MessageCardPicActivity.this, MessageChangeActivity.class);
						intent.putExtra("changeType", bundle.getString("changeType"));
						intent.putExtra("userNo", bundle.getString("userNo"));
						intent.putExtra("userName", bundle.getString("userName"));
						intent.putExtra("address", bundle.getString("address"));				
						intent.putExtra("contactName", bundle.getString("contactName"));
						intent.putExtra("contactPhone", bundle.getString("contactPhone"));
						intent.putExtra("contactAddress", bundle.getString("contactAddress"));
						intent.putExtra("cardNo", cardNo.getText().toString());
						intent.putExtra("mImgPaths1", mImgPaths1);
						intent.putExtra("mImgPaths2", mImgPaths2);
						startActivity(intent);  
					}
				}
			}
		});
	}

	/**
	 * Only imageName is saved; the chosen paths and the side being filled are not.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageName", imageName);
	}
	
	// 调用系统相机准备
	protected Dialog onCreateDialog(int id) {

		// Builds the dialog for an id: 0 is the upload notice, 1 the picker with camera, 2 the
		// picker without it; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 0:
			// 创建一个AlertDialog.Builder对象ad
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			// 得到一个LayoutInflater实例
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 填充View对象
			ScrollView layout = (ScrollView) inflater.inflate(R.layout.card_notice, null);
			// 设置一个TextView对象
			TextView title = new TextView(this);  
			title.setText("身份证照片上传须知");
			title.setGravity(Gravity.CENTER);
			title.setTextSize(20);
			title.setHeight(70);
			title.setBackgroundColor(Color.GRAY);

			ad.setTitle("身份证照片上传须知").setView(layout);
			dialog = ad.create();
			break;

		case 1:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("添加照片");
			builder1.setItems(addPhoto, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing the camera needs mounted external storage; otherwise only a toast
					// appears and no camera opens.
					if (which == 0) {
						String storageState = Environment.getExternalStorageState();
						if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
							Toast.makeText(MessageCardPicActivity.this, "存储卡不可用", Toast.LENGTH_LONG).show();
						}else{
				            File outDir = new File(Environment.getExternalStorageDirectory()+"/elecPhoto");
				            if (!outDir.exists()) {
				                outDir.mkdirs();
				            }
				            // The name is the formatted time between underscores plus six digits
				            // of a random number, so a random value of 0.4821937 adds "482193".
				            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss_");
				            Date date = new Date();
				            String str1 = simpleDateFormat.format(date);
				            String str2 = String.valueOf(Math.random());
				            str2 = str2.substring(2, 8);
				            imageName = (new StringBuilder(str1)).append(str2).append(".jpg").toString();
				            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				            File myCaptureFile = new File(outDir,imageName);
				        	Uri uri = Uri.fromFile(myCaptureFile);
				        	intent.putExtra("orientation", 0);
				        	// The camera writes its full image to this file; request code 0 brings
				        	// control back to onActivityResult.
				        	intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); //这样就将文件的存储方式和uri指定到了Camera应用中
				            startActivityForResult(intent, 0);  
			            }
					}
					// Choosing the gallery asks for any openable image under request code 1; the
					// cancel item has no branch and simply closes the dialog.
					if (which == 1) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(intent, 1);
					}
				}
			});
			dialog = builder1.create();
			break;
		case 2:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("添加照片");
			builder2.setItems(addPhoto1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// In this dialog the gallery is item 0, so it starts the same request code 1
					// as item 1 in dialog 1.
					if (which == 0) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(intent, 1);
					}
				}
			});
			dialog = builder2.create();
			break;
		}
		return dialog;
	}

	/**
	 * Handles the three request codes; resultCode is not read, so each branch decides from the
	 * intent and the files it finds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			//获取拍照文件的路径  
			if(imageName!=null && !"".equals(imageName)) {
				File myCaptureFile1 = new File(
						Environment.getExternalStorageDirectory() + "/elecPhoto/"+imageName);
				try{
					// A non-empty capture file is added to the system gallery, and the returned
					// content Uri is cropped, so the path is set later by the crop result.
					if(myCaptureFile1.length() > 0){
						Uri imgUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), myCaptureFile1.getAbsolutePath(), null, null));
						startPhotoZoom(imgUri);
					}else{
						// With an empty file, the camera's small "data" bitmap is shown as a 100
						// by 100 thumbnail, while the path still points at the capture file.
						Bundle extras = intent.getExtras();
						if (extras != null) {
							Bitmap photo = extras.getParcelable("data");
							photo = ThumbnailUtils.extractThumbnail(photo, 100,100);
							Drawable drawable = new BitmapDrawable(photo);
							if(buttonString.equals("addFront")) {
								mImgPaths1 = Environment.getExternalStorageDirectory() + "/elecPhoto/"+imageName;
								addFront.setHeight(DensityUtil.dip2px(this, 150));
								addFront.setWidth(DensityUtil.dip2px(this, 150));
								addFront.setBackgroundDrawable(drawable);
							} else if(buttonString.equals("addBack")) {
								mImgPaths2 = Environment.getExternalStorageDirectory() + "/elecPhoto/"+imageName;
								addBack.setHeight(DensityUtil.dip2px(this, 150));
								addBack.setWidth(DensityUtil.dip2px(this, 150));
								addBack.setBackgroundDrawable(drawable);
							}
						}
					}
			    }catch(Exception e){
			        e.printStackTrace();
			    }
			} else{
				// Switches to gallery-only mode and persists it, so dialog 2 is shown from the
				// next button press.
				takePic = "2";
				SharedPreferences settings = getSharedPreferences("buttonString", MODE_PRIVATE);
	            SharedPreferences.Editor editor = settings.edit();
	            editor.putString("takePic", takePic);
	            editor.commit();
				Toast.makeText(this, "获取拍照文件异常，请从相册中选择您要上传的图片。",Toast.LENGTH_LONG).show();
			}
			
		} else if (requestCode == 1) {

			// A null intent, as when the picker is cancelled, leaves both the photo and its path
			// unchanged.
			if (intent != null) {  
				// Falls back to the stored side, and to "addFront" if none was ever stored.
				if (buttonString == null) {
					SharedPreferences settings = getSharedPreferences("buttonString", MODE_PRIVATE);
		            buttonString = settings.getString("buttonString", "addFront");
				}
	            Uri uri = intent.getData();
	            
	            ContentResolver cr = this.getContentResolver();
	            String path = Util.pickedImagePath(this, uri);
	            if (path == null) {
	            	// Without a file path the picked image goes through the crop screen, which
	            	// saves its own copy and stores that path.
	            	startPhotoZoom(uri);
	            	return;
	            }
				File myCaptureFile = new File(path);
				// 307200 bytes is 300 × 1024, so any picked file over 300 KB is cropped instead of
				// used directly.
				if(myCaptureFile.length() > 307200){
					startPhotoZoom(uri);
				} else{
					if(buttonString.equals("addFront")) {
						mImgPaths1 = path;
					} else if(buttonString.equals("addBack")) {
						mImgPaths2 = path;
					}
					
					try {
						// The bitmap is decoded from the content Uri, not from the path, then
						// reduced to 100 by 100 for the button background.
						Bitmap bitmap = Util.decodePickedImage(cr, uri);
						bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100,100);
						Drawable drawable = new BitmapDrawable(bitmap);
						if(buttonString.equals("addFront")) {
							addFront.setHeight(DensityUtil.dip2px(this, 150));
							addFront.setWidth(DensityUtil.dip2px(this, 150));
							addFront.setBackgroundDrawable(drawable);
						} else if(buttonString.equals("addBack")) {
							addBack.setHeight(DensityUtil.dip2px(this, 150));
							addBack.setWidth(DensityUtil.dip2px(this, 150));
							addBack.setBackgroundDrawable(drawable);
						}
					} catch (IOException e) {
						Log.e("onActivityResult",e.getMessage(), e);
					}
				}
			}
		} else {
			
			// Any request code other than 0 and 1 arrives here, and only the crop uses another
			// code, 2.
			if(intent == null){
				Toast.makeText(this, "请选择图片文件", Toast.LENGTH_LONG).show();
			}else{
				if (buttonString == null) {
					buttonString = getSharedPreferences("buttonString", MODE_PRIVATE).getString("buttonString", "addFront");
				}
	            // The crop bitmap is written to a new file because the next screen receives only
	            // file paths.
	            String storageState = Environment.getExternalStorageState();
				if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "存储卡不可用", Toast.LENGTH_LONG).show();
				}else{
					File outDir = new File(Environment.getExternalStorageDirectory()+"/elecPhoto");
					if (!outDir.exists()) {
						outDir.mkdirs();
					}
					// The same name pattern as the camera file is used, so each crop result gets
					// its own file.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"_yyyyMMdd_HHmmss_");
					Date date = new Date();
					String str1 = simpleDateFormat.format(date);
					String str2 = String.valueOf(Math.random());
					str2 = str2.substring(2, 8);
					String str3 = (new StringBuilder(str1))
							.append(str2).append(".jpg").toString();
					File file = new File(
							Environment.getExternalStorageDirectory()
							+ "/elecPhoto/"+str3);
					BufferedOutputStream bos = null;
					FileOutputStream fos = null;
					ByteArrayOutputStream baos = null;
					// If the crop result has no extras, no file is written and no path is set, but
					// the size check below still runs.
					try {
						baos = new ByteArrayOutputStream();
						Bundle extras = intent.getExtras();
						if (extras != null) {
							Bitmap photo = extras.getParcelable("data");
							// The bitmap is saved to a file so the next screen can be passed a
							// path, not a bitmap. As JPEG a 400 by 300 crop stays under 300 KB,
							// so the size check below does not send it back to crop.
							photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

							byte[] buffer = baos.toByteArray();
							file = new File(outDir,str3);
							fos = new FileOutputStream(file);
							bos = new BufferedOutputStream(fos);
							bos.write(buffer);
							// The side decides which path field gets the new file; the other field
							// keeps its earlier value.
							if(buttonString.equals("addFront")) {
								mImgPaths1 = Environment.getExternalStorageDirectory() + "/elecPhoto/"+str3;
							} else if(buttonString.equals("addBack")) {
								mImgPaths2 = Environment.getExternalStorageDirectory() + "/elecPhoto/"+str3;
							}
						}
					} catch (Exception e) {
						// On any failure the user is asked to pick again, and the method returns
						// before the size check; the finally block still closes the streams.
						e.printStackTrace();
						Toast.makeText(this, "图片保存失败，请重新选择。", Toast.LENGTH_LONG).show();
						return;
					}finally{
						// Closing bos flushes its buffer into the file, which must happen before
						// the length check below reads the file size.
						if (baos != null) {
							try {
								baos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (bos != null) {
							try {
								bos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					File myCaptureFile1 = new File(Environment.getExternalStorageDirectory() + "/elecPhoto/"+str3);
					// An output still over 300 KB is added to the gallery and cropped again; its
					// result comes back through this same branch.
					if(myCaptureFile1.length() > 307200){
						try {
							Uri imgUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), myCaptureFile1.getAbsolutePath(), null, null));
							startPhotoZoom(imgUri);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}else{
						// Small enough outputs are shown straight from the intent's "data" bitmap.
						setImageToView(intent);
					}
				}
			}
		}
	}

	/**
	 * Shows the crop bitmap full size as the background of the button for the current side and
	 * enlarges that button to 150 dp square; data must not be null.
	 */
	private void setImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			if(buttonString.equals("addFront")) {
				addFront.setHeight(DensityUtil.dip2px(this, 150));
				addFront.setWidth(DensityUtil.dip2px(this, 150));
				addFront.setBackgroundDrawable(drawable);
			} else if(buttonString.equals("addBack")) {
				addBack.setHeight(DensityUtil.dip2px(this, 150));
				addBack.setWidth(DensityUtil.dip2px(this, 150));
				addBack.setBackgroundDrawable(drawable);
			}
		}
	}
	//裁剪照片
	public void startPhotoZoom(Uri uri) {
		// A null uri is only logged; the crop intent is still built and started.
		if (uri == null) {
			Log.i("tag", "The uri is not exist.");
		}
		// Requests a 4:3 crop frame with a 400×300 output. Results return under request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = 4;
		int height = 3;

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		// The cropped bitmap comes back in the "data" extra, which the crop branch of
		// onActivityResult reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	/**
	 * KEYCODE_BACK键返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
		// Back opens the main function screen and returns true, so the key is consumed and this
		// activity is not finished; other keys return false.
		boolean isOk = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{// 按下的如果是BACK
			Intent intent = new Intent(this, MainFunctionActivity.class);
			startActivity(intent);
			isOk = true;	
		}
		return isOk;
	}

	/**
	 * Header left button: hides the keyboard, then opens the main function screen, the same target
	 * as the back key.
	 */
	protected OnClickListener onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Intent intent = new Intent(MessageCardPicActivity.this,
					MainFunctionActivity.class);
			startActivity(intent);
		}
	};
}
