/* Stand-in for the 91 store SDK's app settings. */
package com.nd.commplatform.entry;

import android.content.Context;

public class NdAppInfo {
	private Context ctx;
	private int appId, ndVersionCheckStatus;
	private String appKey;

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setNdVersionCheckStatus(int status) {
		ndVersionCheckStatus = status;
	}

	public int getNdVersionCheckStatus() {
		return ndVersionCheckStatus;
	}
}
