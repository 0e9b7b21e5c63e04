/*
 * Presents a form for requesting a change to an electricity customer's account, prefills it from
 * the logged-in user's profile, checks it and sends it to a remote service. onCreate builds three
 * spinners and the text fields. The first spinner's position picks which row of the parallel type
 * and typeValue tables fills the second spinner. rightBtnClick reads every field, checks them in a
 * fixed order and posts fifteen named values through HttpService. Its handler turns the JSON
 * result code into a dialog; on session errors it clears the application's stored UserView.
 */
package com.highsoft.gzmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header's right button reaches this screen through the rightBtnClick override, and the left
 * button through the onclick listener.
 */
public class BusinessApplicationActivity extends HeaderFooterActivity
{
  /**
   * Used as the header title and as the title of every message dialog this screen shows.
   */
  protected String activityNameString = "变更申请";
  /**
   * Filled from UserView in onCreate. It and areaSubCode stay null when no user view exists, and
   * are then sent as null values.
   */
  private String areaCode;
  private String areaSubCode;
  private EditText cardId;
  private EditText contactAddrEditText;
  private EditText contactPerson;
  private EditText contactPhone;
  private EditText elecLevel;
  /**
   * elecType holds spinner labels and elecValue holds the codes sent for them, paired by index.
   * For example, spinner position 0 sends "100", so both arrays must keep the same 11 entries in
   * the same order.
   */
  private String[] elecType;
  private String elecValue[] =
  {
    "100", "300", "400", "500", "600", "700", "800", "900", "260", "200", "110"
  };

  /**
   * Copied from UserView.getAreaSubCode in onCreate and sent under the key YDQY.
   */
  private String elecZone;
  private EditText email;
  private String hideName;
  private String realName;
  private EditText requestInfo;
  /**
   * Row of type and typeValue that typeSpinner2 was last filled from. It starts at 0 to match the
   * adapter built from type[0] in onCreate.
   */
  private int typePosition = 0;
  /**
   * Same shape as type: 17 rows holding 1, 2 or 5 codes, where typeValue[r][c] is the code for the
   * label type[r][c].
   */
  private String[][] typeValue;
  private EditText userNameEditText;
  private EditText userNoEditText;
  /**
   * Second-level labels, one row for each entry of the first spinner, indexed by that spinner's
   * position.
   */
  private String[][] type;
  protected Spinner elecSpinner;
  protected Spinner typeSpinner;
  protected Spinner typeSpinner2;

  public BusinessApplicationActivity()
  {
	  // Assigned here rather than at the field, but before onCreate, so the elec spinner adapter
	  // can read it.
	  this.elecType = new String[] { "大工业用电", "商业", "趸售", "居民生活", "非居民", "农业生产", 
	      "农业排灌", "其它用电", "非工业", "普通工业", "工商业及其它用电" };
  }

