/*
 * Collects one bank card photo for a business change flow and forwards it, with the fields
 * received from the previous screen, to MessageChangeActivity. The add button opens a chooser
 * dialog whose options depend on the takePic preference. The camera is started with request code 0
 * and a content picker with request code 1. Camera files, and picked images over 300 KB or without
 * a file path, go through the system crop action with request code 2. onActivityResult ends every
 * path: it sets mImgPaths, which is later sent as mImgPaths3, and shows a preview as the add
 * button's background, while the next button refuses to continue while mImgPaths is empty.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

/**
 * 业务变更-银行卡上传
 */
public class MessageChangeBankCardUploadActivity extends HeaderFooterActivity {

	private Button nextStep;
	private Button addBankcard;
	/**
	 * Loaded from the "buttonString" preferences with default "1"; switched to "2" and saved when
	 * a camera return has no remembered file name, so later taps offer only the album.
	 */
	private String takePic;//"1"：可拍照或从相册选择；其他：只能从相册选择
	/**
	 * Local path of the chosen or cropped image; empty means nothing usable yet, which is exactly
	 * what the next button checks before forwarding it as mImgPaths3.
	 */
	private String mImgPaths="";
	/**
	 * File name under elecPhoto that the camera was told to write; kept in the instance state so
	 * request code 0 can still find the file if the activity is recreated while the camera runs.
	 */
	private String imageName="";
	/**
	 * Item order matters: dialog 1 maps index 0 to the camera and index 1 to the picker; the last
	 * item has no handler, so choosing it only closes the list.
	 */
	public static final String addPhoto[]={"现在拍摄","从相册选择","取消"};
	/**
	 * Album-only list used by dialog 2: index 0 starts the picker, index 1 only closes the list.
	 */
	public static final String addPhoto1[]={"从相册选择","取消"};
	/**
	 * Used as the header title and as the title of the missing-photo message.
	 */
	protected String activityNameString = "业务变更";
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Only imageName is restored; mImgPaths is not saved, so a recreated activity starts with
		// no selected image.
		if(savedInstanceState!=null){
			imageName=savedInstanceState.getString("imageName");
		}
		
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); //始终隐藏键盘，页面随之调整大小
		setContentView(R.layout.message_change_bankcard_upload);
		setActivityHeaderTitle(activityNameString);
		getHeaderRightButton().setVisibility(View.GONE);
		getHeaderLeftButton().setOnClickListener(onclick); 
		
		nextStep=(Button)this.findViewById(R.id.nextStep);
		addBankcard = (Button)this.findViewById(R.id.add_bankcard);


		// takePic is read once here; the click handler below writes the same value back before
		// choosing which dialog to show.
		SharedPreferences prefs = getSharedPreferences("buttonString", MODE_PRIVATE); 
		takePic =prefs.getString("takePic", "1");
		addBankcard.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SharedPreferences prefs = getSharedPreferences("buttonString", MODE_PRIVATE); 
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("takePic", takePic);
				edit.commit();
				// Dialog id 1 offers camera and album, id 2 album only; showDialog builds each
				// through onCreateDialog.
				if("1".equals(takePic)){
					showDialog(1);
				}else {
					showDialog(2);
				}
			}
		});
		
		nextStep.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(mImgPaths.equals("") ){
					MessageBox.showMessageDialog(MessageChangeBankCardUploadActivity.this, activityNameString, "请上传银行卡材料照片。");
				}else{
			        //取出Activity从信息	先获得传过来的Intent  
					Intent intent = getIntent(); 
					
			        //通过Intent对象取出Bundle对象  
			        Bundle data1 = intent.getExtras();
			        
			        // The fields and the two earlier image paths are copied unchanged from the
			        // incoming extras, and this screen's photo is added as mImgPaths3.
			        Intent intent1=new Intent(MessageChangeBankCardUploadActivity.this,MessageChangeActivity.class);
			        intent1.putExtra("changeType", data1.getString("changeType"));
			        intent1.putExtra("userNo", data1.getString("userNo"));
			        intent1.putExtra("userName", data1.getString("userName"));
			        intent1.putExtra("address", data1.getString("address"));
			        intent1.putExtra("accountName", data1.getString("accountName"));
			        intent1.putExtra("accountNo", data1.getString("accountNo"));
			        intent1.putExtra("bankType", data1.getString("bankType"));
			        intent1.putExtra("cardNo", data1.getString("cardNo"));
			        intent1.putExtra("mImgPaths1", data1.getString("mImgPaths1"));
			        intent1.putExtra("mImgPaths2", data1.getString("mImgPaths2"));
			        intent1.putExtra("mImgPaths3", mImgPaths);
			        
					startActivity(intent1);
					
				}
			}
		});

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageName", imageName);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		switch(id)
		{
			// Id 0 shows the certificate_notice layout in a titled dialog.
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(MessageChangeBankCardUploadActivity.this);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ScrollView layout = (ScrollView)inflater.inflate(R.layout.certificate_notice, null);
				
				TextView tv = new TextView(this);
				tv.setText("产权证明材料照片上传须知");
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(20);    //sp
				tv.setHeight(70);
				tv.setBackgroundColor(Color.GRAY);
		
				builder.setTitle("产权证明材料照片上传须知").setView(layout);
				dialog = builder.create();
				break;
				
			case 1:
				builder=new AlertDialog.Builder(MessageChangeBankCardUploadActivity.this);
				builder.setTitle("添加照片");   
				builder.setItems(addPhoto,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						if(which==0){
							String state = Environment.getExternalStorageState();//判断是否插入SD卡，并且应用程序具有读写SD卡的权限
							if (state.equals(Environment.MEDIA_MOUNTED)) {
								
								// Camera output goes to elecPhoto on external storage, the same
								// folder onActivityResult reads back by imageName.
								File path=new File(Environment.getExternalStorageDirectory()+"/elecPhoto"); 
								if(!path.exists())
									path.mkdirs();
								
								// The name is an underscore, the date and time, another
								// underscore, six digits from Math.random and ".jpg"; a random
								// value of 0.5830172 gives the digits 583017, so two shots in the
								// same second usually still differ.
								String date=new SimpleDateFormat("_yyyyMMdd_HHmmss_").format(new Date());
								String num=new StringBuilder().append(Math.random()).toString().substring(2, 8);
								// Stored in the field rather than a local so request code 0 can
								// rebuild the same path when the camera returns.
								imageName=new StringBuilder().append(date).append(num).append(".jpg").toString();
								Intent intent =new Intent("android.media.action.IMAGE_CAPTURE");
								
								File file=new File(path,imageName);
							    Uri uri=Uri.fromFile(file);  
							    
							    intent.putExtra("orientation",0);
							    
							    // EXTRA_OUTPUT asks the camera to write the full-size picture to
							    // that file; the result comes back as request code 0.
							    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
							    
							    startActivityForResult(intent, 0);
							}else {
									Toast.makeText(MessageChangeBankCardUploadActivity.this, "存储卡不可用",Toast.LENGTH_LONG).show();
								}
						}
						if(which==1){
							
							// Request code 1: any openable image offered by a content provider.
							Intent pickIntent=new Intent(Intent.ACTION_GET_CONTENT);
							pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
							pickIntent.setType("image/*");
							startActivityForResult(pickIntent,1);
						}
					}
				});
				dialog=builder.create();
				break;
				
			case 2:
				builder=new AlertDialog.Builder(MessageChangeBankCardUploadActivity.this);
				builder.setTitle("添加照片");   
				builder.setItems(addPhoto1,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						if(which==0){
							Intent pickIntent=new Intent(Intent.ACTION_GET_CONTENT);
							pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
							pickIntent.setType("image/*");
							startActivityForResult(pickIntent,1);
						}
					}
				});
				dialog=builder.create();
				break;
		}
		
		return dialog;
	}
	

	/**
	 * 监听键盘
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		
		// Only the back key is consumed and opens the main function screen; every other key
		// returns false without calling the superclass.
		boolean result = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent(MessageChangeBankCardUploadActivity.this,MainFunctionActivity.class);
			startActivity(intent);
			result = true;
		}

		return result;
	}
	
	/*
	 * 点击返回（左上角）时，返回主功能页面
	 */
	protected View.OnClickListener onclick = new View.OnClickListener(){		//为组件增加事件的监听
		 public void onClick(View v){
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard, then opens the same main function screen as the back key.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Intent intent=new Intent(MessageChangeBankCardUploadActivity.this,MainFunctionActivity.class);
			startActivity(intent);
		};
	};
	
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent intentData)
    {

			// The request code alone picks the branch: 0 is the camera, 1 the picker, and anything
			// else, in practice the crop's 2, the crop result.
			if(requestCode==0){
				//调用相机后返回
				if(imageName!=null&&!"".equals(imageName)){
					// The path is rebuilt from the field, which is why imageName survives
					// recreation.
					File imgFile  = new File(Environment.getExternalStorageDirectory()+"/elecPhoto/"+imageName);
					try{
					    // A non-empty file means the camera wrote to EXTRA_OUTPUT; it is inserted
					    // into the MediaStore to get a Uri for the crop action, and the crop
					    // result returns as request code 2.
					    if(imgFile.length()>0){
						    Uri url = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imgFile.getAbsolutePath(), null,null)); 
						    
						    startPhotoZoom(url);
					    }else{
							// Otherwise the preview comes from the bitmap in the "data" extra,
							// scaled to 100 by 100, and the button is enlarged to 150 dp square to
							// show it.
							Bundle extras = intentData.getExtras();
					    	if (extras != null) {       
								Bitmap photo = extras.getParcelable("data");
								photo = ThumbnailUtils.extractThumbnail(photo, 100,100);
								Drawable drawable = new BitmapDrawable(photo);
								
								mImgPaths=Environment.getExternalStorageDirectory()+"/elecPhoto/"+imageName;
								addBankcard.setHeight(DensityUtil.dip2px(this,150));
								addBankcard.setWidth(DensityUtil.dip2px(this,150));
								addBankcard.setBackgroundDrawable(drawable);
					    	}
					    
						    
					    }
					}catch(Exception e){
					    e.printStackTrace();
					}
					
				}else {
					// With no remembered name the camera option is switched off and saved, so the
					// next tap on the add button opens the album-only dialog 2.
					takePic="2";
					SharedPreferences prefs = getSharedPreferences("buttonString", MODE_PRIVATE); 
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("takePic", takePic);
					edit.commit();
					Toast.makeText(this, "获取拍照文件异常，请从相册中选择您要上传的图片。", Toast.LENGTH_LONG).show();
				}

			}else if(requestCode==1){
				/*获得的图片*/
				if(intentData!=null){ 
				    Uri uri = intentData.getData();
				    ContentResolver cr = this.getContentResolver();
					// Queries the DATA column to turn the picked content Uri into a file path.
					String path = Util.pickedImagePath(this, uri); 
				    File pic=path==null?null:new File(path); 
					  
					// A picked image without a file path, or larger than 300 KB (307200 bytes), is
					// cropped instead of used directly; for example, a 500 KB photo goes to
					// startPhotoZoom and returns as request code 2.
					if(pic==null||pic.length()>300*1024){
					    startPhotoZoom(uri);
					}else {
						// Small files are used as they are: mImgPaths points at the original file,
						// and only a 100 by 100 thumbnail is decoded for the button.
						mImgPaths=path;		
					    try {
				            Bitmap bitmap = Util.decodePickedImage(cr, uri);
				            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100,100);
				            Drawable drawable = new BitmapDrawable(bitmap);
				            addBankcard.setHeight(DensityUtil.dip2px(this,150));
				        	addBankcard.setWidth(DensityUtil.dip2px(this,150));
					        addBankcard.setBackgroundDrawable(drawable);
				        }catch (IOException e) {
				            Log.e("onActivityResult", e.getMessage(),e);
				        }
					}
				}
			}else{
				
				// The cropped bitmap arrives inline because of return-data, so there is nothing to
				// save without intentData.
				if (intentData == null) {
					Toast.makeText(this, "请选择图片文件", Toast.LENGTH_LONG).show();
				}else {
					String sdState=Environment.getExternalStorageState();
					if(!sdState.equals(Environment.MEDIA_MOUNTED)){
						Toast.makeText(this, "存储卡不可用",Toast.LENGTH_LONG).show();
					}else {														
						File path=new File(Environment.getExternalStorageDirectory()+"/elecPhoto"); 
						if(!path.exists())
							path.mkdirs();
						
						String date=new SimpleDateFormat("_yyyyMMdd_HHmmss_").format(new Date());
						String num=new StringBuilder().append(Math.random()).toString().substring(2, 8);
						// A new name is made the same way as for the camera; this local hides the
						// field, so the saved imageName keeps its old value.
						String imageName=new StringBuilder().append(date).append(num).append(".jpg").toString();
						
						File file=new File(Environment.getExternalStorageDirectory()+"/elecPhoto/"+imageName);			  				
						BufferedOutputStream bos = null;
						FileOutputStream fos=null;
						ByteArrayOutputStream baos=null;
						// Cleared first, so a failed save leaves the next button blocked instead
						// of pointing at an older image.
						mImgPaths="";
						try
						{
						    baos=new java.io.ByteArrayOutputStream();  
							Bundle extras = intentData.getExtras();  
						    if (extras != null) {       
						      Bitmap photo = (Bitmap) extras.getParcelable("data");       
						      // JPEG, as the ".jpg" file name says: a 400 by 300 crop stays under
						      // 300 KB, so the size check below does not send it back to crop.
						      photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);        
						          
						      byte[] photodata = baos.toByteArray();  
						      
						      fos = new FileOutputStream(file);           
						      bos = new BufferedOutputStream(fos);       
						      bos.write(photodata);
						      
						      // The path is set only when the crop result had extras. Otherwise
						      // mImgPaths stays empty.
						      mImgPaths=Environment.getExternalStorageDirectory()+"/elecPhoto/"+imageName;
						    }					              
						}catch(Exception e)
						{
							e.printStackTrace();
							Toast.makeText(this, "保存裁剪图片失败，请重新选择图片。", Toast.LENGTH_LONG).show();
						}finally{
						    // Each stream is closed in its own try, so a failure closing one still
						    // lets the others be closed.
						    if(baos!=null){
						        try{
						            baos.close();
						        }catch(Exception e){
						            e.printStackTrace();
						        }
						    }
						    
						    if(bos!=null){
						        try{
						            bos.close();
						        }catch(Exception e){
						            e.printStackTrace();
						        }
						    }
						    
						    if(fos!=null){
						        try{
						            fos.close();
						        }catch(Exception e){
						            e.printStackTrace();
						        }
						    }         
						}
						
						
						// Measures the file just written; over 300 KB it is registered and sent to
						// crop again, otherwise the inline bitmap is shown.
						File myCaptureFile1  = new File(Environment.getExternalStorageDirectory()+"/elecPhoto/"+imageName);   //指定要索引的文件路径
						if(myCaptureFile1.length()>300*1024){
							Uri url;
							try {
								url = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), myCaptureFile1.getAbsolutePath(), null,null));
								startPhotoZoom(url);
							} catch (FileNotFoundException e) {
					        	e.printStackTrace();
							}      
							
						}else{
							setImageToView(intentData);
						}
				          
					}
				}
			}	
	        
    }
    
    /** 
     * 显示截取的图片 
     */  
    private void setImageToView(Intent data) {  
        // Shows the crop's inline bitmap unscaled as the button background at 150 dp square;
        // mImgPaths is left to the caller, which sets it before calling.
        Bundle extras = data.getExtras();  
        if (extras != null) {       
            Bitmap photo = extras.getParcelable("data");       
            Drawable drawable = new BitmapDrawable(photo);
            addBankcard.setHeight(DensityUtil.dip2px(this,150));
            addBankcard.setWidth(DensityUtil.dip2px(this,150));
	        addBankcard.setBackgroundDrawable(drawable);
        }  
    }  
    /** 
     * 调用系统的裁剪功能 
     */  
    public void startPhotoZoom(Uri uri) {  
          
        if (uri == null) {  
            Log.i("tag", "The uri is not exist.");  
        }  
          
        // The extras below are plain string keys read by the activity that handles this crop
        // action.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        //获取屏幕管理器
		WindowManager wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);
		
		//设置可裁剪       
        intent.putExtra("crop", "true");   
		 // aspectX aspectY 是宽高的比例   
		intent.putExtra("aspectX", 3);
		// Asks for a 3 to 2 selection, scaled to a 400 by 300 output, returned as the "data" extra
		// that onActivityResult writes to disk.
		intent.putExtra("aspectY", 2);
		  
        // outputX outputY 是裁剪图片宽高 
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		  
        intent.putExtra("return-data", true);  
        // Request code 2 lands in the final else branch of onActivityResult.
        startActivityForResult(intent, 2);
    }  

}
