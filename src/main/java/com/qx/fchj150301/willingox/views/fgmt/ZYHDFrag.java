/*
 * Holds two child fragments in one container, a ZYFrag and an SCFrag, and switches between them
 * with a radio group. SCFrag gets a URL made of UrlPath.sc followed by the user id stored in the
 * "info" preferences. SCFrag is shown first and ZYFrag hidden. Checking rb_left or rb_right runs a
 * hide/show transaction that swaps which child is visible. The fragment's own visibility is saved
 * to shared preferences under "zyhdflag".
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

public class ZYHDFrag extends FBaseFgmt{
    private MainAct context;
    public ZYFrag zyFrag;
    private SCFrag scFrag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=(MainAct)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_zyhd,container,false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stores true while this fragment is shown and false while it is hidden; commit writes the
        // value synchronously.
        SharePre.getEditor().putBoolean("zyhdflag",!hidden).commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Children kept from an earlier view of this instance are reused. Children restored into a
        // new instance are removed and made again, since SCFrag keeps its address only in a field.
        if(zyFrag==null){
            FragmentTransaction ft=getChildFragmentManager().beginTransaction();
            for(Fragment old:getChildFragmentManager().getFragments()) ft.remove(old);
            zyFrag=new ZYFrag();
            // The stored user id defaults to 0, which is then appended to UrlPath.sc.
            scFrag = new SCFrag(UrlPath.sc+context.getSharedPreferences("info",MainAct.MODE_PRIVATE).getLong(UrlPath.userid,0));
            ft.add(R.id.framelayout,zyFrag).add(R.id.framelayout,scFrag).hide(zyFrag).show(scFrag).commit();
        }
        RadioGroup rg=view.findViewById(R.id.rg_qz);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup r, int i) {
                switch (i){
                    case R.id.rb_left:
                        // Hiding ZYFrag runs its onHiddenChanged, which stops its banner; showing
                        // it again restarts the banner and refetches its grid.
                        getChildFragmentManager().beginTransaction().hide(zyFrag).show(scFrag).commit();
                        break;
                    case R.id.rb_right:
                        getChildFragmentManager().beginTransaction().show(zyFrag).hide(scFrag).commit();
                        break;
                }
            }
        });
    }

}
