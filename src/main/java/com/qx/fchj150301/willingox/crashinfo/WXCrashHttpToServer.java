/*
 * Sends crash reports for the crash handler. sendLogs writes the throwable to a local log on a
 * background thread. When NetsHelper reports a connection, it also builds a form post with the
 * user id, a title, device details and the log text, addressed to the server's error endpoint. It
 * then joins both pieces of work, so it does not return until they end.
 */
package com.qx.fchj150301.willingox.crashinfo;

import android.content.Context;

import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WXCrashHttpToServer extends FAbsCrashListener{
	
	public WXCrashHttpToServer(Context c) {
		super(c);
	}

	@Override
	public void sendLogs(final Throwable tr) {
		// The local log write runs on its own thread while the upload starts on the calling
		// thread. Both are waited for at the end, as the next handler ends the process.
		Thread write = new Thread(new Runnable() {
			@Override
			public void run() {
				writeLog("FCrashHandler", tr);// 写到本地文件
			}
		});
		write.start();
		NetWorkHelper upload = null;
		// With no connection, upload stays null, and only the local write is waited for.
		if(NetsHelper.checkConnection(context)){
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			params.add(new BasicNameValuePair("title", buildErrorTitle(context)));
			params.add(new BasicNameValuePair("device", buildDevInfoBody(context)));
			params.add(new BasicNameValuePair("errmsg", creatLogs(tr)));
			
			upload = new NetWorkHelper(WillingOXApp.URL+"mobileAp/sendAppErrorMessage.shtml", params, new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers, String response) {
					// The reply is only printed; a failed reply is dropped.
					System.out.println(response);
				}
				@Override
				public void onResponseFailed(String response) {
				}
			});
		}
		try {
			write.join();
			if (upload != null) {
				upload.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
