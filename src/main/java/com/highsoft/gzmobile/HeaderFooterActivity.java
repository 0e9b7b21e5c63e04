/*
 * Base activity that other screens extend for a common header and a footer of three tab buttons.
 * After a subclass passes a layout id to setContentView, the header's back button, right button
 * and title view are looked up and wired, and the title accessors then work on them. Each footer
 * tab opens its own popup list menu. The popup is built on first use and kept in a field for later
 * shows. Picking a label starts the activity mapped to that exact text. While one popup is open, a
 * touch below it in another tab's area closes it and opens a different popup, chosen from the
 * touch position.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.highsoft.gzmobile.adapt.GroupAdapter;
import com.highsoft.gzmobile.common.DensityUtil;
import com.highsoft.gzmobile.common.LoginCheck;
import com.highsoft.gzmobile.function.ChooseFunctionActivity;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterActivity extends GDMAActivity
{
	// CN menu ====>
	private List<String> groups, groups1, groups2;

	private ListView lv_group, lv_group1, lv_group2;

	private PopupWindow popupWindow1, popupWindow2, popupWindow3;

	private Button tab1, tab2, tab3;

	private View view, view1, view2;

	// CN activity name ====>
	protected String activityNameString = "HeaderFooterActivity";

	private SharedPreferences pageCodeMapPreference;

	/**
	 * Read only inside lookupHeaderFooter, so a change takes effect only if made before
	 * setContentView(int) runs.
	 */
	private boolean isContainedHeader = true;

	// CN header layout ====>
	private FrameLayout headerLayout;
	private RelativeLayout headerButtonLayout;
	private ImageButton headerLeftButton;
	private ImageButton headerRightButton;
	private android.widget.TextView headerTitleView;

	// CN footer layout ====>
	private TableLayout footerLayout;

	// CN back button click listener ====>
	protected OnClickListener backButtonListener = new OnClickListener()
	{
		// Hides the soft keyboard using the clicked view's window token before closing, so the
		// keyboard does not stay up over the previous screen.
		public void onClick(View v)
		{
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) v
					.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Header lookup is tied to layout inflation, so it always runs right after the content view
	 * exists. Subclasses that set content another way, such as by passing a View, skip it and
	 * leave the header fields null.
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// CN header & footer ====>
		lookupHeaderFooter();
	}

	/**
	 * 查找头部控件，设置返回按钮并隐藏右侧按钮
	 */
	protected void lookupHeaderFooter()
	{
		// When true, the inflated layout must contain the header ids used below. The
		// setBackgroundResource, setOnClickListener and setVisibility calls run on whatever
		// findViewById returns.
		if (isContainedHeader)
		{
			// 头部
			headerLayout = (FrameLayout) findViewById(R.id.header);
			// 头部控件
			headerButtonLayout = (RelativeLayout) findViewById(R.id.headerButtonLayout);
			// 返回按钮
			headerLeftButton = (ImageButton) findViewById(R.id.headerLeftButton);
			headerLeftButton.setBackgroundResource(R.drawable.back_state);
			headerLeftButton.setOnClickListener(backButtonListener);
			// 右侧按钮
			headerRightButton = (ImageButton) findViewById(R.id.headerRightButton);
			// GONE also removes the right button from layout, so it takes no space until a
			// subclass makes it visible again.
			headerRightButton.setVisibility(View.GONE);
			// 头部title
			headerTitleView = (TextView) findViewById(R.id.headerTitleView);
		}
	}
	
	/**
	 * 底部三个菜单绑定、构造
	 */
	private void inittabs()
	{
		tab1 = (Button) findViewById(R.id.tab1);
		tab2 = (Button) findViewById(R.id.tab2);
		tab3 = (Button) findViewById(R.id.tab3);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		TableRow.LayoutParams imagebtn_params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Both sizes come from screen width, so the tabs keep the same proportions on any display.
		// With a 720 px wide screen, height is 720*74/639 = 83 and width is 240, using integer
		// division.
		imagebtn_params.height = windowManager.getDefaultDisplay().getWidth() * 74 / 639;
		imagebtn_params.width = windowManager.getDefaultDisplay().getWidth() / 3;
		// One params object is shared by all three tabs, so any later change to it affects every
		// tab.
		tab1.setLayoutParams(imagebtn_params);
		tab2.setLayoutParams(imagebtn_params);
		tab3.setLayoutParams(imagebtn_params);

		tab1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Each tab listener gives its own tab the highlighted background and resets the
				// other two before showing its popup.
				tab1.setBackgroundResource(R.drawable.mylove1);
				tab2.setBackgroundResource(R.drawable.msgquery);
				tab3.setBackgroundResource(R.drawable.onlinehandle);
				showWindow1(v);
			}
		});

		tab2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				tab1.setBackgroundResource(R.drawable.mylove);
				tab2.setBackgroundResource(R.drawable.msgquery1);
				tab3.setBackgroundResource(R.drawable.onlinehandle);
				showWindow2(v);
			}
		});

		tab3.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				tab1.setBackgroundResource(R.drawable.mylove);
				tab2.setBackgroundResource(R.drawable.msgquery);
				tab3.setBackgroundResource(R.drawable.onlinehandle1);
				showWindow3(v);
			}
		});
	}

	/**
	 * 我要办电菜单弹出框
	 */
	private void showWindow1(View parent)
	{

		// The popup, its list and its label list are built only once and reused on every later
		// show. Nulling popupWindow1 forces a rebuild.
		if (popupWindow1 == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);

			lv_group = (ListView) view.findViewById(R.id.lvGroup);

			groups = new ArrayList<String>();
			groups.add("电费账单");
			groups.add("停电信息");
			groups.add("网上缴费");
			groups.add("添加功能");

			GroupAdapter groupAdapter = new GroupAdapter(this, groups);
			lv_group.setAdapter(groupAdapter);
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Popup width is one third of the screen minus 30 px. Its height is 150 dp converted
			// to pixels.
			popupWindow1 = new PopupWindow(view, windowManager.getDefaultDisplay().getWidth() / 3 - 30,
					DensityUtil.dip2px(this, 150));
		}

		popupWindow1.setFocusable(true);
		// Outside touches only dismiss the popup when it has a background drawable, so this empty
		// drawable is needed for tapping away to close it.
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());// 加上才可以点击外面使popupWindow消失
		popupWindow1.setOutsideTouchable(true);
		popupWindow1.setIgnoreCheekPress();

		popupWindow1.setTouchInterceptor(touchListener1);

		popupWindow1.update();
		// Registered again on every show, replacing the previous listener. Any dismissal, whether
		// from an item tap, an outside tap or a switch, restores tab1's normal background.
		popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				tab1.setBackgroundResource(R.drawable.mylove);
				Log.e("dismiss", "dismiss");
			}
		});

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// The offset centres the popup under its tab's third of the screen. Since the popup is
		// width/3 - 30 wide, this is always (30)/2 = 15 px. With a 720 px screen, (240 - 210)/2 =
		// 15.
		int xPos = (windowManager.getDefaultDisplay().getWidth() / 3 - popupWindow1.getWidth()) / 2;

		popupWindow1.showAsDropDown(parent, xPos, 0);

		// Attached on every show. Dispatch goes by the label text at the tapped position, so a
		// label in the list and the string compared here must match exactly, or the tap only
		// closes the popup.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String title = groups.get(position);
				boolean hasTitle = title != null & !title.equals("");

				if (hasTitle)
				{
					if (title.equals("电费账单"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, OpenMyBillActivity.class);
						startActivity(intent);
					}
					else if (title.equals("新装申请"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, NewBusinessAppTypeActivity.class);
						startActivity(intent);
					}
					else if (title.equals("停电信息"))
					{
						Intent intent = null;

						// The outage screen depends on whether the application holds a user view.
						// The screen used when it is null differs from the one used when it is
						// not.
						if (((GDMAApplication) getApplication()).getUserView() == null)
						{
							intent = new Intent(HeaderFooterActivity.this, TDAnnounceActivity.class);
						}
						else
						{
							intent = new Intent(HeaderFooterActivity.this, MyBlackoutActivity.class);
						}

						startActivity(intent);
					}
					else if (title.equals("网上缴费"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, ElecBillPayActivity.class);
						startActivity(intent);
					}
					else if (title.equals("电价标准"))
					{
						Intent priceStandardIntent = new Intent(HeaderFooterActivity.this, PriceTableContentActivity.class);
						startActivity(priceStandardIntent);
					}
					else if (title.equals("添加功能"))
					{
						Intent chooseFunctionIntent = new Intent(HeaderFooterActivity.this, ChooseFunctionActivity.class);
						startActivity(chooseFunctionIntent);
					}
				}
				// The popup is dismissed whichever branch ran, including when no label matched.
				// That fires the dismiss listener and resets the tab background.
				if (popupWindow1 != null)
				{
					popupWindow1.dismiss();
				}
			}
		});

	}

	/**
	 * 营业办电菜单弹出框
	 */
	private void showWindow2(View parent)
	{

		if (popupWindow2 == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view1 = layoutInflater.inflate(R.layout.group_list, null);

			lv_group1 = (ListView) view1.findViewById(R.id.lvGroup);

			groups1 = new ArrayList<String>();
			groups1.add("业务进度");
			groups1.add("营业网点");
			groups1.add("用电档案");
			groups1.add("服务承诺");
			groups1.add("服务热线");

			GroupAdapter groupAdapter = new GroupAdapter(this, groups1);
			lv_group1.setAdapter(groupAdapter);
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			// Same sizing as the first popup, but 180 dp tall because this list holds five labels
			// instead of four.
			popupWindow2 = new PopupWindow(view1, windowManager.getDefaultDisplay().getWidth() / 3 - 30,
					DensityUtil.dip2px(this, 180));
		}
		popupWindow2.setBackgroundDrawable(new BitmapDrawable());
		popupWindow2.setFocusable(true);
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				tab2.setBackgroundResource(R.drawable.msgquery);
			}
		});

		popupWindow2.setTouchInterceptor(touchListener2);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xPos = (windowManager.getDefaultDisplay().getWidth() / 3 - popupWindow2.getWidth()) / 2;

		popupWindow2.showAsDropDown(parent, xPos, 0);

		lv_group1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String title = groups1.get(position);
				boolean hasTitle = title != null & !title.equals("");

				if (hasTitle)
				{

					if (title.equals("业务进度"))
					{
						Intent appProgerssQueryIntent = null;

						// As with the outage screen, the progress query screen is chosen by
						// whether the application holds a user view.
						if (((GDMAApplication) getApplication()).getUserView() == null)
						{
							appProgerssQueryIntent = new Intent(HeaderFooterActivity.this, AppProgressQueryNoLogin.class);
						}
						else
						{
							appProgerssQueryIntent = new Intent(HeaderFooterActivity.this, LoginStateAppProgressQueryActivity.class);
						}
						startActivity(appProgerssQueryIntent);
					}
					else if (title.equals("营业网点"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, BusinessBarActivity.class);
						startActivity(intent);
					}
					else if (title.equals("用电档案"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, AccountQueryActivity.class);
						startActivity(intent);
					}
					else if (title.equals("服务承诺"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, ServerPromiseActivity.class);
						startActivity(intent);
					}
					else if (title.equals("服务热线"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, ServeHotlineActivity.class);
						startActivity(intent);
					}
				}
				if (popupWindow2 != null)
				{
					popupWindow2.dismiss();
				}
			}
		});

	}

	/**
	 * 在线办电菜单弹出框
	 */
	private void showWindow3(View parent)
	{

		if (popupWindow3 == null)
		{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view2 = layoutInflater.inflate(R.layout.group_list, null);

			lv_group2 = (ListView) view2.findViewById(R.id.lvGroup);

			groups2 = new ArrayList<String>();
			groups2.add("修改密码");

			GroupAdapter groupAdapter = new GroupAdapter(this, groups2);
			lv_group2.setAdapter(groupAdapter);
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Only 60 dp tall because this list holds a single label. Of the labels compared
			// below, only that one can be tapped.
			popupWindow3 = new PopupWindow(view2, windowManager.getDefaultDisplay().getWidth() / 3 - 30, DensityUtil.dip2px(this, 60));
		}
		popupWindow3.setFocusable(true);
		popupWindow3.setBackgroundDrawable(new BitmapDrawable());// 加上才可以点击外面使popupWindow消失
		popupWindow3.setOutsideTouchable(true);
		popupWindow3.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				tab3.setBackgroundResource(R.drawable.onlinehandle);
			}
		});

		popupWindow3.setTouchInterceptor(touchListener3);

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		int xPos = (windowManager.getDefaultDisplay().getWidth() / 3 - popupWindow3.getWidth()) / 2;

		popupWindow3.showAsDropDown(parent, xPos, 0);

		lv_group2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String title = groups2.get(position);
				boolean hasTitle = title != null & !title.equals("");
				if (hasTitle)
				{

					if (title.equals("业务变更"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, BusinessApplicationActivity.class);
						startActivity(intent);
					}
					else if (title.equals("节能申请"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, EnergyServiceActivity.class);
						startActivity(intent);
					}
					else if (title.equals("户号绑定"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, UserRelationActivity.class);
						startActivity(intent);
					}
					else if (title.equals("修改密码"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, PasswordManageActivity.class);
						startActivity(intent);
					}
					else if (title.equals("在线留言"))
					{
						Intent intent = new Intent(HeaderFooterActivity.this, LeavingMessageActivity.class);
						startActivity(intent);
					}
				}
				// 单击后使popupWindow消失
				if (popupWindow3 != null)
				{
					popupWindow3.dismiss();
				}
			}
		});
	}

	/**
	 * popupWindow1的触摸拦截，触摸其他菜单区域时切换到对应的弹出框
	 */
	private OnTouchListener touchListener1 = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			// Coordinates are relative to the popup's content view. Column 1 tells getRangeNumber
			// that this popup hangs under the leftmost tab.
			int rangeNum = getRangeNumber(event.getX(), event.getY(), 1, popupWindow1);
			if (rangeNum == 2)
			{
				tab1.setBackgroundResource(R.drawable.mylove);
				tab2.setBackgroundResource(R.drawable.msgquery);
				tab3.setBackgroundResource(R.drawable.onlinehandle1);
				popupWindow1.dismiss();
				showWindow3(tab3);
			}
			else if (rangeNum == 3)
			{
				tab1.setBackgroundResource(R.drawable.mylove);
				tab2.setBackgroundResource(R.drawable.msgquery1);
				tab3.setBackgroundResource(R.drawable.onlinehandle);
				popupWindow1.dismiss();
				showWindow2(tab2);
			}

			// Returning false lets the popup go on handling the touch, so list taps and
			// outside-dismiss still work after any switch done here.
			return false;
		}
	};

	/**
	 * popupWindow2的触摸拦截，触摸其他菜单区域时切换到对应的弹出框
	 */
	private OnTouchListener touchListener2 = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			// This popup is checked with column rule 3, so results follow that branch of
			// getRangeNumber: 2 for a touch one column to the left, otherwise 1.
			int rangeNum = getRangeNumber(event.getX(), event.getY(), 3, popupWindow2);
			Log.e("rrrr", rangeNum + "");
			if (rangeNum == 1)
			{
				tab1.setBackgroundResource(R.drawable.mylove1);
				tab2.setBackgroundResource(R.drawable.msgquery);
				tab3.setBackgroundResource(R.drawable.onlinehandle);
				popupWindow2.dismiss();
				showWindow1(tab1);
			}
			else if (rangeNum == 2)
			{
				tab1.setBackgroundResource(R.drawable.mylove);
				tab2.setBackgroundResource(R.drawable.msgquery);
				tab3.setBackgroundResource(R.drawable.onlinehandle1);
				popupWindow2.dismiss();
				showWindow3(tab3);
			}
			return false;
		}
	};

	/**
	 * popupWindow3的触摸拦截，触摸其他菜单区域时切换到对应的弹出框
	 */
	private OnTouchListener touchListener3 = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			// This popup is checked with column rule 2: 1 for a touch left of its column, 3 for a
			// touch right of it.
			int rangeNum = getRangeNumber(event.getX(), event.getY(), 2, popupWindow3);
			Log.e("raada", rangeNum + "");
			if (rangeNum == 3)
			{
				tab1.setBackgroundResource(R.drawable.mylove);
				tab2.setBackgroundResource(R.drawable.msgquery1);
				tab3.setBackgroundResource(R.drawable.onlinehandle);
				popupWindow3.dismiss();
				showWindow2(tab2);
			}
			else if (rangeNum == 1)
			{
				tab1.setBackgroundResource(R.drawable.mylove1);
				tab2.setBackgroundResource(R.drawable.msgquery);
				tab3.setBackgroundResource(R.drawable.onlinehandle);
				popupWindow3.dismiss();
				showWindow1(tab1);
			}
			return false;
		}
	};

	/**
	 * 根据手指坐标，判断手指位于屏幕的区域
	 * 
	 * @param x X坐标
	 * @param y Y坐标
	 * @return 手指所位于的区域序号，不在其他菜单区域时为0
	 */
	private int getRangeNumber(float x, float y, int popupColumn, PopupWindow popWindow)
	{
		// Returns 0 unless the touch is below the popup's bottom edge (y greater than popup
		// height) and outside the popup's own column. Rule 1 assumes the popup starts offsetX from
		// the screen's left edge, so a screen x equals x + offsetX.
		int result = 0;
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		int popWindowHeight = popWindow.getHeight();
		// Same offset the show methods pass to showAsDropDown, so x can be converted from
		// popup-relative to column boundaries.
		int offsetX = (width / 3 - popWindow.getWidth()) / 2;

		if (popupColumn == 1)
		{
			// For a 720 px screen, offsetX is 15. x from 225 up to but not including 465 maps to
			// 2, and x of 465 or more maps to 3. Anything left of 225 stays 0.
			if (y > popWindowHeight && !(x < width / 3 - offsetX))
			{
				if (x >= width / 3 - offsetX && x < width * 2 / 3 - offsetX)
				{
					result = 2;
				}
				else if (x >= width * 2 / 3 - offsetX)
				{
					result = 3;
				}
			}
		}
		else if (popupColumn == 2)
		{
			// The popup's own column spans x from -offsetX up to but not including width/3 -
			// offsetX. Anything left of it gives 1, and anything right of it gives 3.
			if (y > popWindowHeight && !(x >= -offsetX && x < width / 3 - offsetX))
			{
				if (x < -offsetX)
				{
					result = 1;
				}
				else
				{
					result = 3;
				}
			}
		}
		else if (popupColumn == 3)
		{
			if (y > popWindowHeight && !(x >= -offsetX && x < width / 3 - offsetX))
			{
				// Only the band one column-width to the left of the popup's column gives 2. Every
				// other out-of-column touch, including ones to the right, gives 1.
				if (x < -offsetX && x >= -offsetX - width / 3)
				{
					result = 2;
				}
				else
				{
					result = 1;
				}
			}
		}
		return result;
	}

	protected void setEditTextValue(int viewId, String text)
	{
		// The id must belong to a TextView or a subclass such as EditText in the current layout,
		// or the cast fails.
		TextView textView = (TextView) findViewById(viewId);
		textView.setText(text);
	}

	/**
	 * Returns whether a user is already logged in. When not, it also starts the login flow with
	 * this activity set on the shared LoginCheck instance, so callers should stop their own work
	 * on false.
	 */
	protected boolean checkLogin()
	{
		LoginCheck loginCheck = LoginCheck.getInstance();
		loginCheck.setActivity(this);
		boolean hasLogined = loginCheck.checkLogined();
		if (!hasLogined)
		{
			loginCheck.login();
		}
		return hasLogined;
	}

	/**
	 * 关闭当前页面并重新登录
	 */
	protected void reLogin()
	{
		LoginCheck loginCheck = LoginCheck.getInstance();
		loginCheck.setActivity(this);
		// finish() only asks for the activity to close, so this activity can still be passed to
		// the login flow right after.
		finish();
		loginCheck.login();
	}

	/**
	 * 右侧按钮点击事件
	 * 
	 * @param srcView
	 */
	public void rightBtnClick(View srcView)
	{

	};

	/**
	 * 设置activity头部title
	 * 
	 * @param title
	 */
	public void setActivityHeaderTitle(String title)
	{

		// headerTitleView is only assigned by lookupHeaderFooter, so this needs
		// setContentView(int) to have run with the header enabled.
		headerTitleView.setText(title);
	}

	public String getActivityHeaderTitle()
	{

		return headerTitleView.getText().toString();
	}

	/**
	 * 重载
	 * 
	 * @param id
	 */
	public void setActivityHeaderTitle(int id)
	{

		// Takes a string resource id, which the TextView resolves itself.
		headerTitleView.setText(id);
	}

	/**
	 * 重写
	 * 
	 * @param v
	 */
	protected void onHeaderButtonHandler(View v)
	{

	}

	public ViewGroup getHeaderLayout()
	{

		return headerLayout;
	}

	public TableLayout getFooterLayout()
	{

		return footerLayout;
	}

	public ImageButton getHeaderLeftButton()
	{
		return headerLeftButton;
	}

	public ImageButton getHeaderRightButton()
	{
		return headerRightButton;
	}

	public TextView getHeaderTitleView()
	{
		return headerTitleView;
	}

	public RelativeLayout getHeaderButtonLayout()
	{
		return headerButtonLayout;
	}

	public Button getTab3()
	{
		return tab3;
	}

	public void setTab3(Button tab3)
	{
		this.tab3 = tab3;
	}

	public Button getTab2()
	{
		return tab2;
	}

	public void setTab2(Button tab2)
	{
		this.tab2 = tab2;
	}

	public Button getTab1()
	{
		return tab1;
	}

	public void setTab1(Button tab1)
	{
		this.tab1 = tab1;
	}

	public PopupWindow getPopupWindow3()
	{
		return popupWindow3;
	}

	/**
	 * The show methods build a popup only when this field is null, so whatever is set here is what
	 * the next tap shows and reconfigures.
	 */
	public void setPopupWindow3(PopupWindow popupWindow3)
	{
		this.popupWindow3 = popupWindow3;
	}

	public PopupWindow getPopupWindow1()
	{
		return popupWindow1;
	}

	public void setPopupWindow1(PopupWindow popupWindow1)
	{
		this.popupWindow1 = popupWindow1;
	}

	public PopupWindow getPopupWindow2()
	{
		return popupWindow2;
	}

	public void setPopupWindow2(PopupWindow popupWindow2)
	{
		this.popupWindow2 = popupWindow2;
	}

	public ListView getLv_group()
	{
		return lv_group;
	}

	public void setLv_group(ListView lv_group)
	{
		this.lv_group = lv_group;
	}

	public View getView()
	{
		return view;
	}

	public void setView(View view)
	{
		this.view = view;
	}

	public boolean isContainedHeader()
	{
		return isContainedHeader;
	}

	/**
	 * Must be called before setContentView(int) to skip the header lookup for layouts without a
	 * header.
	 */
	public void setContainedHeader(boolean isContainedHeader)
	{
		this.isContainedHeader = isContainedHeader;
	}

}
