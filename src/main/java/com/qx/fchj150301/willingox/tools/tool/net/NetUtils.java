/*
 * Runs the app's HTTP calls with OkHttp through a chainable builder: setters fill a RequestAction,
 * then getData checks connectivity, creates a Handler on the calling thread and calls netWork.
 * netWork adds the stored appToken, picks a request shape by RequestCode (multipart upload, file
 * download, AES-decrypted form post or plain form post) and enqueues it, and each callback posts a
 * Message with what 0 or 1. The Handler then calls NetworkResult: downloads get the File, JSON
 * with code 0 gets a Map or Gson object, other codes get localized failure text.
 */
package com.qx.fchj150301.willingox.tools.tool.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.providers.network.Token;
import com.qx.fchj150301.willingox.tools.AESOperator;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestAction;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.json.Json;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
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

public class NetUtils {
    /**
     * State for the request this instance builds; setters fill it, netWork reads it and adds
     * appToken to its map, and the handler reads requestCode and aClass again when the response
     * arrives.
     */
    private RequestAction requestAction;
    /**
     * Generic busy text handed to NetworkResult.failed for transport errors, failed downloads and
     * server codes the switch does not list.
     */
    private String error = "系统繁忙，请稍后重试";
    /**
     * Parse-failure text used when a body is not JSON or when parsing it throws JSONException.
     */
    private String errorjson = "数据解析失败";
    /**
     * Trust manager shared by all instances and handed to OkHttp next to the pinned socket
     * factory; it validates chains only against the certificate asset, which is loaded on first
     * use.
     */
    public static X509TrustManager trustManager = new X509TrustManager() {
        // volatile so a delegate built on one OkHttp thread is seen by others; threads racing on
        // first use may each build one, and the last write stays.
        private volatile X509TrustManager delegate;

        // Any failure opening or parsing the asset is rethrown as CertificateException, so the TLS
        // handshake fails instead of trusting some other source.
        private X509TrustManager delegate() throws CertificateException {
            if (delegate == null) {
                try {
                    delegate = trustManagerFor(WillingOXApp.getContext().getAssets().open("ruziniu.net_ssl.crt"));
                } catch (Exception e) {
                    throw new CertificateException(e);
                }
            }
            return delegate;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // This method cannot throw CertificateException, so a load failure yields an empty
            // issuer array instead.
            try {
                return delegate().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    };

    /**
     * Builds a KeyStore holding each given certificate under aliases server0, server1 and so on,
     * then returns the first X509TrustManager that the default TrustManagerFactory produces for
     * it; each stream is closed in finally even when parsing fails.
     */
    private static X509TrustManager trustManagerFor(InputStream... certificates) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) initializes an empty in-memory keystore; setCertificateEntry needs an
        // initialized store.
        keyStore.load(null);
        int index = 0;
        for (InputStream certificate : certificates) {
            try {
                keyStore.setCertificateEntry("server" + Integer.toString(index++),
                        certificateFactory.generateCertificate(certificate));
            } finally {
                certificate.close();
            }
        }
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        // Reached only when the factory yields no X509 trust manager.
        throw new CertificateException("No X509TrustManager available");
    }

    /**
     * Each instance owns a fresh RequestAction, so separate instances keep separate parameter
     * maps.
     */
    public NetUtils() {
        requestAction = new RequestAction();
    }

    /**
     * Each setter stores into requestAction and returns this for chaining; all of them must run
     * before getData, which builds the request from this state right away.
     */
    public NetUtils setUrl(String url) {
        requestAction.netUrl = url;
        return this;
    }

    /**
     * Form bodies send values through String.valueOf; File and File[] values become file parts
     * only under UPFILE, and DOWNLOAD reads its target File from the key file.
     */
    public NetUtils put(String key, Object value) {
        requestAction.requestMap.put(key, value);
        return this;

    }

    public NetUtils putAll(Map<String, Object> map) {
        requestAction.requestMap.putAll(map);
        return this;
    }

    /**
     * Selects the branch in netWork: UPFILE, DOWNLOAD and HEAD have their own, while QUQERY, POST
     * and an unset null code all take the default form-POST branch.
     */
    public NetUtils setRequestCode(RequestCode mRequestCode) {
        requestAction.requestCode = mRequestCode;
        return this;
    }

