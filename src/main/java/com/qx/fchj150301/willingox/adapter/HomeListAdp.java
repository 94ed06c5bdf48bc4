/*
 * Lists home items in two layouts chosen by image count. Items without images use a text layout,
 * and items with images use a layout with title, summary, date and up to three images. Only one
 * view type is declared, so a recycled row may come from the other layout. Each branch therefore
 * checks the holder's class and inflates a fresh row when it does not match. Callers fill the
 * public indexList and then notify.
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
import com.qx.fchj150301.willingox.entity.IndexEntity;

import java.util.LinkedList;

public class HomeListAdp extends BaseAdapter
{
	private LayoutInflater layoutInflator;
	public LinkedList<IndexEntity> indexList;
	
	
	public HomeListAdp(Context context)
	{
		layoutInflator = LayoutInflater.from(context);
		indexList = new LinkedList<IndexEntity>();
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
		// A null imgList throws NullPointerException here; a size of 0 picks the text layout.
		int imgSize = indexList.get(position).imgList.size();
		if (imgSize == 0) {
			ViewHolderText vht;

			// a recycled row may come from the image layout
			if (convertView == null || !(convertView.getTag() instanceof ViewHolderText))
			{
				vht = new ViewHolderText();

				convertView = layoutInflator.inflate(R.layout.list_item_index_text, null);

				vht.title = (TextView) convertView.findViewById(R.id.item_index_title);
				vht.jianJe = (TextView) convertView.findViewById(R.id.item_index_jianje);
				vht.date = (TextView) convertView.findViewById(R.id.item_index_date);

				convertView.setTag(vht);

			}
			else
			{
				vht = (ViewHolderText) convertView.getTag();
			}

			vht.title.setText(indexList.get(position).title);
			vht.jianJe.setText(indexList.get(position).jianJe);
			vht.date.setText(indexList.get(position).sendDate);
			
			
		}else if(imgSize >= 1) {
			ViewHolderImgMore vhim;
			
			// a recycled row may come from the text layout
			if (convertView == null || !(convertView.getTag() instanceof ViewHolderImgMore))
			{
				vhim = new ViewHolderImgMore();

				convertView = layoutInflator.inflate(R.layout.list_item_index_imgmore, null);

				vhim.title = (TextView) convertView.findViewById(R.id.item_index_title);
				vhim.jianJe = (TextView) convertView.findViewById(R.id.item_index_jianje);
				vhim.date = (TextView) convertView.findViewById(R.id.item_index_date);
				vhim.img = (RoundImageView) convertView.findViewById(R.id.item_index_img);
				vhim.img1 = (RoundImageView) convertView.findViewById(R.id.item_index_img1);
				vhim.img2 = (RoundImageView) convertView.findViewById(R.id.item_index_img2);

				convertView.setTag(vhim);

			}
			else
			{
				vhim = (ViewHolderImgMore) convertView.getTag();
			}

			vhim.title.setText(indexList.get(position).title);
			vhim.jianJe.setText(indexList.get(position).jianJe);
			vhim.date.setText(indexList.get(position).sendDate);
			// At most three images are loaded, into img, img1 and img2, and any further images are
			// ignored. Image views beyond imgSize are cleared so a recycled row shows no old image.
			if (imgSize < 2) {
				// Cancelling first keeps a load still running for the previous item from filling
				// the cleared view afterwards.
				ImageLoader.getInstance().cancelDisplayTask(vhim.img1);
				vhim.img1.setImageDrawable(null);
			}
			if (imgSize < 3) {
				ImageLoader.getInstance().cancelDisplayTask(vhim.img2);
				vhim.img2.setImageDrawable(null);
			}
			// E.g. imgSize 2 loads img and img1 while img2 was cleared above; imgSize 5 runs five
			// passes, and the last two match no branch.
			for (int i = 0; i < imgSize; i++) {
				if (i == 0) {
					ImageLoader.getInstance().displayImage(indexList.get(position).imgList.get(0).imgaddr, vhim.img, WillingOXApp.options);
				}else if (i == 1) {
					ImageLoader.getInstance().displayImage(indexList.get(position).imgList.get(1).imgaddr, vhim.img1, WillingOXApp.options);
				}else if (i == 2) {
					ImageLoader.getInstance().displayImage(indexList.get(position).imgList.get(2).imgaddr, vhim.img2, WillingOXApp.options);
				}
				
			}
			
		}
		

		return convertView;
	}


	/**
	 * Holder for the text layout; its class is what the instanceof check tests.
	 */
	public class ViewHolderText
	{
		public TextView title;
		public TextView jianJe;
		public TextView date;
	}

	public class ViewHolderImg
	{
		public TextView title;
		public TextView jianJe;
		public TextView date;
		public RoundImageView img;
	}
	/**
	 * Holder for the image layout; img, img1 and img2 take the first three images in order.
	 */
	public class ViewHolderImgMore
	{
		public TextView title;
		public TextView jianJe;
		public TextView date;
		public RoundImageView img;
		public RoundImageView img1;
		public RoundImageView img2;
	}

}
