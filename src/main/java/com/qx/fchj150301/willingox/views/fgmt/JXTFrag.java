package com.qx.fchj150301.willingox.views.fgmt;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.acts.ActChatInfo3;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;
import com.qx.fchj150301.willingox.views.fgmt.jxt.FragJXT;

/**
 * Tab holding three child pages (home, activities, course resources), switched by a radio group.
 */
public class JXTFrag extends FBaseFgmt {
    private static final String TAG = "JXTFrag";
    public FragJXT fragJXT;
    private MainAct context;
    public HDFrag hdFrag;
    private ImageView ivChat;
    private ResourceFrag resourceFrag;
    private boolean isResourceButtonSelected=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainAct, and any other activity fails this cast.
        context = (MainAct) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.jxt_frag, container, false);
        ivChat = (ImageView) v.findViewById(R.id.iv_add);
        ivChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActChatInfo3.class));
            }
        });
        RedNum.setChatNum(new RedNum.ChatNumListen() {
            @Override
            public void chatnum(final int x) {
                Log.e(TAG, "chatnum: "+x );
                // post runs the icon change on the UI thread, whichever thread reports the count.
                // A count of 0 shows the plain icon, and anything else shows the new-message icon.
                ivChat.post(new Runnable() {
                    @Override
                    public void run() {
                        if (x == 0) {
                            ivChat.setImageResource(R.drawable.chat_info);
                        } else {
                            ivChat.setImageResource(R.drawable.chat_info_new);

                        }
                    }
                });
            }
        });
        // All three pages are added once to the same container and afterwards only shown or
        // hidden, so each keeps its state when switching. The home page starts visible. Pages
        // restored into a new instance are removed and made again.
        if (fragJXT == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (Fragment old : getChildFragmentManager().getFragments()) ft.remove(old);
            fragJXT = new FragJXT();
            hdFrag = new HDFrag();
            // The resource page URL is the base path followed by the stored user id, which is 0 when
            // none is stored.
            resourceFrag = new ResourceFrag(UrlPath.homeSchoolResource + SharePre.getLong("userid", 0L));
            //默认主页
            ft.add(R.id.framelayout, hdFrag).add(R.id.framelayout, fragJXT)
                    .add(R.id.framelayout, resourceFrag).show(fragJXT).hide(hdFrag).hide(resourceFrag).commit();
        }
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_qz);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Cleared on every switch and set again only for the resources page, so back
                // handling defers to resourceFrag only while that page is showing.
                isResourceButtonSelected=false;
                switch (checkedId) {
                    case R.id.rb_left: {
                        //主页
                        onHomePage();
                        break;
                    }
                    case R.id.rb_right: {
                        //活动
                        onActivityPage();
                        break;
                    }
                    case R.id.rb_resource: {
                        //课程资源
                        onResourcePage();
                        isResourceButtonSelected = true;
                        break;
                    }
                }
            }
        });
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Asks for a fresh count. The answer arrives through the listener set in onCreateView.
        RedNum.getChatNum();
    }

    /**
     * Returns true only when the resources page is showing and that page can itself go back.
     */
    public boolean canGoBack() {
        boolean back = false;
        if (isResourceButtonSelected) {
            back=resourceFrag.canGoBack();
        }
        return back;
    }
   /*
   选择课程资源
    */
    private void onResourcePage() {
        getChildFragmentManager().beginTransaction().hide(hdFrag).hide(fragJXT).show(resourceFrag).commit();
    }
    /*
    课程资源页回退到上一页
     */
    public void goBack() {
        // Does not check which page is showing. Call it only after canGoBack() has returned true.
        resourceFrag.goBack();
    }

/*
选择活动
 */
private void onActivityPage() {
    getChildFragmentManager().beginTransaction().show(hdFrag).hide(fragJXT).hide(resourceFrag).commit();
}

/*
选择主页
 */
private void onHomePage() {
    getChildFragmentManager().beginTransaction().show(fragJXT).hide(hdFrag).hide(resourceFrag).commit();
}
}
