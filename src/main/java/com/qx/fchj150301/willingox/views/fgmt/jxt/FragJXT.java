package com.qx.fchj150301.willingox.views.fgmt.jxt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.AppPushHandler;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.FirstEntity;
import com.qx.fchj150301.willingox.entity.FucationEntity;
import com.qx.fchj150301.willingox.entity.HomeNavResp;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.tools.DataTimer;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.ListDialog;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.ActWelcom;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActDt;
import com.qx.fchj150301.willingox.views.acts.ActFTZ;
import com.qx.fchj150301.willingox.views.acts.ActTXL;
import com.qx.fchj150301.willingox.views.acts.ActWeiKe;
import com.qx.fchj150301.willingox.views.acts.jxt.ActCZLC;
import com.qx.fchj150301.willingox.views.acts.jxt.ActCZLCDatils;
import com.qx.fchj150301.willingox.views.acts.jxt.ActFQJ;
import com.qx.fchj150301.willingox.views.acts.jxt.ActHuoDong;
import com.qx.fchj150301.willingox.views.acts.jxt.ActKCBs;
import com.qx.fchj150301.willingox.views.acts.jxt.ActKQ;
import com.qx.fchj150301.willingox.views.acts.jxt.ActOA;
import com.qx.fchj150301.willingox.views.acts.jxt.ActQJ;
import com.qx.fchj150301.willingox.views.acts.jxt.ActQZ;
import com.qx.fchj150301.willingox.views.acts.jxt.ActStuPY;
import com.qx.fchj150301.willingox.views.acts.tw.ActStuTWList;
import com.qx.fchj150301.willingox.views.acts.tw.ActTeacherTWList;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragJXT extends FBaseFgmt {
    private static final String TAG = "FragJXT";
    private          MainAct                            context;
    private          TextView                           chageShenFen;
    private          GeneralAdapter<FirstEntity.ListBean>      dAapter;
    private          ListView                           lvChat;
    private          GridView                           gv;
    private gvAdapter  gvAdapter;
    private Map<Integer, Integer> mapFucationIdNum = new HashMap<Integer, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainAct) getActivity();
        // Counts pushed from MainAct reload the tile badges from the database; the num argument
        // itself is not used.
        context.setChatInfo(new MainAct.ChatInfoInterfer() {
            @Override
            public void upFucation(long num) {
                getFucationNum();
            }
        });
    }

    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            Log.d("fragJxt", "=onCreateView==savedInstanceState===:" + savedInstanceState.toString());
        }
        String[] actions = {"com.f150301d.willingox.act.MESSAGE_ACTION", "com.f150301d.willingox.act.PUSH_CLIENTID", "com.f150301d.willingox.act.GET_PUSH_MSG"};
        // Registers for the message, client id and push message actions; every one of them reaches
        // onBaseReceive.
        registerReceiver(actions);

        this.inflater = inflater;
        View v = inflater.inflate(R.layout.frag_jxt, container, false);
        ininGridView(v);
        initCenterGuide(v);
        initListView(v);
        chageShenFen = (TextView) v.findViewById(R.id.tv_shenfen);
        chageShenFen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The tag is the identity list set by the RedNum listener below whenever that list
                // is non-empty.
                List<LoginEntity.ListBean> tag = (List<LoginEntity.ListBean>) v.getTag();

                // With only one identity the switch happens at once: every activity is finished
                // and MainAct starts again with the new values.
                if (tag.size() == 1) {
                    LoginEntity.ListBean entity = tag.get(0);
                    SharedPreferences.Editor edit = SharePre.getSharePre().edit();
                    edit.putLong("userid", entity.getUserid());
                    edit.putInt("shenfen", entity.getUsertype());
                    edit.putString("name", entity.getRealname());
                    edit.putInt("classid", entity.getClassid());
                    edit.putString("photo", entity.getPhoto());
                    edit.putInt("schoolId",entity.getEcid());//学校id
                    // commit writes synchronously, so the values are on disk before the activities
                    // restart and read them back.
                    edit.commit();
                    AppManager.getAppManager().finishAllActivity();
                    startActivity(new Intent(context, MainAct.class));

                    return;
                }

                // With several identities the user picks one from a dialog. The app then restarts
                // through ActWelcom with choseactivity set to ActMain.
                new ListDialog(context)
                        .builder()
                        .setList(tag)
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                final LoginEntity.ListBean entity = (LoginEntity.ListBean) parent.getAdapter().getItem(position);
                                SharedPreferences.Editor edit = SharePre.getSharePre().edit();
                                edit.putLong("userid", entity.getUserid());
                                edit.putInt("shenfen", entity.getUsertype());
                                edit.putString("name", entity.getRealname());
                                edit.putInt("classid", entity.getClassid());
                                edit.putString("photo", entity.getPhoto());
                                edit.putInt("schoolId", entity.getEcid());
                                edit.commit();
                                Intent intent = new Intent();
                                intent.setClass(context, ActWelcom.class);
                                intent.putExtra("choseactivity", "ActMain");
                                startActivity(intent);
                                AppManager.getAppManager().AppExit(context);
                            }
                        })
                        .show();

            }
        });

        RedNum.setShenFenListtent(new RedNum.ShenFenListerent() {
            @Override
            public void setOnclick(List<LoginEntity.ListBean> dataBeanList) {

                // The switch button is hidden when there are no identities to choose from.
                // Otherwise its tag is replaced with the latest list.
                if (dataBeanList.size() == 0) {
                    chageShenFen.setVisibility(View.GONE);
                } else {
                    chageShenFen.setVisibility(View.VISIBLE);
                    chageShenFen.setTag(dataBeanList);
                }

            }
        });
        return v;
    }

    private void initCenterGuide(View v) {

        mImage2 = v.findViewById(R.id.image2);
        mImage3 = v.findViewById(R.id.image3);
        mImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActWeiKe.startActivity(getActivity());
            }
        });
        mImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActHuoDong.startActivity(getActivity());
            }
        });
    }

    //==================== listview ======================
    private void initListView(View v) {

        v.findViewById(R.id.ll_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ActDt.class));
            }
        });

        final View refresh = v.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Spins the refresh icon around its own center. At 500 ms per turn and 2 repeats
                // it plays 3 times, about 1.5 s in all, while getDt reloads the news.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatCount(2);
                refresh.startAnimation(rotateAnimation);
                getDt();
            }
        });
        lvChat = (ListView) v.findViewById(R.id.lv_chat);

        //        通知动态
        dAapter = new GeneralAdapter<FirstEntity.ListBean>(context, R.layout.item_first_index) {

            @Override
            public void convert(AdapterHelper helper, FirstEntity.ListBean item) {

                //标题
                helper.setGone(R.id.iv_top);
                helper.setText(R.id.tv_title, item.getTitle());
                //时间
                helper.setText(R.id.tv_date, DataTimer.getMistiming(item.getCtime(), "yyyy-MM-dd HH:mm"));

                //右上角
                helper.setGone(R.id.tv_date);
                helper.setGone(R.id.iv_head);
                helper.setGone(R.id.tv_style);

                List<FirstEntity.ListBean.FilelistBean> filelist = item.getFilelist();


                // The text body is hidden when it is empty or when the item has two or more
                // images; the grid of images takes its place.
                if (TextUtils
                        .isEmpty(item.getContent()) || filelist.size() > 1) {//没有内容或多张图片
                    helper.setGone(R.id.tv_content);
                } else {
                    helper.setVisible(R.id.tv_content);
                }
                helper.setText(R.id.tv_content, item.getContent());


                // 0 images hide both image areas. 1 image uses the single large view iv0. 2 images
                // fill iv1 and iv2 and hide iv3. 3 or more images fill iv1 to iv3, and any further
                // images are not shown.
                if (filelist.size() <= 0) {//没有图片
                    helper.setGone(R.id.iv0);
                    helper.setGone(R.id.ll_picter);
                } else {//有图片
                    if (filelist.size() == 1) {
                        helper.setVisible(R.id.iv0);
                        helper.setImageUrl(R.id.iv0, filelist.get(0).getNewFileName());

                        helper.setGone(R.id.ll_picter);
                    } else {

                        helper.setVisible(R.id.ll_picter);
                        helper.setGone(R.id.iv0);

                        helper.setVisible(R.id.iv1);
                        helper.setImageUrl(R.id.iv1, filelist.get(0).getNewFileName());

                        helper.setVisible(R.id.iv2);
                        helper.setImageUrl(R.id.iv2, filelist.get(1).getNewFileName());

                        if (filelist.size() > 2) {

                            helper.setVisible(R.id.iv3);
                            helper.setImageUrl(R.id.iv3, filelist.get(2).getNewFileName());
                        } else {
                            helper.setGone(R.id.iv3);
                        }
                    }
                }
            }
        };
        lvChat.setAdapter(dAapter);
        // list 的点击事件

        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                // Only news entries open the web page; any other item is ignored.
                if (item instanceof FirstEntity.ListBean) {
                    FirstEntity.ListBean listBean = (FirstEntity.ListBean) parent.getAdapter().getItem(position);
                    LogShow.i("校园动态的地址" + listBean.getUrl());

                    WebAct.start(context, "校园动态", listBean.getUrl(), 3, Long.valueOf(listBean.getNewsid()), listBean.getTitle(), "fnegxiang");
                }
            }
        });

    }

    private ImageView mImage0;
    private View mImage2;
    private View mImage3;
    private ImageView mImage4;
    private ImageView mImage5;
    private ImageView mImage1;

    /**
     * Each time the fragment is shown it reloads badge counts, identities and the news list, so
     * changes made elsewhere appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppPushHandler.getAppPushHandler().getNotificMSG(getActivity());
        getFucationNum();
        RedNum.getShenFen();

        getDt();
    }

    /**
     * Loads the first page of school news for the stored user and school into the list.
     */
    private void getDt() {
        long userid = context.getSharedPreferences("info", Context.MODE_PRIVATE).getLong(UrlPath.userid, 0);
        // The school id is stored as an int and widened to long here.
        long schoolId = context.getSharedPreferences("info", Context.MODE_PRIVATE).getInt("schoolId", 0);

        new NetUtils()
                .setAclass(FirstEntity.class)
                .setUrl(UrlPath.getSchoolNewsUriPath)
                .setRequestCode(RequestCode.POST)
                .put("userid", userid)
                .put("schoolId", schoolId)
                .put("sPage", 1)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object object) {
                        FirstEntity entity = (FirstEntity) object;
                        // Shows at most the first five news items. With 3 items all 3 are shown;
                        // with 12 items only items 0 to 4 are shown. Only page 1 is requested.
                        dAapter.replaceAll(entity.getList().subList(0, Math.min(5, entity.getList().size())));
                    }

                    @Override
                    public void failed(Object object) {

                    }
                })
                .show();

    }

    private void glidePic(HomeNavResp homeNavResp) {


    }

    private void ininGridView(View v) {
        gv = (GridView) v.findViewById(R.id.gv_fucation);

        // The adapter is assigned before getFucationNum runs, because that method pushes the tile
        // list into gvAdapter.
        gvAdapter = new gvAdapter();
        gv.setAdapter(gvAdapter);

        // These three values are read once, when the view is built. The role check and
        // currentUserid inside the click are read again on each click.
        final int shenfen = SharePre.getInt("shenfen", 2);
        final long userid = SharePre.getLong("userid", 2);
        final String name = SharePre.getString("name", "");
        getFucationNum();
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);

                long currentUserid = SharePre.getLong("userid", 0);

                // Role 3 gets only a notice dialog for every tile; nothing is opened and no badge
                // is cleared.
                if (SharePre.getInt("shenfen", 0) != 3) {

                    // Switches on the menu id, not the position, because the two roles lay out the
                    // tiles in different orders.
                    switch ((int) id) {
                        case 1://考勤
                            context.startActivity(new Intent(context, ActKQ.class).putExtra("title", "考勤"));
                            break;
                        case 2://成长历程
                            context.startActivity(new Intent(context, ActCZLC.class).putExtra("title", "成长历程"));
                            break;
                        case 3://通讯录
                            context.startActivity(new Intent(context, ActTXL.class).putExtra("title", "通讯录"));
                            break;
                        case 4://成绩
                            context.startActivity(new Intent(context, ActCZLC.class).putExtra("title", "成绩"));
                            break;
                        case 5://作业

                            if (shenfen == 0) {
                                context.startActivity(new Intent(context, ActCZLCDatils.class)
                                        .putExtra("name", name + "的作业")
                                        .putExtra("typeid", UrlPath.zy)
                                        .putExtra(UrlPath.userid, userid)
                                );
                            } else {
                                ActFTZ.start(context, "发作业", 20, UrlPath.zy);
                            }
                            break;
                        case 6://评语

                            if (shenfen == 0) {
                                context.startActivity(new Intent(context, ActStuPY.class)
                                        .putExtra("name", name + "的评语")
                                        .putExtra("typeid", UrlPath.py)
                                        .putExtra("ids", userid)
                                        .putExtra("shenfen", shenfen)
                                );
                            } else {
                                ActFTZ.start(context, "发评语", 9, UrlPath.py);
                            }
                            break;
                        case 7://通知
                            if (shenfen == 0) {
                                context.startActivity(new Intent(context, ActCZLCDatils.class)
                                        .putExtra("name", "通知")
                                        .putExtra("typeid", UrlPath.tg)
                                        .putExtra("showdelete", false)
                                        .putExtra(UrlPath.userid, userid)
                                );
                            } else {
                                ActFTZ.start(context, "发通知", 9, UrlPath.tg);
                            }
                            break;
                        case 8://请假
                            if (shenfen == 0) {
                                // This reads the badge count before the clearing step below resets
                                // it to 0. For a parent, a pending count opens the leave records
                                // and a zero count opens the leave request form.
                                if ((int) item.get("menunum") != 0) {
                                    context.startActivity(new Intent(context, ActQJ.class)
                                            .putExtra("title", context.getSharedPreferences("info", Context.MODE_PRIVATE).getString("name", ""))
                                    );

                                } else {
                                    context.startActivity(new Intent(context, ActFQJ.class)
                                            .putExtra("title", "学生请假申请")
                                            .putExtra("num", (int) item.get("menunum"))
                                    );
                                }
                            } else {

                                context.startActivity(new Intent(context, ActQJ.class)
                                        .putExtra("title", "请假记录")
                                );
                            }

                            break;
                        case 9://班级圈
                            context.startActivity(new Intent(context, ActQZ.class).putExtra("title", "班级圈"));
                            break;
                        case 10://课程表
                            context.startActivity(new Intent(context, ActKCBs.class).putExtra("title", "课程表"));
                            break;
                        case 11://教师OA
                            context.startActivity(new Intent(context, ActOA.class)
                                    .putExtra("title", "教师OA")
                                    .putExtra("num", (int) item.get("menunum"))
                            );
                            break;

                        case 12://问卷调查
                            if (shenfen == 0) {
                                WebAct.start(context, "问卷调查", UrlPath.jzwjtc + SharePre.getLong("userid", 0));
                            } else {
                                WebAct.start(context, "问卷调查", UrlPath.jswjtc + SharePre.getLong("userid", 0));

                            }
                            break;
                        case 26:
                            if (shenfen == 0) {
                                ActStuTWList.startActivity(context, "");
                            } else {
                                context.startActivity(new Intent(context, ActTeacherTWList.class));
                            }
                            break;
                    }
                    // Clicking a tile clears its badge in the database and in the in-memory item.
                    // Tile 11 keeps its count, and role 3 never reaches this.
                    if ((int) id != 11) {//教师OA 不清除数字

                        clearFucationNum(currentUserid, (int) id);
                        item.put("menunum", 0);
                        gvAdapter.notifyDataSetChanged();
                    }
                } else {//shenfen 是3

                    AlertDialog alertDialog = new AlertDialog(context);
                    alertDialog.builder().setTitle("温馨提示")
                            .setMsg("您所在的学校没有开放此功能")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }

            }
        });
    }


    /**
     * Resets the stored count of one tile for one user to 0, then calls RedNum.getRedNum.
     */
    private void clearFucationNum(long userid, int fucationId) {
        FucationEntity fucationEntity = new FucationEntity();
        fucationEntity.setUserid(userid);
        fucationEntity.setFucationId(fucationId);
        fucationEntity.setNum(0);

        // Writes a row with num 0 for this tile and user. The where clause and its arguments pick
        // the row by fucationId and userid, in that order.
        DbHelper.getInstance(context).insert(fucationEntity, "fucationId=? and userid=?", new String[]{fucationId + "", userid + ""});

        RedNum.getRedNum();
    }

    /**
     * Rebuilds the tile list for the current role, with the counts stored in the database for the
     * current user id.
     */
    private void getFucationNum() {

        long userid = context.getSharedPreferences("info", Context.MODE_PRIVATE).getLong(UrlPath.userid, 0);
        // With no stored role this defaults to 2. Any value other than 0 gives the menu that
        // includes tile 11.
        int shenfen = context.getSharedPreferences("info", Context.MODE_PRIVATE).getInt("shenfen", 2);

        // The map is cleared first so that counts from another user id do not carry over. It must
        // be filled before getDataFucation, because getSingleFucation reads it.
        mapFucationIdNum.clear();
        List<FucationEntity> list = DbHelper.getInstance(context).query(FucationEntity.class, "userid=?", new String[]{String.valueOf(userid)});
        for (int i = 0; i < list.size(); i++) {
            FucationEntity fucationEntity = list.get(i);
            mapFucationIdNum.put(fucationEntity.getFucationId(), fucationEntity.getNum());
        }
        gvAdapter.setMapList(getDataFucation(shenfen));
    }

    /**
     * The order of the list is the order of the tiles in the grid. Role 0 gets tile 26 and no tile
     * 11. Every other role gets tile 11.
     */
    private List<Map<String, Object>> getDataFucation(int shenfen) {

        List<Map<String, Object>> list = new ArrayList<>();


        if (shenfen == 0) {

            list.add(getSingleFucation(1, "考勤", R.drawable.jxt_kq));
            list.add(getSingleFucation(7, "通知", R.drawable.jxt_ftz));
            list.add(getSingleFucation(5, "作业", R.drawable.jxt_zy));
            list.add(getSingleFucation(9, "班级圈", R.drawable.jxt_qz));
            list.add(getSingleFucation(6, "学生评语", R.drawable.jxt_fpy));
            list.add(getSingleFucation(10, "课程表", R.drawable.jxt_kcb));
            list.add(getSingleFucation(4, "成绩", R.drawable.jxt_cj));
            list.add(getSingleFucation(2, "成长历程", R.drawable.jxt_czlc));
            list.add(getSingleFucation(3, "通讯录", R.drawable.jxt_txl));
            list.add(getSingleFucation(8, "请假", R.drawable.jxt_qj));
            list.add(getSingleFucation(12, "问卷调查", R.drawable.jxt_dcwj));
            list.add(getSingleFucation(26, "体温监测", R.drawable.tiwen));

        } else {
            list.add(getSingleFucation(7, "通知", R.drawable.jxt_ftz));
            list.add(getSingleFucation(5, "作业", R.drawable.jxt_zy));
            list.add(getSingleFucation(9, "班级圈", R.drawable.jxt_qz));
            list.add(getSingleFucation(1, "考勤", R.drawable.jxt_kq));
            list.add(getSingleFucation(6, "学生评语", R.drawable.jxt_fpy));
            list.add(getSingleFucation(4, "成绩", R.drawable.jxt_cj));
            list.add(getSingleFucation(3, "通讯录", R.drawable.jxt_txl));
            list.add(getSingleFucation(26, "体温监测", R.drawable.tiwen));
            list.add(getSingleFucation(2, "成长历程", R.drawable.jxt_czlc));
            list.add(getSingleFucation(8, "请假", R.drawable.jxt_qj));
            list.add(getSingleFucation(12, "问卷调查", R.drawable.jxt_dcwj));
            list.add(getSingleFucation(11, "教师OA", R.drawable.jxt_oa));
        }

        return list;
    }

    /**
     * Builds one tile as a map with the keys menuId, menuText, menuIcon and menunum.
     */
    private Map<String, Object> getSingleFucation(long menuId, String menuText, int menuIcon) {
        Map<String, Object> singleFucatio = new HashMap<>();
        singleFucatio.put("menuId", menuId);
        singleFucatio.put("menuText", menuText);
        singleFucatio.put("menuIcon", menuIcon);
        // The badge defaults to 0 when the database has no row for this tile. The value is boxed
        // as Integer, which getView and the click handler cast back.
        singleFucatio.put("menunum", 0);

        // The map is keyed by Integer, so the long id must be narrowed first; a boxed Long key
        // would never equal an Integer key and every lookup would miss.
        if (mapFucationIdNum.get((int) menuId) != null) {
            singleFucatio.put("menunum", mapFucationIdNum.get((int) menuId));
        }
        return singleFucatio;
    }

    @Override
    public void onBaseReceive(Intent intent) {
        super.onBaseReceive(intent);

        if ("com.f150301d.willingox.act.PUSH_CLIENTID".equals(intent.getAction())) {
            AppPushHandler.getAppPushHandler().bindAppPush(getContext(), intent.getStringExtra("clientid"));
        }

        if ("com.f150301d.willingox.act.GET_PUSH_MSG".equals(intent.getAction())) {
            AppPushHandler.getAppPushHandler().getNotificMSG(getContext());
        }
        // Any received action reloads the badge counts, including the message action, which has no
        // branch of its own.
        getFucationNum();
        LogShow.d("===============onBaseReceive===============");
    }

    /**
     * Grid adapter for the tiles. Each item is a map made by getSingleFucation, and its item id is
     * the menu id.
     */
    public class gvAdapter extends BaseAdapter {

        private List<Map<String, Object>> mapList = new ArrayList<>();


        /**
         * The rows are copied into the adapter's own list, so later changes to the caller's list
         * do not touch the grid.
         */
        public void setMapList(List<Map<String, Object>> mapList1) {
            mapList.clear();
            mapList.addAll(mapList1);
            notifyDataSetChanged();
        }

        @Override
        //GridView item的长度
        public int getCount() {
            return mapList.size();
        }

        @Override
        public Object getItem(int position) {
            return mapList.get(position);
        }

        @Override
        //菜单id作为item id
        public long getItemId(int position) {
            // The cast holds only because getSingleFucation stores menuId from a long parameter,
            // so it is boxed as Long; an int there would make this cast throw.
            return (Long) mapList.get(position).get("menuId");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled; the ViewHolder is created once per view and kept in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.index_grid_item, null);
                convertView.setTag(new ViewHolder(convertView));//将ViewHolder存储在View中

            }
            holder = (ViewHolder) convertView.getTag();//重获取ViewHolder
            holder.image.setImageResource((Integer) mapList.get(position).get("menuIcon"));

            holder.text.setText((String) mapList.get(position).get("menuText"));
            Integer menunum = (Integer) mapList.get(position).get("menunum");
            // Both branches set visibility because recycled views keep the badge state of the tile
            // they showed before.
            if (menunum == 0) {
                holder.red.setVisibility(View.GONE);
            } else {
                holder.red.setVisibility(View.VISIBLE);
                holder.red.setText(String.valueOf(menunum));
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView image;//定义imageView对象
            TextView text;//定义textview对象
            TextView red;

            public ViewHolder(View view) {
                image = (ImageView) view.findViewById(R.id.grid_imageview);//将layout_item中的ImageView控件实例化为一个对象

                text = (TextView) view.findViewById(R.id.grid_textview);//将layout_item中的TextView控件实例化为一个对象

                red = (TextView) view.findViewById(R.id.gv_red);
            }
        }
    }
}
