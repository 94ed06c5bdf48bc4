/*
 * Shows one class-space post, passed in as JSON in the launching intent, and lets the user open
 * its images or video, play its voice clip, like it, comment on it or delete it. onCreate binds
 * the views and adapters in initViews, then getValue parses the extras into bm, and setValue fills
 * the views and sets click listeners that read bm. Like, comment and delete each check
 * connectivity, post userid and logid to a server endpoint, and on resultcode 0 send the
 * DYNAMIC_MYSHOW broadcast. The adapters hold img and commList, so those lists are refilled in
 * place.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic.space;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.WActImageBrowse;
import com.qx.fchj150301.willingox.adapter.CommentListAdp;
import com.qx.fchj150301.willingox.adapter.ImgListAdp;
import com.qx.fchj150301.willingox.customview.HorizontalListView;
import com.qx.fchj150301.willingox.customview.NoScrollListView;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.customview.chatview.PlayVoiceView;
import com.qx.fchj150301.willingox.entity.CommentsData;
import com.qx.fchj150301.willingox.entity.ImageData;
import com.qx.fchj150301.willingox.entity.MsgData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.StringUtls;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 班级空间详情 **/
public class BanjiKjDetailAc extends BaseActivity{

	private String TAG = "BanjiKjDetailAc";
	private Context mContext = null;
	private Button leftButton;
	private TextView actionBarTitle;
	private RoundImageView item_bjkj_headimg;
	private TextView item_bjkj_sendname;
	private TextView item_bjkj_senddate;
	private ImageButton item_bjkj_delbtn;
	private TextView item_bjkj_title;
	private TextView item_bjkj_content;
	private PlayVoiceView item_bjkj_voice;
	private HorizontalListView item_bjkj_imgview;
	private Button item_bjkj_msgbtn;
	private Button item_bjkj_zanbtn;
	private EditText item_bjkj_commentinfo;
	private Button item_bjkj_sendcommentbtn;
	
	private NoScrollListView item_bjkj_commentlistview;
	
	private AlertDialog mConformDelDialog = null;
	
	private MediaPlayers mediaPlayer;
	/**
	 * The post being shown, or null when the intent has no extras; setValue then does nothing and
	 * the views stay empty.
	 */
	private MsgData bm = null;
	
	private ImgListAdp imgadp = null;
	/**
	 * Backing list of imgadp, which keeps this same reference, so it is cleared and refilled
	 * rather than replaced.
	 */
	private ArrayList<ImageData> img = new ArrayList<ImageData>();
	private CommentListAdp cladp = null;
	/**
	 * Backing list of cladp; setValue copies bm.commentList into it.
	 */
	private ArrayList<CommentsData> commList = new ArrayList<CommentsData>();
	private RelativeLayout relativeLayout_bjkj_commentinfo;
	
