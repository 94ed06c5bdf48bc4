/*
 * Lets the user pick whole classes or single people from grouped contact data, and returns the
 * choice as three string lists: class ids, person ids and names. The groups come from the static
 * TXLMapKey.lists cache, or from a TXLPre request when that cache is empty. The inner adapter
 * draws the groups and members, and its click handlers share three lists (classList, idsList,
 * nameList) with the confirm button, addAll and contains. Drawing a row also writes to these
 * lists. The confirm button then turns each fully selected class into a single class entry before
 * it sets the result.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.TXLMapKey;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.jxt.TXLPre;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *作用：选择班级或人员
 *传参为depid(班级id)  stu(人员id)  name(名字)  chose(是否选择班级)
 *返回为depid(班级的id)  stu(人员的id)  name(人员（班级）的名字)
 */
public class ActChose  extends FBaseAct{
	private ActChose context;
	public DialogLoading dailog;
	public MyExPandAdapter adapter;
	private ExpandableListView listView;
	/**
	 * Each group map keeps its id under TXLMapKey.ids, its name under TXLMapKey.names and its
	 * member maps under TXLMapKey.collec; every member map uses ids, names and photos.
	 */
	private List<Map<String, Object>> lists=new ArrayList<Map<String,Object>>();//存储分组的list
	/**
	 * When true, the title asks for a class and the request uses getTeacherList; when false, the
	 * title asks for a student and the request uses getDate.
	 */
	public boolean chose;//是否只需要选中领导或者老师
	/**
	 * Once the rows have been drawn, a class id is kept here only while every member of that class
	 * is in idsList.
	 */
	private List<String> classList=new ArrayList<String>();//存储班级id
	private List<String> idsList=new ArrayList<String>();//存储人员的id
	/**
	 * Holds member names while the user is choosing; on confirm, a fully selected class puts its
	 * own name here in place of its members' names.
	 */
	private List<String> nameList=new ArrayList<String>();//存储人员姓名的list
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_txl);
		context = this;
		//加载对话框
		dailog=new DialogLoading(context, "正在加载");
		//设置头部
		chose=getIntent().getBooleanExtra("chose", false);
		if (chose) {
			setText("请选择班级");
		}else {
			setText("请选择学生");
		}
		
		((PullToRefreshLayout) findViewById(R.id.pullLayout))
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.refreshFinish(0);
					}
					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				});
		ImageView iv_add=(ImageView) findViewById(R.id.iv_add);
		iv_add.setVisibility(View.VISIBLE);
		iv_add.setImageResource(R.drawable.recent);
		//添加选中的
		findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When nothing is selected, a toast is shown and the screen stays open.
				if (classList.size()==0&&idsList.size()==0) {
					ToaShow.popupToast(context, "请选择要发布的人群");
				}else {
					// For example, if class 7 has members 101 and 102 and both are selected, those
					// ids and names are removed and the class name is added, so the result carries
					// class "7" alone.
					for (int i = 0; i < lists.size(); i++) {//遍历所有的班级
						Map<String, Object> map=lists.get(i);
						if (classList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {//找出在选中列表里的班级
							//取出该班级的人员列表
							List<Map<String, Object>> list=(List<Map<String, Object>>) map.get(TXLMapKey.collec);
							if (contains(list)) {//如果班级是全选状态
								for (int j = 0; j < list.size(); j++) {
									Map<String, Object> map2=list.get(j);
									idsList.remove(String.valueOf(map2.get(TXLMapKey.ids)));
									nameList.remove((String)map2.get(TXLMapKey.names));
								}
								if (!nameList.contains((String)map.get(TXLMapKey.names))) 
									nameList.add((String)map.get(TXLMapKey.names));
							}else {//不是全选状态
								// A class that is only partly selected is dropped, and its chosen
								// members stay as single entries.
								classList.remove(String.valueOf(map.get(TXLMapKey.ids)));
								if (nameList.contains((String)map.get(TXLMapKey.names))) 
									nameList.remove((String)map.get(TXLMapKey.names));
							}
						}
					}
					LogShow.i("idsList"+idsList.toString()+"===classid"+classList.toString()+"==maplist"+nameList.toString());
					Intent intent=new Intent();
					intent.putStringArrayListExtra("depid", 
							(ArrayList<String>) classList);
					intent.putStringArrayListExtra("stu",(ArrayList<String>) idsList);
					intent.putStringArrayListExtra("name",(ArrayList<String>) nameList);
					// The caller gets result code 10 with the extras depid, stu and name.
					context.setResult(10, intent);
					finish();
				}
			}
		});
		//初始化列表
		classList.clear();
		idsList.clear();
		nameList.clear();
		classList.addAll(getIntent().getStringArrayListExtra("depid"));
		idsList.addAll(getIntent().getStringArrayListExtra("stu"));
		nameList.addAll(getIntent().getStringArrayListExtra("name"));
		//搞列表加载
		listView=(ExpandableListView) findViewById(R.id.pullExpandListView);
		adapter=new MyExPandAdapter();
		listView.setAdapter(adapter);
		// The cached groups are shared across screens, so a second visit skips the network
		// request.
		if (TXLMapKey.lists==null||TXLMapKey.lists.size()==0) {
			dailog.show("正在加载");
			//请求数据
			TXLPre txl=new TXLPre();
			if (chose) {
				txl.actionEntity.methodName="getTeacherList";
			}else{
				txl.actionEntity.methodName="getDate";
			}
			// The user id comes from the "info" preferences and defaults to 0.
			txl.actionEntity.paramMap.put(UrlPath.userid, getSharedPreferences("info", Context.MODE_PRIVATE).getLong("userid", 0));
			PresenterManager.getInstance();
			PresenterManager.onAction(txl, new IActionChange() {
				
				@Override
				public void onAction(StautsCode stautsCode, Object action) {
					dailog.dismiss();
					if (stautsCode == StautsCode.SUCCEED) {
						// 参数action是所请求到的数据，根据自己的要求对这个数据进行处理
						List<Map<String, Object>> tempList=(List<Map<String, Object>>) action;
						// The result fills both this screen's list and the shared cache; addAll
						// runs before the refresh so that classes chosen earlier show their
						// members as ticked.
						lists.clear();
						lists.addAll(tempList);
						TXLMapKey.lists.clear();
						TXLMapKey.lists.addAll(lists);
						addAll();
						adapter.updata();
					} else {
						ToaShow.popupToast(context, action.toString());
						// On failure the message is shown and the screen closes.
						exitAct();
					}
				}
			});
		}else {
			lists.clear();
			lists.addAll(TXLMapKey.lists);
			addAll();
			adapter.updata();
		}
	}
	/**
	 *  老师分组列表控件的适配器
	 *
	 */
	private class MyExPandAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return lists.size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public int getChildrenCount(int groupPosition) {
			return ((List<Map<String, Object>>) (lists.get(groupPosition)).get(TXLMapKey.collec)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return lists.get(groupPosition);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			List<Map<String, Object>> list=(List<Map<String, Object>>)(lists.get(groupPosition).get(TXLMapKey.collec));
			return list.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// For example, group 2 with 5 children and child 3 gives 2*5+3 = 13.
			return groupPosition * getChildrenCount(groupPosition) + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// 填充view
			if (convertView == null) {
				convertView = LayoutInflater.from(context.getApplicationContext()).inflate(
						R.layout.contacts_group_item, null);
			}

			// 更新item内容
			final Map<String, Object> map=lists.get(groupPosition);
			TextView group_name = (TextView) convertView.findViewById(R.id.group_name);
			group_name.setText((String) map.get(TXLMapKey.names));

			//找到选择框添加点击事件
			final ImageView box = (ImageView) convertView.findViewById(R.id.grouptreeitem_cb);
			box.setVisibility(View.VISIBLE);
			TextView onlinecount = (TextView) convertView.findViewById(R.id.online_count);
			onlinecount.setVisibility(View.VISIBLE);
			//跳过中间的list
			final List<Map<String, Object>> maps=(List<Map<String, Object>>) map.get(TXLMapKey.collec);
			// Counts the members found in idsList to build the "selected/total" label and choose
			// the box state.
			int count=maps.size();
			int selected=0;
			for (int i = 0; i < maps.size(); i++) {
				if (idsList.contains(String.valueOf(maps.get(i).get(TXLMapKey.ids)))) {
					selected++;
				}
			}
			onlinecount.setText(selected+"/"+count);
			// A group with no members shows 0/0 and counts as fully selected.
			if (selected==count) {
				box.setImageResource(R.drawable.chose_yes);
				// The tag set here tells the click handler which action to take: 1 means clear the
				// group, -1 means select all of it.
				box.setTag(1);
			}else{
				box.setImageResource(R.drawable.chose_no);
				box.setTag(-1);
			}
			//右侧单选点击事件
			box.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ((Integer)v.getTag()==1) {//点击取消全选
						box.setImageResource(R.drawable.chose_no);
						//修改成员的选中方式
						for (int i = 0; i < maps.size(); i++) {
							Map<String, Object> mp=maps.get(i);
							idsList.remove(String.valueOf(mp.get(TXLMapKey.ids)));
							nameList.remove(String.valueOf(mp.get(TXLMapKey.names)));
						}
						if (classList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
							classList.remove(String.valueOf(map.get(TXLMapKey.ids)));
						}
						v.setTag(-1);
					}else{//全选
						box.setImageResource(R.drawable.chose_yes);
						for (int i = 0; i < maps.size(); i++) {
							Map<String, Object> mp=maps.get(i);
							// Member ids must be Integer objects here; any other type throws
							// ClassCastException.
							Integer id=(Integer)mp.get(TXLMapKey.ids);
							if (!idsList.contains(String.valueOf(id))) {
								idsList.add(String.valueOf(id));
							}
							if (!nameList.contains(String.valueOf(mp.get(TXLMapKey.names)))) {
								nameList.add(String.valueOf(mp.get(TXLMapKey.names)));
							}
						}
						if (!classList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
							classList.add(String.valueOf(map.get(TXLMapKey.ids)));
						}
						box.setTag(1);
					}
					// Redrawing updates the counts and the child checkboxes, and it keeps avatars
					// that are already loaded.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.contacts_item, null);
			}
			//跳过中间的列表 	
			final List<Map<String, Object>> list=(List<Map<String, Object>>)(lists.get(groupPosition).get(TXLMapKey.collec));

			ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.icon);
			final Map<String, Object> map = list.get(childPosition);
			// isImage is false after a checkbox refresh, so ticking a box reloads only avatars the
			// row does not already show.
			String photo=(String)map.get(TXLMapKey.photos);
			if (isImage||ivAvatar.getTag()==null||!ivAvatar.getTag().equals(photo)) {
				ImageLoader.getInstance().displayImage(photo,
						ivAvatar,ImageSetting.setRoundImage());
				ivAvatar.setTag(photo);
			}	
			TextView tvUsername = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			tvUsername.setText((String)map.get(TXLMapKey.names));
			convertView.findViewById(R.id.iv_call).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_duanxin).setVisibility(View.GONE);
			CheckBox box=(CheckBox) convertView.findViewById(R.id.checkbox);
			box.setVisibility(View.VISIBLE);
			// Drawing a row brings nameList in line with idsList for this member, so names are
			// added and removed here and not in the click handler.
			if (idsList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
				box.setChecked(true);
				if (!nameList.contains(String.valueOf(map.get(TXLMapKey.names)))) {
					nameList.add(String.valueOf(map.get(TXLMapKey.names)));
				}
			}else {
				if (nameList.contains(String.valueOf(map.get(TXLMapKey.names)))) {
					nameList.remove(String.valueOf(map.get(TXLMapKey.names)));
				}
				box.setChecked(false);
			}
			box.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click changes only idsList; the redraw that follows updates nameList and
					// classList.
					if (((CheckBox)v).isChecked()) {
						//添加到选择列表中
						if (!idsList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
							idsList.add(String.valueOf(map.get(TXLMapKey.ids)));
						}
					}else {
						//从选择列表中移除
						if (idsList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
							idsList.remove(String.valueOf(map.get(TXLMapKey.ids)));
						}
					}
					notifyDataSetChanged();
				}
			});
			// Together with the next check, this leaves the class id in classList only when every
			// member is selected; a single selected member is added here and then removed below.
			if (idsList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
				if (!classList.contains(String.valueOf(lists.get(groupPosition).get(TXLMapKey.ids)))) {
					classList.add(String.valueOf(lists.get(groupPosition).get(TXLMapKey.ids)));
				}
			}
			//判断是否含有此人
			//判断父班级是否已经勾选
			if (contains(list)) {
				if (!classList.contains(String.valueOf(lists.get(groupPosition).get(TXLMapKey.ids)))) {
					classList.add(String.valueOf(lists.get(groupPosition).get(TXLMapKey.ids)));
				}
			}else {
				if (classList.contains(String.valueOf(lists.get(groupPosition).get(TXLMapKey.ids)))) {
					classList.remove(String.valueOf(lists.get(groupPosition).get(TXLMapKey.ids)));
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		/**
		 * Starts as true, so the first draw loads every avatar.
		 */
		private boolean isImage=true;
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Set after the notify call, so a click-driven redraw reuses the avatars each row
			// already shows.
			isImage=false;
		}
		public void updata(){
			notifyDataSetChanged();
			// Set after the notify call, so the layout pass that follows reloads every avatar.
			isImage=true;
		}
	}
	/**
	 *  把选中班级里的人员加入选择列表
	 */
	private void addAll(){
			// Turns each class id passed in by the caller into member entries; a name is added
			// only when the member's id was missing, so ids and names already present are not
			// duplicated.
			for (int i = 0; i < lists.size(); i++) {
				Map<String, Object> cla=lists.get(i);
				if (classList.contains(String.valueOf(cla.get(TXLMapKey.ids)))) {//此班级在待选择的班里
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> stu=(List<Map<String, Object>>) cla.get(TXLMapKey.collec);
					for (int j = 0; j < stu.size(); j++) {
						Map<String, Object> mi=stu.get(j);
						if (!idsList.contains(String.valueOf(mi.get(TXLMapKey.ids)))) {
							idsList.add(String.valueOf(mi.get(TXLMapKey.ids)));
							nameList.add(String.valueOf(mi.get(TXLMapKey.names)));
						}
					}					
				}
			}
	}
	//判断现有的list是否已经包含了特定list的元素
	private boolean contains(List<Map<String, Object>> ls){
		// Returns false at the first member missing from idsList; an empty list returns true.
		for (int i = 0; i < ls.size(); i++) {
			Map<String, Object> m=ls.get(i);
			if (!idsList.contains(String.valueOf(m.get(TXLMapKey.ids)))) {//不包含
				return false;
			}
		}
		return true;
	}
}
