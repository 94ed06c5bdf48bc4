/*
 * Fills a payment-method list from a caller-supplied list of string maps, reading each map's "img"
 * key to pick the icon and its "name" key for the label. The list is held by reference, so changes
 * the caller makes to it show after notifyDataSetChanged.
 */
package com.qx.fchj150301.willingox.views.acts.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 支付界面支付方式列表适配器
 */
public class PayListAdapter extends BaseAdapter{

	private Context context;
	private final  LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> payList;


	public PayListAdapter(Context context, ArrayList<HashMap<String, String>>  payList){
		this.context = context;
				this.payList = payList;
		inflater = LayoutInflater.from(context.getApplicationContext());
	}

	/**
	 * @property 数量
	 * 
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		if (this.payList == null) {
			return 0;
		}
		return payList.size();
	}

	/**
	 * @property 元素
	 * 
	 */
	@Override
	public Object getItem(int position) {
		return payList.get(position);
	}
	/**
	 * @operation 获取列表项id
	 * 
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * @operation 填充列表项
	 * 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;

        // The holder is built on first inflate and reused through the tag when the row is
        // recycled.
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = inflater.inflate(
                    R.layout.paylist_item, null);
            viewHodler.imgView = (ImageView)convertView.findViewById(R.id.imgView);
            viewHodler.tvName=(TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
		HashMap<String, String> data = payList.get(position);

		// An empty "img" hides the icon and shows only the name; "alipay" picks that drawable, and
		// any other value, including a missing key that yields null, falls to the wechat drawable.
		if("".equals(data.get("img"))){
			viewHodler.imgView.setVisibility(View.GONE);
			viewHodler.tvName.setText(data.get("name"));
		}else{
			// Visibility is set again on this branch because a recycled row may still be GONE from
			// an earlier row with an empty img.
			viewHodler.imgView.setVisibility(View.VISIBLE);
			if("alipay".equals(data.get("img"))){
				viewHodler.imgView.setImageResource(R.drawable.alipay);
			}else {
				viewHodler.imgView.setImageResource(R.drawable.wechat);
			}
			viewHodler.tvName.setText(data.get("name"));
		}

		return convertView;
	}

	class ViewHodler {
		ImageView imgView;
		TextView tvName;
	}

}
