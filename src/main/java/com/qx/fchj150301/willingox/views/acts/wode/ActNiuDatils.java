/*
 * Shows the details of one NiuEntity.ListBean passed in by start: contact text, bank lines shown
 * only when filled, a time line and a grid of attachments. Type-3 files fill the grid, and the
 * last type-5 file is kept as the video path. A grid item whose name begins with the video path
 * minus its last four characters is treated as the video thumbnail: it shows a play icon and opens
 * WidthMatchVideo. Any other item opens ImagePagerActivity over every grid image.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.chosephoto.scane.ImagePagerActivity;
import com.qx.fchj150301.willingox.entity.NiuEntity;
import com.qx.fchj150301.willingox.ui.CustomeGridView;
import com.qx.fchj150301.willingox.views.base.FBaseAct;
import com.qx.fchj150301.willingox.views.recode.WidthMatchVideo;

import java.util.ArrayList;
import java.util.List;

public class ActNiuDatils extends FBaseAct {

    private ActNiuDatils context;

    /**
     * Packs the title and entity into the intent; onCreate reads the entity back with
     * getSerializableExtra.
     */
    public static void start(Context context,String title,NiuEntity.ListBean listBean){
        Intent intent = new Intent(context, ActNiuDatils.class);
        intent.putExtra("title",title);
        intent.putExtra("entity",listBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_niu_datils);
        context=this;
        setText(getIntent().getStringExtra("title"));
        // Requires the "entity" extra set by start, because every line below reads from it.
        NiuEntity.ListBean entity = (NiuEntity.ListBean) getIntent().getSerializableExtra("entity");
        ((TextView)findViewById(R.id.tv_content)).setText(entity.getContent());
        ((TextView)findViewById(R.id.tv_name)).setText("联  系  人："+entity.getContact_name());
        ((TextView)findViewById(R.id.tv_phonenum)).setText("联系电话："+entity.getMobile());
        ((TextView)findViewById(R.id.tv_address)).setText("联系地址："+entity.getContact_address());
        // Each bank line is hidden when its value is empty. The texts below are set regardless and
        // are only seen when the line is visible.
        if (TextUtils.isEmpty(entity.getBank_name())){
            ((TextView)findViewById(R.id.tv_bank)).setVisibility(View.GONE);
        }else {
            ((TextView)findViewById(R.id.tv_bank)).setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(entity.getBank_account())){
            ((TextView)findViewById(R.id.tv_card)).setVisibility(View.GONE);
        }else {
            ((TextView)findViewById(R.id.tv_card)).setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(entity.getBank_realname())){
            ((TextView)findViewById(R.id.tv_bankpeople)).setVisibility(View.GONE);
        }else {
            ((TextView)findViewById(R.id.tv_bankpeople)).setVisibility(View.VISIBLE);
        }
        ((TextView)findViewById(R.id.tv_card)).setText("银行卡号："+entity.getBank_account());
        ((TextView)findViewById(R.id.tv_bank)).setText("开户银行："+entity.getBank_name());
        ((TextView)findViewById(R.id.tv_bankpeople)).setText("开  户  人："+entity.getBank_realname());
        ((TextView)findViewById(R.id.time)).setText("时间："+entity.getStime());
        CustomeGridView customeGridView = (CustomeGridView) findViewById(R.id.customeGridView);
        List<NiuEntity.ListBean.FilelistBean> tempList = entity.getFilelist();
        String videoPath="";
        final List<NiuEntity.ListBean.FilelistBean> list=new ArrayList<>();
        // 类型3为图片，类型5为视频
        for (int i = 0; i < tempList.size(); i++) {
            NiuEntity.ListBean.FilelistBean filelistBean = tempList.get(i);
            int type = filelistBean.getFileType();
            if (type==3){
                list.add(filelistBean);
            }else if (type==5){
                videoPath=filelistBean.getNewFileName();
            }
        }
        // Final copy so that both the click listener and the adapter can read the path.
        final String finalVideoPath = videoPath;
        customeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a video path longer than four characters, every item counts as a plain
                // image.
                if(TextUtils.isEmpty(finalVideoPath)||finalVideoPath.length()<=4){
                    ArrayList<String> urlList=new ArrayList<>();
                    ArrayList<String> shuoMingList=new ArrayList<>();
                    for (int i=0;i<list.size();i++){
                        urlList.add(list.get(i).getNewFileName());
                        shuoMingList.add("");
                    }
                    // Opens the pager over all grid images, each with an empty caption, starting
                    // at the tapped position.
                    ImagePagerActivity.scanePicter(context, urlList, shuoMingList, position);
                }else{
                    // Drops the last four characters before matching, e.g. video "abc.mp4" gives
                    // the prefix "abc", so the item "abc.jpg" is taken as its thumbnail.
                    if(list.get(position).getNewFileName().startsWith(finalVideoPath.substring(0,finalVideoPath.length()-4))){
                        //点击的是视频缩略图
                        Intent intent=new Intent(context,WidthMatchVideo.class);
                        intent.putExtra("videoPath",finalVideoPath);
                        context.startActivity(intent);
                    }else{
                        //点击的是图片
                        ArrayList<String> urlList=new ArrayList<>();
                        ArrayList<String> shuoMingList=new ArrayList<>();
                        for (int i=0;i<list.size();i++){
                            urlList.add(list.get(i).getNewFileName());
                            shuoMingList.add("");
                        }
                        ImagePagerActivity.scanePicter(context, urlList, shuoMingList, position);
                    }
                }
            }
        });
        // No view holder is used, so getView looks up both child views on every call.
        customeGridView.setAdapter(new BaseAdapter() {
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
                // A recycled view is reused as is; only the image and the play icon are reset
                // below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_photo_scane, null);
                }
                ImageView image = (ImageView) convertView.findViewById(R.id.iv);
                ImageView play = (ImageView) convertView.findViewById(R.id.play);
                // The play icon follows the same prefix rule as the click handler, so the item
                // that shows it is the one that opens the video.
                if(TextUtils.isEmpty(finalVideoPath)||finalVideoPath.length()<=4){
                    play.setVisibility(View.GONE);
                }else{
                    if(list.get(position).getNewFileName().startsWith(finalVideoPath.substring(0,finalVideoPath.length()-4))){
                        play.setVisibility(View.VISIBLE);
                    }else {
                        play.setVisibility(View.GONE);
                    }
                }
                ImageLoader.getInstance().displayImage(list.get(position).getNewFileName(), image);
                return convertView;
            }
        });
    }
}
