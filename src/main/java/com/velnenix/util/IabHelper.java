/*
 * Binding happens in startSetup, and the billing service reaches the helper only through mService:
 * the setup callback sets it, and every later call reads it and reports IABHELPER_NOT_SET_UP while
 * it is null. A purchase is split over two calls. launchPurchaseFlow keeps the request code and
 * listener, and handleActivityResult takes them back when the activity forwards the purchase
 * screen's result. The service calls run on the caller's thread, and only the listener calls are
 * posted to the main looper. dispose unbinds and clears that shared state.
 */
package com.velnenix.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API 3) for one-off "inapp" items: binds the Play Store's billing
 * service, queries owned purchases, runs the purchase flow and consumes purchases. Every purchase
 * must carry a signature that the app's public key verifies. Results reach the listeners on the
 * main looper; after a failed setup every call reports failure instead of throwing.
 */
public class IabHelper {
	/**
	 * 0 is the service's success code; the helper's own codes are negative so they stay apart from
	 * the service's answers.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_NOT_SET_UP = -1011;
	/**
	 * Each service call passes this item type, so only one-off items are queried, bought or
	 * consumed.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Listeners always run on the main thread, even when the service callback or a call comes from
	 * elsewhere; under Robolectric they run only once the main looper is idled.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null before setup finishes, after a failed setup, after a disconnect and after dispose.
	 */
	private IInAppBillingService mService;
	/**
	 * Set only when bindService accepted the connection, so dispose never unbinds a connection
	 * that was never bound.
	 */
	private ServiceConnection mServiceConn;
	/**
	 * mRequestCode and mPurchaseListener describe the one pending purchase; a second
	 * launchPurchaseFlow before the result arrives replaces them.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Nothing is checked here; the key is decoded at every verify, so a bad key shows up only as
	 * failed verifications.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Must run before the other calls, which report IABHELPER_NOT_SET_UP until the connection
	 * arrives.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				// Preset for a null interface, which is what a null binder gives.
				IabResult result = new IabResult(IABHELPER_NOT_SET_UP, "Billing service unavailable on device");
				try {
					if (mService != null) {
						// API version 3, matching every other call in this class.
						int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Setup successful" : "In-app billing not supported");
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error checking for billing support: " + e);
				}
				// Any failure, including a nonzero isBillingSupported answer, drops the service,
				// so later calls fail with IABHELPER_NOT_SET_UP instead of calling an unusable
				// service.
				if (result.isFailure()) mService = null;
				final IabResult setupResult = result;
				mHandler.post(() -> listener.onIabSetupFinished(setupResult));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// No listener is told; later calls simply report IABHELPER_NOT_SET_UP.
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package keeps the bind to the Play Store's own service.
		intent.setPackage("com.android.vending");
		if (mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) mServiceConn = connection;
		else connection.onServiceConnected(null, null); // no service to bind: the same failure as a null binder
	}

	/**
	 * The getPurchases call blocks the caller; only the listener call is deferred.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Stays empty when the query fails, so the listener always gets a non-null inventory.
		final Inventory inventory = new Inventory();
		IabResult result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up");
		try {
			if (mService != null) {
				Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
				int response = owned.getInt("RESPONSE_CODE");
				// The error text is set first and kept for any nonzero response code.
				result = new IabResult(response, "Error refreshing inventory");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Purchase data and signatures pair up by index; a purchase whose signature
					// fails is left out silently and the result is still success. For example, two
					// owned items with one bad signature give an inventory of one. An exception
					// from new Purchase here also lands in the catch below.
					for (int i = 0; i < data.size(); i++) {
						if (verify(data.get(i), signatures.get(i))) inventory.addPurchase(new Purchase(data.get(i)));
					}
					result = new IabResult(response, "Inventory refresh successful");
				}
			}
		} catch (Exception e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
		}
		final IabResult queryResult = result;
		mHandler.post(() -> listener.onQueryInventoryFinished(queryResult, inventory));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		IabResult result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up");
		try {
			if (mService != null) {
				// The empty string is sent as the developer payload.
				Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
				int response = buy.getInt("RESPONSE_CODE");
				result = new IabResult(response, "Unable to buy item " + sku);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
					// Saved before the screen opens so handleActivityResult can match the result
					// that comes back.
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					// The outcome arrives later in the activity's onActivityResult, which must
					// pass it to handleActivityResult; no extra fill-in data or flags are given.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					// Skips the post below; on this path the listener is called only from
					// handleActivityResult.
					return;
				}
			}
		} catch (Exception e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase of " + sku + ": " + e);
		}
		final IabResult purchaseResult = result;
		mHandler.post(() -> listener.onIabPurchaseFinished(purchaseResult, null));
	}

	/** Takes the result of the purchase screen; false when the result is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Clearing the listener below means a second result with the same code returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		final OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra counts as success; a missing Intent counts as
		// IABHELPER_BAD_RESPONSE.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		IabResult result;
		// Checked first, so cancelling wins over any response code; a null Intent with
		// RESULT_CANCELED gives IABHELPER_USER_CANCELLED.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// RESULT_OK with response 7 reports 7; an activity result code other than OK or
			// CANCELED with response 0 reports IABHELPER_UNKNOWN_PURCHASE_RESPONSE (-1006).
			result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item");
		} else {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Preset so that a false verify keeps this result with purchase left null.
			result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed: " + json);
			try {
				if (verify(json, signature)) {
					purchase = new Purchase(json);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				}
			} catch (Exception e) {
				// verify catches its own errors, so what reaches here comes from parsing the JSON
				// in new Purchase.
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data: " + e);
			}
		}
		final Purchase finished = purchase;
		final IabResult purchaseResult = result;
		// Posted on every path; the purchase is non-null only on success.
		mHandler.post(() -> listener.onIabPurchaseFinished(purchaseResult, finished));
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		IabResult result = new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up");
		try {
			if (mService != null) {
				int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				// A nonzero service answer is passed through as the result code.
				result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
			}
		} catch (Exception e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming " + purchase.getSku() + ": " + e);
		}
		final IabResult consumeResult = result;
		// The listener gets back the same Purchase it was called with.
		mHandler.post(() -> listener.onConsumeFinished(purchase, consumeResult));
	}

	public void dispose() {
		// After dispose every call reports IABHELPER_NOT_SET_UP, and a late purchase result is
		// ignored because the listener is cleared.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/** SHA1withRSA over the purchase data with the app's public key; a key or signature that can't be read verifies nothing. */
	private boolean verify(String data, String signature) {
		try {
			// The key is decoded and rebuilt on every call; nothing is cached.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// The bytes come from the platform default charset.
			sig.update(data.getBytes());
			// A signature that is not valid Base64 throws and falls into the catch, so the answer
			// is false.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w("IabHelper", "Signature verification failed: " + e);
			return false;
		}
	}
}
