/*
 * Screen that loads the current user's classes from the server into a single-choice list, then
 * either returns the chosen class to the caller or creates a photo album in it. onCreate calls
 * initView, which reads the intent extras, wires the views and starts getGradeClass. The list, the
 * adapter and the item-click handler share gradeList and the selected grade. The jumpCode extra
 * decides whether picking a row returns a result at once or whether the send button posts the
 * album with the typed name.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic.space;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.GradeData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WActGrageAndClass extends BaseActivity{
	private TextView tv_title,tv_selectTitle;
	private Button btn_left,btn_right,btn_Send;
	private ListView listView;
	private LinearLayout linearEdit;
	private EditText et_name;
	/**
	 * Class picked by the last row click, or null until the user taps a row; addPhotoAlbum refuses
	 * to run while it is null.
	 */
	private GradeData grade;
	/**
	 * Starts empty so the adapter can report zero rows before the network reply arrives;
	 * getGradeClass later swaps in a new list object.
	 */
	private ArrayList<GradeData> gradeList;
	GradeListAdp gradeAdp;
	private int jumpCode; //大于1时只选择班级并返回结果,否则创建相册
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gradeclass_list);
		initView();
	}
	private void initView(){
		// Missing extra gives 0, which means album-creation mode.
		jumpCode = getIntent().getIntExtra("jumpCode", 0);
		String title = getIntent().getStringExtra("title");
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText(title);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		listView = (ListView) findViewById(R.id.gmsg_listview);
		linearEdit = (LinearLayout) findViewById(R.id.lined);
		et_name = (EditText) findViewById(R.id.send_et_title);
		tv_selectTitle = (TextView) findViewById(R.id.send_tv_grade);
		btn_Send = (Button) findViewById(R.id.send_btn_send);
		btn_Send.setOnClickListener(ocl);
		// In pick-only mode the name field, the class label and the send button are hidden, so a
		// row tap is the only way to finish.
		if(jumpCode > 1){
			linearEdit.setVisibility(View.GONE);
			et_name.setVisibility(View.GONE);
			tv_selectTitle.setVisibility(View.GONE);
			btn_Send.setVisibility(View.GONE);
		}
		gradeList = new ArrayList<GradeData>();
		// The adapter reads the gradeList field on each call instead of keeping its own copy, so
		// replacing the field and calling notifyDataSetChanged is enough to refresh the rows.
		gradeAdp = new GradeListAdp(this);
		listView.setAdapter(gradeAdp);
		listView.setOnItemClickListener(list_ocl);
		getGradeClass();
	}
	/**
	 * Posts userid and, on resultcode 0 with a non-empty "list" array, converts the array through
	 * NetsHelper and shows it; other result codes, an empty list, a parse error or a failed
	 * request only show a toast and leave the list as it was.
	 */
	private void getGradeClass(){
		if(!NetsHelper.checkConnection(this)){
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}else{
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",WillingOXApp.userData.userid));
			waitingDialong(this, "正在获取班级...");
			new NetWorkHelper(WillingOXApp.URL+"mobileAp/getTecherClassList.shtml", params,new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers,String response) {
					progressDialog.dismiss();
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if(resultcode!=0)
							Toast.makeText(WActGrageAndClass.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
						else{
							JSONArray ja = jsonObj.getJSONArray("list");
							if(ja.length() == 0)
								Toast.makeText(WActGrageAndClass.this, "没有班级~!", Toast.LENGTH_SHORT).show();
							else{
								NetsHelper netsHelper = new NetsHelper();
								gradeList = netsHelper.jsonToGradeData(ja);
								gradeAdp.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(WActGrageAndClass.this, "获取班级失败,数据解析错误!", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onResponseFailed(String response) {
					progressDialog.dismiss();
					Toast.makeText(WActGrageAndClass.this, response, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Runs only after the click handler has checked that the trimmed name is not empty, and needs
	 * a selected class whose roleid is set.
	 */
	private void addPhotoAlbum(){
		if(!NetsHelper.checkConnection(this)){
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}else{
			if(grade == null || grade.roleid == null)
				Toast.makeText(this, "请选择班级!", Toast.LENGTH_SHORT).show();
			else{
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid",WillingOXApp.userData.userid));
				params.add(new BasicNameValuePair("classid",grade.roleid));
				// The name is taken again from the field without trimming, so any surrounding
				// spaces are sent as typed.
				params.add(new BasicNameValuePair("albumname",et_name.getText().toString()));
				waitingDialong(this, "正在创建...");
				new NetWorkHelper(WillingOXApp.URL+"mobileAp/addAlbum.shtml", params,new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers,String response) {
						// If the screen is already closing when the reply comes back, the dialog
						// and toasts are skipped entirely.
						if(!isFinishing()){
						progressDialog.dismiss();
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(response);
							int resultcode = jsonObj.getInt("resultcode");
							if(resultcode!=0)
								Toast.makeText(WActGrageAndClass.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
							else{
								Toast.makeText(WActGrageAndClass.this, "相册创建成功", Toast.LENGTH_SHORT).show();
								// On success the screen is closed through exitAct.
								exitAct();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(WActGrageAndClass.this, "创建结果未知,数据解析错误!", Toast.LENGTH_SHORT).show();
						}
						}
					}
					@Override
					public void onResponseFailed(String response) {
						if(!isFinishing()){
						progressDialog.dismiss();
						Toast.makeText(WActGrageAndClass.this, response, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
	
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_btn_left:
				exitAct();
				break;
			case R.id.send_btn_send:
				// A name made only of spaces trims to "" and is rejected here before any request
				// is made.
				String phosName = et_name.getText().toString().trim();
				if("".equals(phosName))
					Toast.makeText(WActGrageAndClass.this, "请输入相册名称!", Toast.LENGTH_SHORT).show();
				else{
					addPhotoAlbum();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Keeps exactly one row marked: the clicked row gets isSelect true and every other row is
	 * cleared, so the check mark moves instead of adding up.
	 */
	private AdapterView.OnItemClickListener list_ocl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			int size = gradeList.size();
			for(int i=0; i<size; i++){
				if(i == position)
					gradeList.get(i).isSelect = true;
				else
					gradeList.get(i).isSelect = false;
			}
			grade = gradeList.get(position);
			gradeAdp.notifyDataSetChanged();
			// Pick-only mode returns at once with the class id and name as extras; -1 is
			// Activity.RESULT_OK.
			if(jumpCode >1){
				Intent intent = new Intent();
				intent.putExtra("toclassid", grade.roleid);
				intent.putExtra("toclassName", grade.rolename);
				setResult(-1, intent );
				exitAct();
			}
		}
	};
	
	private class GradeListAdp extends BaseAdapter{
		private LayoutInflater  layoutInflator;
		public GradeListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return gradeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from gradeList by position, so getItem and getItemId are not
			// used for lookups.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold vh;
			// New rows are inflated once and their child views cached in a ViewHold tag; recycled
			// rows reuse that tag.
			if(convertView == null){
				vh = new ViewHold();
				convertView = layoutInflator.inflate(R.layout.roleslist_item, null);
				vh.avatar = (RoundImageView) convertView.findViewById(R.id.group_indicator);
				vh.name = (TextView) convertView.findViewById(R.id.group_name);
				vh.cb = (ImageView) convertView.findViewById(R.id.grouptreeitem_cb);
				convertView.setTag(vh);
			}
			vh = (ViewHold) convertView.getTag();
			// The avatar slot is always hidden in this list, but it stays INVISIBLE rather than
			// GONE, so the row keeps its layout space.
			vh.avatar.setVisibility(View.INVISIBLE);
			vh.name.setText(gradeList.get(position).rolename);
			// Both branches set the visibility because a recycled row may still show the check
			// mark of the row it held before.
			if(gradeList.get(position).isSelect)
				vh.cb.setVisibility(View.VISIBLE);
			else
				vh.cb.setVisibility(View.INVISIBLE);
			return convertView;
		}
		class ViewHold{
			RoundImageView avatar;
			TextView name;
			ImageView cb;
		}
	}
}
