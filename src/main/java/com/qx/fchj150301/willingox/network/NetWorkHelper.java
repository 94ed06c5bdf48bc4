/*
 * Runs one HTTP job per instance on its own thread and reports the result to a callback through an
 * Android Handler. The constructor used sets flag to pick the job: 0 for a URL-encoded form POST,
 * 1 for a multipart upload of text fields and files, and 2 for a GET download into a local file.
 * run dispatches on flag. Each job fills one Message with what=1 for success or what=2 for failure
 * plus a text, and sends it to NetWorkHandler, which calls the callback on the Looper thread that
 * built the helper. The three-argument map constructor does not start the thread, so the caller
 * must call start itself.
 */
package com.qx.fchj150301.willingox.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qx.fchj150301.willingox.entity.UpFormFiles;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class NetWorkHelper extends Thread {
	private String url;
	private NetCallBack netCallBack;
	private NetWorkHandler netWorkHandler;
	private ArrayList<NameValuePair> params;
	private String fileName;

	private Map<String, String> paramMap;
	private ArrayList<UpFormFiles> files;
	/**
	 * Selects the job in run: 0 is form POST, 1 is multipart upload, 2 is download.
	 */
	private int flag = 0;
	/**
	 * Written by the worker thread only after a 200 answer in connetionNetWork and read by the
	 * handler when it delivers success; upload and download leave it null.
	 */
	private Header[] headers;

	/**
	 * Logs the URL and parameter names, then starts the thread at once, so the callback is fixed
	 * before any work runs; params must be non-null because it is iterated here.
	 */
	public NetWorkHelper(String url, ArrayList<NameValuePair> params, NetCallBack netCallBack) {
		this.url = url;
		this.params = params;
		this.netCallBack = netCallBack;
		// A Handler made with the no-argument constructor binds to the current thread's Looper, so
		// this constructor must run on a thread that has one, and callbacks run on that thread.
		netWorkHandler = new NetWorkHandler(this);
		flag = 0;

		Log.e("NetWorkHelper", "url=" + url);
		for (NameValuePair pair : params) {
			Log.e("NetWorkHelper", "param " + pair.getName());
		}

		start();
	}

	/**
	 * paramMap must be non-null because it is iterated here and again in UpFiles; files may be
	 * null or empty.
	 */
	public NetWorkHelper(String url, Map<String, String> paramMap, ArrayList<UpFormFiles> files,
	        NetCallBack netCallBack) {
		this.url = url;
		this.paramMap = paramMap;
		this.files = files;
		this.flag = 1;
		this.netCallBack = netCallBack;
		netWorkHandler = new NetWorkHandler(this);

		Log.e("NetWorkHelper", "UpFormFiles url=" + url);
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			Log.e("NetWorkHelper", "requestPostString map == " + entry.getKey());
		}

		start();
	}

	/**
	 * Does not call start: the caller can set a callback with setNetWorkCallBack and then call
	 * start, otherwise the handler drops the result.
	 */
	public NetWorkHelper(String url, Map<String, String> paramMap, ArrayList<UpFormFiles> files) {
		this.url = url;
		this.paramMap = paramMap;
		this.files = files;
		this.flag = 1;
		netWorkHandler = new NetWorkHandler(this);
	}

	/**
	 * fileName is the local path the download is written to.
	 */
	public NetWorkHelper(String url, String fileName, NetCallBack netCallBack) {
		this.url = url;
		this.fileName = fileName;
		this.netCallBack = netCallBack;
		netWorkHandler = new NetWorkHandler(this);
		flag = 2;
		start();
	}

	public void setNetWorkCallBack(NetCallBack netCallBack) {
		this.netCallBack = netCallBack;
	}

	/** 服务器返回 */
	public interface NetCallBack {
		void onResponseSucceed(Header[] headers, String data);

		void onResponseFailed(String msg);
	}

	private static class NetWorkHandler extends Handler {
		private final NetWorkHelper netWorkHelper;

		public NetWorkHandler(NetWorkHelper netWorkHelper) {
			this.netWorkHelper = netWorkHelper;
		}

		public void handleMessage(android.os.Message msg) {
			// With no callback set, the result is dropped without notice.
			if (netWorkHelper == null || netWorkHelper.netCallBack == null) {
				return;
			}
			// Only what=1 means success; 2 and any other value go to onResponseFailed, and a null
			// obj becomes an empty string.
			switch (msg.what) {
			case 1:
				netWorkHelper.netCallBack.onResponseSucceed(netWorkHelper.headers, msg.obj == null ? "" : msg.obj.toString());
				break;
			case 2:
				netWorkHelper.netCallBack.onResponseFailed(msg.obj == null ? "" : msg.obj.toString());
				break;
			default:
				netWorkHelper.netCallBack.onResponseFailed(msg.obj == null ? "" : msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * A flag outside 0 to 2 runs no job and sends no message.
	 */
	public void run() {
		if (flag == 0) {
			connetionNetWork();
		} else if (flag == 1) {
			UpFiles();
		} else if (flag == 2) {
			downFile();
		}
		super.run();
	}

	private void connetionNetWork() {
		HttpPost httpPost = new HttpPost(url);
		Message msg = netWorkHandler.obtainMessage();
		HttpClient client = new DefaultHttpClient();
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 360 * 100 = 36000 ms, so both the connect and read timeouts are 36 seconds.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 360 * 100);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 360 * 100);
			HttpResponse httpResponse = client.execute(httpPost);
			// Only status 200 counts as success; any other code, even another 2xx, is reported as
			// failure without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				headers = httpResponse.getAllHeaders();
				msg.what = 1;
				// With no entity, obj stays null and the handler passes an empty string as data.
				if (entity != null) {
					msg.obj = EntityUtils.toString(entity);
				}
			} else {
				msg.what = 2;
				msg.obj = "请求服务器出错了!";
			}
		} catch (UnsupportedEncodingException e) {
			msg.what = 2;
			msg.obj = "数据编码出错!";
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			msg.what = 2;
			msg.obj = "请求数据出错!";
			e.printStackTrace();
		} catch (IOException e) {
			msg.what = 2;
			msg.obj = "您的网络慢，请再试!";
			e.printStackTrace();
		} catch (Exception e) {
			msg.what = 2;
			msg.obj = "请求出错了!";
		} finally {
			// Runs on every path, so each POST ends with exactly one message sent to the handler.
			client.getConnectionManager().shutdown();
			netWorkHandler.sendMessage(msg);
			Log.d("NetWorkHelper", msg.obj.toString());
		}

	}

	private void UpFiles() {

		Message msg = netWorkHandler.obtainMessage();

		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		BufferedReader bufReader = null;
		InputStream fileInput = null;

		try {
			// A fresh random boundary per request marks where each part starts and ends in the
			// body.
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
			String PREFIX = "--", LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setReadTimeout(20 * 1000); // 读取超时
			conn.setConnectTimeout(60 * 1000);
			conn.setDoInput(true);// 允许输入
			conn.setDoOutput(true);// 允许输出

			/*************** 分块传输 ************/
			conn.setChunkedStreamingMode(1024 * 1024);
			// This sets a JVM-wide system property, so it also affects later HttpURLConnections
			// elsewhere in the process.
			System.setProperty("http.keepAlive", "false");

			conn.setRequestMethod("POST"); // Post方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";"
			        + "boundary=" + BOUNDARY);
			// getOutputStream connects, so the method and request properties must be set before
			// this call.
			outStream = new DataOutputStream(conn.getOutputStream());

			// 首先组拼文本类型的参数
			StringBuilder sb = new StringBuilder();
			// Each text field becomes one part: a "--" plus boundary line, the disposition and
			// type headers, a blank line, the value and CRLF. For example, {"id":"7"} writes
			// "--B", the Content-Disposition line with name "id", two header lines, a blank line,
			// "7" and CRLF.
			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				sb.append(PREFIX); // 前缀--
				sb.append(BOUNDARY); // 标识符
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND); // 上传key
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			outStream.write(sb.toString().getBytes());

			// With no files, one empty file part named fileMap with an empty filename is sent
			// instead.
			if (files != null && files.size() > 0) {
				for (UpFormFiles uploadFile : files) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX); // 前缀--
					sb1.append(BOUNDARY); // 标识符
					sb1.append(LINEND);
					sb1.append("Content-Disposition: form-data; name=\"" + uploadFile.parameterName + "\"; filename=\""
					        + uploadFile.filename + "\"" + LINEND);
					sb1.append("Content-Type: multipart/form-data; charset=" + CHARSET + LINEND);
					sb1.append(LINEND);
					outStream.write(sb1.toString().getBytes());

					fileInput = new FileInputStream(uploadFile.file);
					// The 1 KB buffer copies each file in pieces, so large files are never held
					// whole in memory.
					byte[] buf = new byte[1024 * 1]; // 一次读取1kb，分段读取；防止内容太多，一次性全部读取则内存溢出
					int len = 0;
					while ((len = fileInput.read(buf)) != -1) {
						outStream.write(buf, 0, len);
					}
					outStream.write(LINEND.getBytes());
					// Each file is closed after its copy, but fileInput keeps the last stream, so
					// finally closes it again.
					if (fileInput != null) {
						fileInput.close();
					}
				}
			} else {
				StringBuilder sb1 = new StringBuilder();
				sb1.append(PREFIX); // 前缀--
				sb1.append(BOUNDARY); // 标识符
				sb1.append(LINEND);
				sb1.append("Content-Disposition: form-data; name=" + "\"fileMap\"" + "; filename=" + "\"\"" + LINEND);
				sb1.append("Content-Type: multipart/form-data; charset=" + CHARSET + LINEND);
				sb1.append(LINEND);
				sb1.append(LINEND);
				outStream.write(sb1.toString().getBytes());

			}
			// The closing delimiter "--" + boundary + "--" followed by CRLF ends the multipart
			// body.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();// 数据结束标志
			outStream.write(end_data);
			outStream.flush();
			if (conn.getResponseCode() == 200) {
				bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String data = "";
				String readLine = "";
				// readLine drops line terminators, so a multi-line reply is joined into one line
				// with no breaks.
				while ((readLine = bufReader.readLine()) != null) {
					data = data + readLine;
				}
				msg.what = 1;
				msg.obj = data;
			} else {
				msg.what = 2;
				msg.obj = "发送失败!";
			}

		} catch (UnknownHostException e) {
			msg.what = 2;
			msg.obj = "服务器无响应!";
			e.printStackTrace();
		} catch (MalformedURLException e) {
			msg.what = 2;
			msg.obj = "请求地址格式错误!";
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			msg.what = 2;
			msg.obj = "连接超时了!";
			e.printStackTrace();
		} catch (SocketException e) {
			msg.what = 2;
			msg.obj = "网络中断,请重新上传!";
			e.printStackTrace();
		} catch (EOFException e) {
			msg.what = 2;
			msg.obj = "返回数据异常结束!";
			e.printStackTrace();
		} catch (IOException e) {
			msg.what = 2;
			msg.obj = "数据出错了!";
			e.printStackTrace();
		} finally {
			try {
				// The message is queued before the streams close, so a close error cannot stop the
				// callback.
				netWorkHandler.sendMessage(msg);
				if (fileInput != null) {
					fileInput.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (bufReader != null) {
					bufReader.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.v("NetWorkHelper", "UpFiles " + msg.obj.toString());
		}
	}

	/**
	 * Downloads only when the target file is absent; the HTTP status is not checked, so any
	 * response body is written to the file.
	 */
	private void downFile() {
		Message msg = netWorkHandler.obtainMessage();
		File file = new File(fileName);
		HttpClient client = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			// An existing file is reported as failure and no request is made.
			if (!file.exists()) {
				client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				inputStream = entity.getContent();
				if (inputStream != null) {
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int cnt = -1;
					while ((cnt = inputStream.read(buf)) != -1) {
						fos.write(buf, 0, cnt);
					}
					fos.flush();
					if (fos != null) {
						fos.close();
					}
					// The success text is fixed; the data the callback receives is this message,
					// not the file path.
					msg.what = 1;
					msg.obj = "下载成功";
				} else {
					msg.what = 2;
					msg.obj = "文件下载错,请重试!";
					if (file.exists()) {
						file.delete();
					}
				}
			} else {
				msg.what = 2;
				msg.obj = "文件存在,请匆重复下载!";
			}
		} catch (IllegalStateException e) {
			msg.what = 2;
			msg.obj = "文件下载错,请重试!";
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 2;
			msg.obj = "文件下载错,请重试!";
			// Removes a partly written file so a retry is not refused as already downloaded.
			if (file.exists()) {
				file.delete();
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			netWorkHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps server result codes -11 to 0 to messages; any other code keeps the starting value, so
	 * errorMsg(5) returns the same text as errorMsg(0).
	 */
	public static String errorMsg(int _errorCord) {
		String msgString = "成功";
		switch (_errorCord) {

		case -11:
			msgString = "去添加角色";
			break;

		case -10:
			msgString = "无数据";
			break;

		case -9:
			msgString = "此号码已注册";
			break;

		case -8:
			msgString = "验证码错误";
			break;

		case -7:
			msgString = "无权操作";
			break;

		case -6:
			msgString = "无权使用";
			break;

		case -5:
			msgString = "用户名或密码错误";
			break;

		case -4:
			msgString = "网络参数错误";
			break;

		case -3:
			msgString = "对方未登录,发送失败!";
			break;

		case -2:
			msgString = "业务操作失败";
			break;

		case -1:
			msgString = "网络通讯错误";
			break;

		case 0:
			msgString = "成功";
			break;
		}
		return msgString;
	}
}
