/* Stand-in for the 91 store SDK's login and payment callbacks. */
package com.nd.commplatform;

public class NdMiscCallbackListener {
	public interface OnLoginProcessListener {
		void finishLoginProcess(int actionFlag);
	}

	public interface OnPayProcessListener {
		void finishPayProcess(int statusCode);
	}
}
