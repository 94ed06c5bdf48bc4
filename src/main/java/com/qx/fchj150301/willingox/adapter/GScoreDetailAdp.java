/*
 * Lists score details, one row per ScoreDetailData showing its subject name and score. A null list
 * gives zero rows, and views are recycled through a single holder.
 */
package com.qx.fchj150301.willingox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ScoreDetailData;

import java.util.ArrayList;

public class GScoreDetailAdp extends BaseAdapter {
	private LayoutInflater layoutInflator;
	private ArrayList<ScoreDetailData> gsdList;
	
	public GScoreDetailAdp(Context context, ArrayList<ScoreDetailData> gsdList) {
		layoutInflator = LayoutInflater.from(context);
		this.gsdList = gsdList;
	}
	
	@Override
	public int getCount() {
		
		return gsdList == null ? 0 : gsdList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// getItem always returns null and getItemId always 0, so the list cannot map a row back to
		// its data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold vh;
		if (convertView == null) {
			vh = new ViewHold();
			// Inflated without a parent; the holder keeps the three lookups for later binds.
			convertView = layoutInflator.inflate(R.layout.chectscore_detail_item, null);
			vh.km = (TextView) convertView.findViewById(R.id.score_item_km);// 科目
			vh.chj = (TextView) convertView.findViewById(R.id.score_item_chj);// 成绩
			vh.py = (TextView) convertView.findViewById(R.id.score_item_py);// 评语
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHold) convertView.getTag();
		}

		vh.km.setText(gsdList.get(position).name);
		// Only name and score are written on each bind.
		vh.chj.setText(gsdList.get(position).score);
		
		return convertView;
	}

	class ViewHold {
		TextView km;
		TextView chj;
		TextView py;
	}
	
}
