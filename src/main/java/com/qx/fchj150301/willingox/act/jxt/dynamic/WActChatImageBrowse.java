/*
 * Shows one image full size in a PhotoView. onCreate inflates the layout, and initView wires the
 * title bar, reads the "imgurl" extra and then calls setData, which hands that address to the
 * shared ImageLoader with the app-wide display options. The left title button closes the screen
 * through exitAct.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;

import uk.co.senab.photoview.PhotoView;

public class WActChatImageBrowse extends BaseActivity{

	private Button btn_left,btn_right;
	private TextView tv_title;

	private PhotoView photoView;

	private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.fgmt_bjkj_imglist_browse);
        initView();
    }

    private void initView() {

    	btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);

		tv_title.setText("图片大图浏览");
		
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitAct();
			}
		});

		// A missing extra leaves url null, and setData calls startsWith on it, so callers must
		// pass "imgurl".
		url = getIntent().getStringExtra("imgurl");

		photoView = (PhotoView) findViewById(R.id.imgdetail_photo);
		RelativeLayout rl_lay = (RelativeLayout) findViewById(R.id.rl_imglay);
		// The rl_imglay block of this layout is hidden, leaving only the title bar and the photo
		// view on screen.
		rl_lay.setVisibility(View.GONE);
		
		setData();
	}


	/** 设置数据及控件响应 */
	private void setData(){
		/** 开源加载图片框架加载大图 */
		ImageLoader.getInstance().displayImage(
				url.startsWith("http") ? url
						: "file://" + url,
						photoView,
						WillingOXApp.options);
	}
}
