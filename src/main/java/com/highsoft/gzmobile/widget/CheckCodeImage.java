/*
 * Shows a server-rendered verification image for a four-digit code generated on the device.
 * refresh builds the code, keeps it for getCode, and sends it through HttpService under
 * "verifyCode". The handler created in the constructor then either decodes the Base64 response
 * body into a bitmap or swaps in a centred error drawable. Tapping the image calls refresh again,
 * and nothing in the constructor calls it, so the view stays empty until the first refresh.
 */
package com.highsoft.gzmobile.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.common.PasswordHelper;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 验证码组件
 */
public class CheckCodeImage extends LinearLayout {
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Last code sent to the server, empty before the first refresh; it is replaced before the
     * request goes out, so it changes even when that request then fails.
     */
    private String code = "";
    /**
     * 图片
     */
    private ImageView imageView;
    public CheckCodeImage(Context context) {
        this(context, null);
    }
    private Context context;
    public CheckCodeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // Java runs field initializers after super() and before the rest of the constructor body,
        // so the listener field below is already non-null here.
        imageView.setOnClickListener(reGetCheckCodeListener);
        addView(imageView);

        // Assigned before the handler is built because the handler's init override reads this
        // field to hand the widget's context to the handler.
        this.context = context;

        checkCodeHandler = new HttpServiceHandler(){

            @Override
            public boolean handlerResponse(HttpResponse response) {
                // On success the image fills the layout; the error branch replaces these params
                // with the error drawable's intrinsic size.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                CheckCodeImage.this.imageView.setLayoutParams(p);

                String base64Body;
                try {
                    base64Body = EntityUtils.toString(response.getEntity());
                    // The body is Base64 text; any read, decode or bitmap failure lands in the
                    // catch, which only prints the trace, leaving the previous image under the new
                    // full-size params.
                    byte[] imageBytes = PasswordHelper.DecodeBase64TObytes(base64Body);

                    Drawable checkDrawable = new BitmapDrawable(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));

                    CheckCodeImage.this.imageView.setImageDrawable(checkDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onHttpServiceError(Exception exception) {
                super.onHttpServiceError(exception);
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.check_code_error);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                p.gravity = Gravity.CENTER;
                CheckCodeImage.this.imageView.setLayoutParams(p);
                CheckCodeImage.this.imageView.setImageDrawable(drawable);
            }

            @Override
            protected void init() {
                setContext(CheckCodeImage.this.context);
            }
        };
    }

    private HttpServiceHandler checkCodeHandler ;
    private OnClickListener reGetCheckCodeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    /**
     * 刷新验证码
     */
    public void refresh() {
        try {
            //验证码
            code = "";
            // Each pass appends one digit from 0 to 9, so leading zeros survive: draws 0, 7, 0, 3
            // give "0703", and every code has exactly four characters.
            for(int i = 0; i < 4; i++){
                code += Integer.toString(RANDOM.nextInt(10));
            }
            HttpService.getInstance().callService(
                    null,
                    "verifyCode",
                    new String[]{"checkCode"},
                    new String[]{code},
                    checkCodeHandler
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getCode() {
        return code;
    }
}
