/*
 * Shows the details of one message. onCreate sets the layout and title, binds eight EditTexts,
 * then calls initData. initData copies eight string extras from the launching intent into those
 * fields. The extra keys are the same ones MessageQueryActivity puts when a list row is tapped.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/**
 * 留言查询详细信息页面
 * */

public class MessageDetailActivity extends DetailListActivity {

	/** 用户名编辑框*/
	private EditText userNameEditText;
	/** 用户地址编辑框*/
	private EditText userAdrrEditText;
	/** 联系电话编辑框*/
	private EditText phoneEditText;
	/** 留言时间编辑框*/
	private EditText timeEditText;
	/** 留言类型编辑框*/
	private EditText typeEditText;
	/** 留言状态编辑框*/
	private EditText stateEditText;
	/** 备注编辑框*/
	private EditText remarkEditText;
	/** 留言内容编辑框*/
	private EditText contentEditText;
	
	/**
	 * Set as the header title in onCreate.
	 */
	protected String activityNameString = "留言详情";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		setActivityHeaderTitle(activityNameString);
		userNameEditText = (EditText)findViewById(R.id.userName);
		userAdrrEditText = (EditText)findViewById(R.id.userAdrr);
		phoneEditText = (EditText)findViewById(R.id.phone);
		timeEditText = (EditText)findViewById(R.id.time);
		typeEditText = (EditText)findViewById(R.id.type);
		stateEditText = (EditText)findViewById(R.id.state);
		remarkEditText = (EditText)findViewById(R.id.beizhu);
		contentEditText = (EditText)findViewById(R.id.content);
		// Must run after the findViewById calls above, because initData writes into the fields
		// they assign.
		initData();
	}
	
	/**
	 * Each field takes the extra with the matching key. getStringExtra returns null for any key
	 * the intent lacks. "remark" fills the field bound to R.id.beizhu.
	 */
	private void initData(){
		Intent intent = this.getIntent();
		userNameEditText.setText(intent.getStringExtra("userName"));
		userAdrrEditText.setText(intent.getStringExtra("userAdrr"));
		phoneEditText.setText(intent.getStringExtra("phone"));
		timeEditText.setText(intent.getStringExtra("time"));
		typeEditText.setText(intent.getStringExtra("type"));
		stateEditText.setText(intent.getStringExtra("state"));
		remarkEditText.setText(intent.getStringExtra("remark"));
		contentEditText.setText(intent.getStringExtra("content"));
	}
	
}
