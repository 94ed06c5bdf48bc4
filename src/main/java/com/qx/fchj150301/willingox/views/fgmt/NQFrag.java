package com.qx.fchj150301.willingox.views.fgmt;

import android.os.Bundle;
import android.view.View;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ClassKind;

import java.util.List;

/**
 * The 牛圈 tab of MainAct: NQFragCopy, plus the 视频 sub-tab, which shows ShiPinFragment in
 * fragmentContainer over the post list (NQFragCopy switches back to the list for the other
 * sub-tabs).
 */
public class NQFrag extends NQFragCopy {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View list = view.findViewById(R.id.listViewPlus);
        final View container = view.findViewById(R.id.fragmentContainer);
        // A click listener, so NQFragCopy's checked-change listener on the group stays in place;
        // it runs after that listener has set the video state.
        view.findViewById(R.id.rb_shipin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.setVisibility(View.GONE);
                nodata.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                ShiPinFragment.setCallback(NQFrag.this);
                ShiPinFragment shiPin = ShiPinFragment.newInstance(null, null);
                if (!shiPin.isAdded()) {
                    getChildFragmentManager().beginTransaction().add(R.id.fragmentContainer, shiPin).commit();
                }
            }
        });
    }

    /**
     * Called by WeiKeFragment with the micro-course kinds once it has loaded them. This tab has no
     * kind selector and hosts no WeiKeFragment, so the kinds are not shown here.
     */
    public void setAdapter(List<ClassKind.ListBean> kinds) {
    }
}
