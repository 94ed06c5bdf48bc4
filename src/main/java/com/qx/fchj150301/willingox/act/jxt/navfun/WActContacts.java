/*
 * Shows a contact list grouped under headers in an expandable tree with a pinned group header,
 * loaded from the server whenever the header is pulled to refresh. Intent extras decide the mode:
 * jumpCode picks what a tapped contact opens and whether a sign-in/out menu appears, and isSelect
 * turns on checkbox selection. Selection lives on the group and contact entities themselves
 * (isSelect, selectedNum), which the adapter, the button handlers and the upload and return code
 * all read and change. The OK button either posts the selected IDs with the chosen menu index, or
 * returns comma-terminated ID and name lists to the caller through setResult.
 */
package com.qx.fchj150301.willingox.act.jxt.navfun;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.customview.PopMenus;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.customview.TreeListView;
import com.qx.fchj150301.willingox.entity.ContactGroupData;
import com.qx.fchj150301.willingox.entity.ContactsData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WActContacts extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, PopMenus.OnItemClickListener
{
	/**
	 * Groups shown by the adapter, which reads this field on every call, so it may be replaced by
	 * a fresh list as long as notifyDataSetChanged follows.
	 */
	private ArrayList<ContactGroupData> contactList;
	private TreeViewAdapter tvadp;
	private TreeListView listTreeView;
	private Button btn_left, btn_right;
	private TextView tv_title;
	private LayoutInflater mInflater;
	private Button btn_allSelect, btn_Ok, btn_cancle;
	/**
	 * Mode passed by the caller, defaulting to 1; values 1 to 5 are tested when a child is clicked
	 * or the refresh runs.
	 */
	private int jumpCode;
	/**
	 * ispy is read only by returnData, where true forces per-contact results even for fully
	 * selected groups; isSelect is checkbox mode and can be switched on later from the popup menu.
	 */
	private boolean ispy, isSelect;
	/**
	 * Index of the popup item last chosen, sent unchanged as cardflag by signInOrOut.
	 */
	private int qdflag;
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout bot_lay;
	private PopMenus popMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contacts_list);
		initView();
	}

	private void initView()
	{
		// When the extra is absent, 1 is used, which opens the contact detail screen on tap.
		jumpCode = getIntent().getIntExtra("jumpCode", 1);
		ispy = getIntent().getBooleanExtra("ispy", false);
		isSelect = getIntent().getBooleanExtra("isSelect", false);
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		bot_lay = (LinearLayout) findViewById(R.id.txl_bot_lay);
		// Only mode 2 wires the right title button and creates popMenu, so the title_btn_right
		// case in ocl is reachable only here.
		if (jumpCode == 2)
		{
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setText("考勤");
			btn_right.setOnClickListener(ocl);
			btn_allSelect = (Button) findViewById(R.id.all_select_bt);
			btn_Ok = (Button) findViewById(R.id.ok);
			btn_cancle = (Button) findViewById(R.id.cancle);
			btn_allSelect.setOnClickListener(ocl);
			btn_Ok.setOnClickListener(ocl);
			btn_cancle.setOnClickListener(ocl);
			// 弹出菜单 签到 签退
			popMenu = new PopMenus(WActContacts.this);
			popMenu.addItems(new String[] { "签退", "签到" });
			popMenu.setOnItemClickListener(this);
		}
		// The bottom bar starts visible only for an explicit select request; in mode 2 it appears
		// after a popup item is picked.
		if (isSelect)
		{
			bot_lay.setVisibility(View.VISIBLE);
			btn_allSelect = (Button) findViewById(R.id.all_select_bt);
			btn_Ok = (Button) findViewById(R.id.ok);
			btn_cancle = (Button) findViewById(R.id.cancle);
			btn_allSelect.setOnClickListener(ocl);
			btn_Ok.setOnClickListener(ocl);
			btn_cancle.setOnClickListener(ocl);

		}
		mInflater = LayoutInflater.from(WActContacts.this);
		listTreeView = (TreeListView) findViewById(R.id.contact_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.contact_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		// Starts the header refresh at once so the list loads without the user pulling.
		mPullToRefreshView.headerRefreshing();
		// Inflates the group layout as the pinned header that TreeListView fills through
		// configureTreeHeader.
		listTreeView.setHeaderView(mInflater.inflate(R.layout.contacts_group_item, listTreeView, false));
		listTreeView.setGroupIndicator(null);
		contactList = new ArrayList<ContactGroupData>();
		tvadp = new TreeViewAdapter();
		listTreeView.setAdapter(tvadp);
		listTreeView.setOnChildClickListener(list_occl);
	}

	// 签到 弹出菜单的回调事件
	@Override
	public void onItemClick(int index)
	{
		// Keeps the popup index for the later upload and switches the list into checkbox mode so
		// every row redraws with boxes.
		qdflag = index;
		isSelect = true;
		bot_lay.setVisibility(View.VISIBLE);
		tvadp.notifyDataSetChanged();
	}

	/**
	 * View holder cached on each row view through setTag so the child views are looked up once per
	 * inflated row.
	 */
	class ViewHandler
	{
		TextView text, num;
		RoundImageView img;
		CheckBox cb;
	}

	public class TreeViewAdapter extends BaseExpandableListAdapter implements TreeListView.TreeListAdapter
	{
		/**
		 * Shared holders that each getView call reassigns from the row's tag before use, so they
		 * hold only the row being bound.
		 */
		ViewHandler gvh, vh;
		/**
		 * Header click status per group position, filled by onHeadViewClick and read back with 0
		 * for groups never clicked.
		 */
		private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

		public Object getChild(int groupPosition, int childPosition)
		{
			return contactList.get(groupPosition).contactList.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		public int getChildrenCount(int groupPosition)
		{
			// Returns 0 while no groups are loaded, so a call before data arrives does not index
			// an empty list.
			return contactList.size() == 0 ? 0 : contactList.get(groupPosition).contactList.size();
		}

		public Object getGroup(int groupPosition)
		{
			return contactList.get(groupPosition);
		}

		public int getGroupCount()
		{
			return contactList.size();
		}

		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		public boolean hasStableIds()
		{
			// IDs are the positions themselves, so they stay stable only while the group and child
			// lists keep their order.
			return true;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			// Final copies let the checkbox listener created below capture the row's positions.
			final int groupPos = groupPosition;
			final int childPos = childPosition;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.contacts_item, null);
				vh = new ViewHandler();
				vh.text = (TextView) convertView.findViewById(R.id.contact_list_item_name);
				vh.num = (TextView) convertView.findViewById(R.id.cpntact_list_item_state);
				vh.img = (RoundImageView) convertView.findViewById(R.id.icon);
				vh.cb = (CheckBox) convertView.findViewById(R.id.treeitem_cb);
				convertView.setTag(vh);
			}
			// Reads the holder from the tag on both paths, so a recycled view binds the same way
			// as a new one.
			vh = (ViewHandler) convertView.getTag();
			vh.img.isCircle = 2;
			ImageLoader.getInstance().displayImage(contactList.get(groupPosition).contactList.get(childPosition).avatarUr, vh.img, WillingOXApp.options);
			vh.text.setText(Html.fromHtml(creatHtml(contactList.get(groupPosition).contactList.get(childPosition).name, contactList.get(groupPosition).contactList.get(childPosition).clientID)));
			String moblie = contactList.get(groupPosition).contactList.get(childPosition).mobilephone;
			// A number of at least 11 characters is shown with characters 3 to 6 masked:
			// "13812345678" becomes "138" + "****" + "5678"; shorter numbers show a no-number
			// label instead.
			if (moblie.length() < 11)
			{
				moblie = "无手机号";
			}
			else
			{
				moblie = moblie.substring(0, 3) + "****" + moblie.substring(7);
			}
			vh.num.setText(moblie);

			if (isSelect)
			{
				vh.cb.setVisibility(View.VISIBLE);
				vh.cb.setChecked(contactList.get(groupPosition).contactList.get(childPosition).isSelect);
				// A new listener is set on every bind because recycled rows move between positions
				// and would otherwise toggle the old contact.
				vh.cb.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setSelectChildData(groupPos, childPos);
					}
				});
			}
			else
			{
				vh.cb.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Builds the HTML for a name: a non-empty clientid gives a green online tag, otherwise a
		 * red offline tag, and either tag is closed before the name, e.g. "<font size=\"1\"
		 * color=\"red\">[离线] </font>Name".
		 */
		private String creatHtml(String name, String clientid)
		{
			StringBuffer sb = new StringBuffer();
			if (clientid != null && !"".equals(clientid))
			{
				if (clientid != null && !"".equals(clientid))
				{
					sb.append("<font size=\"3\" color=\"green\">");
					sb.append("[在线] ");
				}
			}
			else
			{
				sb.append("<font size=\"1\" color=\"red\">");
				sb.append("[离线] ");
			}
			sb.append("</font>");
			sb.append(name);
			return sb.toString();
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			final int grouppos = groupPosition;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.contacts_group_item, null);
				gvh = new ViewHandler();
				gvh.text = (TextView) convertView.findViewById(R.id.group_name);
				gvh.num = (TextView) convertView.findViewById(R.id.online_count);
				gvh.img = (RoundImageView) convertView.findViewById(R.id.group_indicator);
				gvh.cb = (CheckBox) convertView.findViewById(R.id.treeitem_cb);
				convertView.setTag(gvh);
			}

			gvh = (ViewHandler) convertView.getTag();
			gvh.text.setText(contactList.get(groupPosition).rolename);
			// Outside select mode the count shows just the number of children; select mode
			// overwrites it below.
			gvh.num.setText("" + getChildrenCount(groupPosition));

			if (isExpanded)
			{
				gvh.img.setImageResource(R.drawable.indicator_expanded);
			}
			else
			{
				gvh.img.setImageResource(R.drawable.indicator_unexpanded);
			}

			if (isSelect)
			{
				gvh.cb.setVisibility(View.VISIBLE);
				// Shows the count as selected over total, e.g. "2/5", and the group flag is
				// recomputed from these counts on each draw, so it is checked only when every
				// child is selected and the group is not empty.
				gvh.num.setText(contactList.get(groupPosition).selectedNum + "/" + getChildrenCount(groupPosition));
				if (contactList.get(groupPosition).selectedNum > 0 && contactList.get(groupPosition).selectedNum == getChildrenCount(groupPosition))
				{
					contactList.get(groupPosition).isSelect = true;
				}
				else
				{
					contactList.get(groupPosition).isSelect = false;
				}
				gvh.cb.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setChangeData(grouppos);
					}
				});
				// The listener is attached before setChecked, and setOnClickListener does not fire
				// on programmatic changes, so binding does not toggle the group.
				gvh.cb.setChecked(contactList.get(groupPosition).isSelect);
			}
			else
			{
				gvh.cb.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Toggles one contact and keeps the group's selectedNum in step: with 3 children and 2
		 * selected, selecting the third raises it to 3, and the next getGroupView marks the group
		 * selected; deselecting lowers it and clamps at 0, clearing the group flag.
		 */
		private void setSelectChildData(int grouppos, int childpos)
		{
			contactList.get(grouppos).contactList.get(childpos).isSelect = !contactList.get(grouppos).contactList.get(childpos).isSelect;
			if (contactList.get(grouppos).contactList.get(childpos).isSelect)
			{
				// When the count has already reached the number of children it is not raised
				// further; the group is flagged selected instead.
				if (contactList.get(grouppos).selectedNum < getChildrenCount(grouppos))
				{
					contactList.get(grouppos).selectedNum++;
				}
				else
				{
					contactList.get(grouppos).isSelect = true;
				}
			}
			else
			{
				contactList.get(grouppos).selectedNum--;
				if (contactList.get(grouppos).selectedNum <= 0)
				{
					contactList.get(grouppos).selectedNum = 0;
					contactList.get(grouppos).isSelect = false;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Toggles a whole group and copies its new state to every child, setting selectedNum to
		 * the child count or to 0.
		 */
		private void setChangeData(int grouppos)
		{
			int size = contactList.get(grouppos).contactList.size();
			contactList.get(grouppos).isSelect = !contactList.get(grouppos).isSelect;
			if (contactList.get(grouppos).isSelect)
			{
				for (int i = 0; i < size; i++)
				{
					contactList.get(grouppos).contactList.get(i).isSelect = true;
				}
				contactList.get(grouppos).selectedNum = getChildrenCount(grouppos);
			}
			else
			{
				for (int i = 0; i < size; i++)
				{
					contactList.get(grouppos).contactList.get(i).isSelect = false;
				}
				contactList.get(grouppos).selectedNum = 0;
			}
			notifyDataSetChanged();
		}

		/**
		 * Tells the tree list how to draw the pinned header: 2 on a group's last child, 0 on a
		 * collapsed group row (childPosition -1), 1 otherwise; e.g. with 3 children childPosition
		 * 2 returns 2, and for an empty group -1 equals childCount - 1, so 2 is returned even when
		 * collapsed.
		 */
		@Override
		public int getTreeHeaderState(int groupPosition, int childPosition)
		{
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1)
			{
				return 2;
			}
			else if (childPosition == -1 && !listTreeView.isGroupExpanded(groupPosition))
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}

		/**
		 * Fills the pinned header with the same name, count and checkbox rules as getGroupView,
		 * but without recomputing the group flag from the counts.
		 */
		@Override
		public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha)
		{
			((TextView) header.findViewById(R.id.group_name)).setText(contactList.get(groupPosition).rolename);
			String nums;
			CheckBox cb = (CheckBox) header.findViewById(R.id.treeitem_cb);
			if (isSelect)
			{
				cb.setVisibility(View.VISIBLE);
				nums = contactList.get(groupPosition).selectedNum + "/" + getChildrenCount(groupPosition);
				cb.setChecked(contactList.get(groupPosition).isSelect);
			}
			else
			{
				cb.setVisibility(View.INVISIBLE);
				nums = getChildrenCount(groupPosition) + "";
			}
			((TextView) header.findViewById(R.id.online_count)).setText(nums);

		}

		/**
		 * Treats a touch as a checkbox tap only inside a strip at the right edge as wide as the
		 * checkbox height plus 10 pixels: with width 720 and checkbox height 40, x from 670 up to
		 * 719 toggles the whole group and consumes the event.
		 */
		@Override
		public boolean onheadViewonTouchEvent(MotionEvent ev, View view, int groupPosition)
		{
			boolean result = false;
			CheckBox cb = (CheckBox) view.findViewById(R.id.treeitem_cb);
			int width = view.getMeasuredWidth();
			int heigth = view.getMeasuredHeight();
			if (ev.getX() >= width - cb.getHeight() - 10 && ev.getX() < width && ev.getY() <= heigth)
			{
				// Flips the header's own checkbox at once for feedback; the group data is toggled
				// next and the header is redrawn by invalidate.
				cb.setChecked(!cb.isChecked() ? true : false);
				setChangeData(groupPosition);
				listTreeView.invalidate();
				result = true;
			}
			return result;
		}

		@Override
		public void onHeadViewClick(int groupPosition, int status)
		{
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getHeadViewClickStatus(int groupPosition)
		{
			if (groupStatusMap.containsKey(groupPosition))
			{
				return groupStatusMap.get(groupPosition);
			}
			else
			{
				return 0;
			}
		}

	}

	/**
	 * Loading more is disabled in initView, so footer refresh does nothing.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// Mode 5 always loads the teacher list; otherwise user type 0 loads teachers and then
		// students, type 1 loads students only, and any other type starts no request.
		if (jumpCode == 5)
		{
			getTeacherContactsData();
		}
		else if (WillingOXApp.userData.usertype == 0)
		{
			getTeacherContactsData();
		}
		else if (WillingOXApp.userData.usertype == 1)
		{
			getStudentData();
		}
	}

	private View.OnClickListener ocl = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.title_btn_left:
				exitAct();
				break;
			case R.id.title_btn_right:
				// popMenu exists only in mode 2, the only mode in which this button gets the
				// listener.
				popMenu.showAsDropDown(v);
				break;
			case R.id.all_select_bt:
				// Select all marks every group and contact and sets each selectedNum to its child
				// count, so the group rows then draw as fully checked.
				if (isSelect)
				{
					int groupsize1 = contactList.size();
					for (int i = 0; i < groupsize1; i++)
					{
						contactList.get(i).isSelect = true;
						int childsize1 = contactList.get(i).contactList.size();
						contactList.get(i).selectedNum = childsize1;
						for (int j = 0; j < childsize1; j++)
						{
							contactList.get(i).contactList.get(j).isSelect = true;
						}
					}
					tvadp.notifyDataSetChanged();
				}
				break;
			case R.id.ok:
				// Mode 2 starts the upload, which runs in the background; the lines after this
				// branch leave select mode at once, whatever the server answers.
				if (jumpCode == 2)
				{
					signInOrOut();
				}
				else
				{
					// Outside mode 2 a result is returned and the screen closed only if checkbox
					// mode is on.
					if (isSelect)
					{
						returnData();
						exitAct();
					}
				}
				bot_lay.setVisibility(View.GONE);
				isSelect = false;
				tvadp.notifyDataSetChanged();
				break;
			case R.id.cancle:
				// Clearing resets every flag and count; only in mode 2 does it also leave select
				// mode, so in other modes the boxes stay visible and empty.
				int groupsize = contactList.size();
				for (int i = 0; i < groupsize; i++)
				{
					contactList.get(i).isSelect = false;
					int childsize = contactList.get(i).contactList.size();
					contactList.get(i).selectedNum = 0;
					for (int j = 0; j < childsize; j++)
					{
						contactList.get(i).contactList.get(j).isSelect = false;
					}
				}
				if (jumpCode == 2)
				{
					bot_lay.setVisibility(View.GONE);
					isSelect = false;
				}
				tvadp.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private ExpandableListView.OnChildClickListener list_occl = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// The tapped contact is stored on the shared app object before any branch, so the
			// opened screen can read it.
			willingOXApp.contacts = contactList.get(groupPosition).contactList.get(childPosition);
			if (jumpCode == 1 || jumpCode == 5)
			{
				// In modes 1 and 5 with checkbox mode on, a tap toggles the contact like its
				// checkbox and returns true to consume it instead of opening details.
				if (isSelect)
				{
					tvadp.setSelectChildData(groupPosition, childPosition);
					return true;
				}
				Intent intent = new Intent(WActContacts.this, WActContactsDetail.class);
				startActAnim(intent);
			}
			else if (jumpCode == 2)
			{
				Intent intent = new Intent(WActContacts.this, WActSafetyDetail.class);
				intent.putExtra("jumpCode", 2);
				intent.putExtra("userid", willingOXApp.contacts.ID);
				intent.putExtra("title", willingOXApp.contacts.name);
				startActAnim(intent);
			}
			else if (jumpCode == 3)
			{
				Intent intent = new Intent(WActContacts.this, WActGrowthProcess.class);
				intent.putExtra("userid", willingOXApp.contacts.ID);
				intent.putExtra("title", willingOXApp.contacts.name);
				startActAnim(intent);
			}
			else if (jumpCode == 4)
			{
				Intent intent = new Intent(WActContacts.this, WActChectScore.class);
				intent.putExtra("userid", willingOXApp.contacts.ID);
				intent.putExtra("title", willingOXApp.contacts.name);
				startActAnim(intent);
			}
			// Returns false for every path that opened a screen or matched no mode.
			return false;
		}
	};

	/**
	 * Builds four comma-terminated lists such as "12,15,": a group fully selected adds its role ID
	 * and name when ispy is false and the mode is not 5, and any other group adds its selected
	 * contacts one by one.
	 */
	private void returnData()
	{
		int size = contactList.size();
		ContactGroupData cgd;
		StringBuffer toclassid = new StringBuffer();
		StringBuffer toclassName = new StringBuffer();
		StringBuffer tocontactsid = new StringBuffer();
		StringBuffer tocontactsName = new StringBuffer();
		for (int i = 0; i < size; i++)
		{
			cgd = contactList.get(i);
			// When this test passes the group's contacts are skipped, so a fully selected group is
			// returned only by its role ID.
			if (!ispy && cgd.isSelect && jumpCode != 5)
			{
				toclassid.append(cgd.roleid).append(",");
				toclassName.append(cgd.rolename).append(",");
			}
			else
			{
				int sizesub = cgd.contactList.size();
				ContactsData ccd;
				for (int j = 0; j < sizesub; j++)
				{
					ccd = cgd.contactList.get(j);
					// A receiver selected again in another group is collected once, so the
					// names stand in the order of the IDs, one for one.
					if (ccd.isSelect && !("," + tocontactsid.toString()).contains("," + ccd.ID + ","))
					{
						tocontactsid.append(ccd.ID).append(",");
						tocontactsName.append(ccd.name).append(",");
					}
				}
			}
		}
		Intent intent = new Intent();
		Log.e("WActContacts", "tocontactsName.toString()" + tocontactsName.toString());
		intent.putExtra("toclassid", toclassid.toString());
		intent.putExtra("toclassName", toclassName.toString());
		intent.putExtra("tocontactsid", tocontactsid.toString());
		intent.putExtra("tocontactsName", tocontactsName.toString());
		// Only sets the result; the OK handler calls exitAct right after.
		setResult(RESULT_OK, intent);
	}

	/**
	 * Fetches the student and parent groups for the current user and ends the header refresh on
	 * success and on failure.
	 */
	private void getStudentData()
	{
		// 判断网络是否有效
		if (!NetsHelper.checkConnection(this))
		{
			Toast.makeText(WActContacts.this, "无网络,请检查网络是否打开!", 0).show();
		}
		else
		{
			StringBuilder url = new StringBuilder();
			url.append(WillingOXApp.URL).append("mobileAp/getTecherClassStudentParentList.shtml");
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			new NetWorkHelper(url.toString(), params, new NetWorkHelper.NetCallBack()
			{
				@Override
				public void onResponseSucceed(Header[] headers, String response)
				{
					mPullToRefreshView.onHeaderRefreshComplete();
					JSONObject jsonObj;
					try
					{
						jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if (resultcode != 0)
						{
							Toast.makeText(WActContacts.this, NetWorkHelper.errorMsg(resultcode), 0).show();
						}
						else
						{
							JSONArray ja = jsonObj.getJSONArray("list");
							// An empty list only shows a toast and leaves the current groups as
							// they are.
							if (ja.length() == 0)
							{
								Toast.makeText(WActContacts.this, "没有了", 0).show();
							}
							else
							{
								// User type 0 reaches here after the teacher groups are loaded, so
								// student groups are appended after them; any other type replaces
								// the list.
								if (WillingOXApp.userData.usertype == 0)
								{
									contactList.addAll(new NetsHelper().jsonToStuContactGroupData(ja));
									tvadp.notifyDataSetChanged();
								}
								else
								{
									contactList = new NetsHelper().jsonToStuContactGroupData(ja);
									tvadp.notifyDataSetChanged();
								}
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onResponseFailed(String response)
				{
					mPullToRefreshView.onHeaderRefreshComplete();
					Toast.makeText(WActContacts.this, response, 0).show();
				}
			});
		}
	}

	/**
	 * Fetches the teacher groups; for user type 0 outside mode 5 it then calls getStudentData on a
	 * server error, an empty list or success, so students always follow teachers.
	 */
	private void getTeacherContactsData()
	{
		// 判断网络是否有效
		if (!NetsHelper.checkConnection(this))
		{
			Toast.makeText(WActContacts.this, "无网络,请检查网络是否打开!", 0).show();
		}
		else
		{
			StringBuilder url = new StringBuilder();
			url.append(WillingOXApp.URL).append("mobileAp/getTeacher.shtml");
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			new NetWorkHelper(url.toString(), params, new NetWorkHelper.NetCallBack()
			{
				@Override
				public void onResponseSucceed(Header[] headers, String response)
				{
					// For usertype 0 outside jumpCode 5 every path except a parse error goes on to
					// getStudentData, which ends the refresh itself.
					if (WillingOXApp.userData.usertype == 1 || jumpCode == 5)
						mPullToRefreshView.onHeaderRefreshComplete();

					JSONObject jsonObj;
					try
					{
						jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if (resultcode != 0)
						{
							// The list is cleared before the student request so that request's
							// append does not stack on groups from an earlier refresh.
							if (WillingOXApp.userData.usertype == 0 && jumpCode != 5)
							{
								contactList.clear();
								tvadp.notifyDataSetChanged();
								getStudentData();
							}
							else
							{
								Toast.makeText(WActContacts.this, NetWorkHelper.errorMsg(resultcode), 0).show();
							}
						}
						else
						{
							JSONArray ja = jsonObj.getJSONArray("list");

							if (ja.length() == 0)
							{
								if (WillingOXApp.userData.usertype == 0 && jumpCode != 5)
								{
									contactList.clear();
									tvadp.notifyDataSetChanged();
									getStudentData();
								}
								else
								{
									Toast.makeText(WActContacts.this, "没有了", 0).show();
								}
							}
							else
							{
								if (contactList.size() > 0)
								{
									contactList.clear();
								}
								// The new list replaces the field, so the clear just before only
								// empties the old list object.
								contactList = new NetsHelper().jsonToContactGroupData(ja);
								tvadp.notifyDataSetChanged();
								if (WillingOXApp.userData.usertype == 0 && jumpCode != 5)
								{
									getStudentData();
								}
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onResponseFailed(String response)
				{
					mPullToRefreshView.onHeaderRefreshComplete();
					Toast.makeText(WActContacts.this, response, 0).show();
				}
			});

		}
	}

	/**
	 * Sends the chosen flag for every selected contact in one request; IDs are gathered from all
	 * groups without removing duplicates, into a comma-terminated list such as "12,15,".
	 */
	private void signInOrOut()
	{
		final StringBuilder url = new StringBuilder();
		url.append(WillingOXApp.URL).append("mobileAp/addUserCardLog.shtml");
		if (!NetsHelper.checkConnection(this))
		{
			Toast.makeText(WActContacts.this, "无网络,请检查网络是否打开!", 0).show();
		}
		else
		{
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));// 发送人id
			int groupsize1 = contactList.size();
			int childsize1;
			ContactsData contact;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < groupsize1; i++)
			{
				childsize1 = contactList.get(i).contactList.size();
				for (int j = 0; j < childsize1; j++)
				{
					contact = contactList.get(i).contactList.get(j);
					if (contact.isSelect)
					{
						sb.append(contact.ID).append(",");
					}
				}
			}
			params.add(new BasicNameValuePair("touserid", sb.toString()));// 接收人id
			// Carries the index of the popup item picked in onItemClick.
			params.add(new BasicNameValuePair("cardflag", qdflag + ""));// 标识
			// Shows a waiting dialog that each callback dismisses first.
			waitingDialong(this, "正在发送...");
			new NetWorkHelper(url.toString(), params, new NetWorkHelper.NetCallBack()
			{
				@Override
				public void onResponseSucceed(Header[] headers, String response)
				{
					progressDialog.dismiss();
					JSONObject jsonObj;
					try
					{
						jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						// On success every selection flag and count is reset so the next round
						// starts empty; on an error code the selection is kept and a message is
						// shown.
						if (resultcode == 0)
						{
							Toast.makeText(WActContacts.this, NetWorkHelper.errorMsg(0), 0).show();
							int groupsize = contactList.size();
							for (int i = 0; i < groupsize; i++)
							{
								contactList.get(i).isSelect = false;
								int childsize = contactList.get(i).contactList.size();
								contactList.get(i).selectedNum = 0;
								for (int j = 0; j < childsize; j++)
								{
									contactList.get(i).contactList.get(j).isSelect = false;
								}
							}
							tvadp.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(WActContacts.this, NetWorkHelper.errorMsg(resultcode), 0).show();
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onResponseFailed(String response)
				{
					progressDialog.dismiss();
					Toast.makeText(WActContacts.this, response, 0).show();
				}
			});
		}

	}

}