  /**
   * Pressing KEYCODE_BACK closes this screen. Other keys return false
   * without calling super.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled = false;
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
      finish();
      handled = true;
    }
    return handled;
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // When checkLogin returns false, no layout is set and none of the view fields or spinners are
    // assigned.
    if (checkLogin())
    {
      setContentView(R.layout.business_application);
      setActivityHeaderTitle(this.activityNameString);
      getHeaderRightButton().setVisibility(View.VISIBLE);
      getHeaderRightButton().setBackgroundResource(R.drawable.confirm_state);
      getHeaderLeftButton().setOnClickListener(this.onclick);
      this.typeSpinner = (Spinner)findViewById(R.id.change_type);
      // Labels come from R.array.chaBus_type, while rightBtnClick reads codes from
      // R.array.chaBus_type_value at the same position. Both resource arrays and the rows of type
      // must therefore line up by index.
      ArrayAdapter localArrayAdapter1 = new ArrayAdapter(this, R.layout.spinner, getResources().getStringArray(R.array.chaBus_type));
      localArrayAdapter1.setDropDownViewResource(R.layout.spinner_item);
      this.typeSpinner.setAdapter(localArrayAdapter1);
      
    	// Row 4, for example, offers two labels, so typeSpinner2 shows two choices when the first
    	// spinner is at position 4.
    	type = new String[][]{{"非永久性减容"}, {"减容恢复"}, {"暂停"}, {"暂停恢复"}, {"暂换","暂换恢复"},
		  {"移表"},{"暂拆"},{"暂拆恢复"},{"更名"},{"过户", "批量过户"}, {"销户", "批量销户"}, {"改类"}, {"临时用电延期"}, 
		  {"业扩费用退费"}, {"公变新装","公变增容","公变减容","公变销户","线变和变户关系维护"},
		  {"受电装置变更"}, {"客户档案信息维护"}};
      
      typeValue = new String[][]{{"F-CSG-MK0514-01-01"}, {"F-CSG-MK0514-02-01"}, {"F-CSG-MK0514-03-01"}, {"F-CSG-MK0514-04-01"}, {"F-CSG-MK0514-05-01","F-CSG-MK0514-05-02"},
    		  {"F-CSG-MK0514-06-01"},{"F-CSG-MK0514-07-01"},{"F-CSG-MK0514-08-01"},{"F-CSG-MK0514-09-01"},{"F-CSG-MK0514-10-01","F-CSG-MK0514-10-02"}, {"F-CSG-MK0514-11-01","F-CSG-MK0514-11-02"}, 
    		  {"F-CSG-MK0514-12-01"}, {"F-CSG-MK0514-13-01"}, {"F-CSG-MK0514-14-01"}, {"F-CSG-MK0514-15-01","F-CSG-MK0514-15-02","F-CSG-MK0514-15-03","F-CSG-MK0514-15-04","F-CSG-MK0514-15-05"},
    		  {"F-CSG-MK0514-16-01"}, {"F-CSG-MK0514-17-01"}};
      
      this.typeSpinner2 = (Spinner)findViewById(R.id.change_type2);
      // Starts with row 0 so the second spinner is filled before any selection event arrives.
      ArrayAdapter localArrayAdapter2 = new ArrayAdapter(this, R.layout.spinner, this.type[0]);
      localArrayAdapter2.setDropDownViewResource(R.layout.spinner_item);
      this.typeSpinner2.setAdapter(localArrayAdapter2);
      this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
        	// Each selection builds a new adapter, which also resets typeSpinner2 to its first
        	// entry. For example, position 14 shows five labels, and picking the third later sends
        	// typeValue[14][2].
        	ArrayAdapter localArrayAdapter = new ArrayAdapter(BusinessApplicationActivity.this, R.layout.spinner, BusinessApplicationActivity.this.type[position]);
            localArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
            BusinessApplicationActivity.this.typeSpinner2.setAdapter(localArrayAdapter);
            // Stored so rightBtnClick indexes the same row the second spinner was filled from.
            BusinessApplicationActivity.this.typePosition = position;
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
      });
      this.elecSpinner = ((Spinner)findViewById(R.id.elec_type));
      ArrayAdapter localArrayAdapter3 = new ArrayAdapter(this, R.layout.spinner, this.elecType);
      localArrayAdapter3.setDropDownViewResource(R.layout.spinner_item);
      this.elecSpinner.setAdapter(localArrayAdapter3);
      this.userNoEditText = ((EditText)findViewById(R.id.userNoEdit));
      this.userNameEditText = ((EditText)findViewById(R.id.userNameEdit));
      this.contactAddrEditText = ((EditText)findViewById(R.id.contactAddress));
      this.contactPerson = ((EditText)findViewById(R.id.chaBus_contact));
      this.contactPhone = ((EditText)findViewById(R.id.contactPhone));
      this.requestInfo = ((EditText)findViewById(R.id.requestInfo));
      this.email = ((EditText)findViewById(R.id.email));
      this.cardId = ((EditText)findViewById(R.id.cardId));
      this.elecLevel = ((EditText)findViewById(R.id.elecLevel));
      
      // The logged-in profile is kept on GDMAApplication and shared with other screens.
      UserView userView = ((GDMAApplication)getApplication()).getUserView();
      
      // With no profile, the fields keep whatever the layout gives them and the area codes stay
      // null.
      if (userView == null)
        return;
      this.userNameEditText.setText(userView.getUserName());
      this.userNoEditText.setText(userView.getUserCode());
      this.contactAddrEditText.setText(userView.getAddress());
      this.cardId.setText(userView.getCardId());
      // The value from getInTouch is shown as the contact person and is still editable.
      this.realName = userView.getInTouch();
      this.hideName = FormatCommon.formatUserName(this.realName);
      this.contactPerson.setText(realName);
      this.contactPhone.setText(userView.getTelephone());
      this.email.setText(userView.getEmail());
      // elecZone and areaSubCode both come from getAreaSubCode, so the keys YDQY and GDDWBM carry
      // the same value.
      this.elecZone = userView.getAreaSubCode();
      this.areaCode = userView.getAreaCode();
      this.areaSubCode = userView.getAreaSubCode();
    }
  }
  
  /**
   * Attached to the header's left button in onCreate.
   */
  protected View.OnClickListener onclick = new View.OnClickListener()
  {
    public void onClick(View view)
    {
    	 // Hides the keyboard tied to the clicked view's window before the activity finishes.
    	 InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
         imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
         BusinessApplicationActivity.this.finish();
    }
  };

