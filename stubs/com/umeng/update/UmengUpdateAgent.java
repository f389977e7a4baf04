/* Stand-in for Umeng's update service (not served): it reads the installed version and, with no
 * update server here, offers no newer one. */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class UmengUpdateAgent {
	public static void update(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Log.i("UmengUpdate", "version " + info.versionName + " is the newest; no update offered");
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("UmengUpdate", "no version to check: " + e);
		}
	}
}
