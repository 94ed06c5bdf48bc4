/*
 * Shows the user's photo albums as a pull-to-refresh list, each row carrying a horizontal strip of
 * its photos, and lets the user add photos and delete albums or single photos through server
 * requests. Refreshes are started with headerRefreshing on the pull view, which has this fragment
 * as header listener; onHeaderRefresh then calls getKJXC, which replaces msgList. The row adapter
 * reads the msgList field on every call, so notifyDataSetChanged is enough to redraw. Adding a
 * photo runs add button, addImage dialog, camera or gallery activity, onActivityResult,
 * CompressImageTask, addPhoto and a refresh, with albumId and localTempImageFileName carrying
 * state between those steps. Deletes first ask for confirmation through one shared dialog field.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic.space;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.adapter.ImgListAdp;
import com.qx.fchj150301.willingox.customview.HorizontalListView;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.entity.ImageData;
import com.qx.fchj150301.willingox.entity.PhotoAlbumData;
import com.qx.fchj150301.willingox.entity.UpFormFiles;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.PictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 班级空间 */
public class WFgmtPhotoAlbum extends BaseFgmt implements PullToRefreshView.OnHeaderRefreshListener{
	/**
	 * Title bar buttons: the left one leaves the screen, and the right one is shown and wired only
	 * for usertype 1.
	 */
	private Button btn_left,btn_right;
	private TextView tv_title;
	/**相册列表*/
	private ListView listView;
	/**刷新布局*/
	private PullToRefreshView mPullToRefreshView;
	
	/**相册数据列表 */
    private ArrayList<PhotoAlbumData> msgList ;
    /**相册列表适配 */
	private MsgListAdp msgAdp ;
	/**本地临时文件*/
    private String localTempImageFileName = "";
    /**拍照*/
    private static final int CAMERA_REQUEST_CODE = 101 ;
	/**本地文件*/
	private static final int IMAGE_REQUEST_CODE = 100 ;
	
	/**上传图片框*/
	private AlertDialog imgdialog;
	/**相册id*/
	private String albumId ="";
	
