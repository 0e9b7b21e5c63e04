/*
 * Progress dialog whose message text colour can be set at any time: setTextColor stores the colour
 * and applies it at once if the window's views exist. onCreate applies it again once the content
 * is built, so a colour set before show() still takes effect.
 */
package com.highsoft.gzmobile.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 进度对话框：可设置提示文字颜色的ProgressDialog。
 * 颜色在对话框显示前设置也有效，消息视图创建时再应用。
 */
public class GDMAProgressDialog extends ProgressDialog {

    /** 提示文字颜色，未设置时为null，保持主题默认颜色 */
    private Integer textColor = null;

    public GDMAProgressDialog(Context context) {
        super(context);
    }

    /**
     * 设置提示文字颜色
     * @param color ARGB颜色值
     */
    public void setTextColor(int color) {
        textColor = color;
        applyTextColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call builds the dialog's content first; applying the colour before it would
        // find no message view.
        super.onCreate(savedInstanceState);
        applyTextColor();
    }

    private void applyTextColor() {
        // Null means no colour was ever set, so the theme colour is left alone.
        if (textColor == null) {
            return;
        }
        TextView message = findMessageView();
        if (message != null) {
            message.setTextColor(textColor);
        }
    }

    /**
     * 进度条旁的提示文字在对话框的自定义区域内（android.R.id.custom）；
     * 对话框内容尚未创建时返回null。
     */
    private TextView findMessageView() {
        // peekDecorView only reports an existing decor view, whereas findViewById would create it,
        // so before onCreate this returns null instead of building the content early.
        if (getWindow() == null || getWindow().peekDecorView() == null) {
            return null;
        }
        View custom = findViewById(android.R.id.custom);
        // The message is looked up inside the custom area first, then in the whole window when
        // that area is absent.
        View message = custom != null ? custom.findViewById(android.R.id.message) : findViewById(android.R.id.message);
        return message instanceof TextView ? (TextView) message : null;
    }
}
