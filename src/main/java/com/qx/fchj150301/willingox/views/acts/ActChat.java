/*
 * Runs a one-to-one chat screen. On creation it reads the signed-in user id from the "info"
 * preferences and offers an identity switch when the intent's "toid" extra names someone else. It
 * then builds the text, voice, emoji and "more" panels and asks the server for the conversation.
 * Outgoing content reaches sendData from the send button, or through upFile from the recorder,
 * image picker, camera or Bimp.drrs queue. sendData records a summary row via upDataInfo and
 * saveDb, then calls sendChatNet. The content and msgtype fields carry the pending message between
 * these steps.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ChatEntity;
import com.qx.fchj150301.willingox.entity.ChatInfoEntity;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.Bimp;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.emojo.Emjio;
import com.qx.fchj150301.willingox.tools.emojo.EmjioAdapter;
import com.qx.fchj150301.willingox.tools.emojo.EmjioFragment;
import com.qx.fchj150301.willingox.tools.more.MoreFragment;
import com.qx.fchj150301.willingox.tools.more.MorePagerAdapter;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.CustomEditText;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.RecordVoiceView;
import com.qx.fchj150301.willingox.ui.custorviews.CirclePageIndicator;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;
import com.qx.fchj150301.willingox.views.ActWelcom;
import com.qx.fchj150301.willingox.views.adapters.ChatAdapter;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*单独聊天*/
public class ActChat extends FBaseAct {
    private ListView listView;
    private View rl_input;
    private FaceViewPager facePager;
    private CustomEditText edText;
    private View ivMore;
    private View llMore;
    private Button btSend;
    /**
     * Text typed by the user or the URL returned by an upload; sendData reads whatever it holds at
     * the moment it runs.
     */
    private String content;
    /**
     * 0 (TEXT) for typed messages, otherwise PICTER or VOICE. upFile writes it before its upload
     * starts, and the upload callback's sendData reads the value current when the response
     * arrives.
     */
    private int msgtype;
    /**
     * Chat partner's id from the intent's UrlPath.userid extra, 0 when absent; sent as the
     * request's toid and stored as the summary row's sendId.
     */
    private long toid;
    /**
     * Signed-in user's id from the "info" preferences, 0 when absent; replaced by value only
     * inside the identity-switch dialog.
     */
    private long userid;
    private MediaPlayers mediaPlayers;
    private ImageView ivChose;
    private View llText,llvoice;
    private TextView sendVoice;
    private RecordVoiceView recordVoiceView;
    private String name;
    private String photo;
    /**
     * Partner's client id from the intent; sent as dclientid and copied into every summary row.
     */
    private String dClientid;
    /**
     * Identity the intent's "toid" extra asks for; it defaults to userid, so a missing extra never
     * raises the switch dialog.
     */
    private long value;
    private ActChat context;

