/* Stand-in for the 91 store SDK (sign-in, payment, toolbar, pause and exit pages): no store server
 * here. It keeps the orders it was sent and answers unpaid; only a test's own call makes it answer
 * otherwise. Steps are logged under the tag "Nd". */
package com.nd.commplatform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;

import java.util.HashMap;
import java.util.Map;

public class NdCommplatform {
	private static final NdCommplatform instance = new NdCommplatform();
	private final Map<String, Boolean> orders = new HashMap<>();
	private boolean logined;
	private int loginAnswer = 0, payAnswer = -18003;

	public static NdCommplatform getInstance() {
		return instance;
	}

	/** For tests: the next login answers this (-12 cancelled, -102 failed) instead of 0. */
	public void answerNextLogin(int code) {
		loginAnswer = code;
	}

	/** For tests: the next payment answers this instead of unpaid (-18003); 0 records it as paid. */
	public void answerNextPay(int code) {
		payAnswer = code;
	}

	public void ndSetScreenOrientation(int orientation) {
		Log.i("Nd", "screen orientation " + orientation);
	}

	public void ndInit(Activity activity, NdAppInfo appInfo, OnInitCompleteListener listener) {
		logined = false; // a new launch starts signed out
		Log.i("Nd", "init app " + appInfo.getAppId() + ", version check " + appInfo.getNdVersionCheckStatus());
		listener.onComplete(appInfo.getAppId() > 0 && !TextUtils.isEmpty(appInfo.getAppKey()) ? 0 : 1);
	}

	public boolean isLogined() {
		return logined;
	}

	public void ndLogin(Context ctx, NdMiscCallbackListener.OnLoginProcessListener listener) {
		int code = loginAnswer;
		loginAnswer = 0;
		logined = code == 0;
		Log.i("Nd", "login: " + code);
		listener.finishLoginProcess(code);
	}

	public void ndUniPay(NdBuyInfo buyInfo, Context ctx, NdMiscCallbackListener.OnPayProcessListener listener) {
		int code = payAnswer;
		payAnswer = -18003;
		orders.put(buyInfo.getSerial(), code == 0);
		Log.i("Nd", "pay " + buyInfo + ": " + code);
		listener.finishPayProcess(code);
	}

	public void ndCheckPaySuccess(String serial, Context ctx, NdCallbackListener<Boolean> callback) {
		Boolean paid = orders.get(serial);
		callback.callback(paid == null ? -19032 : 0, Boolean.TRUE.equals(paid));
	}

	public void ndPause(NdPageCallbackListener.OnPauseCompleteListener listener) {
		Log.i("Nd", "pause page");
		listener.onComplete();
	}

	public void ndExit(NdPageCallbackListener.OnExitCompleteListener listener) {
		Log.i("Nd", "exit page");
		listener.onComplete();
	}
}
