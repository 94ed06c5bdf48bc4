/*
 * Looks up the identities (roles) that a phone number and password can log in as, stores them, and
 * lets the user pick the one to act as before the main screen opens. The static start() launcher
 * passes the phone, the password and the islogin flag as extras. start(Bundle) reads them and
 * calls getShefen(), which posts the login request, replaces the stored identity rows and fills
 * the list. Choosing a row, or getting back exactly one identity, writes that identity's fields to
 * shared preferences, closes the tracked activities and opens MainAct. convert() draws each row
 * and marks the identity whose userid is stored now.
 */
package com.qx.fchj150301.willingox.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.entity.LoginEntity.ListBean;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.db.DBManager;
import com.qx.fchj150301.willingox.tools.tool.db.DBUtils;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.util.List;

public class ActRoles extends ActListView<Object> {
    /**
     * modlie holds the phone number from the "modlie" extra. pwd is the password, sent unchanged
     * as the login parameter.
     */
    private String modlie, pwd;
    private static final String TAG = "ActRoles";
    /**
     * When false, a failure whose message equals the name_or_pw_error string wipes the stored
     * session and sends the user to the login page. When true, every failure only shows a toast
     * and closes this page.
     */
    private boolean islogin;

    /**
     * The extra keys here must match the ones read back in start(Bundle).
     */
    public static void start(Context context, String phone, String pwd, boolean islogin) {
        Intent it = new Intent(context, ActRoles.class);
        it.putExtra("modlie", phone);
        it.putExtra("pwd", pwd);
        it.putExtra("islogin", islogin);
        context.startActivity(it);
    }

