/*
 * Base activity for screens built around a pull-to-refresh list. onCreate inflates the shared
 * act_listview layout, reads the stored user id, binds the views, creates the loading dialog and
 * only then calls the subclass's start hook. Subclasses choose a row layout through one of the
 * setAdapter overloads, whose anonymous GeneralAdapter hands each row back to the subclass's
 * convert. Rows are then managed through clear, add, addAll and replaceAll, which all act on the
 * current adapter. Taps on the send button and the add icon both go to onPressClick, and list item
 * taps and long presses arrive at the overrides at the end.
 */
package com.qx.fchj150301.willingox.views.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.ui.CustomEditText;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.pullableview.PullableListView;

import java.util.Collection;

/**
 * 带有listview的activity
 */
public abstract class ActListView<T> extends FBaseAct implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    public PullToRefreshLayout pullLayout;
    public PullableListView pullListView;
    public GeneralAdapter adapter;
    public LinearLayout llComment;
    public Button btSend;

    public DialogLoading dialog;
    public CustomEditText etContent;
    public TextView head;
    public RelativeLayout headView;
    public TextView tvTitle;
    public RelativeLayout ivBack;
    public ImageView ivAdd;
    public ImageView refreshingIcon;
    public RelativeLayout loadmoreView;
    public Long userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_listview);
        // 0L is passed as the default for the stored "userid" lookup.
        userid = SharePre.getLong("userid", 0L);

        // initView runs before start, so every view field is already bound when the subclass
        // initializes, and the dialog is also built before start so start can show it.
        initView();
        dialog = new DialogLoading(context, "正在请求");
        start(savedInstanceState);
    }


    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    protected abstract void start(Bundle savedInstanceState);

    /**
     * 设置adapter
     *
     * @param layoutId
     */

    public void setAdapter(Collection<? extends T> list, int layoutId) {
        // The anonymous adapter sends row binding back to this activity's abstract convert, so a
        // subclass supplies only convert and a layout id.
        adapter = new GeneralAdapter<T>(context, layoutId, list) {
            @Override
            public void convert(AdapterHelper holder, T item) {
                ActListView.this.convert(holder, item);
            }
        };
        pullListView.setAdapter(adapter);
    }

    /**
     * Builds an adapter with no initial rows, which are supplied later through add, addAll or
     * replaceAll.
     */
    public void setAdapter(int layoutId) {
        adapter = new GeneralAdapter<T>(context, layoutId) {
            @Override
            public void convert(AdapterHelper holder, T item) {
                ActListView.this.convert(holder, item);
            }
        };
        pullListView.setAdapter(adapter);
    }

    /**
     * clear, add, addAll and replaceAll all dereference adapter, so one of the setAdapter
     * overloads must have run first.
     */
    public void clear() {
        adapter.clean();

    }

    public void addAll(Collection<? extends T> list) {
        adapter.addAll(list);
    }

    public void add(T item) {
        adapter.add(item);

    }

    public void replaceAll(Collection<? extends T> list) {
        adapter.replaceAll(list);

    }

    /**
     * 处理数据显示
     *
     * @param holder
     * @param item
     */
    protected abstract void convert(AdapterHelper holder, T item);


    /**
     * view相关的设置
     */
    private void initView() {
        head = findViewById(R.id.head);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        ivAdd = findViewById(R.id.iv_add);
        refreshingIcon = findViewById(R.id.refreshing_icon);
        headView = findViewById(R.id.head_view);
        pullListView = findViewById(R.id.pullListView);
        loadmoreView = findViewById(R.id.loadmore_view);
        pullLayout = findViewById(R.id.pullLayout);
        etContent = findViewById(R.id.et_content);
        btSend = findViewById(R.id.bt_send);
        llComment = findViewById(R.id.ll_comment);

        // The send button and the add icon share the onPressClick hook, so an override tells them
        // apart by the view it receives, for example by its id.
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPressClick(view);
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPressClick(view);
            }
        });
        // This activity listens for both item clicks and long clicks; the overrides below do
        // nothing unless a subclass replaces them.
        pullListView.setOnItemClickListener(this);
        pullListView.setOnItemLongClickListener(this);


    }

    protected void onPressClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Returning false reports the long press as not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}