	/**
	 * Inflates the list layout and wires all views through initView; no request is made here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.act_gmsg_list, null);
		initView(v);
		return v;
	}
	
	/**是否显示当前界面*/
	private boolean isdisPlay =false;
	/**
	 * Remembers visibility for onResume and starts a refresh each time the page becomes visible.
	 * The null check covers calls that arrive before onCreateView has created the pull view.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isdisPlay = isVisibleToUser ;
		if(isVisibleToUser && mPullToRefreshView!=null){
			mPullToRefreshView.headerRefreshing();
		}
	}
	
	@Override
	public void onResume() {
		// Reloads on every resume, but only while the page is the visible one, so hidden pages do
		// not make requests.
		if(mPullToRefreshView!=null&&isdisPlay){
			mPullToRefreshView.headerRefreshing();
		}
		super.onResume();
	}
	
	private void initView(View v){
		btn_left = (Button)v.findViewById(R.id.title_btn_left);
		btn_right = (Button)v.findViewById(R.id.title_btn_right);
		tv_title = (TextView)v.findViewById(R.id.title_tv_text);
		tv_title.setText("相册");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		if(WillingOXApp.userData.usertype==1){
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(ocl);
			btn_right.setBackgroundResource(R.drawable.btn_chjxc);
		}
		listView = (ListView)v.findViewById(R.id.gmsg_listview);
		mPullToRefreshView = (PullToRefreshView)v.findViewById(R.id.msg_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header refresh is used; the whole list is reloaded each time, so no paging is
		// needed.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);//关闭上拉加载
		// msgList must exist before the adapter is set, because getCount reads it as soon as the
		// list asks for rows.
		msgList = new ArrayList<>();
		msgAdp = new MsgListAdp(getActivity());
		listView.setAdapter(msgAdp);
		
	}
	
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
				//创建相册
			case R.id.title_btn_right:
				// Album creation happens in another screen; jumpCode 1 is passed as given. The
				// list here picks up the new album on the next resume refresh.
				Intent intent = new Intent(getActivity(), WActGrageAndClass.class);
				intent.putExtra("title", "创建相册");
				intent.putExtra("jumpCode", 1);
				startActAnim(intent);
				break;

			default:
				break;
			}
		}
	};
	

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getKJXC();//获取相册列表
	}
	
	/**添加相册图片*/
	private void addImage(){
		// The chooser dialog is built once and reused; item 0 is the camera and item 1 the
		// gallery.
		if(imgdialog==null){
			imgdialog = new AlertDialog.Builder(getActivity())
			.setItems(new String[]{"相机","相册"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){//拍照
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// An output file is passed to the camera only when external storage is
						// mounted. Its name, the current time in milliseconds plus ".jpg", is kept
						// in localTempImageFileName so that onActivityResult can find the photo
						// later.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断SDCard
							localTempImageFileName = "";
							localTempImageFileName = String.valueOf((new Date()).getTime())+".jpg";
							File f = new File(WillingOXApp.appFilesPhoto, localTempImageFileName);
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
						}
						// Started from the fragment, so the result comes back to this fragment's
						// onActivityResult with CAMERA_REQUEST_CODE.
						startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					}else{
						// 打开本地文件
						Intent intentFromGallery = new Intent();							
						intentFromGallery.setAction(Intent.ACTION_PICK);
						intentFromGallery.setType("image/*"); // 查看类型
						startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);				
					}
				}
			}).create();
		}
		
		if (!imgdialog.isShowing()) {
			imgdialog.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Gallery result: the picked URI is turned into a file path through the MediaStore DATA
		// column, and that path is handed to the compress task.
		if(requestCode==IMAGE_REQUEST_CODE&&resultCode==getActivity().RESULT_OK){

			// 将图片URI转成绝对路径，此地址是经过 MediaStore 保存过的绝对路径
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				String picturePath;
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// A new time-based name is made for the compressed copy, which is written into
				// appFilesPhoto under that name.
				localTempImageFileName = "";
				localTempImageFileName = String.valueOf((new Date()).getTime()) + ".jpg";
				CompressImageTask task = new CompressImageTask();
				task.execute(picturePath);

			} catch (Exception e) {
				// This runs when the MediaStore path lookup throws. The URI's own path is
				// compressed instead, under a freshly generated localTempImageFileName.
				localTempImageFileName = String.valueOf((new Date()).getTime()) + ".jpg";
				// Uses the URI's own path as the file path, which only points at a real file for
				// file-style URIs.
				Uri originalUri = data.getData(); // 获得图片的uri
				String imgUrl = originalUri.getPath();
				CompressImageTask task = new CompressImageTask();
				task.execute(imgUrl);
				e.printStackTrace();
			}			
			
		} else if(requestCode == CAMERA_REQUEST_CODE&&resultCode==getActivity().RESULT_OK){
			CompressImageTask task = new CompressImageTask();
			// Camera result: the source is the file named at capture time, and because
			// localTempImageFileName is unchanged, the compressed output goes to the same path.
			task.execute(WillingOXApp.appFilesPhoto + localTempImageFileName);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
   /**
    * Compresses one image off the main thread and then uploads it. The target path is rebuilt from
    * localTempImageFileName in both doInBackground and onPostExecute, so that field must not
    * change until the upload has started.
    */
   class CompressImageTask extends AsyncTask<String, Integer, Boolean> {

		public CompressImageTask() {
		}

		@Override
		protected void onPreExecute() { 
			// Shows the waiting dialog that onPostExecute dismisses through progressDialog.
			waitingDialong(getActivity(), "正在处理...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the source path; the result says whether the compressed file was
			// written, and only true leads to an upload.
			return PictureUtil.getimage(params[0], WillingOXApp.appFilesPhoto + localTempImageFileName, 720, 1280);		
		}
			
		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if(result){//发送图片
				// Uploads to albumId, which was set by the row's add button before the chooser
				// opened.
				addPhoto(albumId, WillingOXApp.appFilesPhoto + localTempImageFileName);
			}
			super.onPostExecute(result);
		}
		
	}
	
   //getAlbumList 获取相册列表
   private void getKJXC(){
	 
		// Without a connection the header refresh is ended at once, so the spinner does not stay
		// up.
		if(!NetsHelper.checkConnection(getActivity())){
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onHeaderRefreshComplete();
		}
		else{
			ArrayList<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			// Posts the user id. A resultcode of 0 means success with the albums in "list"; any
			// other code is shown through NetWorkHelper.errorMsg.
			new NetWorkHelper(WillingOXApp.URL+"mobileAp/getAlbumList.shtml", params,new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers,String response) {
					mPullToRefreshView.onHeaderRefreshComplete();
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if(resultcode!=0){
							Toast.makeText(getActivity(), NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
						}
						else{
							JSONArray ja = jsonObj.getJSONArray("list");
							// An empty list only shows a toast, and the rows already shown stay as
							// they were.
							if(ja.length()==0){
								Toast.makeText(getActivity(), "没有数据了~!", Toast.LENGTH_SHORT).show();
							}
							else{
								// Replaces the whole list object; the adapter sees it because it
								// reads the field, not a copy.
								msgList = (new NetsHelper()).jsonToGPhotoAlbumData(ja);
								msgAdp.notifyDataSetChanged();
							}
						}			    	
					} catch (JSONException e) {
						mPullToRefreshView.onHeaderRefreshComplete();
						e.printStackTrace();
					}
				}
				
				@Override
				public void onResponseFailed(String response) {
					mPullToRefreshView.onHeaderRefreshComplete();
					Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();	
				}
			});	
			
		}
	 
   }
   
    //addAlbumPhoto 上传相片
   private void addPhoto(String albumid,String photoPath) {
		
		// The upload sends userid and albumid as form fields, plus the file as part "photo" under
		// localTempImageFileName.
		if(!NetsHelper.checkConnection(getActivity())){
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}
		else{
			waitingDialong(getActivity(), "正在上传图片...");
			Map<String, String> paramMap = new HashMap<>();
			paramMap.put("userid", WillingOXApp.userData.userid);
			paramMap.put("albumid", albumid);
			
			UpFormFiles ufile = new UpFormFiles(localTempImageFileName,new File(photoPath), "photo", "image/*");
			ArrayList<UpFormFiles> filelist =new ArrayList<>();//上传文件
			filelist.add(ufile);
			
			new NetWorkHelper(WillingOXApp.URL+"mobileAp/addAlbumPhoto.shtml", paramMap, filelist, new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers,String response) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if(resultcode!=0){
							Toast.makeText(getActivity(), NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
						}
						else{
							// On success the list is reloaded through the header refresh so the
							// new photo appears in its album row.
							mPullToRefreshView.headerRefreshing();
						}			    	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onResponseFailed(String response) {
					progressDialog.dismiss();
					Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();	
				}
			});	
			
			
		}
		
	}
    //delAlbum 刪除相冊
   private void delAlbum(final int pos) {
		
		if(!NetsHelper.checkConnection(getActivity())){
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}
		else{
			ArrayList<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			// The album id is taken now, while pos still matches msgList. On success the local row
			// is then found by id, because a refresh in the meantime may have replaced or
			// reordered the list.
			final String albumid = msgList.get(pos).msgID;
			params.add(new BasicNameValuePair("albumid", albumid));
			
			// The waiting dialog is opened only after the request data is read, and each callback
			// branch dismisses it.
			waitingDialong(getActivity(), "正在删除相册...");
			new NetWorkHelper(WillingOXApp.URL+"mobileAp/delAlbum.shtml", params,new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers,String response) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if(resultcode!=0){
							Toast.makeText(getActivity(), NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
						}
						else{
							// The album with this albumid is removed locally first so the row
							// disappears at once, then a full refresh follows.
							for (int i = 0; i < msgList.size(); i++) {
								// Only the first row with this id is removed; if a refresh already
								// dropped it, nothing is removed.
								if (albumid.equals(msgList.get(i).msgID)) {
									msgList.remove(i);
									break;
								}
							}
							msgAdp.notifyDataSetChanged();
							mPullToRefreshView.headerRefreshing();
						}			    	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onResponseFailed(String response) {
					progressDialog.dismiss();
					Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();	
				}
			});	
			
			
		}
	}
   //delAlbumPhoto 删除相册图片
   private void delPhoto(final int albumpos ,final int photopos,final ImgListAdp imgadp) {
		
		if(!NetsHelper.checkConnection(getActivity())){
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}
		else{
			ArrayList<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			// The photo is found by album position and photo position at call time. On success the
			// same positions are used again for removal, so both must still match msgList when the
			// response arrives.
			String photoid = msgList.get(albumpos).imgListUrl.get(photopos).photoid;
			params.add(new BasicNameValuePair("photoid", photoid));
			
			waitingDialong(getActivity(), "正在删除相片...");
			new NetWorkHelper(WillingOXApp.URL+"mobileAp/delAlbumPhoto.shtml", params,new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers,String response) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if(resultcode!=0){
							Toast.makeText(getActivity(), NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
							// On a server error, delete mode is switched off in the strip so the
							// photos go back to normal display.
							imgadp.isDelVisib = false;
							imgadp.notifyDataSetChanged();
						}
						else{
							// Removes the photo from the shared list that this ImgListAdp shows,
							// then leaves delete mode and redraws the strip.
							msgList.get(albumpos).imgListUrl.remove(photopos);
							imgadp.isDelVisib = false;
							imgadp.notifyDataSetChanged();
						}			    	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onResponseFailed(String response) {
					progressDialog.dismiss();
					Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();	
				}
			});	
			
			
		}
	}
   
	/**
	 * Adapter for album rows that reads msgList directly. getItem and getItemId return fixed
	 * values, so rows are looked up only by position.
	 */
	private class MsgListAdp extends BaseAdapter{
		private LayoutInflater layoutInflator;
		private Context context;
		public MsgListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
			this.context = context;
		}
		@Override
		public int getCount() {
			// Follows whatever list msgList holds at the time, including the one set by getKJXC.
			return msgList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			/**位置*/
			final int Pos = position;
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// ViewHold stored in the tag.
			if(convertView == null){
				ViewHold vh = new ViewHold();
				convertView = layoutInflator.inflate(R.layout.fgmt_bjkj_photolist_item,null);
				vh.hListView = (HorizontalListView)convertView.findViewById(R.id.gmsg_item_imglay);//图片列表
				vh.title = (TextView)convertView.findViewById(R.id.gmsg_item_title);//标题
				vh.sender = (TextView)convertView.findViewById(R.id.gmsg_itemsender);//创建者
				vh.date = (TextView)convertView.findViewById(R.id.gmsg_item_date);//时间
				vh.btn_add = (Button)convertView.findViewById(R.id.photo_btn_add);//上传相片
				convertView.setTag(vh);
				
				vh.btn_del = (Button)convertView.findViewById(R.id.photo_btn_del);//删除相册
				convertView.setTag(vh);
			}
			
			ViewHold vh = (ViewHold)convertView.getTag();
			vh.title.setText(msgList.get(position).msgTitle+"("+msgList.get(position).className+")");
			ArrayList<ImageData> img = msgList.get(position).imgListUrl;
			//usertype为0时不显示删除按钮
			if(WillingOXApp.userData.usertype==0){
				// For usertype 0 the delete button is hidden, but it still keeps its click
				// listener.
				vh.btn_del.setVisibility(View.INVISIBLE);
			}
			//添加相片
			vh.btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves this row's album id in the shared field before opening the chooser;
					// the upload after compression reads it.
					albumId = msgList.get(Pos).msgID;
					addImage();
				}
			});
			
			//删除相册
			vh.btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConformDialogB(Pos);
				}
			});
			
			// Each bind creates a new ImgListAdp over the album's own photo list, so a delete that
			// removes from that list shows up in this adapter.
			if(img!=null&&img.size()>0){
				vh.hListView.setVisibility(View.VISIBLE);
				final ImgListAdp imgadp = new ImgListAdp(context,img,2);
				// The strip's delete callback passes both the album row position and the photo
				// position to the confirm dialog.
				imgadp.delItemCallBack = new ImgListAdp.ImageItemDelCallBack() {
					@Override
					public boolean delItemCallBack(int pos) {
						showConformDialogA(Pos,pos,imgadp);
						return true;
					}
				};
				vh.hListView.setAdapter(imgadp);
				// A long press turns on delete mode for this strip only; the return value true
				// stops the same touch from also counting as a click.
				vh.hListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
						System.out.println("===setOnItemLongClickListener==");
						imgadp.isDelVisib = true;
						imgadp.notifyDataSetChanged();
						return true;
					}
				});				
				vh.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// In delete mode, clicks do not open the viewer; otherwise the detail
						// screen gets the tapped index and the album's full photo list.
						if(!imgadp.isDelVisib){
							Intent intent = new Intent(getActivity(), WActImgDetail.class);
							intent.putExtra("pos", position);
							intent.putParcelableArrayListExtra("imglist", msgList.get(Pos).imgListUrl);
							startActAnim(intent);
						}	
					}
				});								
			}else{
				// Albums without photos hide the strip entirely.
				vh.hListView.setVisibility(View.GONE);
			}
			
			vh.sender.setText("创建者:"+msgList.get(position).sender);
			vh.date.setText(msgList.get(position).Date);
			return convertView;
		}

		class ViewHold{
			HorizontalListView hListView;
			TextView title;
			TextView sender;
			TextView date;
			Button btn_add;
			Button btn_del;
		}
	}


	/**确认删除框*/
	private AlertDialog mConformDelDialog = null;
	/**删除相片确认框*/
	private void showConformDialogA(final int albumpos,final int photopos,final ImgListAdp imgadp) {
		// mConformDelDialog is shared with showConformDialogB. A new dialog is built unless one is
		// already showing, and in that case the showing one is shown again, even if it was opened
		// for an album delete.
		if (mConformDelDialog == null || !mConformDelDialog.isShowing()) {
			mConformDelDialog = new AlertDialog.Builder(getActivity())
			.setTitle("确认删除？")
			.setMessage("确认删除之后将从动态中删除！")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					// The field is cleared before the request so the next delete builds a fresh
					// dialog with the new positions.
					mConformDelDialog = null;
					delPhoto(albumpos,photopos,imgadp);
				}
			})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mConformDelDialog.dismiss();
					mConformDelDialog = null;
				}
			})			
			.show();
		} else {
			mConformDelDialog.show();
		}
	}
	
	/**删除相册框*/
	private void showConformDialogB(final int pos) {
		// Same rules as showConformDialogA, but confirming deletes the whole album at row pos.
		if (mConformDelDialog == null || !mConformDelDialog.isShowing()) {
			mConformDelDialog = new AlertDialog.Builder(getActivity())
			.setTitle("确认删除？")
			.setMessage("确认删除之后将从动态中删除！")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					mConformDelDialog = null;
					delAlbum(pos);
				}
			})
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed and the field cleared, so a later delete does not
					// reuse the positions held by this dialog's listeners.
					mConformDelDialog.dismiss();
					mConformDelDialog = null;
				}
			})			
			.show();
		} else {
			mConformDelDialog.show();
		}
	}

	
	
}