    /**
     * When set, a code-0 JSON response is turned into this class by Gson; when null, the caller
     * receives the Map from Json.getMap.
     */
    public NetUtils setAclass(Class aclass) {
        requestAction.aClass = aclass;
        return this;
    }

    /**
     * Returns at once; results arrive later through result on the thread whose Looper backs the
     * Handler made here, so call it on a Looper thread such as the main thread. With no active
     * network, failed is called synchronously with a not-connected message and nothing is sent.
     */
    public NetUtils getData(final NetworkResult result) {
        // Connectivity is checked through the foreground activity from AppManager, so one must be
        // tracked when this runs.
        boolean isCon = networkTest(AppManager.getAppManager().currentActivity());
        if (isCon) {
            // Handler(Callback) with no Looper argument binds to the calling thread's Looper,
            // which is how OkHttp's background callbacks get back to the caller's thread.
            Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    String str;
                    // net is the last URL path segment that most callbacks store in the Bundle;
                    // the upload branch sets no Bundle, so its log shows an empty name.
                    str = "Result(" + msg.getData().getString("net", "") + ")" + msg.obj;
                    Log.e("NetUtils", str);
                    // what 0 means the transport worked and the branch's check passed, with a JSON
                    // string or, for DOWNLOAD, the saved File in obj; what 1 carries a failure
                    // string.
                    if (msg.what == 0) {
                        // Downloads skip JSON handling and hand the written File straight to
                        // sucess.
                        if (requestAction.requestCode == RequestCode.DOWNLOAD) {
                            result.sucess(msg.obj);
                        } else {
                            String jSon = String.valueOf(msg.obj);
                            if (jSon != null) {
                                try {
                                    // The envelope's code is read as an Integer; code 0 means
                                    // success, and the whole body, not a sub-field, is passed on.
                                    Map<String, Object> root = Json.getMap(jSon);
                                    if ((int) root.get("code") == 0) {
                                        if (requestAction.aClass == null) {
                                            // Without a target class the caller gets the entire
                                            // envelope as a Map, code field included.
                                            result.sucess(Json.getMap(String.valueOf(msg.obj)));
                                        } else {
                                            // Gson maps the full envelope onto aClass, so that
                                            // class must model the top-level fields.
                                            result.sucess(new Gson().fromJson(String.valueOf(msg.obj), requestAction.aClass));
                                        }
                                    } else {
                                        // Failure texts come from string resources; the foreground
                                        // activity is preferred, with the application context as
                                        // fallback when none is tracked.
                                        Context context = AppManager.getAppManager().currentActivity();
                                        if (context == null) context = WillingOXApp.getContext();
                                        // server error codes
                                        switch ((int) root.get("code")) {
                                            case -2:
                                                result.failed(context.getString(R.string.ask_repeat));
                                                break;
                                            case -3:
                                                result.failed(context.getString(R.string.no_login));
                                                break;
                                            case -4:
                                                result.failed(context.getString(R.string.parameter_error));
                                                break;
                                            case -5:
                                                result.failed(context.getString(R.string.name_or_pw_error));
                                                break;
                                            case -6:
                                                result.failed(context.getString(R.string.not_user));
                                                break;
                                            case -7:
                                                result.failed(context.getString(R.string.no_operate));
                                                break;
                                            case -9:
                                                result.failed(context.getString(R.string.registered));
                                                break;
                                            case -10:
                                                result.failed(context.getString(R.string.no_date));
                                                break;
                                            case -11:
                                                result.failed(context.getString(R.string.no_have));
                                                break;
                                            case -12:
                                                result.failed(context.getString(R.string.no_repeat));
                                                break;
                                            case -13:
                                                result.failed(context.getString(R.string.no_kcberror));
                                                break;
                                            case -14:
                                                result.failed(context.getString(R.string.no_pay));
                                                // Code -14 also opens ActPay, but only from an
                                                // Activity context, because starting an activity
                                                // from the application context without
                                                // FLAG_ACTIVITY_NEW_TASK throws.
                                                if (context instanceof Activity) {
                                                    context.startActivity(new Intent(context, ActPay.class));
                                                }
                                                break;
                                            case -8:
                                                result.failed(context.getString(R.string.verification_code_error));
                                                break;
                                            case -100:
                                                // Code -100 calls Token.getToken before reporting
                                                // the accredit_out message; the current request is
                                                // not sent again.
                                                Token.getToken();
                                                result.failed(context.getString(R.string.accredit_out));
                                                break;
                                            case -1:
                                                result.failed(context.getString(R.string.network_error));
                                                break;
                                            default:
                                                result.failed(error);
                                                break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Reached when either Json.getMap call throws; the caller sees
                                    // the parse-failure text.
                                    e.printStackTrace();
                                    result.failed(errorjson);
                                }
                            }

                        }

                    } else {
                        // Failure messages already hold display text in obj, which is forwarded
                        // unchanged.
                        result.failed(msg.obj);
                    }
                    // Returning true marks the message as handled by this callback.
                    return true;
                }
            });
            // netWork throws synchronously only while opening the certificate asset or preparing
            // the download file; later network errors arrive through the handler.
            try {
                netWork(handler);
            } catch (IOException e) {
                e.printStackTrace();
                result.failed(error);
            }
        } else {
            result.failed("网络未连接，请连接后重试");
        }
        return this;
    }

    /**
     * Logs the URL and parameters; after getData the map also holds the appToken that netWork
     * added.
     */
    public NetUtils show() {
        LogShow.i("地址：" + requestAction.netUrl + requestAction.requestMap.toString());
        return this;
    }


    /**
     * Builds and enqueues one OkHttp call chosen by requestCode; every callback reports through
     * handler with what 0 or 1 and never calls the NetworkResult itself.
     */
    private void netWork(final Handler handler) throws IOException {
        // 加入AppToken
        String appToken = SharePre.getString("apptoken", "");
        // Adding the token mutates the stored map, so it travels as an ordinary field in each
        // branch that sends parameters, and stays there for later calls on this instance.
        requestAction.requestMap.put("appToken", appToken);
        String sss = "Url:" + requestAction.netUrl;
        Log.e("NetUtils", sss);
        // Logging uses a copy with the token removed, so the log omits it while the request still
        // sends it.
        Map<String, Object> logParams = new HashMap<>(requestAction.requestMap);
        logParams.remove("appToken");
        String s2 = "Params:" + logParams.toString();
        Log.e("NetUtils", s2);
        //上传
        if (requestAction.requestCode == RequestCode.UPFILE) {

            // Outer multipart form with fixed boundary Aa; each file is wrapped in its own nested
            // multipart body with boundary Bb whose Content-Disposition carries the filename.
            MultipartBody.Builder builder = new MultipartBody.Builder("Aa").setType(MultipartBody.FORM);
            Map<String, Object> params = requestAction.requestMap;
            if (params != null && params.size() != 0) {
                for (String key : params.keySet()) {
                    // A File[] value becomes one part per existing file, named key plus array
                    // index; for key pic holding a.jpg, null, c.jpg the parts are pic0 and pic2,
                    // since skipped entries still use up an index.
                    if (params.get(key) instanceof File[]) {
                        File[] files = (File[]) params.get(key);
                        for (int j = 0; j < files.length; j++) {
                            File file = files[j];
                            if (file != null && file.exists()) {
                                String urlSrc;
                                RequestBody body;
                                String src = file.getAbsolutePath();
                                // The name sent is not the local one but the current time in
                                // milliseconds plus .mp4, .mp3 or, for any other ending, .jpg; for
                                // example /sdcard/x/song.mp3 is sent as a millisecond count
                                // followed by .mp3.
                                String dsrc = src.substring(src.lastIndexOf("/"));
                                if (dsrc.endsWith(".mp4")) {
                                    urlSrc = System.currentTimeMillis() + ".mp4";
                                } else if (dsrc.endsWith(".mp3")) {
                                    urlSrc = System.currentTimeMillis() + ".mp3";
                                } else {
                                    urlSrc = System.currentTimeMillis() + ".jpg";
                                }
                                body = new MultipartBody.Builder("Bb")
                                        .addPart(Headers.of("Content-Disposition", "form-data; filename=\"" + urlSrc + "\""),
                                                RequestBody.create(MediaType.parse("*/*"), file)).build();
                                // The outer part gets a null filename; the filename lives in the
                                // nested body's header.
                                builder.addFormDataPart(key + j, null, body);
                            }
                        }
                    } else if (params.get(key) instanceof File) {
                        String urlSrc;
                        RequestBody body;
                        // A single File value is sent the same way under the bare key, with no
                        // index appended.
                        String src = ((File) params.get(key)).getAbsolutePath();
                        String dsrc = src.substring(src.lastIndexOf("/"));
                        if (dsrc.endsWith(".mp4")) {
                            urlSrc = System.currentTimeMillis() + ".mp4";
                        } else if (dsrc.endsWith(".mp3")) {
                            urlSrc = System.currentTimeMillis() + ".mp3";
                        } else {
                            urlSrc = System.currentTimeMillis() + ".jpg";
                        }
                        body = new MultipartBody.Builder("Bb")
                                .addPart(Headers.of("Content-Disposition", "form-data; filename=\"" + urlSrc + "\""),
                                        RequestBody.create(MediaType.parse("*/*"), (File) params.get(key))).build();
                        builder.addFormDataPart(key, null, body);
                    } else {
                        // Any other value becomes a text field via String.valueOf, so a null value
                        // is sent as the text null.
                        builder.addFormDataPart(key, String.valueOf(params.get(key)));
                    }
                }
            }
            RequestBody requestBody = builder.build();
            String mUrl = requestAction.netUrl;
            Request request = new Request.Builder()
                    .url(mUrl)
                    .post(requestBody)
                    .build();

            // The certificate stream is opened for each request and closed by getSSLSocketFactory
            // after parsing.
            InputStream upCa = WillingOXApp.getContext().getAssets().open("ruziniu.net_ssl.crt");
            // Uploads get 120-second timeouts, against 20 seconds in the other branches.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .sslSocketFactory(getSSLSocketFactory(upCa), trustManager)
                    .build();

            // OkHttp runs these callbacks on its own threads, so results are posted to handler
            // rather than delivered directly.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    Message msg = Message.obtain();
                    e.printStackTrace();
                    Log.e("UPLOAD", "onFailure: " + e.getMessage());
                    msg.obj = error;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    Message msg = Message.obtain();
                    // Any HTTP status counts as transport success here, and the body is not
                    // checked by Json.isJSon; the handler's JSON parsing decides the outcome.
                    msg.obj = response.body().string();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            });
        } else if (requestAction.requestCode == RequestCode.DOWNLOAD) {
            // DOWNLOAD needs a File under key file; its parent directories are created first so
            // the later FileOutputStream can open the path.
            final File file = (File) requestAction.requestMap.get("file");
            File invitesPath = file.getParentFile();
            if (!invitesPath.exists()) {
                invitesPath.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            Request request = new Request.Builder()
                    .url(requestAction.netUrl)
                    .build();
            InputStream ca = WillingOXApp.getContext().getAssets().open("ruziniu.net_ssl.crt");
            final SSLSocketFactory sslSocketFactory = getSSLSocketFactory(ca);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    Message msg = Message.obtain();
                    msg.obj = error;
                    String[] str = requestAction.netUrl.split("/");
                    Bundle bundle = new Bundle();
                    bundle.putString("net", str[str.length - 1]);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    try {
                        response.body().contentLength();
                        // Non-2xx statuses become IOException so they take the catch path and
                        // report failure instead of writing an error body into the file.
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        is = response.body().byteStream();
                        fos = new FileOutputStream(file);
                        // Copies the body in 2048-byte chunks until read returns -1.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        if (is != null) {
                            is.close();
                        }
                        // Streams are closed before the success message is sent; the finally block
                        // closes fos again, which FileOutputStream allows as a no-op.
                        fos.close();
                        Message msg = Message.obtain();
                        msg.obj = file;
                        String[] str = requestAction.netUrl.split("/");
                        Bundle bundle = new Bundle();
                        bundle.putString("net", str[str.length - 1]);
                        msg.setData(bundle);
                        msg.what = 0;
                        handler.sendMessage(msg);
                        return;
                    } catch (IOException e) {
                        // Any IOException while checking, reading or writing reports the busy text
                        // with what 1.
                        Message msg = Message.obtain();
                        msg.obj = error;
                        String[] str = requestAction.netUrl.split("/");
                        Bundle bundle = new Bundle();
                        bundle.putString("net", str[str.length - 1]);
                        msg.setData(bundle);
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                        // The response body is closed on both the success and failure paths,
                        // releasing the connection.
                        response.body().close();
                    }
                }
            });
        } else if (requestAction.requestCode == RequestCode.HEAD) {
            // HEAD is a form POST, not an HTTP HEAD; it adds the header USER-AGENT-TYPE: android
            // and expects an AES-encrypted body.
            Map<String, Object> params = requestAction.requestMap;
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null && params.size() != 0) {
                for (String key : params.keySet()) {
                    builder.add(key, String.valueOf(params.get(key)));
                }
            }
            final FormBody formBody = builder.build();
            Request request = new Request.Builder().url(requestAction.netUrl).post(formBody).addHeader("USER-AGENT-TYPE", "android").build();
            // This client sets no socket factory, so it uses OkHttp's default platform trust
            // rather than the bundled certificate.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    Message msg = Message.obtain();
                    msg.obj = error;
                    String[] str = requestAction.netUrl.split("/");
                    Bundle bundle = new Bundle();
                    bundle.putString("net", str[str.length - 1]);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    Message msg = Message.obtain();
                    String[] str = requestAction.netUrl.split("/");
                    Bundle bundle = new Bundle();
                    bundle.putString("net", str[str.length - 1]);
                    msg.setData(bundle);
                    // The body is decrypted by AESOperator with a fixed key before the JSON check;
                    // decrypted output that is not JSON is reported as a parse failure.
                    String aes = AESOperator.decrypt(response.body().string(), "YOUR_AES_KEY_16B");
                    if (Json.isJSon(aes)) {
                        msg.obj = aes;
                        msg.what = 0;
                    } else {
                        msg.obj = errorjson;
                        msg.what = 1;
                    }
                    handler.sendMessage(msg);

                }
            });
        } else {
            // Default branch, taken for QUQERY, POST and a null requestCode: every parameter is
            // sent as a URL-encoded form field over a connection pinned to the bundled
            // certificate.
            Map<String, Object> params = requestAction.requestMap;
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null && params.size() != 0) {
                for (String key : params.keySet()) {
                    builder.add(key, String.valueOf(params.get(key)));
                }
            }
            final FormBody formBody = builder.build();
            Request request = new Request.Builder().url(requestAction.netUrl).post(formBody).build();
            InputStream ca = WillingOXApp.getContext().getAssets().open("ruziniu.net_ssl.crt");
            final SSLSocketFactory sslSocketFactory = getSSLSocketFactory(ca);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    e.printStackTrace();
                    Log.e("TEST", "onFailure: " + e.toString());
                    Message msg = Message.obtain();
                    msg.obj = error;
                    String[] str = requestAction.netUrl.split("/");
                    Bundle bundle = new Bundle();
                    Log.e("NetUtils", "onFailure: " + bundle.getString("net"));
                    bundle.putString("net", str[str.length - 1]);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    Message msg = Message.obtain();
                    // string() reads the whole body and may be called only once, so the text is
                    // kept in aes for logging and the check below.
                    String aes = response.body().string();
                    LogShow.d("===onResponse:" + aes);
                    String[] str = requestAction.netUrl.split("/");
                    Bundle bundle = new Bundle();
                    bundle.putString("net", str[str.length - 1]);
                    msg.setData(bundle);
                    // Only bodies that Json.isJSon accepts reach the handler with what 0, whatever
                    // the HTTP status; anything else becomes errorjson with what 1.
                    if (Json.isJSon(aes)) {
                        msg.obj = aes;
                        msg.what = 0;
                    } else {
                        msg.obj = errorjson;
                        msg.what = 1;
                    }
                    handler.sendMessage(msg);

                }
            });
        }
    }

    /**
     * Builds a TLS socket factory trusting only the given certificates, each stored under alias
     * server0, server1 and so on; if any step throws, the exception is printed and null is
     * returned.
     */
    public static SSLSocketFactory getSSLSocketFactory(InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = "server" + Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                // Each stream is closed right after its certificate is read; a parse error before
                // this point goes to the outer catch and the method returns null.
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // No key managers are passed, so no client certificate is offered; SecureRandom seeds
            // the TLS context.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            return socketFactory;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when an active network exists and reports itself available; it does not
     * test whether the server is reachable.
     */
    public boolean networkTest(Context mContext) {
        NetworkInfo info = null;
        // The system service is fetched through the application context, so the given context only
        // needs to be non-null.
        if (mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) != null) {
            ConnectivityManager connectivity = (ConnectivityManager) mContext
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivity.getActiveNetworkInfo();
        }
        if (info != null && info.isAvailable()) {
            return true;
        }
        return false;
    }

}
