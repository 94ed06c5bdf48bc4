/*
 * Teacher OA menu screen: a four-cell grid whose taps open other activities. initView fills
 * gridItem through setGridData, binds it with a SimpleAdapter and attaches grid_ocl, which maps
 * the tapped position to a target screen. Every intent carries a title and a jumpCode. The send
 * record and receive record cells open the same list screen and differ only in jumpCode 5 or 6.
 */
package com.qx.fchj150301.willingox.act.jxt.navfun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActMsgWorkList;

import java.util.ArrayList;
import java.util.HashMap;

public class WActTeaCherOA extends BaseActivity {
	private Button btn_left,btn_right;
	private TextView tv_title;
	/**
	 * jumpCode values passed to the opened screens; 5 is also sent for the notice and contacts
	 * cells.
	 */
	public static final int JUNMP4SendLog = 5;
	public static final int JUNMP4ReceiveLog = 6;
	private GridView gridView;
	/**
	 * One map per grid cell, keyed by ItemImage and ItemText; its order is the position order
	 * grid_ocl switches on.
	 */
	private ArrayList<HashMap<String, Object>> gridItem; 

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_oa);
		initView();
	}

	private void initView() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("教师OA");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		gridView = (GridView) findViewById(R.id.oa_gridview);
		// Must run before the adapter is built, since gridItem is null until then.
		setGridData();
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				gridItem,// 数据源   
				R.layout.oa_grid_item,// 显示布局
				new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.grid_imageview, R.id.grid_textview }); // 数据绑定
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(grid_ocl);
	}

	/**
	 * Only the back button is attached to this listener.
	 */
	private OnClickListener ocl = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			default: 
				break; 
			}
		} 
	};

	private OnItemClickListener grid_ocl = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow the add order in setGridData, so reordering one without the other
			// opens the wrong screen for a cell.
			switch (position) {
			// 发通知
			case 0:
				Intent intent = new Intent(WActTeaCherOA.this,
						WActSendMsg.class);
				intent.putExtra("jumpCode", JUNMP4SendLog);
				intent.putExtra("title", "发通知");
				startActAnim(intent);
				break;
			// 发送记录
			case 1:
				Intent intent12 = new Intent(WActTeaCherOA.this,
						WActMsgWorkList.class);
				intent12.putExtra("jumpCode", JUNMP4SendLog);
				intent12.putExtra("title", "发送记录");
				startActAnim(intent12);
				break;
			// 教师通讯录
			case 2:
				Intent intent1 = new Intent(WActTeaCherOA.this,
						WActContacts.class);
				intent1.putExtra("jumpCode", JUNMP4SendLog);
				intent1.putExtra("title", "教师通讯录");
				startActAnim(intent1);
				break;

			// 接收记录
			case 3:
				Intent intent0 = new Intent(WActTeaCherOA.this,
						WActMsgWorkList.class);
				intent0.putExtra("jumpCode", JUNMP4ReceiveLog);
				intent0.putExtra("title", "接收记录");
				startActAnim(intent0);
				break;
			}
		}
	};

	private void setGridData() {

		// Each cell's drawable id and label are bound by the adapter to grid_imageview and
		// grid_textview; cells 1 and 3 share the same drawable.
		gridItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.oaftzh);
		map.put("ItemText", "发通知");
		gridItem.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemImage", R.drawable.oalishijilu);
		map1.put("ItemText", "发送记录");
		gridItem.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.oatxl);
		map2.put("ItemText", "教师通讯录");
		gridItem.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.oalishijilu);
		map3.put("ItemText", "接收记录");
		gridItem.add(map3);

	}
}
