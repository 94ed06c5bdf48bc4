/*
 * Hosts three fragments in one container and switches between them from a radio group by showing
 * one and hiding the others.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.views.base.FBaseAct;
import com.qx.fchj150301.willingox.views.fgmt.wdfb.HelpFrag;
import com.qx.fchj150301.willingox.views.fgmt.wdfb.WdFrag;

/**
 * 我的发布类
 */
public class ActWDFB extends FBaseAct{

    private WdFrag wdFrag;
    private HelpFrag help;
    private HelpFrag creat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wdfb);
        wdFrag=new WdFrag();
        // Both HelpFrag instances share a class and differ only in the int and the label passed
        // in.
        help=new HelpFrag(4,"牛帮");
        creat=new HelpFrag(5,"牛创");
        // All three fragments are added up front and toggled with show and hide instead of being
        // replaced, so each keeps its views and state while hidden; wdFrag is the first page.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.framelayout,  wdFrag)
                .add(R.id.framelayout,  help)
                .add(R.id.framelayout,  creat)
                .show(wdFrag)
                .hide(help)
                .hide(creat)
                .commit();
        RadioGroup rg=findViewById(R.id.rg_qz);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A new transaction is begun for every change, because a committed transaction
                // cannot be reused.
                FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
                switch (checkedId){
                    case R.id.rb_left:
                        trs.show(wdFrag).hide(help).hide(creat).commit();
                        break;
                    case R.id.rb_right:
                        trs.hide(wdFrag).hide(help).show(creat).commit();
                        break;
                    case R.id.rb_sc:
                        trs.hide(wdFrag).show(help).hide(creat).commit();
                        break;
                    // rb_shipin hides all three fragments, which leaves the container empty.
                    case R.id.rb_shipin:
                        trs.hide(wdFrag).hide(help).hide(creat).commit();
                     break;
                }
            }
        });
    }
}
