package com.qx.fchj150301.willingox.views.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.views.base.FBaseAct;
import com.qx.fchj150301.willingox.views.fgmt.HDDetailFrag;

/**
 * The activities of one kind (from HDFrag's kind grid), listed by HDDetailFrag under the title.
 */
public class HuodongDetailActivity extends FBaseAct {

    public static void startActivity(Context context, int kindId, String title) {
        context.startActivity(new Intent(context, HuodongDetailActivity.class)
                .putExtra("kindid", kindId).putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_huodong_detail);
        setText(getIntent().getStringExtra("title"));
        // The kind id lives only in the fragment's field, so a new fragment is put in (also after
        // a restore) and given the id before its first onResume.
        HDDetailFrag frag = new HDDetailFrag();
        frag.setId(getIntent().getIntExtra("kindid", 0));
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, frag).commit();
    }
}
