/*
 * Shows one micro-course's details and its sale packages, and lets the user watch packages already
 * bought or open a payment page for the others. onCreate binds the views, sets the title from the
 * "title" extra and asks the server whether the user is a member, storing the answer in isMember.
 * Every onResume fetches the detail for the "wdid" extra into mData, and when this screen is still
 * the current one, updateData fills the header and a two-column grid adapter. Grid buttons read
 * isMember and build a bill number at click time, so the price sent for payment follows the latest
 * membership reply that has arrived.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ClassDetail;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.CustomeGridView;
import com.qx.fchj150301.willingox.utils.GlideRoundTransform;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ActWeikeDetail extends FBaseAct {

    private RelativeLayout     mRlHead;
    private RelativeLayout     mIvBack;
    private TextView           mTvTitle;
    private ImageView          mIvAdd;
    private ImageView          mIcon;
    private TextView           mTitle;
    private TextView           mSponsor;
    private TextView           mAuthor;
    private TextView           mContent;
    private CustomeGridView    mGridview;

    /**
     * Holds the latest detail response. It is assigned before the visibility check in getDetail,
     * so it carries the newest data even when the UI update is skipped; the grid adapter reads its
     * sale list on every getView and getCount.
     */
    private ClassDetail        mData;                  // 请求到的数据
    /**
     * Stays false until a membership reply with code 0 arrives, and chooses between the member
     * price and the original price in the payment URL.
     */
    private boolean                    isMember;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_weike_detail);
        findById();
        setText(getIntent().getStringExtra("title"));
        // The membership request runs once per creation, while the detail request runs on every
        // resume, so the two replies can arrive in either order.
        getUserMemberState();
    }

    private void getUserMemberState() {
        new NetUtils()
                .setUrl(UrlPath.getUserMembersStatus)
                .setRequestCode(RequestCode.POST)
                .put(UrlPath.userid, SharePre.getLong("userid", 0L))
                .getData(new NetworkResult() {

                    @Override
                    public void sucess(Object result) {
                        // Only a reply whose "code" is 0 changes isMember, with a nonzero
                        // "members" meaning member; any other code, like a failed call, leaves the
                        // previous value in place.
                        Map<String, Object> params = (Map<String, Object>) result;
                        if (((Integer) params.get("code")) == 0) {
                            if (((Integer) params.get("members")) != 0) {
                                ActWeikeDetail.this.isMember = true;
                            } else {
                                ActWeikeDetail.this.isMember = false;
                            }
                        }
                    }

                    @Override
                    public void failed(Object result) {

                    }
                });
    }

    private void findById() {
        mRlHead = (RelativeLayout) findViewById(R.id.rl_head);
        mIvBack = (RelativeLayout) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mIcon = (ImageView) findViewById(R.id.icon);
        mTitle = (TextView) findViewById(R.id.title);
        mSponsor = (TextView) findViewById(R.id.sponsor);
        mAuthor = (TextView) findViewById(R.id.author);
        mContent = (TextView) findViewById(R.id.content);
        mGridview = (CustomeGridView) findViewById(R.id.gridview);
        // The grid is fixed at two columns, so sale packages are laid out in pairs.
        mGridview.setNumColumns(2);
    }

    /**
     * 获取微课项目详情
     */
    private void getDetail() {
        // The user id and the "wdid" extra (sent as "wkid", 0 when absent) go to the server, and
        // the reply is parsed into ClassDetail through setAclass.
        new NetUtils().setUrl(UrlPath.getWeiKe)
                .setAclass(ClassDetail.class)
                .put("userid", SharePre.getLong("userid", 0L))
                .put("wkid", getIntent().getIntExtra("wdid", 0))
                .getData(new NetworkResult() {

                    @Override
                    public void sucess(Object result) {
                        mData = (ClassDetail) result;
                        // The UI is rebuilt only while this activity is alive and AppManager
                        // reports it as the current one; otherwise mData keeps the result and the
                        // next onResume fetches again.
                        if (!ActWeikeDetail.this.isFinishing() && !ActWeikeDetail.this.isDestroyed()) {
                            if (AppManager.getAppManager().currentActivity() != ActWeikeDetail.this) {
                                return;
                            }
                            updateData();
                        }
                    }

                    @Override
                    public void failed(Object result) {
                        // The failure result is cast to String, so the text the server layer
                        // reports is shown as is.
                        Toast.makeText(context, (String) result, 0).show();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means that coming back from the payment page reloads the
        // packages, so one paid there can switch its button to watch.
        getDetail();
    }

    private void updateData() {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.headimg);
        options.error(R.drawable.headimg);
        options.transform(new GlideRoundTransform(this));
        // Only the first entry of the data list feeds the header, so the list must hold at least
        // one element.
        ClassDetail.DataBean dataBean = (ClassDetail.DataBean) mData.getData().get(0);
        Glide.with(this).load(dataBean.getWk_img())
                .apply(options)
                .into(mIcon);
        mTitle.setText("标题：" + dataBean.getWk_title());
        mSponsor.setText("提供方：" + dataBean.getSponsor());
        mAuthor.setText("作者：" + dataBean.getAuthor());
        // wk_content is HTML; Html.fromHtml turns its tags into styled text placed after the label
        // and a blank line.
        mContent.setText("简介：" + "\n\n" + Html.fromHtml(dataBean.getWk_content()));

        // A new adapter is set on each update; its counts and rows come straight from mData's sale
        // list.
        mGridview.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                VH vh = null;

                // Recycled rows reuse the VH stored in the view tag, so findViewById runs once per
                // inflated row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(ActWeikeDetail.this).inflate(R.layout.class_detail_item, null);
                    vh = new VH(convertView);
                    convertView.setTag(vh);
                } else {
                    vh = (VH) convertView.getTag();
                }
                final ClassDetail.SalelistBean data = (ClassDetail.SalelistBean) mData.getSalelist().get(position);
                vh.mName.setText(data.getSales_name());
                DecimalFormat df = new DecimalFormat("0.00");
                // Prices arrive in hundredths and are divided by 100 before formatting, e.g. 1990
                // becomes "19.90".
                String ss1=df.format(data.getPrice() / 100.0f);
                String ss2=df.format(data.getPrice_members() / 100.0f);
                vh.mPrice.setText("原价\n" + ss1 + "元");
                vh.mMemberPrice.setText("会员价\n" + ss2 + "元");
                // Only payed equal to 1 shows the watch button; any other value shows the pay
                // button.
                if (data.getPayed() == 1) {
                    vh.mButton.setText("观看");
                    vh.mButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The player gets the package's view_url and the same title the detail
                            // screen received.
                            WeikePlayActivity.startActivity(ActWeikeDetail.this, data.getView_url(), getIntent().getStringExtra("title"));
                        }
                    });
                } else {
                    vh.mButton.setText("支付");
                    vh.mButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The payment URL carries the user id, the package id as text, a fresh
                            // bill number and the price in raw hundredths (not the formatted
                            // value), using the member price when isMember is true at click time.
                            Long userid = SharePre.getLong("userid", 0L);
                            String itemid = data.getId() + "";
                            String billno =getBilNum();
                            String prices = "";
                            if (isMember) {
                                prices = data.getPrice_members() + "";
                            } else {
                                prices = data.getPrice() + "";
                            }
                            WebAct.start(ActWeikeDetail.this,"微课支付",UrlPath.payOrCharge(userid,itemid,billno,"微课支付","8",prices));
                        }
                    });
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mData.getSalelist().get(position);
            }

            @Override
            public int getCount() {
                return mData.getSalelist().size();
            }
        });
    }

    /**
     * Caches the four child views of one grid row so getView can fill recycled rows without
     * looking them up again.
     */
    class VH {
        private TextView  mName;
        private TextView  mPrice;
        private TextView  mMemberPrice;
        private Button    mButton;

        public VH(View convertView) {
            mName = (TextView) convertView.findViewById(R.id.name);
            mPrice = (TextView) convertView.findViewById(R.id.price);
            mMemberPrice = (TextView) convertView.findViewById(R.id.memberPrice);
            mButton = (Button) convertView.findViewById(R.id.button);
        }
    }

    /**
     * The extras written here, "wdid" and "title", are the keys onCreate and getDetail read back.
     */
    public static void startActivity(Context context,int wdid,String title) {
        Intent intent = new Intent(context, ActWeikeDetail.class);
        intent.putExtra("wdid", wdid);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    
    
    /**
     * Builds "P" plus a 17-digit timestamp down to the millisecond plus the user id from the
     * "info" preferences (0 when absent); for user id 42 that is "P", seventeen digits, then "42".
     * Two calls in the same millisecond give the same number.
     */
    public String getBilNum() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date time = new Date(System.currentTimeMillis());
        String loginTime = df.format(time);
        SharedPreferences preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        String bilNum = "P" + loginTime + preferences.getLong(UrlPath.userid, 0);
        System.out.println("订单号====:" + "" +bilNum);
        return bilNum;
    }
}
