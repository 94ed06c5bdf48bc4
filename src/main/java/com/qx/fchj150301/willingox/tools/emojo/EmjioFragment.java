/*
 * Shows one page of emoji as a grid and passes each tapped face text, with the pager, to an
 * EditTextInput callback supplied by the host. The page's text list comes in through the
 * constructor, gets a delete entry appended, and backs the inner grid adapter directly. Each
 * cell's image is looked up in Emjio.mFaceMap by that text.
 */
package com.qx.fchj150301.willingox.tools.emojo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;

import java.util.List;

public class EmjioFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GridView gv;
    private List<String> list;
    private EmoAdapter adapter;

    private Context context;

    private ViewPager pager;

    private EditTextInput input;

    public EmjioFragment() {

    }

    public EmjioFragment(Context context, List<String> list, FaceViewPager pager, EditTextInput input) {
        this.context = context;
        // Appends the delete entry to the caller's own list, so the adapter's page list grows by
        // one as well; a page of 27 texts shows 28 cells.
        list.add("[删除]");
        this.list = list;
        this.pager = pager;
        this.input = input;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emjio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gv = (GridView) view.findViewById(R.id.gridview);
        adapter = new EmoAdapter();
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is the raw text string, so the callback receives the delete entry as a plain
        // string, just like any face.
        String text = (String) parent.getAdapter().getItem(position);
        input.input(text, pager);
    }

    private class EmoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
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
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.image_item, null);
                // The ImageView is stored as the row's tag so that recycled rows skip
                // findViewById.
                convertView.setTag((ImageView) convertView.findViewById(R.id.iv));
            }
            ImageView im = (ImageView) convertView.getTag();
            // Every text in the list needs an entry in mFaceMap, since the Integer looked up here
            // is unboxed to a resource id.
            im.setImageResource(Emjio.mFaceMap.get(list.get(position)));
            im.setTag(list.get(position));
            return convertView;
        }
    }


    public interface EditTextInput {
        void input(String text, ViewPager pager);
    }

}
