/*
 * Shows a list of service news items and opens the tapped one as a web page. onCreate calls the
 * "serverPromise" service with noticeType "7" and the user's area code. onServiceResponse fills
 * the ListView from the response's titleList through showList. Tapping a row builds a WebShowInfo
 * from that row's objectId and starts WebViewShowActivity. Both the header left button and the
 * back key start MainFunctionActivity instead of finishing this screen.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.WebShowInfo;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * @ClassName: NewInformationActivity
 * @Description: 服务资讯
 */
public class NewInformationActivity extends HeaderFooterActivity {

    protected String activityNameString = "服务资讯";
    private ListView listView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_page);
        getHeaderRightButton().setVisibility(View.GONE);
        setActivityHeaderTitle(activityNameString);
        getHeaderLeftButton().setOnClickListener(onclick);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickedListener);
        // Stays empty when there is no user view, so the request is still sent, just with an empty
        // areaCode.
        String areaCode = "";

        //获取用户地区编号
        UserView userView = ((GDMAApplication) getApplication()).getUserView();
        if (userView != null) {
            areaCode = userView.getAreaCode();
        }

        // names and values are paired by index, so both arrays must keep the same order and
        // length.
        String[] names = {"noticeType", "areaCode"};
        String[] values = {"7", areaCode};

        // Only UnsupportedEncodingException is caught here; in that case an error dialog is shown
        // and the list stays empty.
        try {
            HttpService.getInstance().callService(this, "serverPromise",
                    names, values, onServiceResponse);
        } catch (UnsupportedEncodingException e) {
            MessageBox.showMessageDialog(NewInformationActivity.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
        }

    }


    protected View.OnClickListener onclick = new View.OnClickListener() {

        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            Intent intent = new Intent(NewInformationActivity.this, MainFunctionActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 实例化服务调用结果的处理类
     */
    protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {

        @Override
        protected void init() {
            // Binds the handler to this activity as its context.
            setContext(NewInformationActivity.this);
        }

        @Override
        public boolean handlerJSONResponse(JSONObject response, HttpResponse respHttp) {

            // Lists the keys copied into each row: noticeTopic is the text shown, and objectId is
            // kept for the item click handler below.
            List<String> params = new ArrayList<String>();
            String showTitle = "noticeTopic";
            params.add(showTitle);
            params.add("objectId");
            String jsonArrayString = "titleList";
            showList(listView, response, jsonArrayString, params, showTitle);

            return true;
        }
    };



    private AdapterView.OnItemClickListener itemClickedListener = new AdapterView.OnItemClickListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on showList having filled the adapter with String-to-String maps
            // built from the params keys above.
            HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
            Intent intent = new Intent(NewInformationActivity.this, WebViewShowActivity.class);
            String[] names = {"objectId"};
            String[] values = {map.get("objectId")};
            // Asks the viewer to load systemNoticeContent for this objectId and render the title,
            // releaseDate and pageContent fields under the heading 服务资讯.
            WebShowInfo webShowInfo = new WebShowInfo("服务资讯",
                    "systemNoticeContent", names, values,
                    "title", "releaseDate", "pageContent");
            intent.putExtra("WebShowInfo",
                    webShowInfo);
            startActivity(intent);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts MainFunctionActivity rather than calling finish, matching the header left
        // button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainFunctionActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }
}
