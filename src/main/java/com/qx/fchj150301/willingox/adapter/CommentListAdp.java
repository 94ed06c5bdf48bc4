/*
 * Shows comment rows, each with an avatar loaded through ImageLoader and the content, sender name
 * and date of one CommentsData, recycling a single layout through one view holder. The list is
 * kept by reference, and a null list gives zero rows.
 */
package com.qx.fchj150301.willingox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.CommentsData;

import java.util.ArrayList;

public class CommentListAdp extends BaseAdapter {
	private LayoutInflater layoutInflator;
	private ArrayList<CommentsData> commentList;
	
	public CommentListAdp(Context context, ArrayList<CommentsData> commentList) {
		layoutInflator = LayoutInflater.from(context);
		this.commentList = commentList;
	}
	
	@Override
	public int getCount() {
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so list-level item lookups cannot reach the comment data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold vh;
		// Only one layout is used, so any recycled view already carries a ViewHold tag.
		if (convertView == null) {
			vh = new ViewHold();
			convertView = layoutInflator.inflate(R.layout.comment_list_item, null);
			vh.avatar = (RoundImageView) convertView.findViewById(R.id.gmsg_item_headimg);// 头像
			vh.content = (TextView) convertView.findViewById(R.id.gmsg_item_content);// 信息内容
			vh.readnum = (TextView) convertView.findViewById(R.id.gmsg_item_tshnum);// 阅读人数
			vh.sender = (TextView) convertView.findViewById(R.id.gmsg_itemsender);// 发送人
			vh.date = (TextView) convertView.findViewById(R.id.gmsg_item_date);// 发送时间
			convertView.setTag(vh);
		}else {
			vh = (ViewHold) convertView.getTag();
		}
		vh.avatar.isCircle = 2;
		// The avatar load is issued again on each bind, so a recycled row is pointed at the new
		// photo.
		ImageLoader.getInstance().displayImage(commentList.get(position).photo, vh.avatar, WillingOXApp.options);
		vh.content.setText(commentList.get(position).content);
		vh.sender.setText(commentList.get(position).name);
		vh.date.setText(commentList.get(position).date);
		
		return convertView;
	}

	class ViewHold {
		RoundImageView avatar;
		TextView content;
		TextView readnum;
		TextView sender;
		TextView date;
	}
	
}
