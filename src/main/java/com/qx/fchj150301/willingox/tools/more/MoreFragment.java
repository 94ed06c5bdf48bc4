/*
 * Shows one page of the extra-actions panel as a four-column grid of icon-and-label cells and
 * passes the tapped cell's label to an OnGridItemClickMoreListen callback. Each cell is a map
 * whose "moreText" key holds the label String and whose "moreId" key holds a drawable resource id.
 * The map list comes in through the constructor and backs the inner adapter directly.
 */
package com.qx.fchj150301.willingox.tools.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;

import java.util.List;
import java.util.Map;

public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView gv;
    private List<Map<String, Object>> list;
    private EmoAdapter adapter;

    private Context context;

    private ViewPager pager;

    private OnGridItemClickMoreListen listen;

    public MoreFragment() {

    }

    public MoreFragment(Context context, List<Map<String, Object>> list, FaceViewPager pager, OnGridItemClickMoreListen listen) {
        this.context = context;
        this.list = list;
        this.pager = pager;
        this.listen = listen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emjio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gv = (GridView) view.findViewById(R.id.gridview);
        // Reuses the emoji page layout, so the column count is set to 4 here.
        gv.setNumColumns(4);
        adapter = new EmoAdapter();
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Since getItem returns the label, listeners tell actions apart by their text, such as
        // "图片" for the photo entry.
        String text = (String) parent.getAdapter().getItem(position);
        listen.onGridItemOnClick(text);
    }

    private class EmoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the label rather than the whole map, and onItemClick relies on this when it
            // casts to String.
            return (String) list.get(position).get("moreText");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.index_grid_item, null);
                // Each new cell gets a ViewHolder as its tag, so recycled cells reuse views that
                // have already been looked up.
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The cast unboxes the stored Integer, so every map must carry an int under "moreId".
            holder.image.setImageResource((int)list.get(position).get("moreId"));
            holder.text.setText((String)list.get(position).get("moreText"));
            return convertView;
        }

        /**
         * Holds the cell's image, its label and a red badge view; the constructor hides the badge
         * in every cell of this panel.
         */
        private class ViewHolder {
            TextView red;
            ImageView image;
            TextView text;

            public ViewHolder(View convertView) {
                this.image = (ImageView) convertView.findViewById(R.id.grid_imageview);
                this.text = (TextView) convertView.findViewById(R.id.grid_textview);
                this.red = (TextView) convertView.findViewById(R.id.gv_red);
                this.red.setVisibility(View.GONE);
            }
        }
    }


    public interface OnGridItemClickMoreListen {
        void onGridItemOnClick(String text);
    }

}
