/*
 * Lets the user pay for an order by Alipay, WeChat or the in-app Niubi balance, then returns the
 * outcome to the calling Activity. onCreate builds the views and initView copies the order extras
 * into a PayPresenter, whose payData list, payclass and isPaySucceed flags act as shared state for
 * every handler. initView first asks the presenter to lock the Niubi account, and the reply
 * decides whether the Niubi button is shown. Each payment path first runs an "isOvertime" check
 * through PresenterManager; BeeCloud payments then report to bcCallback. Every ending goes through
 * closed(), and onDestroy unlocks the account when the lock had not failed.
 */
package com.qx.fchj150301.willingox.views.acts.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.PayPresenter;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.tool.json.Json;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

//支付页面
public class ActBeeCloudPay extends FBaseAct{
    //回传码
    public final static int ResultCode=3333;
    //微信或支付宝选择Adapter
    PayListAdapter payListAdapter;
    //选择列表
    ListView listView;
    //加载框
    private DialogLoading dialog;
    //牛币支付按钮
    Button btn_NiuBi;
    //订单名称
    String orderName;
    //订单标价
    String ordePrice;
    //支付Presenter层,存储需要传递的数据
    PayPresenter payPresenter;
    //是否仅使用微信支付
    private boolean wechatOnly;


    /**
     * The Niubi button listener is attached before initView, but the button only becomes visible
     * once the lock request answers "1". BeeCloud WeChat pay is initialised here, before any list
     * item can be tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_beecloud_pay);

        listView= (ListView) findViewById(R.id.pay_list);
        btn_NiuBi= (Button) findViewById(R.id.btn_niube);
        btn_NiuBi.setOnClickListener(onClickListener);

        //初始化 BeeClound
        BCPay.initWechatPay(this,"YOUR_WECHAT_APP_ID");
        //自定义加载框
        dialog=new DialogLoading(this,"正在启动支付");
        //页面初始化
        initView();


    }

    @Override
    protected void onResume() {
        super.onResume();


    }
    /**
     * Dismissing the loading dialog here keeps it from staying on screen when a payment app takes
     * the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //关闭加载框
        dialog.dismiss();

    }
    /**
     * Runs after closed() calls finish(), so the unlock request is sent on every normal exit as
     * well as when the system destroys the page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The unlock is skipped when isLoackFail is true; its reply is ignored, since the page is
        // already going away.
        if (!payPresenter.isLoackFail){
            //当牛币账户成功加锁时,启动解锁
            payPresenter.actionEntity.methodName="unLockIntegral";
            PresenterManager.getInstance();
            PresenterManager.onAction(payPresenter, new IActionChange() {
                @Override
                public void onAction(StautsCode stauts, Object data) {

                    if (stauts == StautsCode.SUCCEED) {

                    }

                }
            });

        }

    }

    /**
     * Looks up tv_title each time and does nothing when the layout has no such view; a null or
     * empty title clears the text instead of showing "null".
     */
    @Override
    public void setText(String title) {
        if(findViewById(R.id.tv_title)!=null){
            if(TextUtils.isEmpty(title)){
                ((TextView) findViewById(R.id.tv_title)).setText("");
            }else{
                ((TextView) findViewById(R.id.tv_title)).setText(title);
            }
        }
    }

