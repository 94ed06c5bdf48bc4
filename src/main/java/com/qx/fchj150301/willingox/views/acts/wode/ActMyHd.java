/*
 * Lists the activities the current user has joined, with pull-to-refresh paging. A pull-down
 * resets sPage to 1 and a pull-up increments it; both call getData, which posts the stored user id
 * and page number. On a code-0 reply getData replaces the shared list (page 1) or extends it
 * (later pages), then reports how the load finished to the pull layout. HDAdapter renders that
 * same list: it marks ended activities, shows the fee when it is nonzero, and wires each row to
 * phone the activity's contact or open its detail page in a web view.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.HDCYEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.DataTimer;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;

public class ActMyHd extends FBaseAct {
    /**
     * 1-based page number. The pull listeners set it before each request, and getData reads it
     * again in the callback and rolls it back when a load-more fails.
     */
    private int sPage = 1;
    private ListView listView;
    private PullToRefreshLayout pullLayout;
    /**
     * Backing data shared by getData, which fills it, and HDAdapter, which reads it by position.
     */
    private List<HDCYEntity.Listinfo> list = new ArrayList<>();
    private HDAdapter hdAdapter;
    /**
     * Holds the activity so inner listeners and the adapter can show toasts and start screens.
     */
    private ActMyHd context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hd);
        context = this;
        setText("我的活动");
        pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        View refreshView = findViewById(R.id.pullRefresh);
        refreshView.setVisibility(View.VISIBLE);
        View loadView = findViewById(R.id.pullLoad);
        loadView.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.pullListView);
        hdAdapter = new HDAdapter();
        listView.setAdapter(hdAdapter);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                sPage = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                sPage++;
                getData();
            }
        });
        pullLayout.autoRefresh();
    }

    private void getData() {
        NetWorkPre netWorkPre = new NetWorkPre();
        netWorkPre.actionEntity.paramsCode = ParamsCode.POST;
        // User id comes from the "info" preferences, defaulting to 0 when none is stored.
        netWorkPre.actionEntity.paramMap.put(UrlPath.userid, getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0));
        netWorkPre.actionEntity.paramMap.put(UrlPath.sPage, sPage);
        netWorkPre.actionEntity.urlPath = UrlPath.getMyActivityUriPath;
        netWorkPre.actionEntity.aClass = HDCYEntity.class;
        PresenterManager.getInstance().onAction(netWorkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stauts, Object data) {
                if (stauts == StautsCode.SUCCEED) {
                    HDCYEntity entity = (HDCYEntity) data;
                    // Only a SUCCEED status with code 0 counts as data. Any other status or code
                    // falls through to the failure handling below.
                    if (entity.getCode() == 0) {
                        List<HDCYEntity.Listinfo> entityList = entity.getList();
                        // finish codes: 1 = data loaded, 2 = failed, 3 = no data
                        if (sPage == 1) {
                            // The list is cleared only for page 1, so a refresh replaces the rows
                            // while later pages are appended at the addAll below.
                            list.clear();
                            if (entityList.size() == 0) {
                                pullLayout.refreshFinish(3);
                            } else {
                                pullLayout.refreshFinish(1);
                            }
                        } else {
                            if (entityList.size() == 0) {
                                pullLayout.loadmoreFinish(3);
                            } else {
                                pullLayout.loadmoreFinish(1);
                            }
                        }
                        list.addAll(entityList);
                        hdAdapter.notifyDataSetChanged();
                        // The empty state depends on the whole list, not on this page, so an empty
                        // later page still keeps the earlier rows visible.
                        isHaveData(list.size() != 0);
                        return;
                    }
                }
                if (sPage == 1) {
                    pullLayout.refreshFinish(2);
                } else {
                    pullLayout.loadmoreFinish(2);
                    // Rolls the page back so the next pull-up asks for the same page again. For
                    // example, a failed load of page 3 leaves sPage at 2, and the next pull-up
                    // requests 3 again.
                    sPage--;
                }
                isHaveData(list.size() != 0);
            }
        });
    }

    private class HDAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view is inflated and given a ViewHolder only once. Recycled views reuse the cached
            // holder, which is why every visibility and tag below is set in both branches.
            if (convertView == null) {
                convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.list_item_hd, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final HDCYEntity.Listinfo bean = list.get(position);
            // Each line pairs a grey label with a dark value through font tags. The bean values
            // are inserted into the HTML as they are.
            Spanned tvtitle = Html.fromHtml("<font color='#969696'>活动名称：</font>" + "<font color='#323232'>" + bean.getTitle() + "</font>");
            Spanned tvzhbf = Html.fromHtml("<font color='#969696'>主办单位：</font>" + "<font color='#323232'>" + bean.getSponsor() + "</font>");
            Spanned tvdate = Html.fromHtml("<font color='#969696'>活动时间：</font>" + "<font color='#323232'>" + bean.getBegindate() + "至" + bean.getEnddate() + "</font>");
            // The end date is parsed with the yyyy-MM-dd pattern into milliseconds and compared
            // with now. A date in the past marks the activity as ended.
            boolean endStatus = DataTimer.getCurrentTiems(bean.getEnddate(), "yyyy-MM-dd") < System.currentTimeMillis();
            if (endStatus) {
                holder.iv_ishd.setVisibility(View.VISIBLE);
                // The button's tag carries the ended state to the click handler, which reads
                // view.getTag() instead of recomputing the date.
                holder.btn_zx.setTag(false);
            } else {
                holder.iv_ishd.setVisibility(View.GONE);
                holder.btn_zx.setTag(true);
            }
            holder.title.setText(tvtitle);
            holder.zhbf.setText(tvzhbf);
            holder.date.setText(tvdate);
            if (bean.getPayb() == 0) {
                holder.tvnum.setVisibility(View.GONE);
            } else {
                holder.tvnum.setVisibility(View.VISIBLE);
            }
            // payb is stored in hundredths, so 1250 displays as 12.5. The text is set even when
            // the view is hidden.
            holder.tvnum.setText("费用：" + bean.getPayb() * 1.0 / 100);
            if (bean.getStatus() == 0) {
                holder.btn_Bm.setVisibility(View.VISIBLE);
            } else {
                holder.btn_Bm.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(bean.getImageurl(), holder.img);
            // Listeners are reattached on every bind, so a recycled row's buttons act on the bean
            // now shown in it.
            holder.btn_zx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((boolean) view.getTag()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getKfphone()));
                        startActivity(intent);
                    } else {
                        ToaShow.popupToast(context, "活动已结束，请等待下一次活动");
                    }
                }
            });
            holder.btn_Bm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetWorkPre netWorkPre = new NetWorkPre();
                    netWorkPre.actionEntity.urlPath = UrlPath.enrollActivityUriPath;
                    netWorkPre.actionEntity.paramsCode = ParamsCode.POST;
                }
            });
            // Tapping anywhere on the row opens the web detail screen with the activity's URL and
            // passes the bean along.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebAct.start(context, "活动详情", bean.getUrl(), bean);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views once per inflated view, so getView avoids repeated
         * findViewById lookups.
         */
        private class ViewHolder {
            public ImageView iv_ishd;
            public ImageView img;
            public TextView title, zhbf, date,tvnum, btn_zx, btn_Bm;

            public ViewHolder(View convertView) {
                iv_ishd = (ImageView) convertView.findViewById(R.id.iv_ishd);
                title = (TextView) convertView.findViewById(R.id.item_hd_title);
                tvnum = (TextView) convertView.findViewById(R.id.tvNum);
                zhbf = (TextView) convertView.findViewById(R.id.item_hd_zhbf);
                date = (TextView) convertView.findViewById(R.id.item_hd_date);
                img = (ImageView) convertView.findViewById(R.id.item_hd_img);
                btn_zx = (TextView) convertView.findViewById(R.id.item_hd_zixun);
                btn_Bm = (TextView) convertView.findViewById(R.id.item_hd_baoming);
            }

        }
    }
}