  public void rightBtnClick(View view)
  {
    // The superclass handler runs first, before any field is read or checked.
    super.rightBtnClick(view);   
 
    // Codes for the first spinner, indexed by the same positions as its labels.
    String[] dropListValues = getResources().getStringArray(R.array.chaBus_type_value); //更换的业务类型
    
    // If the first spinner is at position 2, for example, the code sent is entry 2 of
    // chaBus_type_value.
    String typeVal = dropListValues[this.typeSpinner.getSelectedItemPosition()];
	// Uses the stored row with the second spinner's position. For example, typePosition 9 and
	// sub-position 1 give typeValue[9][1].
	String typeVal2 = this.typeValue[this.typePosition][this.typeSpinner2.getSelectedItemPosition()];
	// The index comes straight from the elec spinner, and the code is taken from elecValue paired
	// with elecType.
	String elecVal = this.elecValue[this.elecSpinner.getSelectedItemPosition()];
	
	// Logs the chosen type code at error level under a fixed tag.
	Log.e("dadadfad",typeVal);
	
      // The user number, name, address and card id are sent as typed, with no checks.
      String userNameVal = this.userNameEditText.getText().toString();
      String userNoVal = this.userNoEditText.getText().toString();
      String userAdressVal = this.contactAddrEditText.getText().toString();
    
      String cardIdVal = this.cardId.getText().toString();
      String elecLevelVal = this.elecLevel.getText().toString();
      String contactPersonVal = this.contactPerson.getText().toString();
      String contactPhoneVal = this.contactPhone.getText().toString();
      String emailVal = this.email.getText().toString();
      String requestInfoVal = this.requestInfo.getText().toString();

      // Checks run in this order: capacity, contact person, phone, email, request text. Only the
      // first failure is reported, in a dialog, and nothing is sent.
      if ((elecLevelVal == null) || (elecLevelVal.trim().equals("")))
        MessageBox.showMessageDialog(this, this.activityNameString, "请输入申请容量。");
      else
      {
        if ((contactPersonVal != null) && (!contactPersonVal.trim().equals("")))
        {
          // length counts UTF-16 chars, so a five-character Chinese name is rejected and a
          // four-character one passes.
          if (contactPersonVal.length() > 4)
          {
        	  MessageBox.showMessageDialog(this, this.activityNameString, "联系人字数为4个字以内。");
          }
          else
          {
        	  if ((contactPhoneVal != null) && (!contactPhoneVal.trim().equals("")))
              {
                // What counts as a valid phone or landline number is decided by
                // FormCheck.checkIsPhoneOrTel.
                if (FormCheck.checkIsPhoneOrTel(contactPhoneVal))
                {
                  if ((emailVal != null) && (!emailVal.trim().equals("")))
                  {
                    if (FormCheck.checkEmailByValue(emailVal))
                    {
                      if ((requestInfoVal != null) && (!requestInfoVal.trim().equals("")))
                      {
                        // Bounds are inclusive on the accepted side: 9 chars is rejected as too
                        // short, 10 and 500 are accepted, and 501 is rejected as too long.
                        if (requestInfoVal.length() < 10)
                        {
                          MessageBox.showMessageDialog(this, this.activityNameString, "请详细记录信息（不少于10个汉字），方便与您联系。");
                        }
                        else if (requestInfoVal.length() > 500)
                        {
                          MessageBox.showMessageDialog(this, this.activityNameString, "申请说明不能多于500个汉字内容，请重新填写。");
                        }
                        else
                        {
                        	
                        	// name and values are paired by index, 15 each, so any key added or
                        	// moved must move with its value.
                        	String[] name = {"YWLB", "YWZL", "YDLB", "YHBH", "YHMC", "YDDZ", "ZJHM", "BZYL", "LXR", 
                            		 "LXDH", "EMAIL", "BZ", "YDQY", "DQBM", "GDDWBM"};
                        	String[] values = {typeVal, typeVal2, elecVal, userNoVal, userNameVal, userAdressVal, 
                               		 cardIdVal, elecLevelVal, contactPersonVal, contactPhoneVal,
                               		 emailVal, requestInfoVal, this.elecZone, this.areaCode, this.areaSubCode};

                          // Called with the parsed JSON reply to the request below. It returns
                          // true only on success.
                          HttpServiceHandler handler = new HttpServiceHandler()
                          {
                            public boolean handlerJSONResponse(JSONObject json, HttpResponse response)
                            {
                              String result = null;
                              String retMsg = null;
                              try
                              {
                                // Both keys are required. A reply missing "msg" lands in the
                                // failure branch even when "result" is "0".
                                result = json.getString("result");
                                retMsg = json.getString("msg");
                              }
                              catch (JSONException e)
                              {
                                MessageBox.showMessageDialog(BusinessApplicationActivity.this, BusinessApplicationActivity.this.activityNameString, "获取返回信息失败。");
                                return false;
                              }
                              // Result codes are handled as follows: "0" means accepted, "98"
                              // means the session expired, and "97" means the account is logged in
                              // elsewhere. An empty result gets a network-trouble message, and any
                              // other value shows the server's msg text.
                              if ("0".equals(result))
                              {
                                AlertDialog.Builder builder = new AlertDialog.Builder(BusinessApplicationActivity.this);
                                builder.setTitle("受理成功");
                                builder.setMessage(retMsg);
                                builder.setCancelable(true);
                                builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener()
                                {
                                  public void onClick(DialogInterface dialog, int which)
                                  {
                                    // Closing the success dialog with OK also closes the form.
                                    BusinessApplicationActivity.this.finish();
                                  }
                                });
                                builder.show();
                                // The only branch that returns true; the server's msg is shown as
                                // the body of the success dialog.
                                return true;
                              }
                              else if ("98".equals(result))
                              {
                                // Clears the stored profile before reLogin, so the next screen
                                // finds no user.
                                MessageBox.showMessageDialog(BusinessApplicationActivity.this, BusinessApplicationActivity.this.activityNameString, "登录已失效，请您重新登录。", new DialogInterface.OnClickListener()
                                {
                                  public void onClick(DialogInterface dialog, int which)
                                  {
                                    dialog.cancel();
                                    ((GDMAApplication)BusinessApplicationActivity.this.getApplication()).setUserView(null);
                                    BusinessApplicationActivity.this.reLogin();
                                  }
                                });
                              }
                              else if ("97".equals(result))
                              {
                                // Asks whether to force a new login. Confirming clears the profile
                                // and calls reLogin.
                                MessageBox.showConfirmDialog(BusinessApplicationActivity.this, BusinessApplicationActivity.this.activityNameString, "您的账号已在别处登录，是否强制登录？", new MessageBox.ConfirmDialogListener()
                                {
                                  public void onOK(DialogInterface dialog, int which)
                                  {
                                    dialog.cancel();
                                    ((GDMAApplication)BusinessApplicationActivity.this.getApplication()).setUserView(null);
                                    BusinessApplicationActivity.this.reLogin();
                                  }

                                  // Declining still clears the stored profile, but the form stays
                                  // open.
                                  public void onCancel(DialogInterface dialog, int which)
                                  {
                                    ((GDMAApplication)BusinessApplicationActivity.this.getApplication()).setUserView(null);
                                    dialog.cancel();
                                  }
                                });
                              }
                              else if ("".equals(result))
                                MessageBox.showMessageDialog(BusinessApplicationActivity.this, BusinessApplicationActivity.this.activityNameString, "抱歉，网络状况不好，请稍后重试。");
                              else
                                MessageBox.showMessageDialog(BusinessApplicationActivity.this, BusinessApplicationActivity.this.activityNameString, retMsg);
                              // Every non-success branch shows its dialog and then reports false.
                              return false;
                            }
                          };
                          try
                          {
                            
                        	// Sends the named values to the service operation changeBusinessApp1.
                        	// The reply arrives in handler, not as a return value.
                        	HttpService.getInstance().callService(this, "changeBusinessApp1", name, values, handler);
                          } catch (UnsupportedEncodingException e) {
                              // Thrown while the values are encoded. The user sees a
                              // transfer-error message and the form stays open.
                              MessageBox.showMessageDialog(this, this.activityNameString, "抱歉，与服务器传输数据时发生错误，请您稍后重试。");
                            }
                          
                        }
                      }
                      else
                      {
                        MessageBox.showMessageDialog(this, this.activityNameString, "请输入申请说明（10-500个汉字）。");
                      }
                    }
                    else
                    {
                      MessageBox.showMessageDialog(this, this.activityNameString, "请输入正确的邮箱地址。");
                    }
                  }
                  else
                  {
                    MessageBox.showMessageDialog(this, this.activityNameString, "请输入邮箱地址。");
                  }
                }
                else
                {
                  MessageBox.showMessageDialog(this, this.activityNameString, "请输入正确的联系电话，手机、固定电话（0000-0000000）均可。");
                }
              }
              else
              {
                MessageBox.showMessageDialog(this, this.activityNameString, "请输入联系电话，手机、固定电话（0000-0000000）均可。");
              }
          }
        }
        else
          MessageBox.showMessageDialog(this, this.activityNameString, "请输入联系人。");
      }
    }
  
}
