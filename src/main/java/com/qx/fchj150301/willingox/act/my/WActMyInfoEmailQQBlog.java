/*
 * Edits a single email, QQ or blog value and hands it back. initValues reads the
 * "Myinfo2Addemailqqblog" extra into Flag2ac (1 email, 2 qq, 3 blog) and must run before
 * initWidget, which shows only the matching input row. Tapping btn_add_qq_myinfo puts the typed
 * text as "data" and the kind as "flag" on the launching intent, returns it with result code 2 and
 * finishes. WActMyInfo.onActivityResult reads those same extras and that same code.
 */
package com.qx.fchj150301.willingox.act.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.act.BaseActivity;

public class WActMyInfoEmailQQBlog extends BaseActivity implements View.OnClickListener {
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;
	/** 用来记录跳转过来的是 邮箱 qq 还是 博客 */
	private int Flag2ac;

	private LinearLayout linearlayout_email;
	private LinearLayout linearlayout_qq;
	private LinearLayout linearlayout_blog;
	private EditText et_email;
	private EditText et_qq;
	private EditText et_blog;

	private Button btn_add_qq_myinfo;

	private String mEmail;
	private String mQQ;
	private String mBlog;

	private Context mContext;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.wact_my_info_email_qq_blog);
		mContext = WActMyInfoEmailQQBlog.this;
		initValues();
		initWidget();
	}

	/**
	 * 初始化传过来的值
	 */
	private void initValues() {
		// A missing or unknown extra leaves Flag2ac at 0, so none of the branches in initWidget or
		// onClick run.
		String values = getIntent()
				.getStringExtra("Myinfo2Addemailqqblog");
		if ("email".equals(values)) {
			/*
			 * 用来记录跳转过来的是 邮箱来着
			 */
			Flag2ac = 1;
		} else if ("qq".equals(values)) {
			Flag2ac = 2;
		} else if ("blog".equals(values)) {
			Flag2ac = 3;
		}
	}

	/**
	 * 初始化组件
	 */
	private void initWidget() {
		// 标题
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("添加资料");
		// 标题-返回
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);

		linearlayout_email = (LinearLayout) findViewById(R.id.linearlayout_email);
		linearlayout_qq = (LinearLayout) findViewById(R.id.linearlayout_qq);
		linearlayout_blog = (LinearLayout) findViewById(R.id.linearlayout_blog);

		et_email = (EditText) findViewById(R.id.et_email);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_blog = (EditText) findViewById(R.id.et_blog);

		// Only the row for the chosen kind is visible, so only one EditText is read on submit.
		if (1 == Flag2ac) {// 邮箱
			linearlayout_email.setVisibility(View.VISIBLE);
			linearlayout_qq.setVisibility(View.GONE);
			linearlayout_blog.setVisibility(View.GONE);
		} else if (2 == Flag2ac) {// QQ
			linearlayout_email.setVisibility(View.GONE);
			linearlayout_qq.setVisibility(View.VISIBLE);
			linearlayout_blog.setVisibility(View.GONE);
		} else if (3 == Flag2ac) {// 博客
			linearlayout_email.setVisibility(View.GONE);
			linearlayout_qq.setVisibility(View.GONE);
			linearlayout_blog.setVisibility(View.VISIBLE);
		}
		btn_add_qq_myinfo = (Button) findViewById(R.id.btn_add_qq_myinfo);

		btn_add_qq_myinfo.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_btn_left:
			exitAct();
			break;
		case R.id.btn_add_qq_myinfo:
			// Stays null when Flag2ac is 0, and then no "flag" extra is added either.
			String etDate = null;
			// The launching intent is reused as the result, so it still carries
			// "Myinfo2Addemailqqblog" alongside the new extras.
			intent = getIntent();
			
             if (1 == Flag2ac) {
				// Text is returned untrimmed; WActMyInfo trims it later when it submits.
				etDate = et_email.getText().toString();
				intent.putExtra("flag", "email");
			} else if (2 == Flag2ac) {
				etDate = et_qq.getText().toString();
				intent.putExtra("flag", "qq");
			} else if (3 == Flag2ac) {
				etDate = et_blog.getText().toString();
				intent.putExtra("flag", "blog");
			}
             intent.putExtra("data", etDate);
             // 设置结果，并进行传送  
             setResult(2, intent);  
			finish();
			break;
		default:
			break;
		}
	}
}