    private void getShefen() {
        dialog.show("正在获取身份列表");
        // POSTs mobile and pwd to the login path, and the response is parsed as a LoginEntity. The
        // progress dialog is dismissed in both callbacks.
        new NetUtils().setUrl(UrlPath.loginUriPath).setAclass(LoginEntity.class).put(UrlPath.mobile, modlie).put(UrlPath.pwd, pwd).
                setRequestCode(RequestCode.POST).getData(new NetworkResult() {
            @Override
            public void sucess(Object json) {
                dialog.dismiss();
                LogShow.i("测试成功" + json.toString());
                //保存登录密码
                SharePre.getEditor().putString("pwd", pwd).commit();
                //存入是否上传资质
                SharePre.getEditor().putBoolean("zuziniu_isup", false).commit();
                // The cast holds because setAclass(LoginEntity.class) decides the type that
                // reaches sucess().
                List<ListBean> list = ((LoginEntity) json).getList();
                // All stored ListBean rows are deleted first, so the database then holds only the
                // identities from this response.
                DBManager.getInstance(context).deleteAll(LoginEntity.ListBean.class);
                for (int i = 0; i < list.size(); i++) {
                    ListBean listBean = list.get(i);
                    // Each identity is tagged with the phone it was fetched for and then inserted
                    // with userid as its key.
                    listBean.setPhone(modlie);
                    DbHelper.getInstance(context).insert(listBean, "userid=?", new String[]{listBean.getUserid() + ""});
                }
                adapter.replaceAll(list);
                // With exactly one identity it is selected automatically, using the same six
                // preference keys as onItemClick. With two or more, the user has to tap a row.
                if (list.size() == 1) {
                    //只有一个身份直接取第一个进入主页
                    ListBean listBean = list.get(0);
                    long userid = listBean.getUserid();
                    SharedPreferences.Editor editor = SharePre.getSharePre().edit();
                    editor.putLong("userid", userid);
                    editor.putInt("shenfen", listBean.getUsertype());
                    editor.putString("name", listBean.getRealname());
                    editor.putInt("classid", listBean.getClassid());
                    editor.putString("photo", listBean.getPhoto());
                    editor.putInt("schoolId", listBean.getEcid());
                    editor.commit();
                    adapter.notifyDataSetChanged();
                    ToaShow.popupToast(context, "当前只有一个身份");
                    // Closes the activities tracked by AppManager before MainAct is started.
                    AppManager.getAppManager().finishAllActivity();
                    startActivity(new Intent(context, MainAct.class));
                }
            }

            @Override
            public void failed(Object json) {
                LogShow.i("测试失败" + json.toString());
                //只在本页面处于前台时处理失败
                if (AppManager.getAppManager().currentActivity() != ActRoles.this) return;
                dialog.dismiss();
                if (!islogin) {
                    // Only an exact match with the wrong name or password string starts the wipe,
                    // and only when islogin is false. The wipe clears the database, sets userid to
                    // -1 and pwd to "", then returns to the login page.
                    if (String.valueOf(json).equals(context.getString(R.string.name_or_pw_error))) {
                        //1.清空数据库
                        DBUtils.cleanDatabaseByName(context);
                        //2.清空userid
                        SharePre.getSharePre().edit().putLong(UrlPath.userid, -1).commit();
                        SharePre.getSharePre().edit().putString(UrlPath.pwd, "").commit();
                        //3.提示身份信息过时
                        ToaShow.popupToast(context, "身份信息已过时，请重新登录");
                        //4.关闭所有页面
                        AppManager.getAppManager().finishAllActivity();
                        //5.跳转登录页面
                        ActRoles.this.startActivity(new Intent(ActRoles.this.context, ActLogIn.class));
                        return;
                    }
                }
                // Any other failure shows the server message and closes this page.
                ToaShow.popupToast(context, String.valueOf(json));
                exitAct();
            }
        }).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The adapter is typed Object, so rows that are not a ListBean are skipped.
        if (!(parent.getAdapter().getItem(position) instanceof ListBean)) return;
        ListBean listBean = (ListBean) parent.getAdapter().getItem(position);
        long userid = listBean.getUserid();

        // commit() writes synchronously, so userid, shenfen (usertype), name, classid, photo and
        // schoolId (ecid) are saved before MainAct starts.
        SharedPreferences.Editor editor = SharePre.getSharePre().edit();
        editor.putLong("userid", userid);
        editor.putInt("shenfen", listBean.getUsertype());
        editor.putString("name", listBean.getRealname());
        editor.putInt("classid", listBean.getClassid());
        editor.putString("photo", listBean.getPhoto());
        editor.putInt("schoolId", listBean.getEcid());
        editor.commit();
        // convert() compares each row with the stored userid, so this refresh moves the check mark
        // to the chosen row.
        adapter.notifyDataSetChanged();
        AppManager.getAppManager().finishAllActivity();
        startActivity(new Intent(context, MainAct.class));

    }

    @Override
    protected void start(Bundle savedInstanceState) {
        setText(getString(R.string.act_role));
        setAdapter(R.layout.roleslist_item);
        // The extras are read before getShefen() because the request sends modlie and pwd.
        modlie = getIntent().getStringExtra("modlie");
        pwd = getIntent().getStringExtra("pwd");
        islogin = getIntent().getBooleanExtra("islogin", false);
        isHaveData(true);
        getShefen();
        // Pull-down and pull-up are both turned off, so the list is loaded only by the request
        // made in start().
        pullListView.pullDown = false;
        pullListView.pullUp = false;
    }

    @Override
    protected void convert(AdapterHelper helper, Object item) {
        ListBean list = (ListBean) item;
        // Maps usertype as 0 to parent, 1 to teacher and 3 to public identity. Any other value, 2
        // for example, shows as other.
        String s = list.getUsertype() == 0 ? "家长" : list.getUsertype() == 1 ? "教师" : list.getUsertype() == 3 ? "公共身份" : "其他";
        helper.setImageRoundUrl(R.id.group_indicator, list.getPhoto());
        helper.setText(R.id.group_name, s + " - " + list.getRealname() + "\n" + list.getCorpname());
        // A row shows its check box only when its userid equals the stored "userid", which reads
        // as 0 when nothing has been saved.
        if (SharePre.getSharePre().getLong("userid", 0) == list.getUserid()) {
            helper.setVisible(R.id.grouptreeitem_cb);
        } else {
            helper.setInvisible(R.id.grouptreeitem_cb);
        }
    }
}
