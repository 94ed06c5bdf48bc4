package com.qx.fchj150301.willingox.act.jxt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.act.WActHome;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActChatMsgList;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActMsgWorkList;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActTextMsgList;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.BanjiKjAc;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActChectScore;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActContacts;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActGrowthProcess;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSafetyDetail;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSalarySta2;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSendMsg;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActTeaCherOA;
import com.qx.fchj150301.willingox.entity.MsgListData;
import com.qx.fchj150301.willingox.entity.PushMsgData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home tab with a function grid and a five-row message list. Both are rebuilt from
 * WillingOXApp.userData.usertype whenever the tab is shown, resumed or told to update.
 */
public class WFgmtJxt extends BaseFgmt implements WActHome.OnUpDataFgmt  {
	private GridView gridView;
	private ListView listView;
	private IndexListAdp listAdp;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private SimpleAdapter saImageItems;
	private TextView tv_newmsg;
	private ArrayList<MsgListData> msgList;
	private Context mContext;
	private String TAG="WFgmtJxt";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mContext=getActivity();
		View v=inflater.inflate(R.layout.fgmt_jxt, null);
		initView(v);
		return v;
	}

	@Override
	public void onResume() {
		// Refreshes only while this tab is the visible one; setUserVisibleHint keeps isdisPlay in
		// step.
		if(isdisPlay){
			setGridData();
			if(saImageItems!=null)saImageItems.notifyDataSetChanged();
			setListData();
			upDataMsgUI();
			if(listAdp!=null)listAdp.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private boolean isdisPlay=false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isdisPlay=isVisibleToUser;
		// This can run before onCreateView, so setGridData and setListData create their lists if
		// needed and the adapter calls are null-checked.
		if(isVisibleToUser){
			setGridData();
			if(saImageItems!=null)saImageItems.notifyDataSetChanged();
			setListData();
			upDataMsgUI();
			if(listAdp!=null)listAdp.notifyDataSetChanged();
		}
	}
	private void initView(View v){
		tv_newmsg=(TextView) v.findViewById(R.id.findex_textview_newmsg);
		tv_newmsg.setVisibility(View.GONE);
		gridView=(GridView) v.findViewById(R.id.findex_gridview);		
		lstImageItem=new ArrayList<>();
		setGridData();
		saImageItems=new SimpleAdapter(getActivity(), lstImageItem, R.layout.index_grid_item,
				new String[]{"ItemImage","ItemText"}, new int[]{R.id.grid_imageview,R.id.grid_textview});
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(grid_ocl);
		listView=(ListView) v.findViewById(R.id.findex_listview);
		setListData();
		listAdp=new IndexListAdp(getActivity());
		listView.setAdapter(listAdp);
		listView.setOnItemClickListener(list_oicl);
		upDataMsgUI();
	}
	/**
	 * Row order here is the position contract for grid_ocl. Rows 0–3 exist for everyone; rows 4–7
	 * (homework, comments, notices, teacher OA) exist only when usertype is 1. Reordering or
	 * adding items means changing the switch too.
	 */
	private void setGridData(){
		if(lstImageItem==null){
			lstImageItem=new ArrayList<>();
		}
		lstImageItem.clear();
		HashMap<String, Object> map=new HashMap<>();
		map=new HashMap<>();
		map.put("ItemImage", R.drawable.kaoqin);
		map.put("ItemText", "考勤");
		lstImageItem.add(map);
		map=new HashMap<>();
		map.put("ItemImage", R.drawable.chengzhang);
		map.put("ItemText", "成长历程");
		lstImageItem.add(map);
		map=new HashMap<>();
		map.put("ItemImage", R.drawable.tongxunlu);
		map.put("ItemText", "通讯录");
		lstImageItem.add(map);
		map=new HashMap<>();
		map.put("ItemImage", R.drawable.chachj);
		map.put("ItemText", "查成绩");
		lstImageItem.add(map);
		if(WillingOXApp.userData.usertype==1){
			map=new HashMap<>();
			map.put("ItemImage", R.drawable.buzhizy);
			map.put("ItemText", "布置作业");
			lstImageItem.add(map);
			map=new HashMap<>();
			map.put("ItemImage", R.drawable.fpingyu);
			map.put("ItemText", "发评语");
			lstImageItem.add(map);
			map=new HashMap<>();
			map.put("ItemImage", R.drawable.ftongzhi);
			map.put("ItemText", "发通知");
			lstImageItem.add(map);
			map=new HashMap<>();
			map.put("ItemImage", R.drawable.jiaoshioa);
			map.put("ItemText", "教师OA");
			lstImageItem.add(map);
		}
	}
	/**
	 * Row order must match the cases in list_oicl. Every rebuild resets num to 0 and date to
	 * empty, so callers run upDataMsgUI afterwards to reload counts from the database.
	 * upDataListData finds rows by msgType, so each row needs a distinct type.
	 */
	private void setListData(){
		if(msgList==null)msgList=new ArrayList<>();
		msgList.clear();
		MsgListData msdlistdata=new MsgListData();
		msdlistdata.resID=R.drawable.tongzhi;
		msdlistdata.title="通知";
		msdlistdata.content="通知消息提示";
		msdlistdata.date="";
		msdlistdata.num=0;
		// Notices use type 1 for usertype 0 and type 7 for usertype 1. Any other usertype leaves
		// msgType at its default.
		if(WillingOXApp.userData.usertype==0){
			msdlistdata.msgType=1;
		}else if(WillingOXApp.userData.usertype==1){
			msdlistdata.msgType=7;
		}
		msgList.add(msdlistdata);
		msdlistdata=new MsgListData();
		msdlistdata.resID=R.drawable.liaotian;
		msdlistdata.title="聊天";
		msdlistdata.content="聊天消息提示";
		msdlistdata.date="";
		msdlistdata.num=0;
		msdlistdata.msgType=14;
		msgList.add(msdlistdata);
		msdlistdata=new MsgListData();
		msdlistdata.resID=R.drawable.zouye;
		msdlistdata.title="作业";
		msdlistdata.content="作业消息提示";
		msdlistdata.date="";
		msdlistdata.num=0;
		msdlistdata.msgType=3;
		msgList.add(msdlistdata);	
		msdlistdata=new MsgListData();
		msdlistdata.resID=R.drawable.kongjian;
		msdlistdata.title="班级空间";
		msdlistdata.content="班级空间消息提示";
		msdlistdata.date="";
		msdlistdata.num=0;
		msdlistdata.msgType=9;
		msgList.add(msdlistdata);	
		msdlistdata=new MsgListData();
		msdlistdata.resID=R.drawable.pingyu;
		msdlistdata.title="评语";
		msdlistdata.content="评语消息提示";
		msdlistdata.date="";
		msdlistdata.num=0;
		msdlistdata.msgType=2;
		msgList.add(msdlistdata);			
	}
	class ViewHold{
		ImageView simgv;
		TextView title;
		TextView content;
		TextView date;
		TextView num;
		ImageView list_img_red;
	}
	private class IndexListAdp extends BaseAdapter{
		private LayoutInflater layoutInflator;
		public IndexListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return msgList.size();
		}
		@Override
		public Object getItem(int position) {
			// Clicks are dispatched by position, so item and id are not used.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold vh=null;
			if(convertView==null){
				vh=new ViewHold();
				convertView=layoutInflator.inflate(R.layout.index_list_item, null);
				vh.simgv=(ImageView) convertView.findViewById(R.id.list_imageview);
				vh.title=(TextView) convertView.findViewById(R.id.list_textview_title);
				vh.num=(TextView) convertView.findViewById(R.id.list_textview_num);
				vh.date=(TextView) convertView.findViewById(R.id.list_textview_date);
				vh.list_img_red=(ImageView) convertView.findViewById(R.id.list_img_red);
				convertView.setTag(vh);
			}
			vh=(ViewHold) convertView.getTag();
			vh.simgv.setImageResource(msgList.get(position).resID);
			vh.title.setText(msgList.get(position).title);
			Log.e(TAG,"msgList.get(position).date==" + msgList.get(position).date);
			vh.date.setText(msgList.get(position).date);
			// Only icon, title and date are bound; the count view is hidden on every row.
			vh.num.setVisibility(View.GONE);
			return convertView;
		}
		
	}
	private AdapterView.OnItemClickListener grid_ocl=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				Intent intent=null;
				if(WillingOXApp.userData.usertype==1){
					intent=new Intent(getActivity(), WActSalarySta2.class);
					intent.putExtra("title", "统计考勤");
					startActAnim(intent);
				}else{
					intent=new Intent(getActivity(), WActSafetyDetail.class);
					intent.putExtra("jumpCode", 1);
					intent.putExtra("userid", WillingOXApp.userData.userid);
					intent.putExtra("title", WillingOXApp.userData.realname);
					startActAnim(intent);				
				}
				break;
			case 1://成长历程
				if(WillingOXApp.userData.usertype==1){
					intent=new Intent(getActivity(), WActContacts.class);
					intent.putExtra("jumpCode", 3);
					intent.putExtra("title", "选择学生");
					startActAnim(intent);
				}else{
					intent=new Intent(getActivity(), WActGrowthProcess.class);
					intent.putExtra("title", WillingOXApp.userData.realname);
					intent.putExtra("userid", WillingOXApp.userData.userid);
					startActAnim(intent);
				}
				break;
			case 2:
				intent=new Intent(getActivity(), WActContacts.class);
				intent.putExtra("jumpCode", 1);
				intent.putExtra("title", "通讯录");
				startActAnim(intent);
				break;
			case 3:
				if(WillingOXApp.userData.usertype==1){
					intent=new Intent(getActivity(), WActContacts.class);
					intent.putExtra("jumpCode", 4);
					intent.putExtra("title", "选择学生");
					startActAnim(intent);
				}else{
					intent=new Intent(getActivity(), WActChectScore.class);
					intent.putExtra("title", WillingOXApp.userData.realname);
					intent.putExtra("userid", WillingOXApp.userData.userid);
					startActAnim(intent);
				}
				break;
			case 4://布置作业
				intent=new Intent(getActivity(), WActSendMsg.class);
				intent.putExtra("jumpCode", 1);
				intent.putExtra("title", "布置作业");
				startActAnim(intent);
				break;
			case 5://发评语
				intent=new Intent(getActivity(), WActSendMsg.class);
				intent.putExtra("jumpCode", 2);
				intent.putExtra("title", "发评语");
				startActAnim(intent);
				break;
			case 6://发通知
				intent=new Intent(getActivity(), WActSendMsg.class);
				intent.putExtra("jumpCode", 3);
				intent.putExtra("title", "发通知");
				startActAnim(intent);
				break;
			case 7://教师oa
				intent=new Intent(getActivity(), WActTeaCherOA.class);
				intent.putExtra("title", "教师OA");
				startActAnim(intent);
				break;
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener list_oicl=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent;
			// Cancels the notification with id 0 on any row click.
			WillingOXApp.mNotificationManager.cancel(0);
			// Row 0 is skipped because its count is the overall unread total read from the
			// database, not a per-type count. For other rows the stored count for their msgType
			// and this user is cleared first, then the in-memory row.
			if(position>0&&msgList.get(position).num>0){
				WillingOXApp.dbHelpser.updataCount(msgList.get(position).msgType, WillingOXApp.userData.userid,0);
				msgList.get(position).num=0;
				if(listAdp!=null)listAdp.notifyDataSetChanged();
			}
			switch (position) {
			case 0:
				intent=new Intent(getActivity(), WActMsgWorkList.class);
				if(WillingOXApp.userData.usertype==0){//家长走学校通知
					intent.putExtra("jumpCode", 2);
					intent.putExtra("title", "通知");
					startActAnim(intent);
				}else{
					intent.putExtra("jumpCode", 2);
					intent.putExtra("title", "OA通知");
					startActAnim(intent);
				}
				break;
			case 1://聊天
				intent=new Intent(getActivity(), WActChatMsgList.class);
				intent.putExtra("title", "聊天");
				startActAnim(intent);
				break;
			case 2://作业
				intent=new Intent(getActivity(), WActMsgWorkList.class);
				intent.putExtra("jumpCode", 1);
				intent.putExtra("title", "往期作业");
				startActAnim(intent);
				break;
			case 3://班级空间
				Log.e(TAG,"WillingOXApp.userData.usertype  ==" + WillingOXApp.userData.usertype);
				if(WillingOXApp.userData.usertype==0){
					intent=new Intent(getActivity(),BanjiKjAc.class);
					intent.putExtra("jumpCode", 22);
					startActAnim(intent);
				}else{
					intent=new Intent(getActivity(),BanjiKjAc.class);
					intent.putExtra("jumpCode", 23);
					startActAnim(intent);
				}
				break;
			case 4://评语
				if(WillingOXApp.userData.usertype==0){
					intent=new Intent(getActivity(), WActTextMsgList.class);
					intent.putExtra("jumpCode", 0x08);
					intent.putExtra("title", "评语");
					startActAnim(intent);
				}else{
					intent=new Intent(getActivity(), WActTextMsgList.class);
					intent.putExtra("jumpCode", 0x09);
					intent.putExtra("title", "评语");
					startActAnim(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void upDataUI(int msgtype){
		PushMsgData pushmsg=WillingOXApp.dbHelpser.getPushMsg(msgtype, WillingOXApp.userData.userid);
		msgList.get(0).content=WillingOXApp.spf.getString("newMsg", "");
		msgList.get(0).num=(int) WillingOXApp.dbHelpser.getNoAllCurNum(WillingOXApp.userData.userid);
		// Here row 0 is set first, so a push message whose type matches row 0 replaces that
		// content and count.
		if(pushmsg!=null){
			upDataListData(pushmsg);
			if(listAdp!=null)listAdp.notifyDataSetChanged();
		}
	}
	
	public void upDataMsgUI(){
		ArrayList<PushMsgData> plist=WillingOXApp.dbHelpser.getAllPushMsg(WillingOXApp.userData.userid);
		int size=plist.size();
		for(int i=0;i<size;i++){
			PushMsgData pmd=plist.get(i);
			upDataListData(pmd);
		}
		// Runs after the loop so row 0 always shows the "newMsg" preference text and the overall
		// unread total, even when a push message of the notice type was applied above.
		msgList.get(0).content=WillingOXApp.spf.getString("newMsg", "");
		msgList.get(0).num=(int) WillingOXApp.dbHelpser.getNoAllCurNum(WillingOXApp.userData.userid);
		System.out.println("msgList.get(0).num    :" + msgList.get(0).num);
		if(listAdp!=null)listAdp.notifyDataSetChanged();
	}
	
	/**
	 * Copies date, count and text from the push message into the first row with the same msgType.
	 * A message with no matching row changes nothing. Chat rows (type 14) show a fixed text
	 * instead of the message.
	 */
	private void upDataListData(PushMsgData pushmsg){
		int size=msgList.size();
		System.out.println("count    :" + pushmsg.count + "   msdg:" +pushmsg.msg+" msgType:"+pushmsg.msgType);
		for(int i=0;i<size;i++){
			MsgListData mld=msgList.get(i);
			
			if(mld.msgType!=pushmsg.msgType)continue;
			mld.date=pushmsg.date;
			mld.num = pushmsg.count;
			mld.content=pushmsg.msg;
			if (mld.msgType == 14){
				mld.content = "新聊天消息";
			}
			break;
		}
	}

	@Override
	public void onUpDataFgmtMsgUI(int msgType) {
		upDataUI(msgType);
	}

	@Override
	public void onUpdataFgmtUI(int upDataCode) {
		// The grid is rebuilt too, because its items depend on usertype.
		setGridData();
		if(saImageItems!=null)saImageItems.notifyDataSetChanged();
		setListData();
		upDataMsgUI();
		if(listAdp!=null)listAdp.notifyDataSetChanged();
		
	}
	
}
