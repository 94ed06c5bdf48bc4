/*
 * Shows an office menu as a grid of icons with red count badges, and opens a different screen for
 * each tapped entry. onCreate builds three menu maps through getSingleFucation and hands them to
 * gvAdapter. The adapter's getItemId returns each map's menuId, so the click handler can switch on
 * the row id. Tapping an entry sets its badge count to 0 in the adapter's own map and redraws the
 * grid. The notices entry also writes a zero count for function 11 to the database before it opens
 * its detail list.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.FucationEntity;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.views.acts.ActFTZ;
import com.qx.fchj150301.willingox.views.acts.ActTXL;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * oa办公
 */
public class ActOA extends FBaseAct {
    /**
     * Holds this activity so the anonymous click listener and the adapter can use it as a Context;
     * it is assigned in onCreate before the adapter inflates any cell.
     */
    public ActOA context;
    public GridView gridView;
    public gvAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_oa);
        context = this;
        setText(getIntent().getStringExtra("title"));
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new gvAdapter();
        gridView.setAdapter(adapter);
        // setMapList copies the three menu maps into the adapter and calls notifyDataSetChanged,
        // so the grid redraws even though it was attached while empty.
        adapter.setMapList(getDataFucation());
        /** 主要功能监听事件 **/
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((Map<String, Object>) parent.getAdapter().getItem(position))
                        .put("menunum", 0);
                // The map returned by getItem is the one stored in the adapter's list, so writing
                // 0 to menunum and then notifying hides that cell's badge at once.
                adapter.notifyDataSetChanged();
                // id comes from gvAdapter.getItemId, which is the menuId stored in the map and not
                // the grid position; e.g. tapping the cell built with menuId 3 gives id 3 and
                // opens the contacts screen.
                switch ((int) id) {
                    case 1:
                        ActFTZ.start(context, "发通知", 9, UrlPath.oatg);
                        break;
                    case 2:
                        // The user id is read from the private "info" preferences with 0 as its
                        // default, and the same key is read again when the extra is filled.
                        SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
                        long userId = sp.getLong(UrlPath.userid, 0L);
                        // The stored count is reset under function id 11, which differs from the
                        // menu id 2 that this branch matches.
                        clearFucationNum(userId, 11);
                        startActivity(new Intent(context, ActCZLCDatils.class).putExtra("name", "通知")
                                .putExtra("typeid", UrlPath.oatg).putExtra("showdelete", false).putExtra(UrlPath.userid, sp.getLong(UrlPath.userid, 0L))
                                .putExtra("issend", false));
                        break;
                    case 3:
                        context.startActivity(new Intent(context, ActTXL.class).putExtra("title", "通讯录").putExtra("oa", "oa"));
                        break;
                    case 4:
                        startActivity(new Intent(context, ActFQJ.class).putExtra("title", "请假"));
                        break;
                }
            }
        });
    }

    /**
     * Builds an entity with num 0 for the given user and function, then passes it to
     * DbHelper.insert with a where clause on fucationId and userid whose arguments are the two ids
     * as strings. RedNum.getRedNum() is called only after that write.
     */
    private void clearFucationNum(long userId, int fucationId) {
        FucationEntity entity = new FucationEntity();
        entity.setUserid(userId);
        entity.setFucationId(fucationId);
        entity.setNum(0);
        DbHelper.getInstance(context).insert(entity, "fucationId=? and userid=?", new String[]{String.valueOf(fucationId), String.valueOf(userId)});
        RedNum.getRedNum();
    }

    /**
     * Builds the menu in display order; each entry's menuId later becomes the grid item id that
     * the click switch tests.
     */
    private List<Map<String, Object>> getDataFucation() {
        List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
        listMap.add(getSingleFucation(1, "发通知", R.drawable.oaa_ftz));
        listMap.add(getSingleFucation(2, "通知消息", R.drawable.oaa_tzxx));
        listMap.add(getSingleFucation(3, "通讯录", R.drawable.oaa_txl));
        return listMap;
    }

    /**
     * menuId is boxed as a Long, which getItemId relies on when it casts the value back to long;
     * menuIcon is boxed as an Integer for the int cast in getView. Only entry 2 takes its badge
     * count from the intent's "num" extra, defaulting to 0, and every other entry starts at 0.
     */
    private Map<String, Object> getSingleFucation(long menuId, String menuText, int menuIcon) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("menuId", menuId);
        map.put("menuText", menuText);
        map.put("menuIcon", menuIcon);
        if (menuId == 2) {
            map.put("menunum", getIntent().getIntExtra("num", 0));
        } else {
            map.put("menunum", 0);
        }
        return map;
    }


    /**
     * Backs the grid with its own list of menu maps, each holding menuId (Long), menuText,
     * menuIcon (Integer drawable id) and menunum (Integer badge count).
     */
    public class gvAdapter extends BaseAdapter {

        private List<Map<String, Object>> mapList = new ArrayList<>();

        /**
         * Replaces the contents instead of keeping the caller's list, but the maps themselves are
         * shared references, so a change made to a map shows in the grid after a notify.
         */
        public void setMapList(List<Map<String, Object>> item) {
            mapList.clear();
            mapList.addAll(item);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mapList.size();
        }

        @Override
        public Object getItem(int i) {
            return mapList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The cast succeeds only because menuId was stored as a Long; a map holding an Integer
            // here would throw ClassCastException.
            return (long) mapList.get(i).get("menuId");
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A holder is built only for a newly inflated cell; recycled cells reuse the holder
            // stored in their tag.
            if (view == null) {
                view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.index_grid_item, null);
                ViewHolder viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.image.setImageResource((int) mapList.get(i).get("menuIcon"));
            viewHolder.text.setText((String) mapList.get(i).get("menuText"));
            // Unboxing assumes every map carries an Integer menunum; 0 hides the badge, and any
            // other value, e.g. 5, shows the text "5".
            Integer num = (Integer) mapList.get(i).get("menunum");
            if (num == 0) {
                viewHolder.red.setVisibility(View.GONE);
            } else {
                viewHolder.red.setVisibility(View.VISIBLE);
                viewHolder.red.setText(String.valueOf(num));
            }
            return view;
        }

        private class ViewHolder {
            ImageView image;
            TextView text;
            TextView red;

            public ViewHolder(View view) {
                image = (ImageView) view.findViewById(R.id.grid_imageview);
                text = (TextView) view.findViewById(R.id.grid_textview);
                red = (TextView) view.findViewById(R.id.gv_red);
            }
        }
    }


}
