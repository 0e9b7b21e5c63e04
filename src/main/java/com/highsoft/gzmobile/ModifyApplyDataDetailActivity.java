/*
 * Lets the user replace up to three document photos that the server marked for re-upload, then
 * posts the replacements as one multipart request. onCreate reads the intent extras and a JSON
 * payload holding Base64 images, their type codes, the user's name, address and an optional prompt
 * text, and fills one on-screen slot per image. Each slot's button records its slot number in
 * buttonFlag and in shared preferences, then opens a dialog that starts the camera, the gallery or
 * the crop screen. onActivityResult stores the chosen file path and a preview for that slot. The
 * commit button sends every slot's file, chosen by type code, together with the applicant fields.
 */
package com.highsoft.gzmobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.highsoft.gzmobile.common.DensityUtil;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is entered with extras "areaCode", "appFlowNo" and "json", and its state flows from
 * onCreate through ButtonListener and onCreateDialog into onActivityResult, which fills the path
 * fields read by the commit listener.
 */
public class ModifyApplyDataDetailActivity extends HeaderFooterActivity
{
    /**
     * Container for the server's prompt text; it is only made visible when "returnstr" is
     * non-empty.
     */
    private LinearLayout tXtextLL;
    private TextView userName;
    private TextView address;
    private Button commit;
    private TextView pointText;
    /**
     * Parent layout that receives llItem, the inflated block holding the three photo slots.
     */
    private LinearLayout ll;
    /**
     * Inflated once in onCreate and added to ll only when the JSON has an "images" array; the slot
     * views are looked up after that add.
     */
    private View llItem;

    private ImageView img01;
    private TextView cardType01;
    private Button addNew01;

    private ImageView img02;
    private TextView cardType02;
    private Button addNew02;

    private ImageView img03;
    private TextView cardType03;
    private Button addNew03;

    /**
     * "1" means the add-photo dialog offers the camera; any other value offers only the gallery.
     * It is read from and written back to the "buttonString" preferences so a camera failure
     * sticks across screens.
     */
    private String takePic;
    /**
     * The option order matters: the dialog's click index 0 starts the camera, 1 the gallery, and 2
     * falls through with no action.
     */
    public static final String[] addPhoto = { "现在拍摄", "从相册选择", "取消" };
    /**
     * Gallery-only variant used once takePic is not "1"; index 0 opens the gallery.
     */
    public static final String[] addPhoto1 = { "从相册选择", "取消" };
    /**
     * Local file paths of the replacement pictures for slots 1 to 3, read by the commit listener;
     * each stays empty until a picture is chosen for that slot.
     */
    private String mImgPaths1 = "";
    private String mImgPaths2 = "";
    private String mImgPaths3 = "";
    /**
     * File name of the pending camera shot under elecPhoto; set when the camera is launched and
     * read back when its result arrives.
     */
    private String imageName = "";
    /**
     * Application identifiers from the intent extras, sent back unchanged with the upload.
     */
    private String appFlowNo= "";
    private String areaCode = "";
    private String userNameString = "";
    private String addressString = "";
    /**
     * Slot that the next picture result belongs to: 0 until a slot button is pressed, then 1 to 3.
     * When it is 0 in a result handler the value is restored from the "buttonFlag" preference.
     */
    private int buttonFlag = 0;
    /**
     * Number of slots shown, equal to the number of images in the JSON (1 to 3); the commit
     * listener sends that many files, and 0 keeps commit unclickable.
     */
    private int imgNum = 0;
    /**
     * Full type code of each slot as received, either "01_01" or "01_02" for the two sides of an
     * ID card or a plain two-digit code such as "07".
     */
    private String imgType01 = "";
    private String imgType02 = "";
    private String imgType03 = "";
    /**
     * Value sent as cardType or propertyType for each slot: "01" for both ID card sides, otherwise
     * the same code as the matching imgType field.
     */
    private String v_imgType1;
    private String v_imgType2;
    private String v_imgType3;
    
    
    /**
     * Used as the title of every message dialog on this screen and as the header title.
     */
    protected String activityNameString = "资料重新上传";