    /**
     * payData is filled in a fixed order that later code reads by index: 0 is the order number, 1
     * the order name, 2 the listed price. The fee is later read from index 3, which these lines do
     * not add.
     */
    private void initView(){
        setText("支付");
        //实例化支付Presenter
        payPresenter=new PayPresenter(this);
        //存储订单号
        String orderno=getIntent().getStringExtra("orderno");
        // Uses the caller's order number when one is passed and non-empty; otherwise the presenter
        // generates one with getBilNum().
        if (orderno!=null && !orderno.isEmpty()){
            payPresenter.payData.add(orderno);
        }else {
            //存储订单号
            payPresenter.payData.add(payPresenter.getBilNum());
        }

        //存储订单名称
        orderName=getIntent().getStringExtra("orderName");
        // Name and price are added even when the extras are missing, as null entries, so that the
        // index positions stay the same.
        payPresenter.payData.add(orderName);
        //存储订单原价
        ordePrice=getIntent().getStringExtra("ordePrice");
        payPresenter.payData.add(ordePrice);
        //实付款
        String payPrice=getIntent().getStringExtra("payPrice");
        // payPrice is only overwritten when the extra exists, so the presenter keeps its own value
        // otherwise.
        if (payPrice!=null){
            payPresenter.payPrice=payPrice;
        }
        //存储订单类型
        payPresenter.payTypes=getIntent().getIntExtra("payTypes",0);
        //报名时对应的活动ID
        payPresenter.activityID=getIntent().getStringExtra("itemID");

        //是否仅使用微信支付
        wechatOnly=getIntent().getBooleanExtra("wechatonly",false);
        // The same flag is kept locally, for choosing the branch in onItemClick, and in the
        // presenter.
        payPresenter.wechatOnly=wechatOnly;

        //微信或支付宝PAdapter
        payListAdapter=new PayListAdapter(this,payPresenter.payList);
        listView.setAdapter(payListAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        //锁定牛币账户
        payPresenter.actionEntity.methodName="lockIntegral";
        // Sends the "lockIntegral" request; methodName on the shared actionEntity selects which
        // action PresenterManager runs, so it must be set just before each onAction call.
        PresenterManager.getInstance();
        PresenterManager.onAction(payPresenter, new IActionChange() {
            @Override
            public void onAction(StautsCode stauts, Object data) {

                // On success the returned data is compared as a string: "1" shows the Niubi
                // button, "3" opens the low-balance dialog, and any other value only refreshes the
                // list.
                if (stauts == StautsCode.SUCCEED) {
                    //获取牛币的状态,1为可以使用,3为余额不足状态
                    if ("1".equals(data)){
                        btn_NiuBi.setVisibility(View.VISIBLE);

                    }else if("3".equals(data)){

                        // Confirming the dialog opens ActPay to top up and then leaves this page
                        // with exitAct().
                        new AlertDialog(ActBeeCloudPay.this).builder()
                                .setTitle("温馨提示")
                                .setMsg("您的账户牛币不足,请到我的->牛币中进行充值后在试!")
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        context.startActivity(new Intent(context,ActPay.class));
                                        //退出本页面
                                        exitAct();
                                    }
                                }).show();

                    }
                    //notify刷新视图
                    payListAdapter.notifyDataSetChanged();

                }else {
                    // A failed lock ends the page through closed(), so the caller still gets the
                    // order data with isPaySucceed as the presenter holds it.
                    Toast.makeText(ActBeeCloudPay.this, "您的牛币账户已锁定,请等待解锁!", Toast.LENGTH_LONG).show();
                    //将pay中的值传递到前面,退出活动
                    closed();
                }

            }
        });


    }

    //列表项目被点击时的回调方法
    AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
        // The position i alone picks the channel: 5 means Alipay unless wechatOnly is set, 6 means
        // WeChat, and with wechatOnly any position goes to WeChat. Other positions do nothing
        // after the optional extra is parsed.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // The "optional" extra is parsed again on every tap; when it gives a non-empty map,
            // that map replaces the generated mapOptional in the payment request.
            String optional=getIntent().getStringExtra("optional");
            Map<String,String> mapString =new HashMap<>();
            if (optional!=null){
                //json解析出map数据,只保留value是String的项
                if (Json.isJSon(optional)){
                    Map<String,Object>map=null;
                    try {
                        map=Json.getMap(optional);
                        for (Map.Entry<String,Object>entry:map.entrySet()){

                            // Only String values are kept, because BeeCloud takes
                            // Map<String,String>; for example {"a":"x","b":2} gives {a=x}.
                            if (entry.getValue() instanceof String){
                                mapString.put(entry.getKey(),(String)entry.getValue());
                            }
                        }

                    } catch (JSONException e) {
                        // A parse error leaves mapString empty, so the generated mapOptional is
                        // used instead.
                        e.printStackTrace();
                        //如果出错,清空map
                        mapString.clear();
                    }

                }else {
                    // Invalid JSON shows a short toast but does not stop the payment; mapString
                    // stays empty.
                    Toast.makeText(context,"Optional Json Error",Toast.LENGTH_SHORT).show();
                }
            }

            //调用支付宝支付
            if (i==5 && !wechatOnly){
                //启动加载框
                dialog.show("正在启动支付");
                //验证是否过期
                payPresenter.actionEntity.methodName="isOvertime";
                // The order is checked for expiry before payment starts; if it has expired, the
                // page closes with the "order expired" toast.
                PresenterManager.getInstance();
                PresenterManager.onAction(payPresenter, new IActionChange() {
                    @Override
                    public void onAction(StautsCode stauts, Object data) {
                        System.out.println("==========="+stauts);
                        // payclass "2" marks Alipay in the result Intent that closed() builds.
                        if (stauts == StautsCode.SUCCEED) {
                            System.out.println("=====SUCCEEDdddd======"+payPresenter.payData);
                            //标识支付类型为支付宝
                            payPresenter.payclass="2";
                            // 用来定制化支付成功后的返回界面的可选参数,为Map<String,String> 类型的数据
                            Map<String, String> mapOptional = new HashMap<>();
                            //传递入口ID
                            mapOptional.put("pay_usetype",""+payPresenter.payTypes);
                            //从sp中获取用户ID
                            mapOptional.put("userid", "" + getSharedPreferences("info", MODE_PRIVATE).getLong("userid", 0));
                            // item_id is written again below, and the payTypes check there sets
                            // the value that is sent: "0" when payTypes is 1, else the activity
                            // ID.
                            mapOptional.put("item_id",""+payPresenter.activityID);
                            //如果入口ID为1,活动ID值为0
                            if (payPresenter.payTypes==1){
                                mapOptional.put("item_id","0");
                            }else {
                                mapOptional.put("item_id", "" + payPresenter.activityID);
                            }
                            //设备类型,1为Android
                            mapOptional.put("devtype","1");
                            //订单名称最多15个字
                            String title=payPresenter.payData.get(1);
                            // The title is cut to its first 15 characters, so a 20-character name
                            // sends characters 0 to 14. The fee comes from payData index 3 through
                            // Integer.valueOf, which throws NumberFormatException if the entry is
                            // not a whole number.
                            if (title.length()>15){
                                title =title.substring(0,15);
                            }
                            //订单金额
                            Integer billTotalFee = Integer.valueOf(payPresenter.payData.get(3));
                            //启动支付宝支付
                            BCPay.getInstance(ActBeeCloudPay.this).reqAliPaymentAsync(
                                    title,
                                    billTotalFee,
                                    //订单号
                                    payPresenter.payData.get(0),
                                    //传递可定制参数
                                    (mapString.isEmpty()? mapOptional : mapString),
                                    //回调bcCallback
                                    bcCallback);

                        }else {
                            Toast.makeText(ActBeeCloudPay.this, "您的订单已失效!", Toast.LENGTH_LONG).show();
                            //将pay中的值传递到前面,退出活动
                            closed();
                        }

                    }
                });

            }
            //调用微信支付
            else if(i==6 || wechatOnly){
                //启动加载框
                dialog.show("正在启动支付");
                //验证是否过期
                payPresenter.actionEntity.methodName="isOvertime";
                // Same expiry check as the Alipay branch, followed by a check that the WeChat
                // client is installed before any request is made.
                PresenterManager.getInstance();
                PresenterManager.onAction(payPresenter, new IActionChange() {
                    @Override
                    public void onAction(StautsCode stauts, Object data) {

                        if (stauts == StautsCode.SUCCEED) {

                            //判断是否安装微信客户端
                            boolean isWXAppInstalledAndSupported= BCPay.isWXAppInstalledAndSupported();
                            // Without the WeChat client the page stays open: only the dialog is
                            // closed and a toast is shown, so the user can still pick another
                            // method.
                            if (!isWXAppInstalledAndSupported){
                                //如果没有安装微信客户端,标识支付未成功
                                payPresenter.isPaySucceed=false;
                                //关闭加载框
                                dialog.dismiss();
                                //提示
                                Toast.makeText(ActBeeCloudPay.this, "您没有安装微信客户端,请安装后在试!", Toast.LENGTH_LONG).show();
                            }else {

                                //标识支付类型为微信
                                payPresenter.payclass="1";
                                // 用来定制化支付成功后的返回界面的可选参数,为Map<String,String> 类型的数据
                                Map<String,String> mapOptional=new HashMap<>();
                                //传递入口ID
                                mapOptional.put("pay_usetype",""+payPresenter.payTypes);
                                //从sp中获取用户ID
                                mapOptional.put("userid",""+getSharedPreferences("info", MODE_PRIVATE).getLong("userid",0));

                                //如果入口ID为1,活动ID值为0
                                if (payPresenter.payTypes==1){
                                    // Same rule as for Alipay: entry type 1 sends item_id "0", any
                                    // other type sends the activity ID passed in as "itemID".
                                    mapOptional.put("item_id","0");
                                }else {
                                    //内容为活动的ID
                                    mapOptional.put("item_id", "" + payPresenter.activityID);
                                }
                                //设备类型,1为Android
                                mapOptional.put("devtype","1");
                                //订单总额
                                Integer billTotalFee=Integer.valueOf(payPresenter.payData.get(3));
                                //订单名称最多15个字
                                String title=payPresenter.payData.get(1);
                                // Same 15-character limit on the title; payclass "1" marks WeChat
                                // in the returned Intent.
                                if (title.length()>15){
                                    title =title.substring(0,15);
                                }
                                //启动微信支付
                                BCPay.getInstance(ActBeeCloudPay.this).reqWXPaymentAsync(

                                        title,
                                        billTotalFee,
                                        //订单号
                                        payPresenter.payData.get(0),
                                        //传递可定制参数
                                        (mapString.isEmpty()? mapOptional : mapString),
                                        //回调bcCallback方法
                                        bcCallback);
                            }
                        }else {
                            Toast.makeText(ActBeeCloudPay.this, "您的订单已失效!", Toast.LENGTH_LONG).show();
                            //将pay中的值传递到前面,退出活动
                            closed();
                        }

                    }
                });
            }

        }
    };


    //牛币支付按钮点击事件
    View.OnClickListener onClickListener=new View.OnClickListener() {
        // The Niubi path makes no BeeCloud request: once the order is found not expired, the
        // payment counts as done.
        @Override
        public void onClick(View view) {

            //验证是否过期
            payPresenter.actionEntity.methodName="isOvertime";
            PresenterManager.getInstance();
            PresenterManager.onAction(payPresenter, new IActionChange() {
                @Override
                public void onAction(StautsCode stauts, Object data) {

                    // Sets isPaySucceed true and payclass "0" before closed(), which copies both
                    // values into the result Intent.
                    if (stauts == StautsCode.SUCCEED) {
                        //没有过期,直接标识支付成功并返回
                        //标识是否支付成功
                        payPresenter.isPaySucceed=true;
                        //标识是牛币支付
                        payPresenter.payclass="0";
                        Toast.makeText(ActBeeCloudPay.this, "支付成功!", Toast.LENGTH_LONG).show();
                        //将顺序集合返回前一个Activity
                        closed();

                    }else {
                        Toast.makeText(ActBeeCloudPay.this, "您的订单已失效!", Toast.LENGTH_LONG).show();
                        //将pay中的值传递到前面,退出活动
                        closed();
                    }

                }
            });



        }
    };

    //支付结果回调
    BCCallback bcCallback =new BCCallback() {

        // Receives the result of both the Alipay and the WeChat request, then always ends the page
        // through closed().
        @Override
        public void done(BCResult bcResult) {
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            //关闭加载框
            dialog.dismiss();
            LogShow.i("===========bcCallback============="+bcPayResult.getResult());
            String detailInfo=bcPayResult.getDetailInfo();
            // The result string sets isPaySucceed: only "SUCCESS" sets it true, while "CANCEL",
            // "FAIL" and any unknown value set it false.
            switch(bcPayResult.getResult()){
                case "SUCCESS":

                    payPresenter.isPaySucceed=true;

                    break;
                case "CANCEL":

                    payPresenter.isPaySucceed=false;

                    // Toasts are posted with runOnUiThread so that they show on the main thread
                    // whatever thread runs the callback.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Toast.makeText(context, "取消支付", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;
                case "FAIL":

                    payPresenter.isPaySucceed=false;

                    // A failure toast is shown only when BeeCloud gives detail text; otherwise the
                    // page closes without a message.
                    if(detailInfo!=null){
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                Toast.makeText(context,detailInfo, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                default:
                    payPresenter.isPaySucceed=false;
                    break;
            }

            //读取信息后关闭Activity
            closed();
        }

    };

    /*
     * 关闭方法,将要传递出去的内容整合
     */
    private void closed(){

        // Packs the order list, the payment type string and the success flag into the result,
        // which the caller reads under the keys "order", "payType" and "isPaySucceed".
        Intent intent=new Intent();
        //返回本订单信息
        intent.putStringArrayListExtra("order",payPresenter.payData);
        //返回支付类型
        intent.putExtra("payType",payPresenter.payclass);
        //支付是否成功
        intent.putExtra("isPaySucceed",payPresenter.isPaySucceed);
        // Always uses ResultCode 3333, whatever the outcome; the caller tells success from failure
        // by reading isPaySucceed.
        setResult(ResultCode,intent);
        finish();

    }


}
