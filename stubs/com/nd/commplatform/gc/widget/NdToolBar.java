/* Stand-in for the 91 store SDK's floating toolbar: it only keeps whether it is shown. */
package com.nd.commplatform.gc.widget;

import android.app.Activity;

public class NdToolBar {
	private static NdToolBar shown;

	public static NdToolBar create(Activity activity, int place) {
		return new NdToolBar();
	}

	public void show() {
		shown = this;
	}

	public static boolean isShowing() {
		return shown != null;
	}

	public static void clear() {
		shown = null;
	}

	public void recycle() {
		if (shown == this) shown = null;
	}
}
