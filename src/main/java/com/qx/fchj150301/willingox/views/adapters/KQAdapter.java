/*
 * Adapter for a list of titled groups, each drawn as a heading above a grid of names. The outer
 * getView binds the group title and gives the row's grid a fresh inner adapter over the group's
 * entry list. Tapping an entry opens a growth-record screen or a grades screen, depending on the
 * adapter's title field. For the growth-record title, each entry's mstate picks its text color.
 */
package com.qx.fchj150301.willingox.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.TXLMapKey;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.CustomeGridView;
import com.qx.fchj150301.willingox.views.acts.jxt.ActCZLCDatils;
import com.qx.fchj150301.willingox.views.acts.jxt.ActCj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 考勤
 */
public class KQAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The click switch reads this field at tap time and the color check reads it at bind time, so
     * changing it affects existing rows from then on.
     */
    public String title;

    private Context context;
    private List<Map<String,Object>> mapList=new ArrayList<>();
    public KQAdapter(Context context,String title) {
        this.context=context;
        this.title=title;
        inflater=LayoutInflater.from(context.getApplicationContext());
    }
    /**
     * Replaces the contents. The given list's elements are copied into the adapter's own list, so
     * later additions or removals in the caller's list are not seen until this is called again.
     */
    public void setMapList(List<Map<String,Object>> mapList){
        this.mapList.clear();
        this.mapList.addAll(mapList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int position) {
        return mapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder tag;
        if(view==null){
            view=inflater.inflate(R.layout.item_title_gridview,null);
            tag=new ViewHolder(view);
            view.setTag(tag);
        }else{
            tag=(ViewHolder)view.getTag();
        }
        Map<String,Object> map=mapList.get(position);
        tag.title.setText((String)map.get(TXLMapKey.names));
        // Each group map must hold its entries under TXLMapKey.collec. A null list would fail in
        // the inner getCount.
        final List<Map<String,Object>> list=(List<Map<String,Object>>)map.get(TXLMapKey.collec);
        // A new inner adapter is built on every bind, so the grid shows the entries of whichever
        // group is now bound to this recycled row.
        tag.gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView==null){
                    convertView=inflater.inflate(R.layout.item_textview,null);
                }
                final Map<String,Object> map=list.get(position);

                convertView.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        // Routing uses the current title. Titles other than these two cases start
                        // nothing, although the intent is still created.
                        switch (title) {
                            case "成长历程":
                                intent.setClass(context,ActCZLCDatils.class);
                                // The ids value must be an Integer. It is unboxed to int and
                                // widened to Long for the user id, and the same int is passed as
                                // classid.
                                intent.putExtra(UrlPath.userid,Long.valueOf((int)map.get(TXLMapKey.ids)));
                                intent.putExtra("name",(String) map.get(TXLMapKey.names));
                                intent.putExtra("classid",(int)map.get(TXLMapKey.ids));
                                intent.putExtra("typeid", UrlPath.czlc);
                                intent.putExtra("teacherid", SharePre.getLong("userid",0));

                                context.startActivity(intent);
                                break;
                            case "成绩":
                                intent.setClass(context,ActCj.class);
                                intent.putExtra(UrlPath.userid,Long.valueOf((int)map.get(TXLMapKey.ids)));
                                intent.putExtra("name", (String) map.get(TXLMapKey.names));
                                // Here ids goes through its string form, so any value whose text
                                // parses as a long works; for example, 42 becomes 42L.
                                intent.putExtra("ids", Long.valueOf(String.valueOf(map.get(TXLMapKey.ids))));
                                intent.putExtra("typeid", UrlPath.cj);
                                context.startActivity(intent);
                                break;
                        }
                    }
                });
                // mstate is compared as text, so a missing value becomes "null" and matches no
                // branch. Colors are set only for the growth-record title; in every other case the
                // cell's current color is left unchanged.
                String mstate = String.valueOf(map.get("mstate"));
                if (mstate.equals("1") && title.equals("成长历程")) {
                    ((TextView)convertView.findViewById(R.id.textView)).setTextColor(Color.parseColor("#55C485"));
                }else if (mstate.equals("2") && title.equals("成长历程")) {
                    ((TextView)convertView.findViewById(R.id.textView)).setTextColor(Color.parseColor("#323232"));
                }else if (mstate.equals("0") && title.equals("成长历程")) {
                    ((TextView) convertView.findViewById(R.id.textView)).setTextColor(Color.parseColor("#969696"));
                }
                ((TextView)convertView.findViewById(R.id.textView)).setText((String)map.get(TXLMapKey.names));
                return convertView;
            }
        });
        return view;
    }
    private class ViewHolder{
        TextView title;
        CustomeGridView gridView;
        public ViewHolder(View v) {
            title=(TextView)v.findViewById(R.id.tv_item_title);
            gridView=(CustomeGridView)v.findViewById(R.id.customeGridView);
        }
    }
}