	/**
	 * Set by the caller and compared with StringUtls jump codes to pick server endpoints and which
	 * controls show. Bundle.getInt returns 0 for a missing key, so -1 stays only when there are no
	 * extras at all.
	 */
	private int mJumpcode = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.act_bjkjdetail);
		// initViews must run first because setValue calls notifyDataSetChanged on cladp and
		// imgadp, which initViews creates.
		initViews();
		getValue();
	}

	private void getValue() {//onCreate中
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String str = bundle.getString("BJKJMODEL");
				bm = JSON.parseObject(str, MsgData.class);
				mJumpcode = bundle.getInt(StringUtls.JUMPCODE);
				Log.e(TAG, "JSON.toJSONString(bm) ==" + JSON.toJSONString(bm));
			}
		}
		setValue();
	}

	private void setValue(){
		if (bm != null) {
			item_bjkj_headimg.isCircle = 2;
			ImageLoader.getInstance().displayImage(bm.userAvatar,
					item_bjkj_headimg, WillingOXApp.options);	
			item_bjkj_sendname.setText(bm.sender);
			item_bjkj_senddate.setText(bm.Date);
			
			item_bjkj_title.setText(bm.msgTitle);
			item_bjkj_content.setText(bm.msgContent);
			
			// Copy into the adapter's list rather than handing it bm.commentList, so later edits
			// to bm.commentList show only after setValue copies them again.
			commList.clear();
			commList.addAll(bm.commentList);
			cladp.notifyDataSetChanged();
			
			// The leading space separates the count from the button's icon, e.g. 3 comments shows
			// " 3".
			item_bjkj_msgbtn.setText(" "+bm.commentList.size());
			item_bjkj_zanbtn.setText(" "+bm.like);
			
			img.clear();
			img.addAll(bm.imgListUrl);
			imgadp.notifyDataSetChanged();
			// With no images the strip is hidden and no item listener is set.
			if (img != null && img.size() > 0) {
				item_bjkj_imgview.setVisibility(View.VISIBLE);
				imgadp.notifyDataSetChanged();
				item_bjkj_imgview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String vidiourl = bm.videoUrl;
						// When a video exists, item 0 of the strip is the video, so image
						// positions are shifted by one. Tapping position 3 opens the browser at
						// page 2 with a list built from imgListUrl without its item 0.
						if (vidiourl != null && !"".equals(vidiourl)) {//有视频时第一项为视频
							if (position != 0) {
								Intent intent = new Intent(mContext, WActImageBrowse.class);
								intent.putExtra("page", position-1);
								ArrayList<ImageData> imgDate = new ArrayList<ImageData>();
								for (int i = 0; i < bm.imgListUrl.size(); i++) {
									if (i != 0) {
										imgDate.add(bm.imgListUrl.get(i));	
									}
								}
								intent.putParcelableArrayListExtra("imglist", imgDate);
								startActAnim(intent);
							}else if (position == 0) {
								// Position 0 hands the video to an outside player through
								// ACTION_VIEW.
								if(bm.videoUrl == null){
									Toast.makeText(mContext, "视频地址错误!", Toast.LENGTH_SHORT).show();
								}else{
									 Uri uri = Uri.parse(bm.videoUrl);  
								Intent it = new Intent(Intent.ACTION_VIEW, uri);//跳转到外部视频播放器
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								it.setType("video/*");
								// setType clears the data Uri, so setDataAndType sets the Uri and
								// type again together.
								it.setDataAndType(uri, "video/*");
								startActivity(it);
								}
								
							}
						}else {
							// Without a video, strip positions map directly onto imgListUrl
							// indices.
							Intent intent = new Intent(mContext, WActImageBrowse.class);
							intent.putExtra("page", position);
							intent.putParcelableArrayListExtra("imglist", bm.imgListUrl);
							startActAnim(intent);
						}
					}
				});
			}else {
				item_bjkj_imgview.setVisibility(View.GONE);
			}
			
			final String url = bm.voiceUrl;//语音地址
			// The voice player shows only for a non-null, non-empty URL. A missing duration shows
			// as blank text.
			if (url != null && !"".equals(url)) {
				item_bjkj_voice.setVisibility(View.VISIBLE);
				item_bjkj_voice.textTime.setText((bm.voiceTime == null ? "" : bm.voiceTime));
				item_bjkj_voice.setOnPlayClike(new PlayVoiceView.onPlayClike() {
					
					@Override
					public void onPlayClike(boolean isplay) {
						// Reset the shared player and point its callbacks at this view before each
						// play. bm.voiceTime then takes the player's playTime.
						mediaPlayer.reInitView();// 重置
						mediaPlayer.onMPCallBack = item_bjkj_voice;
						mediaPlayer.downPlayVoice(url);//网络播放
						bm.voiceTime = mediaPlayer.playTime;
						
					}
				});
			}else {
				item_bjkj_voice.setVisibility(View.GONE);
			}
			
			
			item_bjkj_msgbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap toggles the comment list and keeps the button's selected state and
					// colour in step with it.
					if (item_bjkj_commentlistview.isShown()) {
						item_bjkj_commentlistview.setVisibility(View.GONE);
						item_bjkj_msgbtn.setSelected(false);
						item_bjkj_msgbtn.setTextColor(getResources().getColor(R.color.op_normal));
					}else {
						item_bjkj_commentlistview.setVisibility(View.VISIBLE);
						item_bjkj_msgbtn.setSelected(true);
						item_bjkj_msgbtn.setTextColor(getResources().getColor(R.color.op_selected));
					}
				}
			});
			item_bjkj_zanbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// JAMPCODE_BANJIKJ_NO_DEL selects the Zone like endpoint. Every other jump
					// code uses the Open endpoint. Comments make the same choice below.
					if (mJumpcode == StringUtls.JAMPCODE_BANJIKJ_NO_DEL) {
						addLike(WillingOXApp.URL+"mobileAp/addZoneLogLike.shtml",bm.msgID);
					}else {
						addLike(WillingOXApp.URL+"mobileAp/addOpenLogLike.shtml",bm.msgID);
					}
					
				}
			});
			
			item_bjkj_sendcommentbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String comment = item_bjkj_commentinfo.getText().toString();
					// Only an exactly empty string is rejected. Text made only of spaces is still
					// sent.
					if ("".equals(comment)) {
						Toast.makeText(mContext, "评论不能为空", Toast.LENGTH_SHORT).show();
					}else {
						if (mJumpcode == StringUtls.JAMPCODE_BANJIKJ_NO_DEL) {
							addComments(WillingOXApp.URL+"mobileAp/addZoneLogReply.shtml",bm.msgID,comment,0);
						}else {
							addComments(WillingOXApp.URL+"mobileAp/addOpenLogReply.shtml",bm.msgID,comment,0);
						}
						// The input is cleared as soon as the request starts, before any reply, so
						// text from a failed send is not kept.
						item_bjkj_commentinfo.setText("");
						
					}
				}
			});
			// JAMPCODE_ZWZS_NO_DEL hides delete and shows the comment input. Any other code shows
			// delete, hides the input and forces the comment list open.
			if (StringUtls.JAMPCODE_ZWZS_NO_DEL == mJumpcode) {
				item_bjkj_delbtn.setVisibility(View.GONE);
				relativeLayout_bjkj_commentinfo.setVisibility(View.VISIBLE);
			}else {
				item_bjkj_delbtn.setVisibility(View.VISIBLE);
				relativeLayout_bjkj_commentinfo.setVisibility(View.GONE);//默认隐藏
				item_bjkj_commentlistview.setVisibility(View.VISIBLE);
			}
			// Set in every mode. When the button is GONE it cannot be tapped.
			item_bjkj_delbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConformDialog(bm.msgID,0);
				}
			});
		}
	}

	private void initViews() {
		// Created once here and released in onDestroy. The voice callback reuses it for every
		// play.
		mediaPlayer = new MediaPlayers();
		item_bjkj_headimg = (RoundImageView) findViewById(R.id.item_bjkj_headimg);
		item_bjkj_sendname = (TextView) findViewById(R.id.item_bjkj_sendname);
		item_bjkj_senddate = (TextView) findViewById(R.id.item_bjkj_senddate);
		item_bjkj_delbtn = (ImageButton) findViewById(R.id.item_bjkj_delbtn);
		item_bjkj_title = (TextView) findViewById(R.id.item_bjkj_title);
		item_bjkj_content = (TextView) findViewById(R.id.item_bjkj_content);
		
		item_bjkj_voice = (PlayVoiceView) findViewById(R.id.item_bjkj_voice);//语音播放器
		item_bjkj_imgview = (HorizontalListView) findViewById(R.id.item_bjkj_imgview);//横向九宫格
		
		item_bjkj_msgbtn = (Button) findViewById(R.id.item_bjkj_msgbtn);//评论按钮
		item_bjkj_zanbtn = (Button) findViewById(R.id.item_bjkj_zanbtn);
		
		item_bjkj_commentinfo = (EditText) findViewById(R.id.item_bjkj_commentinfo);
		item_bjkj_sendcommentbtn = (Button) findViewById(R.id.item_bjkj_sendcommentbtn);
		item_bjkj_commentlistview = (NoScrollListView) findViewById(R.id.item_bjkj_commentlistview);
		
		leftButton = (Button) findViewById(R.id.title_btn_left);
		actionBarTitle = (TextView) findViewById(R.id.title_tv_text);
		leftButton.setVisibility(View.VISIBLE);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText("详情");
		relativeLayout_bjkj_commentinfo = (RelativeLayout) findViewById(R.id.relativeLayout_bjkj_commentinfo);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitAct();
			}
		});
		 // Both adapters are bound to the field lists before any data arrives, so setValue only
		 // has to refill the lists and notify.
		 imgadp = new ImgListAdp( mContext , img ,1);
		 item_bjkj_imgview.setAdapter(imgadp);
		 cladp = new CommentListAdp(mContext, commList);
		 item_bjkj_commentlistview.setAdapter(cladp);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Stop before release so a clip still playing ends with the screen.
		if (mediaPlayer != null) {
			mediaPlayer.stopPlay();
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	
	/**
	 * The server answers with the post's full reply list. On success it replaces bm.commentList,
	 * and setValue copies it into commList and updates the comment count.
	 */
	private void addComments(String URL ,String logid,String comment,final int pos) {//评论动态
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			params.add(new BasicNameValuePair("logid", logid));
			params.add(new BasicNameValuePair("replycontent", comment));
			// Shows progressDialog, which both callbacks dismiss before handling the reply.
			waitingDialong(mContext, "正在发送评论...");
			new NetWorkHelper(URL, params, new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							// 获取成功
							progressDialog.dismiss();
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								// A non-zero resultcode is turned into a message by
								// NetWorkHelper.errorMsg, and the local data is left unchanged.
								if (resultcode != 0) {
									Toast.makeText(
											mContext,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, "评论成功！",
											Toast.LENGTH_SHORT).show();
									
									JSONArray ja = jsonObj.getJSONArray("replylist");//replylist信息
									// An empty replylist keeps the comments already shown and only
									// shows a toast.
									if (ja.length()==0) {
										Toast.makeText(mContext, "没有数据~!", Toast.LENGTH_SHORT).show();
										
									}else {
										// The list is replaced, not appended to, because the reply
										// holds every comment.
										bm.commentList.clear();
										bm.commentList.addAll(new NetsHelper().jsonToDynGCommentsData(ja));
										// commList has not changed yet at this point. The call to
										// setValue below copies the new comments into commList and
										// notifies again.
										cladp.notifyDataSetChanged();
										Intent intent = new Intent();
										intent.setAction(StringUtls.DYNAMIC_MYSHOW);
										// Tells the dynamic list screen that this post changed.
										sendBroadcast(intent);//发送广播到动态界面
										// Refills every view and sets every listener again from
										// the updated bm.
										setValue();//重新设置数据
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(mContext, response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	/**
	 * Sends no waiting dialog. On success it adds one to the count locally instead of fetching it
	 * again.
	 */
	protected void addLike( String URL ,String msgID) {// 点赞
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			params.add(new BasicNameValuePair("logid", msgID));
			new NetWorkHelper(URL, params, new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							// 获取成功
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								if (resultcode != 0) {
									// -2 is shown as "already liked". Other non-zero codes go
									// through errorMsg.
									if (-2 == resultcode) {
										Toast.makeText(
												mContext,
												"您已经点赞",
												Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(
												mContext,
												NetWorkHelper.errorMsg(resultcode),
												Toast.LENGTH_SHORT).show();
									}
									
								} else{
									// Example: a count of 4 becomes 5, and the button text becomes
									// " 5".
									bm.like ++;
									item_bjkj_zanbtn.setText(" "+bm.like);
									Intent intent = new Intent();
									intent.setAction(StringUtls.DYNAMIC_MYSHOW);
									sendBroadcast(intent);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							Toast.makeText(mContext, response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	/**
	 * Built once and cached. Cancel dismisses it and sets the field to null, so the next tap
	 * builds a new one. Confirm leaves the cached dialog, which is shown again on the next tap.
	 */
	private void showConformDialog(final String logid,final int pos) {
		if (mConformDelDialog==null) {
			mConformDelDialog = new AlertDialog.Builder(mContext)
			.setTitle("确认删除？").setMessage("确认删除之后将从动态中删除！").
			setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming starts the delete request.
					delDynLog(logid,pos);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mConformDelDialog.dismiss();
					mConformDelDialog=null;
				}
			}).show();
		}else {
			mConformDelDialog.show();
		}
	}
	
	/** 删除动态 **/
	private void delDynLog(String logid, final int pos) {
		// Deletes the post on the server. On success it broadcasts the change and closes this
		// screen.
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			params.add(new BasicNameValuePair("logid", logid));
			waitingDialong(mContext, "正在删除活动...");
			// This endpoint is the same for every jump code, unlike like and comment.
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/delMyLog.shtml",  params, new NetWorkHelper.NetCallBack() {//调用接口
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							// 获取成功
							progressDialog.dismiss();
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								// On failure the screen stays open and the code is turned into a
								// message by errorMsg.
								if (resultcode != 0) {
									Toast.makeText(
											mContext,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									Intent intent = new Intent();
									intent.setAction(StringUtls.DYNAMIC_MYSHOW);
									// Sent before finish so the list screen drops the deleted
									// post.
									sendBroadcast(intent);//在页面重新更新
									// Closes the detail screen because the post it shows no longer
									// exists.
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							// A transport failure also dismisses the progress dialog and shows the
							// helper's message as a toast.
							progressDialog.dismiss();
							Toast.makeText(mContext, response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}


	}
}