    /**
     * Header left button: hides the soft keyboard from the tapped view's window first, then
     * returns to the main function screen.
     */
    protected View.OnClickListener onclick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            Intent intent = new Intent(ModifyApplyDataDetailActivity.this, MainFunctionActivity.class);
            startActivity(intent);
        }
    };
    
    /**
     * Receives the result of the reuploadCommit post; both the success path and the network-error
     * path end in a message dialog titled with activityNameString.
     */
    private HttpServiceHandler handler1 = new HttpServiceHandler()
	{
        @Override
        protected void init()
        {
            // The dialogs shown by this handler need this activity as their context.
            setContext(ModifyApplyDataDetailActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(JSONObject json, HttpResponse response)
        {
        	// Starts empty so that a reply without a "message" field still shows a dialog, just
        	// with no text.
        	String msg="";
            try
            {
                msg = json.getString("message");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Returning true after showing the dialog tells the caller the response was consumed.
            MessageBox.showMessageDialog(ModifyApplyDataDetailActivity.this, ModifyApplyDataDetailActivity.this.activityNameString,
            							 msg);
            return true;
        }

        @Override
        public void onHttpServiceError(Exception e)
        {
            // Any transport failure ends here with a fixed retry message instead of the server
            // text.
            MessageBox.showMessageDialog(ModifyApplyDataDetailActivity.this, ModifyApplyDataDetailActivity.this.activityNameString,
            							 "抱歉，网络服务出错，请您稍后重试。");
        }
    };

    /**
     * Builds the screen from the intent extras; a missing "info", "images" or "imagesType" key
     * throws JSONException, which skips the rest of the parsing and shows a load-failure dialog,
     * while the header and commit wiring below still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 软键盘默认为隐藏
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.modify_apply_data_detail);
        tXtextLL = (LinearLayout)findViewById(R.id.reuploadTXtextLL);
        userName = (TextView) findViewById(R.id.userName);
        address = (TextView) findViewById(R.id.address);
        commit = (Button) findViewById(R.id.commit);
        pointText = (TextView) findViewById(R.id.reuploadTXtext);
        ll = (LinearLayout) findViewById(R.id.needReupLoadLL);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so its views only become reachable through findViewById after
        // ll.addView below.
        llItem = inflater.inflate(R.layout.modify_apply_data_detail_item, null);
        Bundle bundle = this.getIntent().getExtras();
        areaCode = bundle.getString("areaCode");
        appFlowNo = bundle.getString("appFlowNo");
        String jsonStr = bundle.getString("json");
        // The takePic preference defaults to "1", so a first visit offers the camera.
        SharedPreferences buttonString = getSharedPreferences("buttonString", MODE_PRIVATE);
        takePic = buttonString.getString("takePic", "1");
        try
        {
            // Expected shape:
            // {"info":{"images":[...],"imagesType":[...],"userName":...,"address":...,"returnstr":...}},
            // where images and imagesType are parallel arrays of equal length.
            JSONObject json = new JSONObject(jsonStr);
            JSONObject obj = json.getJSONObject("info");

            JSONArray array = obj.getJSONArray("images");

            JSONArray imgTypeArray = obj.getJSONArray("imagesType");

            userName.setText(obj.getString("userName"));
            userNameString = obj.getString("userName");
            address.setText(obj.getString("address"));
            addressString = obj.getString("address");
            // getString throws when "returnstr" is absent, so the key must be present even if its
            // value is empty.
            String pointString = obj.getString("returnstr");
            
            if (pointString!=null && pointString.length()>0)
            {
                tXtextLL.setVisibility(View.VISIBLE);
                pointText.setText(pointString);
            }
            // The slot views are only found after llItem has been added to ll, because the
            // inflated item is not part of the content view before that.
            if (array != null)
            {
                ll.addView(llItem);
                LinearLayout llItem01 = (LinearLayout) findViewById(R.id.itemll01);
                LinearLayout llItem02 = (LinearLayout) findViewById(R.id.itemll02);
                LinearLayout llItem03 = (LinearLayout) findViewById(R.id.itemll03);
                img01 = (ImageView) findViewById(R.id.pic01);
                cardType01 = (TextView) findViewById(R.id.cardType01);
                addNew01 = (Button) findViewById(R.id.addNew01);
                img02 = (ImageView) findViewById(R.id.pic02);
                cardType02 = (TextView) findViewById(R.id.cardType02);
                addNew02 = (Button) findViewById(R.id.addNew02);
                img03 = (ImageView) findViewById(R.id.pic03);
                cardType03 = (TextView) findViewById(R.id.cardType03);
                addNew03 = (Button) findViewById(R.id.addNew03);
                // The image count picks the case: 1 to 3 fills that many slots, 0 leaves commit
                // unclickable, and any larger count matches no case, so nothing is shown and
                // imgNum stays 0.
                int arrayNo = array.length();
                switch (arrayNo)
                {
                case 0:
                    commit.setClickable(false);
                    break;
                // One slot: the same decode-and-label steps used in the other cases, applied to
                // slot 1 only.
                case 1:
                	imgNum =1;
                    commit.setClickable(true);
                	for (int i = 0; i < arrayNo; i++)
                    {
                        // Each element must be a Base64 string; the cast fails for any other JSON
                        // type.
                        String imageStr = (String) array.get(i);
                        byte[] bytes = Base64.decode(imageStr, Base64.DEFAULT);

                        // decodeByteArray returns null for bytes that are not an image, which
                        // leaves the slot's background empty.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        Drawable drawable = new BitmapDrawable(bitmap);
                        String imgType = (String) imgTypeArray.get(i);
                        // A code such as "01_02" splits into ["01","02"] and is treated as an ID
                        // card side; a code such as "07" splits into one part and goes to the
                        // types lookup.
                        String[] imgArr = imgType.split("_");
                        // Only the second part "01" or "02" sets the slot; "01_03" matches neither
                        // branch, so imgType01 stays empty and the label is left unchanged.
                        if (imgArr.length == 2 && imgArr[0].equals("01"))
                        {
                            if (imgArr[1].equals("01"))
                            {
                                imgType01 = "01_01";
                                v_imgType1 = "01";
                                cardType01.setText("身份证正面");
                            }
                            else if (imgArr[1].equals("02"))
                            {
                                imgType01 = "01_02";
                                v_imgType1 = "01";
                                cardType01.setText("身份证反面");
                            }
                        }
                        else
                        {
                            // Codes map to types by position: "01" reads index 0 and "07" reads
                            // index 6, so the code must lie between 01 and 14.
                            cardType01.setText(types[Integer.valueOf(imgType) - 1]);
                            imgType01 = imgType;
                            v_imgType1 = imgType;
                        }
                        llItem01.setVisibility(View.VISIBLE);
                        img01.setBackgroundDrawable(drawable);
                        addNew01.setOnClickListener(new ButtonListener());
                    }
                    break;
                // Two slots: i selects which of slot 1 or slot 2 receives the decoded picture and
                // its type fields.
                case 2:
                	imgNum =2;
                    commit.setClickable(true);
                    for (int i = 0; i < arrayNo; i++)
                    {
                        String imageStr = (String) array.get(i);
                        byte[] bytes = Base64.decode(imageStr, Base64.DEFAULT);

                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        Drawable drawable = new BitmapDrawable(bitmap);

                        String imgType = (String) imgTypeArray.get(i);

                        if (i == 0)
                        {
                            String[] imgArr = imgType.split("_");
                            if (imgArr.length == 2 && imgArr[0].equals("01"))
                            {
                                if (imgArr[1].equals("01"))
                                {
                                    imgType01 = "01_01";
                                    v_imgType1 = "01";
                                    cardType01.setText("身份证正面");
                                }
                                else if (imgArr[1].equals("02"))
                                {
                                    imgType01 = "01_02";
                                    v_imgType1 = "01";
                                    cardType01.setText("身份证反面");
                                }
                            }
                            else
                            {
                                cardType01.setText(types[Integer.valueOf(imgType) - 1]);
                                imgType01 = imgType;
                                v_imgType1 = imgType;
                            }
                            llItem01.setVisibility(View.VISIBLE);
                            img01.setBackgroundDrawable(drawable);
                            addNew01.setOnClickListener(new ButtonListener());
                        }
                        else if (i == 1)
                        {
                            String[] imgArr = imgType.split("_");
                            if (imgArr.length == 2 && imgArr[0].equals("01"))
                            {
                                if (imgArr[1].equals("01"))
                                {
                                    imgType02 = "01_01";
                                    v_imgType2 = "01";
                                    cardType02.setText("身份证正面");
                                }
                                else if (imgArr[1].equals("02"))
                                {
                                    imgType02 = "01_02";
                                    v_imgType2 = "01";
                                    cardType02.setText("身份证反面");
                                }
                            }
                            else
                            {
                                cardType02.setText(types[Integer.valueOf(imgType) - 1]);
                                imgType02 = imgType;
                                v_imgType2 = imgType;
                            }
                            llItem02.setVisibility(View.VISIBLE);
                            img02.setBackgroundDrawable(drawable);
                            addNew02.setOnClickListener(new ButtonListener());
                        }
                    }
                    break;
                // Three slots: the same per-slot steps, with i = 2 filling slot 3.
                case 3:
                	imgNum =3;
                    commit.setClickable(true);
                    for (int i = 0; i < arrayNo; i++)
                    {
                        String imageStr = (String) array.get(i);
                        byte[] bytes = Base64.decode(imageStr, Base64.DEFAULT);

                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        Drawable drawable = new BitmapDrawable(bitmap);
                        String imgType = (String) imgTypeArray.get(i);
                        if (i == 0)
                        {
                            String[] imgArr = imgType.split("_");
                            if (imgArr.length == 2 && imgArr[0].equals("01"))
                            {
                                if (imgArr[1].equals("01"))
                                {
                                    imgType01 = "01_01";
                                    v_imgType1 = "01";
                                    cardType01.setText("身份证正面");
                                }
                                else if (imgArr[1].equals("02"))
                                {
                                    imgType01 = "01_02";
                                    v_imgType1 = "01";
                                    cardType01.setText("身份证反面");
                                }
                            }
                            else
                            {
                                cardType01.setText(types[Integer.valueOf(imgType) - 1]);
                                imgType01 = imgType;
                                v_imgType1 = imgType;
                            }
                            llItem01.setVisibility(View.VISIBLE);
                            img01.setBackgroundDrawable(drawable);
                            addNew01.setOnClickListener(new ButtonListener());
                        }
                        else if (i == 1)
                        {
                            String[] imgArr = imgType.split("_");
                            if (imgArr.length == 2 && imgArr[0].equals("01"))
                            {
                                if (imgArr[1].equals("01"))
                                {
                                    imgType02 = "01_01";
                                    v_imgType2 = "01";
                                    cardType02.setText("身份证正面");
                                }
                                else if (imgArr[1].equals("02"))
                                {
                                    imgType02 = "01_02";
                                    v_imgType2 = "01";
                                    cardType02.setText("身份证反面");
                                }
                            }
                            else
                            {
                                cardType02.setText(types[Integer.valueOf(imgType) - 1]);
                                imgType02 = imgType;
                                v_imgType2 = imgType;
                            }
                            llItem02.setVisibility(View.VISIBLE);
                            img02.setBackgroundDrawable(drawable);
                            addNew02.setOnClickListener(new ButtonListener());
                        }
                        else if (i == 2)
                        {
                            String[] imgArr = imgType.split("_");
                            if (imgArr.length == 2 && imgArr[0].equals("01"))
                            {
                                if (imgArr[1].equals("01"))
                                {
                                    imgType03 = "01_01";
                                    v_imgType3 = "01";
                                    cardType03.setText("身份证正面");
                                }
                                else if (imgArr[1].equals("02"))
                                {
                                    imgType03 = "01_02";
                                    v_imgType3 = "01";
                                    cardType03.setText("身份证反面");
                                }
                            }
                            else
                            {
                                cardType03.setText(types[Integer.valueOf(imgType) - 1]);
                                imgType03 = imgType;
                                v_imgType3 = imgType;
                            }
                            llItem03.setVisibility(View.VISIBLE);
                            img03.setBackgroundDrawable(drawable);
                            addNew03.setOnClickListener(new ButtonListener());
                        }
                    }
                    break;
                }
            }
        }
        catch (JSONException e1)
        {
            // Parsing stops at the first failing key, so fields already set before it keep their
            // values.
            MessageBox.showMessageDialog(ModifyApplyDataDetailActivity.this, this.getTitle().toString(), "获取返回信息失败。");
        }

        setActivityHeaderTitle(activityNameString);

        // This screen has no use for the header's right button.
        getHeaderRightButton().setVisibility(View.GONE);

        getHeaderLeftButton().setOnClickListener(onclick);
        // Builds and sends the multipart re-upload request; each slot contributes its file under a
        // part name chosen by its type code, followed by the fields shared by all requests.
        commit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
            	// Connection and read timeouts are both 10000 ms, and the parameters are attached
            	// to the post itself.
            	HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpConnectionParams.setTcpNoDelay(httpParameters, true);
                new DefaultHttpClient(httpParameters);
                // The endpoint is the service base address with "reuploadCommit" appended.
                HttpPost httppost = new HttpPost(HttpService.getInstance().getBaseAddress() + "reuploadCommit");
                httppost.setParams(httpParameters);
                MultipartEntity mpEntity = new MultipartEntity();
                try
                {
                	File imageFile1 = null;
                	File imageFile2 = null;
                	File imageFile3 = null;
                	FileBody file1;
                	FileBody file2;
                	FileBody file3;
                	// Sends as many slots as were shown; a slot whose path field is still empty is
                	// sent from an empty path.
                	switch (imgNum)
                    {
                    case 1:
	                    imageFile1 = new File(mImgPaths1);
	                    Log.e("===============", mImgPaths1);
	                    file1 = new FileBody(imageFile1);
                        // Part selection for a slot: "01_01" goes to cardFront and "01_02" to
                        // cardBack, both with cardType "01"; a numeric code below 7 goes to
                        // cardFront with its own code, and 7 or above goes to property. For
                        // example "03" yields cardFront with cardType "03", while "08" yields
                        // property with propertyType "08".
                        if (imgType01.equals("01_01"))
                        {
                        	mpEntity.addPart("cardFront", file1);
                            mpEntity.addPart("cardFrontFileName", new StringBody(file1.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else if (imgType01.equals("01_02"))
                        {
                        	mpEntity.addPart("cardBack", file1);
                            mpEntity.addPart("cardBackFileName", new StringBody(file1.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else
                        {
                        	// parseInt throws for an empty or non-numeric code, which lands in the
                        	// catch below and shows the submit-failed dialog.
                        	if(Integer.parseInt(imgType01)<7){
	                            mpEntity.addPart("cardFront", file1);
	                            mpEntity.addPart("cardFrontFileName", new StringBody(file1.getFilename()));
	                            mpEntity.addPart("cardType", new StringBody(v_imgType1));
                        	}else{
	                            mpEntity.addPart("property", file1);
	                            mpEntity.addPart("propertyFileName", new StringBody(file1.getFilename()));
	                            mpEntity.addPart("propertyType", new StringBody(v_imgType1));
                        	}
                        }
                        break;
                    // Two slots run the same selection once per slot, so two slots of the same
                    // kind add repeated part names, in slot order.
                    case 2:
                    	imageFile1 = new File(mImgPaths1);
                    	imageFile2 = new File(mImgPaths2);
                    	file1 = new FileBody(imageFile1);
                        file2 = new FileBody(imageFile2);
                    	if (imgType01.equals("01_01"))
                        {
                        	mpEntity.addPart("cardFront", file1);
                            mpEntity.addPart("cardFrontFileName", new StringBody(file1.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else if (imgType01.equals("01_02"))
                        {
                        	mpEntity.addPart("cardBack", file1);
                            mpEntity.addPart("cardBackFileName", new StringBody(file1.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else
                        {
                        	if(Integer.parseInt(imgType01)<7){
	                            mpEntity.addPart("cardFront", file1);
	                            mpEntity.addPart("cardFrontFileName", new StringBody(file1.getFilename()));
	                            mpEntity.addPart("cardType", new StringBody(v_imgType1));
                        	}else{
	                            mpEntity.addPart("property", file1);
	                            mpEntity.addPart("propertyFileName", new StringBody(file1.getFilename()));
	                            mpEntity.addPart("propertyType", new StringBody(v_imgType1));
                        	}
                        }
                    	if (imgType02.equals("01_01"))
                        {
                        	mpEntity.addPart("cardFront", file2);
                            mpEntity.addPart("cardFrontFileName", new StringBody(file2.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else if (imgType02.equals("01_02"))
                        {
                        	mpEntity.addPart("cardBack", file2);
                            mpEntity.addPart("cardBackFileName", new StringBody(file2.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else
                        {
                        	if(Integer.parseInt(imgType02)<7){
	                            mpEntity.addPart("cardFront", file2);
	                            mpEntity.addPart("cardFrontFileName", new StringBody(file2.getFilename()));
	                            mpEntity.addPart("cardType", new StringBody(v_imgType2));
                        	}else{
	                            mpEntity.addPart("property", file2);
	                            mpEntity.addPart("propertyFileName", new StringBody(file2.getFilename()));
	                            mpEntity.addPart("propertyType", new StringBody(v_imgType2));
                        	}
                        }
                        break;
                    // Three slots: the same selection for slots 1, 2 and 3 in that order.
                    case 3:
                    	imageFile1 = new File(mImgPaths1);
                    	imageFile2 = new File(mImgPaths2);
                    	imageFile3 = new File(mImgPaths3);
                    	file1 = new FileBody(imageFile1);
                        file2 = new FileBody(imageFile2);
                        file3 = new FileBody(imageFile3);
                    	if (imgType01.equals("01_01"))
                        {
                        	mpEntity.addPart("cardFront", file1);
                            mpEntity.addPart("cardFrontFileName", new StringBody(file1.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else if (imgType01.equals("01_02"))
                        {
                        	mpEntity.addPart("cardBack", file1);
                            mpEntity.addPart("cardBackFileName", new StringBody(file1.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else
                        {
                        	if(Integer.parseInt(imgType01)<7){
	                            mpEntity.addPart("cardFront", file1);
	                            mpEntity.addPart("cardFrontFileName", new StringBody(file1.getFilename()));
	                            mpEntity.addPart("cardType", new StringBody(v_imgType1));
                        	}else{
	                            mpEntity.addPart("property", file1);
	                            mpEntity.addPart("propertyFileName", new StringBody(file1.getFilename()));
	                            mpEntity.addPart("propertyType", new StringBody(v_imgType1));
                        	}
                        }
                    	if (imgType02.equals("01_01"))
                        {
                        	mpEntity.addPart("cardFront", file2);
                            mpEntity.addPart("cardFrontFileName", new StringBody(file2.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else if (imgType02.equals("01_02"))
                        {
                        	mpEntity.addPart("cardBack", file2);
                            mpEntity.addPart("cardBackFileName", new StringBody(file2.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else
                        {
                        	if(Integer.parseInt(imgType02)<7){
	                            mpEntity.addPart("cardFront", file2);
	                            mpEntity.addPart("cardFrontFileName", new StringBody(file2.getFilename()));
	                            mpEntity.addPart("cardType", new StringBody(v_imgType2));
                        	}else{
	                            mpEntity.addPart("property", file2);
	                            mpEntity.addPart("propertyFileName", new StringBody(file2.getFilename()));
	                            mpEntity.addPart("propertyType", new StringBody(v_imgType2));
                        	}
                        }
                    	if (imgType03.equals("01_01"))
                        {
                        	mpEntity.addPart("cardFront", file3);
                            mpEntity.addPart("cardFrontFileName", new StringBody(file3.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else if (imgType03.equals("01_02"))
                        {
                        	mpEntity.addPart("cardBack", file3);
                            mpEntity.addPart("cardBackFileName", new StringBody(file3.getFilename()));
                            mpEntity.addPart("cardType", new StringBody("01"));
                        }
                        else
                        {
                        	if(Integer.parseInt(imgType03)<7){
	                            mpEntity.addPart("cardFront", file3);
	                            mpEntity.addPart("cardFrontFileName", new StringBody(file3.getFilename()));
	                            mpEntity.addPart("cardType", new StringBody(v_imgType3));
                        	}else{
	                            mpEntity.addPart("property", file3);
	                            mpEntity.addPart("propertyFileName", new StringBody(file3.getFilename()));
	                            mpEntity.addPart("propertyType", new StringBody(v_imgType3));
                        	}
                        }
                        break;
                    }
                	
                    // These fields follow the file parts in every request, whatever the slot
                    // count.
                    mpEntity.addPart("MQ", new StringBody(Util.mobileEncryptParamXor()));
                    mpEntity.addPart("areaCode", new StringBody(areaCode));
                    mpEntity.addPart("userName", new StringBody(userNameString));
                    mpEntity.addPart("address", new StringBody(addressString));
                    mpEntity.addPart("appFlowNo", new StringBody(appFlowNo));
                    Log.e("appFlowNo", appFlowNo);
                    httppost.setEntity(mpEntity);
                    // The response goes to handler1, which shows the server's message.
                    HttpService.getInstance().callService(ModifyApplyDataDetailActivity.this, httppost, handler1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure while building the request, including a bad type code, ends here
                    // without anything being sent.
                    MessageBox.showMessageDialog(ModifyApplyDataDetailActivity.this, ModifyApplyDataDetailActivity.this.activityNameString,
                    							 "抱歉，资料提交失败，请检查图片后重试。");
                }
            }
        });
        // Setting the listener makes commit clickable again, so its state is reapplied from imgNum.
        commit.setClickable(imgNum != 0);
    };
    
    /**
     * Adds the pending camera file name to the saved state so it is kept with the activity's saved
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("imageName", imageName);
    }
    
    /** Called to show the dialog */
    protected Dialog onCreateDialog(int id)
    {
        // Dialogs are created here on the first showDialog call for an id; an id outside 0 to 2
        // returns null.
        Dialog dialog = null;

        switch (id)
        {
            // Id 0 shows the ID-card photo notice inflated from card_notice inside a scroll view.
            case 0:
                //notice dialog
                AlertDialog.Builder builder0 = new AlertDialog.Builder(this);
                LayoutInflater inflater01 = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                ScrollView layout = (ScrollView) inflater01.inflate(R.layout.card_notice, null);
                final TextView title = new TextView(this);
                title.setText("身份证照片上传须知");
                title.setGravity(Gravity.CENTER);
                title.setTextSize((float) 20.0);
                title.setHeight(70);
                title.setBackgroundColor(Color.GRAY);
                builder0.setTitle("身份证照片上传须知").setView(layout);
                dialog = builder0.create();
                break;
                
            // Id 1 offers camera, gallery and cancel; ButtonListener picks it while takePic is
            // "1".
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("添加照片");
                builder.setItems(addPhoto, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // which表示选中的第几项
                        if (which == 0)
                        {
                            // The camera writes to external storage, so an unmounted card stops
                            // here with a toast and no intent.
                            String haveSD = android.os.Environment.getExternalStorageState();
                            if (!haveSD.equals(android.os.Environment.MEDIA_MOUNTED))
                            {
                                Toast.makeText(ModifyApplyDataDetailActivity.this, "存储卡不可用", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Every camera shot and every cropped result is written under
                            // elecPhoto in the external storage root; mkdirs creates it on first
                            // use.
                            File dir = new File(Environment.getExternalStorageDirectory() + "/elecPhoto");
                            if (!dir.exists())
                            {
                                dir.mkdirs();
                            }

                            // The name is a timestamp plus six characters of a random number, e.g.
                            // a random value 0.4821937 gives "482193", so the file reads
                            // "_<date>_<time>_482193.jpg".
                            SimpleDateFormat sdfTime = new SimpleDateFormat("_yyyyMMdd_HHmmss_");
                            String dateCode = sdfTime.format(new Date());
                            Double ran = Math.random();
                            String RandomCode = ran.toString();
                            // Kept in imageName because the camera result only returns the request
                            // code, and onActivityResult rebuilds the path from that name.
                            RandomCode = RandomCode.substring(2, 8);
                            imageName = dateCode + RandomCode + ".jpg";

                            // Request code 0 routes the result to the camera branch of
                            // onActivityResult.
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            File imgFile = new File(dir, imageName);
                            Uri u = Uri.fromFile(imgFile);

                            // EXTRA_OUTPUT asks the camera app to write the full picture to the
                            // chosen file instead of returning only a thumbnail.
                            intent.putExtra("orientation", 0);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                            startActivityForResult(intent, 0);
                        }
                        // Gallery pick uses request code 1, handled by the album branch of
                        // onActivityResult.
                        if (which == 1)
                        {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1);
                        }
                    }
                });
                dialog = builder.create();
                break;
            // Id 2 is the gallery-only dialog used once takePic is no longer "1".
            case 2:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("添加照片");
                // Here index 0 is the gallery; index 1, cancel, does nothing beyond closing the
                // dialog.
                builder1.setItems(addPhoto1, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // which表示选中的第几项
                        if (which == 0)
                        {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1);
                        }
                    }
                });
               dialog = builder1.create();
                break;
            }
        // showDialog keeps the returned dialog for its id, so later calls reuse it instead of
        // coming back here.
        return dialog;
    }

    // requestCode 0：拍照返回，1：相册选择返回，其他：裁剪返回
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 is the camera, 1 the gallery, and any other code, in practice 2 from
        // startPhotoZoom, is a crop result.
        try
        {
            if (requestCode == 0)
            {
                // An empty imageName means the camera file name is not known, which switches this
                // device to gallery-only below.
                if (imageName != null && !"".equals(imageName))
                {
                    // Rebuilds the same path that onCreateDialog gave the camera through
                    // EXTRA_OUTPUT.
                    File imgFile = new File(Environment.getExternalStorageDirectory() + "/elecPhoto/" + imageName);
                    try
                    {
                        // 如果你添加的imgFile路径有返回数据了那就顺利执行，否则就下面处理
                        if (imgFile.length() > 0)
                        {
                            // insertImage copies the shot into the media store and returns a
                            // content URI for the crop screen; the crop result then arrives under
                            // request code 2.
                            Uri imgUri = Uri.parse(android.provider.MediaStore.Images.Media.insertImage(this.getContentResolver(), imgFile.getAbsolutePath(), null, null));
                            startPhotoZoom(imgUri);
                        }
                        else
                        {
                            // When the camera left the file empty, only the "data" thumbnail extra
                            // is available; a null data intent throws here and is caught below.
                            Bundle extras = data.getExtras();
                            if (extras != null)
                            {
                                Bitmap photo = extras.getParcelable("data");
                                // The thumbnail is scaled to 100 by 100 pixels before it becomes
                                // the preview.
                                photo=ThumbnailUtils.extractThumbnail(photo,100,100);
                                Drawable drawable = new BitmapDrawable(photo);
                                // This path always fills slot 1, whatever buttonFlag holds.
                                mImgPaths1= Environment.getExternalStorageDirectory()
                                        + "/elecPhoto/" + imageName;
                                //这行代码处理显示照片的控件大小
                                addNew01.setHeight(DensityUtil.dip2px(ModifyApplyDataDetailActivity.this,150));
                                addNew01.setWidth(DensityUtil.dip2px(ModifyApplyDataDetailActivity.this,150));
                                addNew01.setBackgroundDrawable(drawable);
                            }
                        }
                    } catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Persisting "2" makes every later slot button open the gallery-only dialog,
                    // on this screen and after a restart.
                    takePic = "2";
                    SharedPreferences buttonString = getSharedPreferences("buttonString", MODE_PRIVATE);
                    SharedPreferences.Editor editor = buttonString.edit();
                    editor.putString("takePic", takePic);
                    editor.commit();
                    Toast.makeText(ModifyApplyDataDetailActivity.this, "获取拍照文件异常，请从相册中选择您要上传的图片。", Toast.LENGTH_LONG).show();
                }
            }
            else if (requestCode == 1)
            {                
                // A cancelled gallery pick returns no intent, which leaves every slot unchanged.
                if (data != null)
                {
                	// A new activity instance starts with buttonFlag 0; the value that
                	// ButtonListener committed to preferences restores the slot, defaulting to 1.
                	if(buttonFlag==0)
                	{
                		SharedPreferences buttonString = getSharedPreferences("buttonString", MODE_PRIVATE);
                		buttonFlag = Integer.parseInt(buttonString.getString("buttonFlag", "1"));
                	}
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    // Util.pickedImagePath turns the content URI into a file path, or null when
                    // none can be found.
                    String path = Util.pickedImagePath(this, uri); 
                    if (path == null)
                    {
                        // Without a file path the picture goes through crop, which saves its own copy.
                        startPhotoZoom(uri);
                        return;
                    }
                    // The size check needs a real file, which is why a null path went to crop
                    // first.
                    File picfile = new File(path);
                    double size=picfile.length();
                    // 300 * 1024 = 307200 bytes; a larger picture is cropped to 400 by 300 before
                    // use, a smaller one is used as it is.
                    if(size>300*1024){
                        startPhotoZoom(uri);
                    }else{
                    	// Records the path for the slot chosen earlier; a buttonFlag outside 1 to
                    	// 3 stores nothing.
                    	switch (buttonFlag)
                        {
                        case 1:
                        	mImgPaths1 = path;
                        	break;
                        case 2:
                        	mImgPaths2 = path;
                        	break;
                        case 3:
                        	mImgPaths3 = path;
                        	break;
                        }
                        try
                        {
                            // The preview is a 100 by 100 thumbnail of the decoded picture, not
                            // the file itself.
                            Bitmap bitmap= ThumbnailUtils.extractThumbnail(Util.decodePickedImage(cr, uri), 100, 100);
                            Drawable drawable = new BitmapDrawable(bitmap);
                            // Same slot choice as for the path above, so path and preview stay on
                            // the same slot.
                            switch (buttonFlag)
                            {
                            case 1:
                            	img01.setBackgroundDrawable(drawable);
                            	break;
                            case 2:
                            	img02.setBackgroundDrawable(drawable);
                            	break;
                            case 3:
                            	img03.setBackgroundDrawable(drawable);
                            	break;
                            }
                            
                        }
                        catch (IOException e)
                        {
                            Log.e("onActivityResult", e.getMessage(), e);
                        }
                    }
                }
            }
            else
            {     
                // A cancelled crop returns no intent; the toast asks for a picture and the slot is
                // left as it was.
                if (data == null)
                {
                    Toast.makeText(ModifyApplyDataDetailActivity.this, "请选择图片文件", Toast.LENGTH_LONG).show();
                    return;
                }
                // A fresh instance starts with buttonFlag 0, so the slot is read back from
                // preferences as in the album branch.
                if (buttonFlag == 0)
                {
                    SharedPreferences buttonString = getSharedPreferences("buttonString", MODE_PRIVATE);
                    buttonFlag = Integer.parseInt(buttonString.getString("buttonFlag", "1"));
                }

                // The crop output is saved to external storage, so an unmounted card ends the
                // handler here.
                String haveSD = android.os.Environment.getExternalStorageState();
                if (!haveSD.equals(android.os.Environment.MEDIA_MOUNTED))
                {
                    Toast.makeText(ModifyApplyDataDetailActivity.this, "存储卡不可用", Toast.LENGTH_LONG).show();
                    return;
                }

                File dir = new File(Environment.getExternalStorageDirectory() + "/elecPhoto");
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                // Same naming scheme as the camera file, giving the cropped picture its own file
                // under elecPhoto.
                SimpleDateFormat sdfTime = new SimpleDateFormat("_yyyyMMdd_HHmmss_");
                String dateCode = sdfTime.format(new Date());
                Double ran = Math.random();
                String RandomCode = ran.toString();
                RandomCode = RandomCode.substring(2, 8);
                String fileName = dateCode + RandomCode + ".jpg";

                File myCaptureFile = new File(Environment.getExternalStorageDirectory() + "/elecPhoto/"  + fileName);
                // The three streams are closed in the finally block so the file is complete before
                // its length is read below.
                BufferedOutputStream bos = null;
                FileOutputStream fos = null;
                ByteArrayOutputStream baos = null;
                try
                {
                    // The bitmap is compressed into memory first, then written to the file in one
                    // call.
                    baos = new ByteArrayOutputStream();
                    Bundle extras = data.getExtras();
                    if (extras != null)
                    {
                        // startPhotoZoom asks for return-data, so the cropped bitmap comes back in
                        // the "data" extra.
                        Bitmap photo = extras.getParcelable("data");
                        // JPEG, as the file name says: a 400 by 300 crop stays under 300 KB, so the
                        // size check below does not send it back to crop.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        // The buffered bytes reach the file only when bos is flushed or closed in
                        // the finally block.
                        byte[] photodata = baos.toByteArray();
                        File file = new File(dir, fileName);
                        fos = new FileOutputStream(file);
                        bos = new BufferedOutputStream(fos);
                        bos.write(photodata);
                        
                        // The saved file becomes the slot's upload file; any buttonFlag other than
                        // 2 or 3 writes slot 1.
                        String savedPath = Environment.getExternalStorageDirectory()
                                + "/elecPhoto/" + fileName;
                        // Unlike the album branch, this switch has a default, so a result always
                        // fills some slot.
                        switch (buttonFlag)
                        {
                        case 2:
                        	mImgPaths2 = savedPath;
                        	break;
                        case 3:
                        	mImgPaths3 = savedPath;
                        	break;
                        default:
                        	mImgPaths1 = savedPath;
                        	break;
                        }
                    }
                } catch(Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    // Each close has its own try so a failure in one does not skip the others.
                    if (baos != null)
                    {
                        try
                        {
                            baos.close();
                        } catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (bos != null)
                    {
                        try
                        {
                            bos.close();
                        } catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null)
                    {
                        try
                        {
                            fos.close();
                        } catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // The length is read after the finally block has closed the streams, so it
                // reflects the whole written file.
                File myCaptureFile1 = new File(Environment.getExternalStorageDirectory()
                        + "/elecPhoto/"  + fileName);
                // Over 307200 bytes, the saved crop is sent through crop again; otherwise the
                // returned bitmap is shown in the slot.
                if(myCaptureFile1.length()>300*1024){
                    try
    				{
    					// The crop screen takes a content URI, so the file is first inserted into
    					// the media store.
    					Uri imgUri = Uri.parse(android.provider.MediaStore.Images.Media.insertImage(this.getContentResolver(), myCaptureFile1.getAbsolutePath(), null, null));
    					startPhotoZoom(imgUri);
    				}
    				catch (FileNotFoundException e)
    				{
    					e.printStackTrace();
    				}
                }else{
                    // Shows the bitmap from the crop result rather than reading the saved file
                    // back.
                    setImageToView(data);
                }
            }
        }
        finally
        {

        }
    }

    /**
     * 拍摄后的照片显示到界面上
     */
    @SuppressLint("NewApi")
	private void setImageToView(Intent data)
    {
        // Reads the "data" bitmap that the crop screen returns; no extras means the slot is left
        // unchanged.
        Bundle extras = data.getExtras();
        if (extras != null)
        {
            Bitmap photo = extras.getParcelable("data");
            
            Drawable drawable = new BitmapDrawable(photo);

            // The preview goes to the slot in buttonFlag at full returned size, without the 100 by
            // 100 thumbnail step; values outside 1 to 3 show nothing.
            switch (buttonFlag)
            {
            case 1:
            	img01.setBackgroundDrawable(drawable);
            	break;
            case 2:
            	img02.setBackgroundDrawable(drawable);
            	break;
            case 3:
            	img03.setBackgroundDrawable(drawable);
            	break;
            }    
        }
    }
    
    /**
     * 裁剪图片
     */
	public void startPhotoZoom(Uri uri)
	{
		// A null URI is only logged; the crop intent is still built and started.
		if (uri == null)
		{
			Log.i("tag", "The uri is not exist.");
		}
		// Launches the crop screen by its intent action; its result comes back with request code 2
		// and is handled by the last branch of onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		
		// The crop box keeps a 3 by 2 aspect and the output is scaled to 400 by 300 pixels.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		// return-data asks for the cropped bitmap in the result's "data" extra, which is what
		// onActivityResult and setImageToView read.
		intent.putExtra("return-data", true);
		
		// Request code 2 falls into the final else branch of onActivityResult.
		startActivityForResult(intent, 2);
	}
    
	/**
	 * Back opens the main function screen, the same as the header's left button, and consumes the
	 * key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		
		// Checks the event's own key code rather than the keyCode argument.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
        	Intent intent = new Intent(this, MainFunctionActivity.class);
        	startActivity(intent);
        	flag = true;
		}
	
    	// Every key other than back returns false without calling the superclass handler.
    	return flag;
	}

	/**
	 * Labels for numeric type codes, looked up by code minus one: "01" is index 0 and "14" is
	 * index 13.
	 */
	private static final String[] types =
    {
        "居民身份证",
        "房产证",
        "户口簿",
        "军人证",
        "护照",
        "回乡证（台胞证）",
        "房地产权证",
        "国有土地使用证",
        "集体土地使用证",
        "购房合同",
        "租用房屋凭证",
        "按揭合同",
        "银行卡图片",
        "客户签订协议图片"
    };

    /**
     * Two-digit codes 01 to 14, one per entry of types and in the same order.
     */
    private static final String[] tipCodes =
    {
        "01",
        "02",
        "03",
        "04",
        "05",
        "06",
        "07",
        "08",
        "09",
        "10",
        "11",
        "12",
        "13",
        "14"
    };
    
    /**
     * Shared by the three add buttons; it tells them apart by comparing the clicked view with each
     * button field.
     */
    class ButtonListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            //输入框添加照片
            if (v.equals(addNew01))
            {
            	// The slot number is kept both in the field and in preferences, since a new
            	// instance receiving the picture result starts with buttonFlag 0.
            	buttonFlag = 1;
            	// commit writes synchronously, so the preference holds the slot before the camera
            	// or gallery is launched.
            	SharedPreferences buttonString = getSharedPreferences("buttonString", MODE_PRIVATE);
                SharedPreferences.Editor editor = buttonString.edit();
            	editor.putString("buttonFlag", "1");
            	editor.putString("takePic", takePic);
            	editor.commit();
            	// The dialog follows takePic: id 1 with the camera option when it is "1",
            	// otherwise the gallery-only id 2.
            	if ("1".equals(takePic))
            	{
            		showDialog(1);
            	}
            	else
            	{
            		showDialog(2);
            	}
            }
            else if (v.equals(addNew02))
            {
            	buttonFlag = 2;
            	SharedPreferences buttonString = getSharedPreferences("buttonString", MODE_PRIVATE);
                SharedPreferences.Editor editor = buttonString.edit();
            	editor.putString("buttonFlag", "2");
            	editor.putString("takePic", takePic);
            	editor.commit();
            	if ("1".equals(takePic))
            	{
            		showDialog(1);
            	}
            	else
            	{
            		showDialog(2);
            	}
            }
            else if (v.equals(addNew03))
            {
            	buttonFlag = 3;
            	SharedPreferences buttonString = getSharedPreferences("buttonString", MODE_PRIVATE);
                SharedPreferences.Editor editor = buttonString.edit();
            	editor.putString("buttonFlag", "3");
            	editor.putString("takePic", takePic);
            	editor.commit();
            	if ("1".equals(takePic))
            	{
            		showDialog(1);
            	}
            	else
            	{
            		showDialog(2);
            	}
            }
        }
    }
}
