/*
 * Fills a grid of resource cells, each an image loaded from imgUrl with a title below it, from
 * indexList. The adapter creates the list empty and callers fill the public field directly, so
 * cells appear only after notifyDataSetChanged.
 */
package com.qx.fchj150301.willingox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.entity.EduResEntity;

import java.util.ArrayList;

public class EduResGridViewAdp extends BaseAdapter
{
	private LayoutInflater layoutInflator;
	public ArrayList<EduResEntity> indexList;

	public EduResGridViewAdp(Context context)
	{
		layoutInflator = LayoutInflater.from(context);
		indexList = new ArrayList<EduResEntity>();
	}

	@Override
	public int getCount()
	{
		// Prints the size to standard output on every call.
		System.out.println("indexList.size():"+indexList.size());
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
		GridViewHolder gvh;

		if (convertView == null)
		{
			gvh = new GridViewHolder();

			convertView = layoutInflator.inflate(R.layout.index_grid_item, null);

			gvh.img = (ImageView) convertView.findViewById(R.id.grid_imageview);
			gvh.title = (TextView) convertView.findViewById(R.id.grid_textview);

			convertView.setTag(gvh);

		}
		else
		{
			// Only one layout is used, so the tag is the holder set when the cell was inflated.
			gvh = (GridViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(indexList.get(position).imgUrl, gvh.img, WillingOXApp.options);
		// A null resName is shown as an empty title.
		gvh.title.setText(indexList.get(position).resName == null ? "" : indexList.get(position).resName);

		return convertView;
	}

	public class GridViewHolder
	{
		public ImageView img;
		public TextView title;
	}

}
