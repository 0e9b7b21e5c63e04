/*
 * Maps the twelve function id strings "0001" to "0012" to the activity each one opens, its display
 * name and three icon variants: normal, checked and delete. The name and icon maps are static
 * HashMaps, each built with all twelve ids on the first call to its getter and reused afterwards.
 * changeImageResource reads the FunctionItemEntity tagged on an ImageView and switches it between
 * the normal and checked icon.
 */
package com.highsoft.gzmobile.function;

import android.app.Activity;
import android.widget.ImageView;

import com.highsoft.gzmobile.AccountQueryActivity;
import com.highsoft.gzmobile.AppProgressQueryNoLogin;
import com.highsoft.gzmobile.BusinessApplicationActivity;
import com.highsoft.gzmobile.BusinessBarActivity;
import com.highsoft.gzmobile.ElectromotionCartActivity;
import com.highsoft.gzmobile.EnergyServiceManageActivity;
import com.highsoft.gzmobile.GDMAApplication;
import com.highsoft.gzmobile.LeavingMessageActivity;
import com.highsoft.gzmobile.LoginStateAppProgressQueryActivity;
import com.highsoft.gzmobile.PasswordManageActivity;
import com.highsoft.gzmobile.R;
import com.highsoft.gzmobile.ServeHotlineActivity;
import com.highsoft.gzmobile.ServerPromiseActivity;
import com.highsoft.gzmobile.UserRelationActivity;
import com.highsoft.gzmobile.entity.FunctionItemEntity;

import java.util.HashMap;

/**
 * 生活常用功能常量类
 */
public class FunContants {
    /**
     * 充电设施
     */
    public static final String CDSS = "0001";
    /**
     * 营业网点
     */
    public static final String YYWD = "0002";
    /**
     * 修改密码
     */
    public static final String XGMM = "0003";
    /**
     * 客户留言
     */
    public static final String KHLY = "0004";
    /**
     * 业务进度
     */
    public static final String JDCX = "0005";
    /**
     * 户号绑定
     */
    public static final String GLZH = "0006";
    /**
     * 用电档案
     */
    public static final String DAXX = "0007";
    /**
     * 服务承诺
     */
    public static final String FWCN = "0008";
    /**
     * 服务热线
     */
    public static final String FWRX = "0009";
    /**
     * 节能服务
     */
    public static final String JNFW = "0010";
    /**
     * 公告信息
     */
    public static final String GGXX = "0011";
    /**
     * 业务变更
     */
    public static final String BGSQ = "0012";

    /**
     * Each map stays null until its getter first runs, which then fills it with all twelve ids.
     */
    public static HashMap<String, Integer> funIdToPic = null;
    public static HashMap<String, String> funIdToName = null;
    public static HashMap<String, Integer> checkedFunIdToPic = null;
    public static HashMap<String, Integer> deleteFunIdToPic = null;

    /**
     * Uses funId.equals, so a null funId throws NullPointerException. An id outside the twelve
     * constants returns null, as does GGXX. The activity is read only for JDCX.
     */
    public static Class getClassByFunId(String funId, Activity activity) {
        Class cls = null;
        if (funId.equals(FunContants.CDSS)) {
            cls = ElectromotionCartActivity.class;
        } else if (funId.equals(FunContants.YYWD)) {
            cls = BusinessBarActivity.class;
        } else if (funId.equals(FunContants.XGMM)) {
            cls = PasswordManageActivity.class;
        } else if (funId.equals(FunContants.KHLY)) {
            cls = LeavingMessageActivity.class;
        } else if (funId.equals(FunContants.JDCX)) {
            // With no user view on the application object, the progress screen for users who are
            // not logged in is chosen; otherwise the logged-in screen is used.
            if (((GDMAApplication) activity.getApplication()).getUserView() == null) {
                cls = AppProgressQueryNoLogin.class;
            } else {
                cls = LoginStateAppProgressQueryActivity.class;
            }
        } else if (funId.equals(FunContants.GLZH)) {
            cls = UserRelationActivity.class;
        } else if (funId.equals(FunContants.DAXX)) {
            cls = AccountQueryActivity.class;
        } else if (funId.equals(FunContants.FWCN)) {
            cls = ServerPromiseActivity.class;
        } else if (funId.equals(FunContants.FWRX)) {
            cls = ServeHotlineActivity.class;
        } else if (funId.equals(FunContants.JNFW)) {
            cls = EnergyServiceManageActivity.class;
        } else if (funId.equals(FunContants.GGXX)) {
            // 公告信息没有对应页面
            cls = null;
        } else if (funId.equals(FunContants.BGSQ)) {
            cls = BusinessApplicationActivity.class;
        }
        return cls;
    }

