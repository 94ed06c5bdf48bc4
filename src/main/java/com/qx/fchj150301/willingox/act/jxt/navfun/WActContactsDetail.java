/*
 * Shows the contact stored in willingOXApp.contacts: name, phone, round avatar, and a list of
 * family members with their own numbers. All of this is read from that shared object, not from the
 * intent, so it has to be filled in before the activity starts. Three buttons open the system SMS
 * composer, the dialer, or the in-app chat screen for the contact. Each family row has its own SMS
 * and dial buttons.
 */
package com.qx.fchj150301.willingox.act.jxt.navfun;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActChat;
import com.qx.fchj150301.willingox.customview.RoundImageView;

public class WActContactsDetail extends BaseActivity {

	private RoundImageView rimg; // 头像
	private TextView tv_name;// 姓名
	private TextView tv_phone;// 电话
	private Button btn_sendsm;// 发短信
	private Button btn_call;// 打电话
	private Button btn_msg;// 发消息
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;
	private ListView listView;
	private RelationListAdp rlAdp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contacts_detail);
		initView();
	}

	private void initView() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("联系人详请");
		btn_left.setVisibility(View.VISIBLE);
		// ocl is a field initializer, so it is already set when the constructor runs, before
		// onCreate calls this method, even though it is declared further down.
		btn_left.setOnClickListener(ocl);
		rimg = (RoundImageView) findViewById(R.id.contacts_headimg);
		tv_name = (TextView) findViewById(R.id.contacts_name);
		tv_phone = (TextView) findViewById(R.id.contacts_phonenum);
		btn_sendsm = (Button)findViewById(R.id.contacts_sendmsg);
		btn_call = (Button)findViewById(R.id.contacts_call);
		btn_msg = (Button)findViewById(R.id.contacts_msg);
		listView = (ListView) findViewById(R.id.relation_listview);
		rlAdp=new RelationListAdp(this);
		listView.setAdapter(rlAdp);
		
		tv_name.setText("姓名 : "+willingOXApp.contacts.name);
		tv_phone.setText("电话 : "+willingOXApp.contacts.mobilephone);
		rimg.isCircle=2;
		// The avatar loads asynchronously into the round image view with the app-wide display
		// options.
		ImageLoader.getInstance().displayImage(willingOXApp.contacts.avatarUr, rimg,WillingOXApp.options);
	
	   //下方三个按钮的点击事件
		btn_sendsm.setOnClickListener(ocl);
		btn_call.setOnClickListener(ocl);
		btn_msg.setOnClickListener(ocl);
	}
	
	// 三个button及返回按钮的View.OnClickListener
	private View.OnClickListener ocl = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.contacts_sendmsg:
				// ACTION_SENDTO with an smsto: URI opens a messaging app with the number already
				// filled in; nothing is sent automatically.
				Uri uri = Uri.parse("smsto:"+willingOXApp.contacts.mobilephone);
				Intent intent_sendmsg = new Intent(Intent.ACTION_SENDTO, uri);  
				startActivity(intent_sendmsg);
				break;
			case R.id.contacts_call:
				// ACTION_DIAL only puts the number into the dialer; the user still has to start
				// the call.
				Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+willingOXApp.contacts.mobilephone));
				startActivity(intent_call);
				break;
			case R.id.contacts_msg:
				// Chat opens only when the contact has a non-null, non-empty clientID. The chat
				// screen gets the name, clientID, user ID and avatar URL as extras; otherwise a
				// toast says the contact is unreachable.
				if(willingOXApp.contacts.clientID!=null&&!"".equals(willingOXApp.contacts.clientID)){
					Intent it = new Intent(WActContactsDetail.this,WActChat.class);
					it.putExtra("title",willingOXApp.contacts.name);
					it.putExtra("toClientID",willingOXApp.contacts.clientID);//接收消息方的ClientID
					it.putExtra("toUserID", willingOXApp.contacts.ID); //接收消息方的userID
					it.putExtra("photo", willingOXApp.contacts.avatarUr);
					startActAnim(it);
				}else{
					Toast.makeText(WActContactsDetail.this, " 对方不在线,或未安装应用!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.title_btn_left:
				exitAct();
				break;
			}
		}
	};
	
	/**
	 * Reads willingOXApp.contacts.familys at each call, so the row count always matches that list
	 * as it currently stands.
	 */
	private class RelationListAdp extends BaseAdapter {

		private LayoutInflater layoutInflator;

		public RelationListAdp(Context context) {
			this.layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return willingOXApp.contacts.familys.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHold vh = new ViewHold();
				convertView = layoutInflator.inflate(R.layout.contacts_relation_item, null);
				vh.relation = (TextView) convertView.findViewById(R.id.contact_relation_item_name);
				vh.phone = (TextView) convertView.findViewById(R.id.contact_relation_item_phone);
				vh.btn_Send = (Button) convertView.findViewById(R.id.contact_relation_item_sendmsg);
				vh.bnt_Call = (Button) convertView.findViewById(R.id.contact_relation_item_call);
				convertView.setTag(vh);
			}
			ViewHold vh = (ViewHold) convertView.getTag();
			vh.relation.setText(willingOXApp.contacts.familys.get(position).relationship);
			vh.phone.setText(willingOXApp.contacts.familys.get(position).mobliePhone);
			// Copied to a final local so each row's listeners use that row's number. Both
			// listeners are reset on every bind, so a recycled row never dials or texts the number
			// it showed before.
			final String familyPhone = willingOXApp.contacts.familys.get(position).mobliePhone;
			vh.btn_Send.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					Uri uri = Uri.parse("smsto:"+familyPhone);
					Intent intent_sendmsg = new Intent(Intent.ACTION_SENDTO, uri);  
					startActivity(intent_sendmsg);						
				}
			});
			vh.bnt_Call.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+familyPhone));
					startActivity(intent_call);	
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the labels and buttons of one family row, looked up once when the row is inflated.
	 */
	class ViewHold {
		TextView relation;
		TextView phone;
		Button btn_Send;
		Button bnt_Call;
	}
	
}
