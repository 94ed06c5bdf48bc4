/*
 * Extends the 牛圈 tab with two sub-tabs that swap the post list for a child fragment in
 * fragmentContainer. The 视频 button makes a new ShiPinFragment on each click. The 微课 button creates
 * one WeiKeFragment and reuses it afterwards. The kind spinner belongs to 微课: WeiKeFragment fills
 * it through setAdapter, and each selection is passed back to WeiKeFragment, whose selected id
 * decides which drop-down row is highlighted.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ClassKind;

import java.util.ArrayList;
import java.util.List;

/**
 * The 牛圈 tab of MainAct: NQFragCopy, plus the 视频 and 微课 sub-tabs, which show ShiPinFragment
 * or WeiKeFragment in fragmentContainer over the post list (NQFragCopy switches back to the list
 * for the other sub-tabs). 微课 adds the kind selector above its list.
 */
public class NQFrag extends NQFragCopy {
    /**
     * Created on the first 微课 click and kept for later clicks, so its loaded state survives
     * switching sub-tabs.
     */
    private WeiKeFragment weiKe;
    private Spinner kindSpinner;
    /**
     * Stays empty until WeiKeFragment calls setAdapter, so the adapter counts zero kinds before
     * then.
     */
    private List<ClassKind.ListBean> kinds = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent sets up the view first; the nodata field used below belongs to it.
        super.onViewCreated(view, savedInstanceState);
        final View list = view.findViewById(R.id.listViewPlus);
        final View container = view.findViewById(R.id.fragmentContainer);
        kindSpinner = (Spinner) view.findViewById(R.id.spanner);
        kindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The spinner only forwards the selection; WeiKeFragment decides what to load.
                weiKe.onItemSelected(parent, v, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Click listeners, so NQFragCopy's checked-change listener on the group stays in place;
        // they run after that listener has set its state.
        view.findViewById(R.id.rb_shipin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.setVisibility(View.GONE);
                nodata.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                kindSpinner.setVisibility(View.GONE);
                // The static callback is set before the child is shown, so the new instance can
                // call back into this tab.
                ShiPinFragment.setCallback(NQFrag.this);
                showChild(ShiPinFragment.newInstance(null, null));
            }
        });
        view.findViewById(R.id.rb_weike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.setVisibility(View.GONE);
                nodata.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                kindSpinner.setVisibility(View.VISIBLE);
                if (weiKe == null) {
                    weiKe = new WeiKeFragment();
                    // showChild commits with commitNow, so the fragment is already attached when
                    // setContext runs.
                    showChild(weiKe);
                    weiKe.setContext(NQFrag.this);
                } else {
                    showChild(weiKe);
                }
            }
        });
    }

    /** Shows this child in fragmentContainer and hides the other sub-tab's. */
    private void showChild(Fragment child) {
        // Hides every other child so that only one sub-tab is visible at a time.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f != child) {
                ft.hide(f);
            }
        }
        // A child that is already present is shown again instead of being added a second time.
        if (getChildFragmentManager().getFragments().contains(child)) {
            ft.show(child);
        } else if (!child.isAdded()) {
            ft.add(R.id.fragmentContainer, child);
        }
        // commitNow applies the change synchronously, so callers can use the child right after
        // this returns.
        ft.commitNow();
    }

    /** Called by WeiKeFragment with the micro-course kinds once it has loaded them. */
    public void setAdapter(List<ClassKind.ListBean> kinds) {
        // Each call replaces both the list and the adapter, so the spinner is rebuilt from the new
        // kinds.
        this.kinds = kinds;
        kindSpinner.setAdapter(new KindAdapter());
    }

    private class KindAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return kinds.size();
        }

        @Override
        public Object getItem(int position) {
            return kinds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; the kind's own id is read from the item where it is needed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = kindView(position, parent);
            // White text is used for the closed spinner; drop-down rows keep the layout's colour
            // unless highlighted.
            tv.setTextColor(0xffffffff);
            // Returns the TextView's parent view rather than the TextView itself.
            return (View) tv.getParent();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView tv = kindView(position, parent);
            // The kind whose list is shown is highlighted.
            if (kinds.get(position).getId() == weiKe.getSelectedId()) {
                tv.setTextColor(getResources().getColor(R.color.colorhead));
            }
            return (View) tv.getParent();
        }

        private TextView kindView(int position, ViewGroup parent) {
            // convertView is ignored, so every call inflates a new row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weike_kind_item, parent, false);
            TextView tv = (TextView) view.findViewById(R.id.textView);
            tv.setText(kinds.get(position).getKind_name());
            return tv;
        }
    }
}