    /**
     * Returns the normal icon's resource id, or null for an id that is not one of the twelve.
     */
    public static Integer getPicByFunId(String funId) {
        if (funIdToPic == null) {
            funIdToPic = new HashMap<String, Integer>();
            funIdToPic.put(CDSS, R.drawable.cdss);
            funIdToPic.put(YYWD, R.drawable.yywd);
            funIdToPic.put(XGMM, R.drawable.xgmm);
            funIdToPic.put(KHLY, R.drawable.khly);
            funIdToPic.put(JDCX, R.drawable.ywjd);
            funIdToPic.put(GLZH, R.drawable.hhbd);
            funIdToPic.put(DAXX, R.drawable.ydda);
            funIdToPic.put(FWCN, R.drawable.fwcn);
            funIdToPic.put(FWRX, R.drawable.fwrx);
            funIdToPic.put(JNFW, R.drawable.jnfw);
            funIdToPic.put(GGXX, R.drawable.ggxx);
            funIdToPic.put(BGSQ, R.drawable.ywbg);
        }
        return funIdToPic.get(funId);
    }

    /**
     * Display names keyed like the icon maps; an unknown id gives null.
     */
    public static String getNameByFunId(String funId) {
        if (funIdToName == null) {
            funIdToName = new HashMap<String, String>();
            funIdToName.put(CDSS, "充电设施");
            funIdToName.put(YYWD, "营业网点");
            funIdToName.put(XGMM, "修改密码");
            funIdToName.put(KHLY, "在线留言");
            funIdToName.put(JDCX, "业务进度");
            funIdToName.put(GLZH, "户号绑定");
            funIdToName.put(DAXX, "用电档案");
            funIdToName.put(FWCN, "服务承诺");
            funIdToName.put(FWRX, "服务热线");
            funIdToName.put(JNFW, "节能服务");
            funIdToName.put(GGXX, "公告信息");
            funIdToName.put(BGSQ, "业务变更");
        }
        return funIdToName.get(funId);
    }

    /**
     * Same lazy build as getPicByFunId but with the _checked drawables; changeImageResource uses
     * these for a marked cell.
     */
    public static Integer getCheckedPicByFunId(String funId) {
        if (checkedFunIdToPic == null) {
            checkedFunIdToPic = new HashMap<String, Integer>();
            checkedFunIdToPic.put(CDSS, R.drawable.cdss_checked);
            checkedFunIdToPic.put(YYWD, R.drawable.yywd_checked);
            checkedFunIdToPic.put(XGMM, R.drawable.xgmm_checked);
            checkedFunIdToPic.put(KHLY, R.drawable.khly_checked);
            checkedFunIdToPic.put(JDCX, R.drawable.ywjd_checked);
            checkedFunIdToPic.put(GLZH, R.drawable.hhbd_checked);
            checkedFunIdToPic.put(DAXX, R.drawable.ydda_checked);
            checkedFunIdToPic.put(FWCN, R.drawable.fwcn_checked);
            checkedFunIdToPic.put(FWRX, R.drawable.fwrx_checked);
            checkedFunIdToPic.put(JNFW, R.drawable.jnfw_checked);
            checkedFunIdToPic.put(GGXX, R.drawable.ggxx_checked);
            checkedFunIdToPic.put(BGSQ, R.drawable.ywbg_checked);
        }
        return checkedFunIdToPic.get(funId);
    }

    /**
     * Same lazy build with the _delete drawables; an unknown id gives null.
     */
    public static Integer getDeletePicByFunId(String funId) {
        if (deleteFunIdToPic == null) {
            deleteFunIdToPic = new HashMap<String, Integer>();
            deleteFunIdToPic.put(CDSS, R.drawable.cdss_delete);
            deleteFunIdToPic.put(YYWD, R.drawable.yywd_delete);
            deleteFunIdToPic.put(XGMM, R.drawable.xgmm_delete);
            deleteFunIdToPic.put(KHLY, R.drawable.khly_delete);
            deleteFunIdToPic.put(JDCX, R.drawable.ywjd_delete);
            deleteFunIdToPic.put(GLZH, R.drawable.hhbd_delete);
            deleteFunIdToPic.put(DAXX, R.drawable.ydda_delete);
            deleteFunIdToPic.put(FWCN, R.drawable.fwcn_delete);
            deleteFunIdToPic.put(FWRX, R.drawable.fwrx_delete);
            deleteFunIdToPic.put(JNFW, R.drawable.jnfw_delete);
            deleteFunIdToPic.put(GGXX, R.drawable.ggxx_delete);
            deleteFunIdToPic.put(BGSQ, R.drawable.ywbg_delete);
        }
        return deleteFunIdToPic.get(funId);
    }

    /**
     * The image's tag must be a FunctionItemEntity. isNormal true picks the plain icon and false
     * the checked one. An id missing from the maps gives a null Integer, and unboxing it for
     * setImageResource throws NullPointerException.
     */
    public static void changeImageResource(ImageView image, boolean isNormal) {
        FunctionItemEntity funEntity = (FunctionItemEntity) image.getTag();
        String funId = funEntity.getFunId();

        if (isNormal) {
            image.setImageResource(FunContants.getPicByFunId(funId));
        } else {
            image.setImageResource(FunContants.getCheckedPicByFunId(funId));
        }
    }
}
