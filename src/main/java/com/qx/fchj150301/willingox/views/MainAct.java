package com.qx.fchj150301.willingox.views;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.igexin.sdk.PushManager;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.base.FBaseAct;
import com.qx.fchj150301.willingox.views.fgmt.FirstFrag;
import com.qx.fchj150301.willingox.views.fgmt.JXTFrag;
import com.qx.fchj150301.willingox.views.fgmt.NQFrag;
import com.qx.fchj150301.willingox.views.fgmt.ZYHDFrag;

/**
 * Home screen after login: the tabs 首页 (FirstFrag), 家校通 (JXTFrag), 牛圈 (NQFrag) and 资源
 * (ZYHDFrag) in one container, switched by the bottom radio group. Each tab is added on first
 * use and afterwards only shown or hidden.
 */
public class MainAct extends FBaseAct {
    public RadioGroup rgFucation;
    private BackInterfer backInterfer;
    private ChatInfoInterfer chatInfoInterfer;
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_tabs);
        rgFucation = (RadioGroup) findViewById(R.id.rg_fucation);
        rgFucation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        rgFucation.check(R.id.rb_home);
        // The push client id reaches PushMsgReceiver, which binds it to the logged-in user.
        PushManager.getInstance().initialize(getApplicationContext());
        isUpData();
    }

    private void showTab(int checkedId) {
        for (int i = 0; i < rgFucation.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rgFucation.getChildAt(i);
            rb.setSelected(rb.getId() == checkedId);
            rb.setTextColor(getResources().getColor(rb.getId() == checkedId ? R.color.op_selected : R.color.op_normal));
        }
        FragmentManager fm = getSupportFragmentManager();
        String tag = String.valueOf(checkedId);
        Fragment tab = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            if (f != tab) {
                ft.hide(f);
            }
        }
        if (tab == null) {
            ft.add(R.id.fl_main, newTab(checkedId), tag);
        } else {
            ft.show(tab);
            // A hidden tab is not resumed when shown again, so the tile badges are reloaded here.
            if (checkedId == R.id.rb_jxt && chatInfoInterfer != null) {
                chatInfoInterfer.upFucation(SharePre.getLong("userid", 0));
            }
        }
        ft.commit();
    }

    private Fragment newTab(int checkedId) {
        if (checkedId == R.id.rb_jxt) {
            return new JXTFrag();
        } else if (checkedId == R.id.rb_nq) {
            return new NQFrag();
        } else if (checkedId == R.id.rb_zy) {
            return new ZYHDFrag();
        }
        return new FirstFrag();
    }

    public void setBack(BackInterfer backInterfer) {
        this.backInterfer = backInterfer;
    }

    public void setChatInfo(ChatInfoInterfer chatInfoInterfer) {
        this.chatInfoInterfer = chatInfoInterfer;
    }

    /**
     * Back first goes back inside the web page of the shown tab (JXTFrag's resources, ZYHDFrag's
     * mall, which also handles the exit itself); otherwise two presses within 2 s close the app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Fragment tab = getSupportFragmentManager().findFragmentByTag(String.valueOf(rgFucation.getCheckedRadioButtonId()));
        if (tab instanceof JXTFrag && ((JXTFrag) tab).canGoBack()) {
            ((JXTFrag) tab).goBack();
            return true;
        }
        if (tab instanceof ZYHDFrag && backInterfer != null && ((ZYHDFrag) tab).zyFrag != null
                && ((ZYHDFrag) tab).zyFrag.isHidden()) {
            backInterfer.onKeyDown(keyCode, event);
            return true;
        }
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToaShow.popupToast(context, "再按一次 退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            AppManager.getAppManager().AppExit(context);
        }
        return true;
    }

    public interface BackInterfer {
        void onKeyDown(int keyCode, KeyEvent event);
    }

    public interface ChatInfoInterfer {
        void upFucation(long num);
    }
}
