/*
 * Lists activities, each with a title, organiser, time range, optional image and two buttons. One
 * button opens the dialer with the activity's phone number, and the other opens the sign-up screen
 * with the activity id. The constructor's flag decides whether the sign-up button is made visible.
 * Callers fill the public indexList and then notify.
 */
package com.qx.fchj150301.willingox.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.hd.WActBm;
import com.qx.fchj150301.willingox.entity.HdEntity;

import java.util.LinkedList;

public class HDListAdp extends BaseAdapter {
	/**
	 * Set once by the constructor and read only when a row is inflated.
	 */
	private boolean flag = false;
	private Context context;
	private LayoutInflater layoutInflator;
	public LinkedList<HdEntity> indexList;

	public HDListAdp(Context context, boolean flag)
	{
		this.context = context;
		this.flag = flag;
		layoutInflator = LayoutInflater.from(context);
		indexList = new LinkedList<HdEntity>();
	}

	@Override
	public int getCount()
	{
		return indexList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The click listeners read pos, so a tap acts on whatever activity sits at this position
		// in indexList at tap time.
		final int pos = position;
		HDViewHolder vhi;

		if (convertView == null) {
			vhi = new HDViewHolder();
			convertView = layoutInflator.inflate(R.layout.list_item_hd, null);
			vhi.title = (TextView) convertView.findViewById(R.id.item_hd_title);
			vhi.zhbf = (TextView) convertView.findViewById(R.id.item_hd_zhbf);
			vhi.date = (TextView) convertView.findViewById(R.id.item_hd_date);
			vhi.img = (ImageView) convertView.findViewById(R.id.item_hd_img);
			vhi.btn_zx = (Button) convertView.findViewById(R.id.item_hd_zixun);
			vhi.btn_Bm = (Button) convertView.findViewById(R.id.item_hd_baoming);
			
			// Starts hidden; each bind then sets it from the row's image address.
			vhi.img.setVisibility(View.GONE);
			// With flag false, the sign-up button keeps whatever visibility the layout gives it.
			if (flag) {
				vhi.btn_Bm.setVisibility(View.VISIBLE);
			}
			convertView.setTag(vhi);

		}
		else
		{
			vhi = (HDViewHolder) convertView.getTag();
		}

		// The image is hidden when the address is empty or the literal text "null"; both "" and
		// "null" take the else branch.
		if (!"".equals(indexList.get(position).hdImgUrl) && !"null".equals(indexList.get(position).hdImgUrl)) {
			vhi.img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(indexList.get(position).hdImgUrl, vhi.img, WillingOXApp.options);
			
		}else {
			vhi.img.setVisibility(View.GONE);
		}

		vhi.title.setText(indexList.get(position).hdName);
		vhi.zhbf.setText("主办单位 : " + indexList.get(position).hdZhBF);
		vhi.date.setText("活动时间 : " + indexList.get(position).hdStartDate + " - " + indexList.get(position).hdEndDate);
		
		// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
		vhi.btn_zx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ indexList.get(pos).phoneNum));
				context.startActivity(intent);
			}
		});
		
		// Both listeners are replaced on each bind, so recycled rows act on their current
		// activity.
		vhi.btn_Bm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WActBm.class);
				intent.putExtra("hdid", indexList.get(pos).hdID);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	public class HDViewHolder
	{
		public TextView title;
		public TextView zhbf;
		public TextView date;
		public ImageView img;
		public Button btn_zx;
		public Button btn_Bm;
	}

}
