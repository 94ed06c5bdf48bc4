package com.qx.fchj150301.willingox.views.fgmt;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.acts.ActChatInfo3;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;
import com.qx.fchj150301.willingox.views.fgmt.jxt.FragJXT;

public class JXTFragOld extends FBaseFgmt {

    public FragJXT fragJXT;
    public HDFrag hdFrag;
    private ImageView ivChat;
    private static final String TAG = "JXTFrag";
    private MainAct context;
    private boolean isResourceButtonSelected = false;

    private ResourceFrag resourceFrag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainAct) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jxt_frag, container, false);
        ivChat = (ImageView) view.findViewById(R.id.iv_add);
        ivChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ActChatInfo3.class));
            }
        });

        RedNum.setChatNum(new RedNum.ChatNumListen() {
            @Override
            public void chatnum(final int num) {
                Log.e(TAG, "chatnum: " + num);
                ivChat.post(new Runnable() {
                    @Override
                    public void run() {
                        if (num == 0) {
                            ivChat.setImageResource(R.drawable.chat_info);
                        } else {
                            ivChat.setImageResource(R.drawable.chat_info_new);
                        }
                    }
                });

            }
        });
        fragJXT = new FragJXT();
        hdFrag = new HDFrag();
        String url = UrlPath.homeSchoolResource + SharePre.getLong("userid", 0L);
        resourceFrag = new ResourceFrag(url);
        getChildFragmentManager().beginTransaction().
                add(R.id.framelayout, hdFrag).
                add(R.id.framelayout, fragJXT).
                add(R.id.framelayout, resourceFrag).
                show(fragJXT).hide(hdFrag).
                hide(resourceFrag).
                commit();
        ((RadioGroup) view.findViewById(R.id.rg_qz)).
                setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        isResourceButtonSelected = false;
                        switch (checkedId) {
                            case R.id.rb_left:
                                getChildFragmentManager().beginTransaction().
                                        show(fragJXT).
                                        hide(hdFrag).
                                        hide(resourceFrag).
                                        commit();
                                break;
                            case R.id.rb_right:
                                getChildFragmentManager().beginTransaction().
                                        show(hdFrag).
                                        hide(fragJXT).
                                        hide(resourceFrag).
                                        commit();
                                break;

                            case R.id.rb_resource:

                                getChildFragmentManager().beginTransaction().
                                        hide(hdFrag).
                                        hide(fragJXT).
                                        show(resourceFrag).
                                        commit();
                                isResourceButtonSelected = true;
                                break;
                            default:
                                break;
                        }
                    }
                });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        RedNum.getChatNum();
    }

    public boolean canGoBack() {

        return isResourceButtonSelected && resourceFrag.canGoBack();
    }

    public void goBack() {
        resourceFrag.goBack();
    }
}
