/*
 * Runs one HTTP request with OkHttp, as described by the inherited paramsEntity, and reports the
 * outcome to an IRespond. execute first checks connectivity when an activity is current. It then
 * picks a branch by paramCode: a multipart upload for UPFILE, a file download for DOWNLOAD, a form
 * post with a decrypted reply for HEAD, and a form post stamped with the stored app token
 * otherwise. Every OkHttp callback posts a Message to one shared Handler, with what set to
 * NetCode.SUCESS or FAILE, and handleMessage turns JSON reply codes into success or a localized
 * failure text. The HEAD and default posts use a client that trusts only the certificates in an
 * app asset.
 */
package com.qx.fchj150301.willingox.providers.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.providers.base.BaseProvider;
import com.qx.fchj150301.willingox.providers.base.IRespond;
import com.qx.fchj150301.willingox.providers.base.NetCode;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.AESOperator;
import com.qx.fchj150301.willingox.tools.Json;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class NetWorkProvider extends BaseProvider {

    @Override
    public void execute(final IRespond respond) {
        // The current activity may be null. In that case the connectivity check is skipped, and
        // resources and preferences come from the application context instead.
        final Context context = AppManager.getAppManager().currentActivity();
        if (context != null) {
            // An offline device fails at once, before any Handler or request exists, so respond
            // runs synchronously on the caller's thread in this case.
            if (!networkTest(context)) {
                respond.onRespond(StautsCode.FAILURE, "网络未连接，请连接后重试");
                return;
            }
        }
        // A Handler built with no Looper argument binds to the calling thread's Looper, so execute
        // must run on a thread that has one. handleMessage then runs there, not on OkHttp's
        // callback thread, and every branch below posts to this one handler.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj holds the reply body, the downloaded File or a ready failure text,
                // depending on the branch that posted it.
                switch (msg.what) {
                    case NetCode.SUCESS:
                        Log.e("NetWorkProvider", "success:" + paramsEntity.url + "\n" + paramsEntity.paramMap + "\n" + msg.obj);
                        // A download's msg.obj is the written File, so it skips JSON parsing and
                        // goes to the caller as the success object.
                        if (paramsEntity.paramCode != ParamsCode.DOWNLOAD) {
                            String result = String.valueOf(msg.obj);
                            try {
                                // The reply must be a JSON object whose code is an Integer. On
                                // code 0 the caller receives the raw reply string, not the parsed
                                // map.
                                Map<String, Object> map = Json.getMap(result);
                                if (((Integer) map.get("code")) == 0) {
                                    respond.onRespond(StautsCode.SUCCEED, msg.obj);
                                } else {
                                    String show;
                                    // Looking up resource strings needs a Context. Falling back to
                                    // the application context keeps the lookup working when no
                                    // activity is current.
                                    Context res = context != null ? context : WillingOXApp.getContext();
                                    // Example: a reply {"code":-5} selects
                                    // R.string.name_or_pw_error, and the caller receives FAILURE
                                    // with that text.
                                    switch ((Integer) map.get("code")) {
                                        case -1:
                                            show = res.getString(R.string.network_error);
                                            break;
                                        case -2:
                                            show = res.getString(R.string.ask_repeat);
                                            break;
                                        case -3:
                                            show = res.getString(R.string.no_login);
                                            break;
                                        case -4:
                                            show = res.getString(R.string.parameter_error);
                                            break;
                                        case -5:
                                            show = res.getString(R.string.name_or_pw_error);
                                            break;
                                        case -6:
                                            show = res.getString(R.string.not_user);
                                            break;
                                        case -7:
                                            show = res.getString(R.string.no_operate);
                                            break;
                                        case -8:
                                            show = res.getString(R.string.verification_code_error);
                                            break;
                                        case -9:
                                            show = res.getString(R.string.registered);
                                            break;
                                        case -10:
                                            show = res.getString(R.string.no_date);
                                            break;
                                        case -11:
                                            show = res.getString(R.string.no_have);
                                            break;
                                        case -12:
                                            show = res.getString(R.string.no_repeat);
                                            break;
                                        case -13:
                                            show = res.getString(R.string.no_kcberror);
                                            break;
                                        case -100:
                                            // Code -100 asks Token.getToken for a fresh app token,
                                            // but this call still reports FAILURE and the original
                                            // request is not resent here.
                                            Token.getToken();
                                            show = res.getString(R.string.accredit_out);
                                            break;
                                        // Any other non-zero code fails with the generic busy message.
                                        default:
                                            show = "系统繁忙，请稍后重试";
                                            break;
                                    }
                                    respond.onRespond(StautsCode.FAILURE, show);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                respond.onRespond(StautsCode.FAILURE, "数据解析失败");
                            }
                        } else {
                            respond.onRespond(StautsCode.SUCCEED, msg.obj);
                        }
                        break;
                    // Transport errors and bodies that are not JSON arrive here with a ready text
                    // in msg.obj, which is passed on unchanged.
                    case NetCode.FAILE:
                        Log.e("NetWorkProvider", "fail:" + paramsEntity.url + "\n" + paramsEntity.paramMap + "\n" + msg.obj);
                        respond.onRespond(StautsCode.FAILURE, msg.obj);
                        break;
                }
            }
        };
        // Each paramMap entry becomes one form part. A File[] expands to parts named by the key
        // plus an index, a File becomes one part named by its key, and any other value is sent as
        // its String.valueOf text.
        if (paramsEntity.paramCode == ParamsCode.UPFILE) {
            MultipartBody.Builder builder;
            // The outer form's fixed boundary differs from the one used for the nested per-file
            // bodies built below.
            builder = new MultipartBody.Builder("Aa").setType(MultipartBody.FORM);
            HashMap<String, Object> map = paramsEntity.paramMap;
            if (map != null && map.size() != 0) {
                for (String s : map.keySet()) {
                    if (map.get(s) instanceof File[]) {
                        File[] files = (File[]) map.get(s);
                        // Example: key "img" with two files yields parts img0 and img1. A missing
                        // file is skipped but still uses up its index, so the part names can have
                        // gaps.
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            if (file.exists()) {
                                String filestringtTail;
                                String filestring = file.getAbsolutePath();
                                // The substring keeps the leading slash: /sdcard/a.jpg gives
                                // "/a.jpg" as the filename sent in the header.
                                filestringtTail = filestring.substring(
                                        filestring.lastIndexOf("/"));
                                // Each file is wrapped in its own nested multipart body whose
                                // Content-Disposition carries the filename, and that body becomes
                                // the value of the outer part.
                                MultipartBody multipartBody = new MultipartBody.Builder("Bb")
                                        .addPart(Headers.of("Content-Disposition", "form-data; filename=\"" + filestringtTail + "\""), RequestBody.create(MediaType.parse("*/*"), file))
                                        .build();
                                builder.addFormDataPart(s + i, null, multipartBody);
                            }
                        }
                    } else if (map.get(s) instanceof File) {
                        String filestringtTail;
                        String filestring = ((File) map.get(s)).getAbsolutePath();
                        filestringtTail = filestring.substring(
                                filestring.lastIndexOf("/"));
                        MultipartBody multipartBody = new MultipartBody.Builder("Bb")
                                .addPart(Headers.of("Content-Disposition", "form-data; filename=\"" + filestringtTail + "\""), RequestBody.create(MediaType.parse("*/*"), (File) map.get(s)))
                                .build();
                        builder.addFormDataPart(s, null, multipartBody);
                    } else {
                        // String.valueOf turns a null value into the text "null".
                        builder.addFormDataPart(s, String.valueOf(map.get(s)));
                    }
                }
            }
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(paramsEntity.url)
                    .post(requestBody)
                    .build();
            // This is a default OkHttpClient, without the asset-based trust manager and the
            // 20-second timeouts used by the form branches.
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message message = Message.obtain();
                    message.obj = "系统繁忙，请稍后重试";
                    message.what = NetCode.FAILE;
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    Message message = Message.obtain();
                    // The body is read on OkHttp's thread before posting. The HTTP status is not
                    // checked, so any body goes on to the JSON code check.
                    message.obj = response.body().string();
                    message.what = NetCode.SUCESS;
                    handler.sendMessage(message);
                }

            });
        } else {
            if (paramsEntity.paramCode == ParamsCode.DOWNLOAD) {
                // paramMap must hold the target File under the key "file".
                final File file = (File) paramsEntity.paramMap.get("file");
                // An existing target counts as already downloaded, so no request is made.
                if (!file.exists()) {
                    Request request = new Request.Builder().url(paramsEntity.url).build();
                    OkHttpClient okHttpClient = new OkHttpClient();
                    okHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Message message = Message.obtain();
                            message.obj = "系统繁忙，请稍后重试";
                            message.what = NetCode.FAILE;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            InputStream is = null;
                            // The body is copied to the file in 2048-byte chunks, so the whole
                            // download is never held in memory.
                            byte[] buf = new byte[2048];
                            int len;
                            FileOutputStream fos = null;
                            try {
                                response.body().contentLength();
                                // A status outside 2xx is turned into an IOException so it takes
                                // the same cleanup path as a stream error.
                                if (!response.isSuccessful()) {
                                    throw new IOException("HTTP " + response.code());
                                }
                                is = response.body().byteStream();
                                fos = new FileOutputStream(file);
                                while ((len = is.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                }
                                fos.flush();
                                Message message = Message.obtain();
                                message.obj = file;
                                message.what = NetCode.SUCESS;
                                handler.sendMessage(message);
                            } catch (IOException e) {
                                // Deleting the partial file matters, because a file left behind
                                // would later be taken as a finished download.
                                file.delete();
                                Message message = Message.obtain();
                                message.obj = "系统繁忙，请稍后重试";
                                message.what = NetCode.FAILE;
                                handler.sendMessage(message);
                            } finally {
                                // Closing happens after the success or failure message has been
                                // posted, so a close error posts a second, failure message.
                                try {
                                    if (is != null) is.close();
                                    if (fos != null) fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Message message = Message.obtain();
                                    message.obj = "系统繁忙，请稍后重试";
                                    message.what = NetCode.FAILE;
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    });
                } else {
                    // Here the success object is a fixed string, whereas a fresh download delivers
                    // the File itself.
                    respond.onRespond(StautsCode.SUCCEED, "成功");
                }
            } else {
                // HEAD posts paramMap as a plain form with a USER-AGENT-TYPE header through the
                // asset-trust client. Its reply is decrypted with AESOperator before the JSON
                // check.
                if (paramsEntity.paramCode == ParamsCode.HEAD) {
                    Map<String, Object> map = paramsEntity.paramMap;
                    FormBody.Builder builder;
                    builder = new FormBody.Builder();
                    if (map != null && map.size() != 0) {
                        for (String s : map.keySet()) {
                            builder.add(s, String.valueOf(map.get(s)));
                        }
                    }
                    FormBody requestBody = builder.build();
                    Request request = new Request.Builder()
                            .url(paramsEntity.url)
                            .post(requestBody)
                            .addHeader("USER-AGENT-TYPE", "android")
                            .build();
                    // If the certificate asset cannot be loaded, getOkHttpClient throws before
                    // enqueue, and respond gets a failure.
                    try {
                        getOkHttpClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Message message = Message.obtain();
                                message.obj = "系统繁忙，请稍后重试";
                                message.what = NetCode.FAILE;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                Message message = Message.obtain();
                                String string = response.body().string();
                                String decrypted = AESOperator.decrypt(string,
                                        "YOUR_AES_KEY_16B");

                                LogShow.i(string + "解密后" + decrypted);

                                // Only a decrypted body that Json.isJSon accepts counts as
                                // success; anything else reaches the handler as a parse failure.
                                if (Json.isJSon(decrypted)) {
                                    message.obj = decrypted;
                                    message.what = NetCode.SUCESS;

                                } else {
                                    message.obj = "数据解析失败";
                                    message.what = NetCode.FAILE;
                                }
                                handler.sendMessage(message);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        respond.onRespond(StautsCode.FAILURE, "系统繁忙，请稍后重试");
                    }
                } else {
                    // Default form post. This branch reads preferences through context, or
                    // through the application context when no activity is current.
                    Map<String, Object> map = paramsEntity.paramMap;
                    // The "info" preferences hold the apptoken saved by Token.getToken, and a
                    // missing token is sent as an empty string. The put changes
                    // paramsEntity.paramMap itself, so appToken also shows up in the handler's log
                    // lines.
                    SharedPreferences sharedPreferences = (context != null ? context : WillingOXApp.getContext()).getSharedPreferences("info",
                            Context.MODE_PRIVATE);
                    map.put("appToken", sharedPreferences.getString("apptoken", ""));
                    FormBody.Builder builder;
                    builder = new FormBody.Builder();
                    if (map != null && map.size() != 0) {
                        for (String s : map.keySet()) {
                            builder.add(s, String.valueOf(map.get(s)));
                        }
                    }
                    FormBody requestBody = builder.build();
                    Request request = new Request.Builder()
                            .url(paramsEntity.url)
                            .post(requestBody)
                            .build();
                    // This uses the same asset-trust client as HEAD, and failing to build it
                    // reports FAILURE synchronously.
                    try {
                        getOkHttpClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Message message = Message.obtain();
                                message.obj = "系统繁忙，请稍后重试";
                                message.what = NetCode.FAILE;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onResponse(Call call, final Response response) throws IOException {
                                Message message = Message.obtain();
                                String string = response.body().string();

                                // Unlike HEAD, this body is checked as JSON without being
                                // decrypted.
                                if (Json.isJSon(string)) {
                                    message.obj = string;
                                    message.what = NetCode.SUCESS;
                                } else {
                                    LogShow.i("string==" + string);
                                    message.obj = "数据解析失败";
                                    message.what = NetCode.FAILE;
                                }
                                handler.sendMessage(message);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        respond.onRespond(StautsCode.FAILURE, "系统繁忙，请稍后重试");
                    }
                }
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself available. A missing
     * connectivity service counts as offline.
     */
    public static boolean networkTest(Context context) {
        ConnectivityManager cm = null;
        if (context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
            return false;
        }
        cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Builds a new client on each call. It loads the certificate asset, makes an X509TrustManager
     * that trusts only those certificates, and wraps it in a TLS SSLContext, then sets 20-second
     * connect, write and read timeouts. Security exceptions are rethrown as IOException, so
     * callers catch one exception type.
     */
    private OkHttpClient getOkHttpClient() throws IOException {
        InputStream inputStream = WillingOXApp.getContext().getAssets().open("ruziniu.net_ssl.crt");
        X509TrustManager trustManager = getTrustManager(inputStream);
        SSLSocketFactory sslCertificate;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslCertificate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)//设置写入超时时间
                .readTimeout(20, TimeUnit.SECONDS)
                //使用应用内证书校验https

                .sslSocketFactory(sslCertificate, trustManager)
                .build();
    }

    /**
     * Loads every certificate in the stream into an empty in-memory KeyStore under the aliases
     * ca0, ca1 and so on. It then returns the first X509TrustManager that the default factory
     * builds for that store, and closes the stream on every path.
     */
    private static X509TrustManager getTrustManager(InputStream in) throws IOException {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty keystore; a KeyStore that was never loaded rejects
            // setCertificateEntry.
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : certificateFactory.generateCertificates(in)) {
                keyStore.setCertificateEntry("ca" + index++, certificate);
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new IOException("no X509TrustManager");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
