/*
 * Lets the user browse storage below WillingOXApp.sd_Path, pick up to two files of at most 5 MB
 * each, and return their absolute paths to the caller as the "filepath" string list with
 * RESULT_OK. topFiles holds the directory being shown and gFileList holds its entries. getFiles
 * rebuilds that list, and the adapter reads it directly, so each change is followed by
 * notifyDataSetChanged. Files are selected by tapping the row or its checkbox, and both paths are
 * guarded by isSizeOver and isOverFlow. The title's right button and the Back key walk up toward
 * sd_Path; at that root, Back needs a second press to close the screen.
 */
package com.qx.fchj150301.willingox.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.entity.FilesData;
import com.qx.fchj150301.willingox.tools.FileSortHelper;
import com.qx.fchj150301.willingox.tools.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件查询activity
 */
public class ActFileManager extends BaseActivity {

    private String TAG = "ActFileManager";
    private File topFiles;
    private List<FilesData> gFileList;
    /**
     * Set by the first Back press at the root directory; once it is true, the next Back press at
     * the root finishes the activity.
     */
    private boolean isColse;

    private ListView listView;
    private Button btn_left, btn_Ok, btn_cancle;
    private Button btn_right;
    private TextView tv_title;
    private FileListAdp fileListAdp;

    private LinearLayout bot_lay;

    private LinearLayout adduserbtn;
    private LinearLayout exituserbtn_lay;

