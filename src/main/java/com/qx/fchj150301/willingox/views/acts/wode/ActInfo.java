/*
 * Shows the signed-in user's profile and lets the user change their sex and avatar. On start it
 * draws any cached profile map, then fetches a fresh one over the network; `init` writes the map
 * into the labels and the head image. Tapping the avatar row checks storage permission and opens a
 * bottom dialog with camera, album and cancel buttons. The camera returns request code 200 and the
 * album returns 100; both go on to a crop activity with code 300. The crop result is uploaded, and
 * the returned URL is saved and then posted as the new photo. Shared state includes
 * `TXLMapKey.infoMaps`, `Bimp.filecode`, the "info" preferences and the files head.png and
 * head.jpg under `UrlPath.imagePath`.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.TXLMapKey;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.Bimp;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ActInfo extends FBaseAct {

    /**
     * The "data" map from the last successful profile response; the same object is also published
     * to `TXLMapKey.infoMaps`.
     */
    private Map<String, Object> infoData;
    /**
     * Self reference set in `onCreate`, so the anonymous listeners and the inner dialog class can
     * pass the activity; it is null before `onCreate`.
     */
    public ActInfo context;
    /**
     * Loading dialog shown only while the avatar upload runs; the upload callback dismisses it
     * whatever the status.
     */
    public DialogLoading dialog;
    /**
     * Set by both dialog buttons to `UrlPath.imagePath` plus "head.png", the same file the camera
     * and crop write to.
     */
    public String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info);

        context = this;
        setText("个人资料");

        dialog = new DialogLoading(this, "");

        // Must be assigned before `init` and the avatar listener run, since both pass this view
        // on.
        imageHead = (ImageView) findViewById(R.id.iv_head);
        findViewById(R.id.ll_touxiang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 16 and below the tap does nothing. Above it, a missing storage grant is
                // requested with code 1, and `onRequestPermissionsResult` reopens the dialog once
                // it is granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {// 当系统大于4.1时，调用此方法
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        new PopupWindows(context, imageHead);
                    } else {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }
            }
        });

        findViewById(R.id.ll_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button sends 0 and the negative button sends 1, the same codes
                // `init` reads from the "sex" field.
                new AlertDialog(context).builder().setTitle("温馨提示").setMsg("请选择性别")
                        .setPositiveButton("男", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSex(0);

                                //男
                            }
                        })
                        .setNegativeButton("女", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //女
                                setSex(1);
                            }
                        }).show();
            }
        });
        // `getData` answers asynchronously, so a profile cached by an earlier visit is drawn at
        // once and replaced when the response arrives. On the first visit the cache is null and
        // the fields stay blank until then.
        getData();
        if (TXLMapKey.infoMaps != null) {
            init(TXLMapKey.infoMaps);

        }


    }

    /**
     * 选择性别
     *
     * @param sex
     */
    private void setSex(final int sex) {
        // Reads the user id from the "info" preferences with a default of 0, while `getData` reads
        // it through `SharePre`; `paramsCode` is not set here, unlike in `getData`.
        NetWorkPre netWorkPre = new NetWorkPre();
        netWorkPre.actionEntity.urlPath = UrlPath.editUserInfoUriPath;
        netWorkPre.actionEntity.paramMap.put(UrlPath.userid, getSharedPreferences("info", Context.MODE_PRIVATE).getLong(UrlPath.userid, 0));
        netWorkPre.actionEntity.paramMap.put("sex", sex);
        PresenterManager.getInstance();
        PresenterManager.onAction(netWorkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stauts, Object obj) {
                // Only a SUCCEED status updates the label, and the response's own code is not
                // checked. `TXLMapKey.infoMaps` keeps the old sex until the next `getData`
                // refreshes it.
                if (stauts == StautsCode.SUCCEED) {
                    ToaShow.popupToast(context, "性别选择成功");
                    if (sex == 0) {
                        ((TextView) findViewById(R.id.tv_sex)).setText("男");
                    } else {
                        ((TextView) findViewById(R.id.tv_sex)).setText("女");
                    }
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from the avatar row's storage request and code 2 from the camera button. A
        // grant reopens the dialog so the user taps again, a denial shows a toast, and any other
        // code is ignored.
        if (requestCode == 1) {// 读写权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 请求读写权限成功
                new PopupWindows(context, imageHead);
            } else {
                ToaShow.popupToast(context, "请打开文件存储的权限");
            }
        } else {
            if (requestCode == 2) {// 调用相机权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 请求打开相机权限成功
                    new PopupWindows(context, imageHead);
                } else {
                    ToaShow.popupToast(context, "权限被禁止，无法打开相机");
                }
            }
        }
    }

    public ImageView imageHead;

    /**
     * 网络请求 获取个人信息
     */
    public void getData() {
        // Posts the user id to the profile endpoint. Only a SUCCEED status with a response code of
        // 0 changes anything; the cast expects "code" to hold an Integer.
        NetWorkPre netWorkPre = new NetWorkPre();
        netWorkPre.actionEntity.paramsCode = ParamsCode.POST;
        netWorkPre.actionEntity.paramMap.put(UrlPath.userid, SharePre.getLong("userid", 0));
        netWorkPre.actionEntity.urlPath = UrlPath.getMyInfoUriPath;
        PresenterManager.getInstance();
        PresenterManager.onAction(netWorkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stauts, Object obj) {
                if (stauts == StautsCode.SUCCEED) {
                    Map map = (Map) obj;
                    if ((int) map.get("code") == 0) {
                        //成功
                        infoData = (Map<String, Object>) map.get("data");
                        // Caching the map here is what lets the next opening of this screen draw
                        // the profile before the network replies.
                        TXLMapKey.infoMaps = infoData;
                        init(infoData);


                    }
                }
            }
        });

    }

    /**
     * 初始化数据
     *
     * @param map
     */
    private void init(Map<String, Object> map) {
        ((TextView) findViewById(R.id.tv_name)).setText((String) map.get("userName"));
        //0：男 1：女
        switch ((int) map.get("sex")) {
            // The "sex" value must unbox to an int. 0 shows male, 1 shows female, and any other
            // value, such as 2, falls to the default and shows the unknown text.
            case 0:
                ((TextView) findViewById(R.id.tv_sex)).setText("男");
                break;
            case 1:
                ((TextView) findViewById(R.id.tv_sex)).setText("女");
                break;
            default:
                ((TextView) findViewById(R.id.tv_sex)).setText("未知");
                break;
        }


        ((TextView) findViewById(R.id.tv_school)).setText((String) map.get("corpName"));
        ((TextView) findViewById(R.id.tv_class)).setText((String) map.get("className"));
        ((TextView) findViewById(R.id.tv_phonenum)).setText(SharePre.getString("mobile", ""));

        ((TextView) findViewById(R.id.tv_teach)).setText((String) map.get("kmName"));
        // `String.valueOf` lets this match both an Integer 0 and the string "0". Type 0 hides the
        // subject row; any other value shows it, including a missing key, which becomes "null".
        if (String.valueOf(map.get("userType")).equals("0")) {
            findViewById(R.id.ll_km).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_km).setVisibility(View.VISIBLE);
        }
        // A missing "photo" key becomes the text "null" here, and that text is handed to
        // `ImageLoader` as the image URI.
        ImageLoader.getInstance().displayImage(String.valueOf(map.get("photo")), imageHead, ImageSetting.setRoundImage());


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 100, 200 and 300 mean album pick, camera capture and crop; a result other
        // than RESULT_OK is ignored for each of them.
        super.onActivityResult(requestCode, resultCode, data);
        //打开本地相册返回
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The picked image's content URI is passed straight to the crop step.
            startPhotoZoom(data.getData());
        }
        //拍照返回
        else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // The camera wrote head.png through EXTRA_OUTPUT. The path is turned into a media
            // store content URI for the crop intent; that URI is null if the file does not exist.
            File file = new File(UrlPath.imagePath + "head.png");
            startPhotoZoom(getImageContentUri(context, file));
        }
        //剪裁后返回的数据
        else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // When the crop returns a bitmap in the "data" extra, it is saved to head.jpg as JPEG
            // at quality 100, and head.jpg becomes the file uploaded.
            File file = new File(UrlPath.imagePath + "head.jpg");
            Bitmap bitmaps = null;
            try {
                //回调拿到图片对象
                if (data != null) {
                    bitmaps = data.getParcelableExtra("data");
                }
                if (bitmaps != null) {
                    //创建文件输出流，输入到文件
                    FileOutputStream out = new FileOutputStream(file);
                    // The `finally` block closes the stream even if `compress` throws.
                    try {
                        bitmaps.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    file = new File(UrlPath.imagePath + "head.png");
                }
                // The upload runs whether or not a bitmap arrived. With none, the crop output
                // written to head.png is sent.
                dialog.show("正在上传");
                //上传图片
                NetWorkPre netWorkPre = new NetWorkPre();
                netWorkPre.actionEntity.urlPath = UrlPath.uploadUriPath;
                netWorkPre.actionEntity.paramsCode = ParamsCode.UPFILE;
                // The file code is the current milliseconds followed by the user id as text: 1234
                // ms and user 42 give "123442". It is stored in the static `Bimp.filecode`, which
                // other code can read.
                Bimp.filecode = System.currentTimeMillis() + "" + getSharedPreferences("info", Context.MODE_PRIVATE).getLong(UrlPath.userid, 0);
                netWorkPre.actionEntity.paramMap.put(UrlPath.fileCode, Bimp.filecode);
                netWorkPre.actionEntity.paramMap.put(UrlPath.files, file);
                PresenterManager.getInstance();
                PresenterManager.onAction(netWorkPre, new IActionChange() {
                    @Override
                    public void onAction(StautsCode stauts, Object obj) {
                        // Dismissed first, so the loading dialog closes on success, on failure and
                        // on a non-zero code alike.
                        dialog.dismiss();
                        if (stauts == StautsCode.SUCCEED) {
                            Map map = (Map) obj;
                            if ((int) map.get("code") == 0) {
                                // "data" must be a list of maps. An empty list shows the failure
                                // toast; otherwise the first entry's "url" becomes the new photo.
                                List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("data");
                                if (list.size() == 0) {
                                    ToaShow.popupToast(context, "头像上传失败，请检查网络状态");
                                } else {
                                    String photo = (String) list.get(0).get("url");
                                    String filecode = (String) map.get("filecode");
                                    //上传头像成功，保存存储头像地址
                                    getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("photo", photo).commit();
                                    imagePicter(photo);

                                }
                            }
                        } else {
                            // For any status other than SUCCEED, the object's `toString` text is
                            // shown as the message.
                            ToaShow.popupToast(context, obj.toString());
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传头像
     *
     * @param photo
     */
    public void imagePicter(final String photo) {
        // Shows the new photo at once, then posts its URL to the photo endpoint. If that second
        // request fails, neither the image shown nor the saved preference is reverted; a non-zero
        // code shows the server's "msg".
        ImageLoader.getInstance().displayImage(photo, imageHead, ImageSetting.setRoundImage());
        NetWorkPre netWorkPre = new NetWorkPre();
        netWorkPre.actionEntity.urlPath = UrlPath.editMyPhotoUriPath;
        netWorkPre.actionEntity.paramMap.put(UrlPath.userid, context.getSharedPreferences("info", Context.MODE_PRIVATE).getLong(UrlPath.userid, 0));
        netWorkPre.actionEntity.paramMap.put("photourl", photo);
        netWorkPre.actionEntity.paramsCode = ParamsCode.POST;
        PresenterManager.getInstance();
        PresenterManager.onAction(netWorkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stauts, Object obj) {
                if (stauts == StautsCode.SUCCEED) {
                    Map map = (Map) obj;
                    if ((int) map.get("code") == 0) {
                        ToaShow.popupToast(context, "头像上传成功");
                    } else {
                        ToaShow.popupToast(context, (String) map.get("msg"));
                    }
                }
            }
        });


    }


    /**
     * Looks for a media store row whose DATA column equals the file's absolute path and returns a
     * URI built from its id. If no row matches and the file exists, it inserts a row and returns
     * the new URI; otherwise it returns null. The cursor is closed on each path.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    // 图片缩放(可能会裁剪)的函数
    public void startPhotoZoom(Uri uri) {
        // Asks the crop activity for a square 1:1 crop scaled to 300 by 300. With return-data
        // true, the bitmap comes back in the result's "data" extra; the "output" URI also points
        // at head.png. The result arrives with code 300.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //剪裁后的图片
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        // head.png is both the camera's output and the crop's output. When no bitmap comes back,
        // the code-300 branch therefore uploads this file.
        intent.putExtra("output", Uri.fromFile(new File(UrlPath.imagePath + "head.png")));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 300);
    }

    /**
     * 图片按比例大小压缩方法（根据Bitmap图片压缩）
     *
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {
        // The first pass compresses at quality 60. While the result is over 200 KB, the loop
        // resets and compresses at `i`, which is 60 on the first pass, then 50, 40 and so on. The
        // size test uses integer division, so 205,000 bytes gives 200 and ends the loop.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = 60;
        image.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        //循环判断如果压缩后图片是否大于200kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 200) {
            //重置baos即清空baos
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, i, baos);
            //每次都减少10
            i -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        // Decodes the compressed bytes into a new Bitmap; JPEG quality drops but the pixel
        // dimensions stay the same.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * 内部类，弹出选择头像来源的对话框
     */
    public class PopupWindows extends PopupWindow {

        /**
         * Although it extends `PopupWindow`, the constructor builds and shows an `AlertDialog`
         * from the outer activity. The dialog sits at the bottom of the screen at full display
         * width and holds the camera, album and cancel buttons.
         */
        public PopupWindows(Context mContext, View parent) {
            LinearLayout login_main = (LinearLayout)
                    LayoutInflater.from(context).inflate(R.layout.publicmaintain_dialog, null);

            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            // The dialog is shown before its width and content view are set. `AlertDialog`
            // installs its own content during `show`, so a layout set earlier would be replaced.
            dialog.show();
            Display display = context.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.width = display.getWidth();
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setContentView(login_main);
            Button bt_paizhao = (Button) login_main.findViewById(R.id.Public_Maintain_Dialog_Camera);
            Button bt_xiangce = (Button) login_main.findViewById(R.id.Public_Maintain_Dialog_Album);
            Button bt_quxiao = (Button) login_main.findViewById(R.id.Public_Maintain_Dialog_Exit);
            // 拍照按钮点击的监听
            bt_paizhao.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // On API 16 and below no camera starts, but the dialog is still dismissed.
                    // Without the camera permission, code 2 is requested and the grant handler
                    // reopens the dialog.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {// 当系统大于4.1时，调用此方法
                        // 验证是否已经获得相机权限
                        if (checkPermission(Manifest.permission.CAMERA)) {
                            fileName = "head.png";
                            File out = new File(UrlPath.imagePath, fileName);
                            Uri uri = null;
                            // Creates the image directory first, so the camera and crop can write
                            // head.png into it.
                            if (!out.getParentFile().exists()) {
                                out.getParentFile().mkdirs();
                            }
                            fileName = UrlPath.imagePath + fileName;
                            try {
                                // 调用系统的拍照功能
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // 7.0及以上通过 FileProvider 提供文件地址
                                if (Build.VERSION.SDK_INT < 24) {
                                    uri = Uri.fromFile(out);
                                } else {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The authority must match a FileProvider the app declares,
                                    // otherwise `getUriForFile` throws. The catch then shows the
                                    // permission toast.
                                    uri = FileProvider.getUriForFile(context, "com.qx.fchj150301.willingox", out);
                                }
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(intent, 200);

                            } catch (Exception e) {
                                ToaShow.popupToast(context, getString(R.string.quanxian));
                                e.printStackTrace();
                            }
                        } else {
                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, 2);
                        }

                    }
                    // Runs on every path, including when only a permission request was made.
                    dialog.dismiss();
                }

            });

            // Starts a pick from external images with no permission check; the result returns with
            // code 100. If starting it throws, the storage permission text is shown.
            bt_xiangce.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fileName = "head.png";
                    fileName = UrlPath.imagePath + fileName;
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 100);
                    } catch (Exception e) {
                        ToaShow.popupToast(context, getString(R.string.writequanxian));
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            // Only closes the dialog; no request or file changes are made.
            bt_quxiao.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

}