    /**
     * Takes an incoming message only when the given id equals the current userid: it appends it to
     * the list, refreshes the summary row and returns true. For any other id it changes nothing
     * and returns false.
     */
    public boolean isShow(long userid, ChatEntity.ListChat entity){
        if(this.userid==userid){
            chatAdapter.addEntity(entity);
            upDataInfo(entity);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat);
        context=this;
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        userid = info.getLong(UrlPath.userid,0);
        // Example: signed in as 5 with extra toid=8 gives value 8, which differs from userid, so
        // the dialog is offered; with no extra, value is 5 and no dialog appears.
        value = getIntent().getLongExtra("toid", userid);
        if(value!=userid) {
            // The screen setup below runs right after show() returns, so the chat is built
            // whatever the user later chooses; "取消" closes it through exitAct.
            new AlertDialog(context).builder().setTitle("提示").setMsg("您查看的信息与当前身份不一致，是否切换身份").setPositiveButton("切换", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field changes only when a stored login matches and the restart happens.
                    DbHelper dbHelper = DbHelper.getInstance(context);
                    // Looks up a stored login whose userid equals the requested identity; with no
                    // match the button does nothing and the current identity stays.
                    List<LoginEntity.ListBean> query = dbHelper.query(LoginEntity.ListBean.class,"userid=?", new String[]{ String.valueOf(value)});
                    if(query!=null&&query.size()>0){
                        userid=value;
                        LoginEntity.ListBean bean = query.get(0);
                        // Writes the stored login's id, type, name, class, photo and school into
                        // preferences before restarting.
                        SharedPreferences.Editor editor = SharePre.getEditor();
                        editor.putLong("userid", bean.getUserid());
                        editor.putInt("shenfen", bean.getUsertype());
                        editor.putString("name", bean.getRealname());
                        editor.putInt("classid", bean.getClassid());
                        editor.putString("photo", bean.getPhoto());
                        editor.putInt("schoolId", bean.getEcid());
                        editor.commit();
                        // Reuses this screen's own intent, extras included, to start ActWelcom,
                        // adding a marker that names this screen.
                        getIntent().setClass(context,ActWelcom.class);
                        getIntent().putExtra("choseactivity","ActChat");
                        startActivity(getIntent());
                    }
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitAct();
                }
            }).show();
        }
        // Must exist before chatShow, because the ChatAdapter is built with this player.
        mediaPlayers = new MediaPlayers();

        name= getIntent().getStringExtra("title");
        photo = getIntent().getStringExtra("photo");
        setText(name);
        dClientid = getIntent().getStringExtra(UrlPath.clientid);
        toid = getIntent().getLongExtra(UrlPath.userid, 0);
        llText = findViewById(R.id.ll_text_input);
        llvoice = findViewById(R.id.ll_voice_input);
        llMore = findViewById(R.id.ll_more);
        btSend = (Button) findViewById(R.id.bt_send);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is trimmed before sending; type 0 marks plain text.
                content = edText.getText().toString().trim();
                msgtype = 0;
                sendData();
                // Cleared only after sendData has copied content into the new message.
                edText.setText("");
            }
        });
        ivMore = findViewById(R.id.iv_more);
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the "more" panel hides the keyboard and the emoji panel, so only one
                // input panel shows at a time.
                if(llMore.getVisibility()!=View.VISIBLE){
                    llMore.setVisibility(View.VISIBLE);
                    setInputStyle(false);
                    inputVisible(false);
                }else{
                    llMore.setVisibility(View.GONE);
                }
            }
        });
        // Order matters: initChat creates edText, which the listeners above read on click, and
        // chatShow creates chatAdapter, which getData's callback writes into.
        initChat();
        chatShow();
        // msgid 0 is the starting point of the history request.
        getData(0);
        // Keeps the list scrolled to its newest row whenever items are added.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: if another screen queued picture paths in Bimp.drrs, only the
        // first is uploaded as a picture and the whole queue is cleared.
        try {
            if (Bimp.drrs.size() > 0) {
                String path = Bimp.getData(Bimp.drrs.get(0));
                Bimp.drrs.clear();
                upFile(path,PICTER);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard using edText's window token before the player is stopped and
        // released.
        setInputStyle(false);
        if(mediaPlayers!=null){
            mediaPlayers.stopPlay();
            mediaPlayers.release();
        }
    }

    private ChatAdapter chatAdapter;
    private void chatShow(){
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout1) {
                pullToRefreshLayout1.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout1) {
                pullToRefreshLayout1.loadmoreFinish(0);
            }
        });
        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        findViewById(R.id.pullRefresh).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.pullListView);
        // Shares mediaPlayers so voice rows play through the same player this screen releases in
        // onDestroy.
        chatAdapter = new ChatAdapter(context,mediaPlayers);
        listView.setAdapter(chatAdapter);
    }

    /**
     * Posts the sender id from SharePre, msgid and sendid=toid. For a success with code 0, more
     * than one message replaces the list, exactly one is appended, and none leaves it unchanged.
     * For example, three messages go to setList and the third feeds upDataInfo. Errors show a
     * toast unless the text is "无数据".
     */
    private void getData(int msgid) {
        NetWorkPre workPre = new NetWorkPre();
        // The sender id comes from SharePre here, while sendChatNet reads the "info" preferences
        // directly.
        workPre.actionEntity.paramMap.put(UrlPath.userid, SharePre.getLong("userid", 0));
        workPre.actionEntity.paramMap.put("msgid",msgid);
        workPre.actionEntity.paramMap.put("sendid",toid);
        workPre.actionEntity.aClass = ChatEntity.class;
        workPre.actionEntity.urlPath = UrlPath.getChatMessageUriPath;
        workPre.actionEntity.paramsCode = ParamsCode.POST;
        workPre.actionEntity.show();
        workPre.isShow=false;
        PresenterManager.getInstance().onAction(workPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    ChatEntity chatEntity = (ChatEntity) o;
                    if (chatEntity.getCode() == 0) {
                        List<ChatEntity.ListChat> listResult = chatEntity.getList();
                        if(listResult.size()>1) {
                            chatAdapter.setList(listResult);
                        }else if(listResult.size()==1){
                            chatAdapter.addEntity(listResult.get(0));
                        }
                        if(listResult.size()>0){
                            upDataInfo(listResult.get(listResult.size()-1));
                        }
                    }else {
                        if(!chatEntity.getMsg().equals("无数据"))
                            ToaShow.popupToast(context, chatEntity.getMsg());
                    }
                } else {
                    if(!String.valueOf(o).equals("无数据"))
                        ToaShow.popupToast(context, String.valueOf(o));
                }
            }
        });
    }

    /**
     * Inserts the summary row with the partner id and user id as its selection, then calls
     * RedNum.getChatNum after the write.
     */
    private void saveDb(ChatInfoEntity chantEntity){
        DbHelper dbHelper = DbHelper.getInstance(context);
        dbHelper.insert(chantEntity,"sendId=? and userid=?",new String[]{String.valueOf(chantEntity.getSendId()),String.valueOf(chantEntity.getUserid())});
        RedNum.getChatNum();
    }

    /*初始化聊天发送层*/
    private static final int TEXT=0;
    private static final int PICTER=1;
    private static final int VOICE=2;

    /**
     * Wires the text/voice toggle, then the recorder and emoji panels.
     */
    private void initChat() {
        ivChose = (ImageView) findViewById(R.id.iv_chose_textorvoice);
        ivChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to text shows the send button only when the draft is non-empty,
                // matching the rule in afterTextChanged. Switching to voice hides the send button,
                // keyboard and emoji panel.
                if(llText.getVisibility()!=View.VISIBLE){
                    llText.setVisibility(View.VISIBLE);
                    llvoice.setVisibility(View.GONE);
                    ivChose.setImageResource(R.drawable.yuyin_chat);
                    if(TextUtils.isEmpty(edText.getText().toString())){
                        btSend.setVisibility(View.GONE);
                        ivMore.setVisibility(View.VISIBLE);
                    }else{
                        btSend.setVisibility(View.VISIBLE);
                        ivMore.setVisibility(View.GONE);
                    }
                }else{
                    llText.setVisibility(View.GONE);
                    llvoice.setVisibility(View.VISIBLE);
                    btSend.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                    setInputStyle(false);
                    inputVisible(false);
                    ivChose.setImageResource(R.drawable.chat_jianpan);
                }
            }
        });
        // Both panels must be built before the first tap, since the toggle's listener reads edText
        // and btSend.
        recordInit();
        initEmjo();
    }

    /*初始化录制语音*/
    private void recordInit() {
        // Every recording goes to the same chat.mp3 under UrlPath.voicePath, so each one
        // overwrites the last.
        sendVoice = (TextView) findViewById(R.id.tex_send_voice);
        recordVoiceView = new RecordVoiceView(this);
        recordVoiceView.setVoiceName(UrlPath.voicePath + "chat.mp3");
        recordVoiceView.setCallBack(new RecordVoiceView.GRecordedCallBack() {
            @Override
            public void onComplete() {
                // A finished recording is uploaded as a VOICE message; a cleared one sends
                // nothing.
                upFile(UrlPath.voicePath + "chat.mp3", VOICE);
            }

            @Override
            public void onClear() {

            }
        });
        // Press starts recording and release stops it. A system cancel, or a move more than 150
        // pixels above or below the button's top edge, cancels it. For example, y=-200 gives 200 >
        // 150 and cancels, while y=120 keeps recording. Returning true keeps the whole gesture on
        // this view.
        sendVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordVoiceView.startRecordVoice();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((int) Math.abs((event.getY())) > 150) {
                            recordVoiceView.cancelRecordVoice();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        recordVoiceView.stopRecordVoice();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recordVoiceView.cancelRecordVoice();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Path of the photo the camera is asked to write; set before launch and read back in
     * onActivityResult.
     */
    private String caramerPath;
    /**
     * Request code for the camera; it shares the value 1 with PICTER, but the two are compared in
     * different places.
     */
    private int PICTER_CARAMER = 1;
    private int PICTER_PHOTO = 2;
    /**
     * First opens the file and checks available(); an unopenable or empty file shows a
     * storage-permission toast and returns without uploading. The stream is closed in finally,
     * even if available() throws.
     */
    private void upFile(String path,int msgtype) {
        File file = new File(path);
        try {
            FileInputStream  fs = new FileInputStream(file);
            int available;
            try {
                available = fs.available();
            } finally {
                fs.close();
            }
            if(available==0){
                ToaShow.popupToast(context,"文件存储问题，请检查权限是否正常开启");
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToaShow.popupToast(context,"文件存储问题，请检查权限是否正常开启");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToaShow.popupToast(context,"文件存储问题，请检查权限是否正常开启");
            return;
        }
        // On success the first entry of the response's "data" list supplies the "url" that becomes
        // content. A failed upload or an empty list sends nothing and shows nothing.
        NetWorkPre workPre = new NetWorkPre();
        workPre.actionEntity.paramsCode= ParamsCode.UPFILE;
        workPre.actionEntity.urlPath= UrlPath.uploadUriPath;
        workPre.actionEntity.paramMap.put("files",file);
        // Set before the upload starts, because sendData reads this field only when the callback
        // returns.
        this.msgtype=msgtype;
        PresenterManager.getInstance().onAction(workPre, new IActionChange() {
            @Override
            public void onAction(StautsCode code, Object data) {
                if(code==StautsCode.SUCCEED){
                    Map<String,Object> map = (Map<String, Object>) data;
                    List<Map<String,String>> list = (List<Map<String, String>>) map.get("data");
                    if(list!=null&&list.size()>0){
                        Map<String, String> map1 = list.get(0);
                        content=map1.get("url");
                        sendData();
                    }
                }
            }
        });
    }

    /*发送数据构造*/
    private void sendData() {
        // Builds the outgoing message from the current content and msgtype. The timestamp is
        // formatted to the minute as yyyy-MM-dd HH:mm. Photo and sender name come from the "info"
        // preferences, defaulting to "".
        ChatEntity.ListChat chatEntity = new ChatEntity.ListChat();
        chatEntity.setContent(content);
        chatEntity.setMessagetype(msgtype);
        chatEntity.setStime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.valueOf(System.currentTimeMillis())));
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        chatEntity.setPhoto(info.getString("photo",""));
        chatEntity.setSclientid(dClientid);
        chatEntity.setSendid(userid);
        chatEntity.setToid(toid);
        // msgid stays 0 until the server's reply supplies the real id in sendChatNet.
        chatEntity.setMsgid(0);
        chatEntity.setSendname(info.getString("name",""));
        // The summary row is written before the network request, so it shows this message even if
        // sending later fails.
        upDataInfo(chatEntity);
        sendChatNet(chatEntity);
    }

    /*发送数据到网络*/
    private void sendChatNet(final ChatEntity.ListChat chatEntity) {
        // The message is shown at once as pending; send(chatEntity, 0) marks it delivered and
        // send(chatEntity, 2) failed, and a failed request or a non-zero code both count as failures.
        chatAdapter.addSendEntity(chatEntity);
        NetWorkPre workPre = new NetWorkPre();
        workPre.actionEntity.paramsCode=ParamsCode.POST;
        workPre.actionEntity.urlPath=UrlPath.sendChatMessageUriPath;
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        // Identifies the sender by the id and client id in the "info" preferences, and the
        // recipient by the message's client id and toid.
        workPre.actionEntity.paramMap.put(UrlPath.userid, info.getLong(UrlPath.userid,0));
        workPre.actionEntity.paramMap.put("clientid", info.getString(UrlPath.clientid,""));
        workPre.actionEntity.paramMap.put("dclientid", chatEntity.getSclientid());
        workPre.actionEntity.paramMap.put("toid", chatEntity.getToid());
        workPre.actionEntity.paramMap.put("msgtype", chatEntity.getMessagetype());
        workPre.actionEntity.paramMap.put("content", chatEntity.getContent());
        workPre.actionEntity.show();
        PresenterManager.getInstance().onAction(workPre, new IActionChange() {
            @Override
            public void onAction(StautsCode code, Object data) {
                if(code==StautsCode.SUCCEED){
                    Map<String,Object> map = (Map<String, Object>) data;
                    int code1 = (int) map.get("code");
                    if(code1==0){
                        // The returned msgid is turned into text and parsed back to an int before
                        // it is stored.
                        String o = String.valueOf(map.get("msgid"));
                        chatEntity.setMsgid(Integer.valueOf(o));
                        chatAdapter.send(chatEntity, 0);
                    }else{
                        chatAdapter.send(chatEntity, 2);
                    }
                }else{
                    chatAdapter.send(chatEntity, 2);
                }
            }
        });
    }

    /**
     * Builds the conversation summary row. The partner's client id, id, name and photo come from
     * the intent; the content and time come from the given message. The unread count resets to 0,
     * and the message type is stored in the row's msgid field. Both incoming and outgoing messages
     * pass through here.
     */
    private void upDataInfo(ChatEntity.ListChat chatEntity){
        ChatInfoEntity chantEntity = new ChatInfoEntity();
        chantEntity.setClientid(dClientid);
        chantEntity.setSendId(toid);
        chantEntity.setSendName(name);
        chantEntity.setPhoto(photo);
        chantEntity.setUserid(userid);
        chantEntity.setMsgid(chatEntity.getMessagetype());
        chantEntity.setContent(chatEntity.getContent());
        chantEntity.setData(chatEntity.getStime());
        chantEntity.setNum(0);
        saveDb(chantEntity);
    }

    // 输入控制
    /**
     * @param isOpen 打开和关闭软件盘
     */
    private void setInputStyle(boolean isOpen) {
        // Opening toggles the soft keyboard; closing hides it using edText's window token, so
        // edText must already be assigned.
        InputMethodManager imm = (InputMethodManager)
                getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isOpen) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
        }
    }

    /**
     * @param isVisible 是否显示表情选择部分
     */
    private void inputVisible(boolean isVisible) {
        if (isVisible) {
            rl_input.setVisibility(View.VISIBLE);
        } else {
            rl_input.setVisibility(View.GONE);
        }
    }

    private boolean isInputVisible() {
        return rl_input.getVisibility() == View.VISIBLE;
    }

    /**
     * On focus the edit text is stored as facePager's tag, which the emoji callback reads to know
     * where to type. Any focus change or tap also closes the emoji and "more" panels.
     */
    private void setOnclick(CustomEditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    facePager.setTag(v);
                }
                inputVisible(false);
                llMore.setVisibility(View.GONE);
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputVisible(false);
                llMore.setVisibility(View.GONE);
            }
        });
        editText.setOnListenPaste(new CustomEditText.OnListenPaste() {
            @Override
            public void onListPaste(EditText v, String text) {
                // A paste replaces the whole text with the pasted string, with face codes turned
                // into images, rather than inserting it at the cursor.
                v.setText(Emjio.parseFaceByText
                        (ActChat.this, text));
            }
        });
    }

    private void initEmjo() {
        edText = (CustomEditText) findViewById(R.id.edt_msgsend_text);
        // Keeps a TextNum helper bound to the field with the limit 500.
        TextNum textNum = new TextNum(edText,500,context);
        edText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty draft shows the "more" icon; any text shows the send button in its
                // place.
                if(TextUtils.isEmpty(s.toString())){
                    btSend.setVisibility(View.GONE);
                    ivMore.setVisibility(View.VISIBLE);
                }else{
                    btSend.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.GONE);
                }
            }
        });
        setInputStyle(false);
        // Must be assigned before any click can reach inputVisible or isInputVisible.
        rl_input = findViewById(R.id.face_ll);
        findViewById(R.id.iv_emjo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the emoji panel; the keyboard is hidden and the "more" panel closed in
                // both cases.
                if (isInputVisible()) {
                    inputVisible(false);
                } else {
                    inputVisible(true);
                }
                setInputStyle(false);
                llMore.setVisibility(View.GONE);
            }
        });
        // Assigned before setOnclick, because the focus listener writes its tag onto facePager.
        facePager = (FaceViewPager) findViewById(R.id.face_pager);
        setOnclick(edText);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        EmjioAdapter pagerAdapter = new EmjioAdapter(getSupportFragmentManager(),
                this, facePager, new EmjioFragment.EditTextInput() {
            @Override
            public void input(String emotion, ViewPager mViewPager) {
                // The tag stays null until the edit text has gained focus, and in that case a
                // tapped emoji does nothing.
                EditText edt = (EditText) mViewPager.getTag();
                if (edt != null) {
                    if (emotion.equals(Emjio.delete)) {
                        // Deletes a whole face code when the text left of the cursor ends in one.
                        // For example, "hi[abc]" with the cursor at 7 finds "[" at 2; if mFaceMap
                        // has "[abc]", positions 2 to 7 are removed. Otherwise only the single
                        // character before the cursor is deleted.
                        int start = edt.getSelectionStart();
                        if (start > 0) {
                            String subString = edt.getText().toString().substring(0, start);
                            if (subString.endsWith("]")) {
                                String begin = "[";
                                int faceStarIndex = subString.lastIndexOf(begin);
                                // a "]" without an opening "[" is plain text
                                if (faceStarIndex >= 0) {
                                    String faceKey = subString.substring(faceStarIndex);
                                    if (Emjio.mFaceMap.get(faceKey) != null) {
                                        edt.getText().delete(faceStarIndex, start);
                                        return;
                                    }
                                }
                            }
                            edt.getText().delete(start - 1, start);
                        }
                    } else {
                        // Inserts the parsed face at the cursor, not at the end.
                        edt.getText().insert(edt.getSelectionStart(),
                                Emjio.parseFaceByText(ActChat.this, emotion));
                    }
                }
            }
        });
        facePager.setAdapter(pagerAdapter);
        indicator.setViewPager(facePager);
        setMoreInit();
    }

    /**
     * Builds the "more" pager: "图片" opens the image picker and "照相" opens the camera; any other
     * label does nothing.
     */
    private void setMoreInit() {
        FaceViewPager moreViewPager = (FaceViewPager) findViewById(R.id.more_pager);
        setOnclick(edText);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator_more);
        MorePagerAdapter pagerAdapter = new MorePagerAdapter(getSupportFragmentManager(),
                ActChat.this, moreViewPager, new MoreFragment.OnGridItemClickMoreListen() {
            @Override
            public void onGridItemOnClick(String text) {
                switch (text){
                    case "图片":
                        // A limit of one means onActivityResult only needs the first returned
                        // item.
                        ImagePicker.getInstance().setSelectLimit(1);
                        Intent intent1 = new Intent(context, ImageGridActivity.class);
                        startActivityForResult(intent1, REQUEST_CODE_SELECT);
                        break;
                    case "照相":
                        try {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The file name comes from the current time in milliseconds, so each
                            // photo gets a fresh file in UrlPath.imageCashe; any failure shows the
                            // write-permission toast.
                            File file = new File(UrlPath.imageCashe, System.currentTimeMillis() + ".jpg");
                            caramerPath = file.getAbsolutePath();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            startActivityForResult(intent, PICTER_CARAMER);
                        }catch (Exception e){
                            ToaShow.popupToast(context,getString(R.string.writequanxian));
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        moreViewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(moreViewPager);
    }

    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if(images.size()>0) {
                    try {
                        upFile(Bimp.getData(images.get(0).path),PICTER);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if(requestCode == PICTER_CARAMER){
            if (resultCode == Activity.RESULT_OK) {
                try {
                    upFile(Bimp.getData(caramerPath),PICTER);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if( requestCode == PICTER_PHOTO){

        }
    }
}