    /**
     * Compared with >= in isOverFlow, so a new selection is refused once two entries are already
     * selected.
     */
    private final int FILE_SELECT_OVERFLOW = 2;//最多上传的附件个数
    /**
     * 5 * 1024 * 1024 = 5242880 bytes; isSizeOver uses a strict >, so a file of exactly that
     * length is accepted.
     */
    private final int FILE_SELECT_SIZE = 5 * 1024 * 1024;//上传的附件限制大小（5M）


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_file_list);
        initView();

    }

    private void initView() {
        btn_left = (Button) findViewById(R.id.title_btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(ocl);
        btn_right = (Button) findViewById(R.id.title_btn_right);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("上级目录");
        btn_right.setOnClickListener(ocl);
        tv_title = (TextView) findViewById(R.id.title_tv_text);
        tv_title.setText("文件管理");

        listView = (ListView) findViewById(R.id.gmsg_listview);

        gFileList = new ArrayList<>();

        // Browsing starts at the app's storage root, which toTopFiles also uses as the upper limit
        // when walking up.
        topFiles = new File(WillingOXApp.sd_Path);
        // The list is filled before the adapter is attached, so the first layout already shows
        // this directory's entries.
        getFiles(topFiles);

        fileListAdp = new FileListAdp(this);
        listView.setAdapter(fileListAdp);
        listView.setOnItemClickListener(list_ocl);

        bot_lay = (LinearLayout) findViewById(R.id.txl_bot_lay);
        bot_lay.setVisibility(View.VISIBLE);

        btn_Ok = (Button) findViewById(R.id.ok);
        btn_cancle = (Button) findViewById(R.id.cancle);
        btn_Ok.setOnClickListener(ocl);
        btn_cancle.setOnClickListener(ocl);

        adduserbtn = (LinearLayout) findViewById(R.id.adduserbtn);
        exituserbtn_lay = (LinearLayout) findViewById(R.id.exituserbtn_lay);
        adduserbtn.setVisibility(View.GONE);
        exituserbtn_lay.setVisibility(View.GONE);
    }

    /**
     * 判断是否超过限定的文件大小
     *
     * @param file
     * @return true表示超出，false表示没超出
     */
    private boolean isSizeOver(File file) {
        boolean flg = false;
        //判断文件大小
        if (file.length() > FILE_SELECT_SIZE) {
            // The warning toast is shown here as a side effect, so callers only need to check the
            // returned flag.
            Toast.makeText(ActFileManager.this, "文件大小不能超过5M!", Toast.LENGTH_SHORT).show();
            flg = true;
        }
        return flg;
    }


    /**
     * Counts the selected entries in gFileList, which holds only the current directory, and warns
     * once the limit is reached; with two files checked it returns true (2 >= 2), so a third file
     * is refused.
     */
    private boolean isOverFlow() {
        boolean flg = false;
        //判断文件个数
        int overflow = 0;
        for (int i = 0; i < gFileList.size(); i++) {
            if (gFileList.get(i).isSelect()) {
                overflow++;
            }
        }
        if (overflow >= FILE_SELECT_OVERFLOW) {
            Toast.makeText(ActFileManager.this, "最多只能上传两个附件!", Toast.LENGTH_SHORT).show();
            flg = true;
        }
        return flg;
    }

    /**
     * 获得当前文件及子文件目录
     *
     * @param file
     */
    private void getFiles(File file) {
        // Clearing first drops the previous directory's entries together with their selection
        // state, and every new entry starts unselected.
        gFileList.clear();

        File[] gfile = file.listFiles();
        // 无法读取的目录返回null
        if (gfile != null) {
            // Each child, whether file or folder, becomes one FilesData row; ordering is left to
            // FileSortHelper's comparator after the loop.
            for (File files : gfile) {
                FilesData gf = new FilesData();
                gf.setFiles(files);
                gf.setSelect(false);
                gFileList.add(gf);
            }
        }
        //排序
        Collections.sort(gFileList, new FileSortHelper().getComparator());

    }

    /**
     * 返回上一级
     *
     * @return 已是根目录时返回true
     */
    private boolean toTopFiles() {
        boolean flg = false;
        // The root is detected by comparing the absolute path with sd_Path as a string, so walking
        // up stops exactly there and never goes above it.
        if (WillingOXApp.sd_Path.equals(topFiles.getAbsolutePath())) {
            flg = true;
            Toast.makeText(ActFileManager.this, "已是根目录!", Toast.LENGTH_SHORT).show();
        } else {
            // getParentFile moves one level up; the list is then rebuilt and the adapter notified,
            // so the screen shows the parent.
            topFiles = topFiles.getParentFile();
            getFiles(topFiles);
            fileListAdp.notifyDataSetChanged();
        }
        return flg;
    }

    private AdapterView.OnItemClickListener list_ocl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes gFileList directly, matching the adapter's getCount and getView.
            File clicked = gFileList.get(position).getFiles();
            //如果是文件夹，展开次级；如果是文件，切换选中状态。
            if (clicked.isDirectory()) {
                // Opening a folder makes it the current directory; the notify call at the end of
                // the listener redraws the list.
                topFiles = clicked;
                getFiles(topFiles);
            } else {
                //判断是否超过可选的文件个数与大小
                if ((isSizeOver(gFileList.get(position).getFiles()) && !gFileList.get(position).isSelect()) || (isOverFlow() && !gFileList.get(position).isSelect()))
                    return;
                // Reached only when the guard above passes: either the entry is already selected
                // and is being deselected, or it is within 5 MB and fewer than two entries are
                // selected.
                gFileList.get(position).setSelect(!gFileList.get(position).isSelect());
            }
            fileListAdp.notifyDataSetChanged();
        }
    };


    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left:
                    // Leaving through the title button sets no result data.
                    ActFileManager.this.exitAct();
                    break;
                case R.id.title_btn_right:
                    // The returned root flag is not used here; at the root the toast is the only
                    // effect.
                    toTopFiles();
                    break;
                case R.id.ok:
                    // Only entries of the directory currently shown can be selected, so the paths
                    // are gathered from this list alone.
                    ArrayList<String> fileList = new ArrayList<>();
                    for (int i = 0; i < gFileList.size(); i++) {
                        if (gFileList.get(i).isSelect()) {
                            fileList.add(gFileList.get(i).getFiles().getAbsolutePath());
                        }
                    }
                    Log.e(TAG, "fileList.size() ==" + fileList.size());
                    Intent intent = new Intent();
                    // The caller reads the paths under the "filepath" key; when nothing is
                    // checked, an empty list is still returned with RESULT_OK.
                    intent.putStringArrayListExtra("filepath", fileList);
                    setResult(RESULT_OK, intent);
                    exitAct();
                    break;
                case R.id.cancle:
                    //取消全选
                    for (int i = 0; i < gFileList.size(); i++) {
                        // Cancel clears every selection but keeps the screen open.
                        gFileList.get(i).setSelect(false);
                    }
                    fileListAdp.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Holds a row's child views so getView finds them once per inflated row instead of on every
     * bind.
     */
    class ViewHold {
        ImageView avatar;
        CheckBox cb;
        TextView name;
        TextView date;
    }

    private class FileListAdp extends BaseAdapter {

        private LayoutInflater layoutInflator;

        public FileListAdp(Context context) {
            layoutInflator = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The adapter keeps no copy of the data, so it always reflects the current gFileList.
            return gFileList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHold vh;
            if (convertView == null) {
                vh = new ViewHold();

                // Inflated only for new rows; recycled rows come back as convertView with their
                // ViewHold in the tag.
                convertView = layoutInflator.inflate(R.layout.filelist_item, null);
                vh.avatar = (ImageView) convertView.findViewById(R.id.group_indicator);
                vh.name = (TextView) convertView.findViewById(R.id.group_name);
                vh.date = (TextView) convertView.findViewById(R.id.file_data);
                vh.cb = (CheckBox) convertView.findViewById(R.id.grouptreeitem_cb);
                convertView.setTag(vh);
            }
            vh = (ViewHold) convertView.getTag();

            final File file = gFileList.get(position).getFiles();
            vh.name.setText(file.getName());

            if (file.isDirectory()) {
                vh.avatar.setImageResource(R.drawable.folder);
                // Folders keep the checkbox's space but hide it, since only files can be selected.
                vh.cb.setVisibility(View.INVISIBLE);

                vh.date.setText(FileUtil.formatDateString(ActFileManager.this, file.lastModified()));
            } else {
                vh.cb.setVisibility(View.VISIBLE);

                vh.avatar.setImageResource(FileUtil.getFileIcon(FileUtil.getExtFromFilename(file.getName())));

                // The checkbox is set from the model on every bind, because a recycled row may
                // still show another entry's state.
                vh.cb.setChecked(gFileList.get(position).isSelect());
                vh.date.setText(FileUtil.formatDateString(ActFileManager.this, file.lastModified()) + "      " + FileUtil.convertStorage( file.length() ));
                // A new listener is attached on each bind; it captures this position and file and
                // replaces the one left by the row's previous entry.
                vh.cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断是否超过可选的文件个数与大小
                        if ((isSizeOver(file) && !gFileList.get(position).isSelect())) {
                            // The CheckBox has already toggled itself on click, so redrawing from
                            // the model puts it back to unchecked when the selection is refused.
                            fileListAdp.notifyDataSetChanged();
                        }else if ((isOverFlow() && !gFileList.get(position).isSelect())) {
                            fileListAdp.notifyDataSetChanged();
                        } else {
                            // On success the checkbox already shows the new state, so only the
                            // model is updated and no redraw is needed.
                            gFileList.get(position).setSelect(!gFileList.get(position).isSelect());
                        }
                    }
                });
            }

            return convertView;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // toTopFiles moves up one level when below the root; only at the root does it return
            // true and start the two-press exit.
            if (toTopFiles()){
                if (!isColse) {
                    Toast.makeText(ActFileManager.this, "再按一次返回!", Toast.LENGTH_SHORT).show();
                    isColse = true;
                }else {
                    // The second Back at the root closes with plain finish, without the slide
                    // animation that exitAct adds and without setting a result.
                    finish();
                }
            }

            return true;
        }
        // Repeated Back presses stay consumed; every other key goes to BaseActivity.onKeyDown.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
