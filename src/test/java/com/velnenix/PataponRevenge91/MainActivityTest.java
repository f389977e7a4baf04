package com.velnenix.PataponRevenge91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.BillingServiceStandIn;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A Play product ID used for the in-app billing tests.
	 */
	private static final String GOLD = "com.velnenix.pataponrevenge.gold_0";
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;

	@Before
	public void device() {
		// Every media source reports a 1000 ms duration and no preparation delay, so any clip the
		// movie screen sets can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new BillingServiceStandIn(app));
		controller = Robolectric.buildActivity(MainActivity.class);
	}

	@After
	public void shutDown() {
		// Some tests destroy the activity themselves, and destroying it twice is avoided.
		if (!controller.get().isDestroyed()) controller.destroy();
	}

	private MainActivity launch() {
		controller.setup();
		// Runs the setup and inventory callbacks posted during create and resume.
		idle();
		return controller.get();
	}

	private static void idle() {
		// Runs everything queued on the main looper; without it posted listener calls have not
		// happened yet when asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int count(String tag, String text) {
		// Counts log lines with this tag whose message contains the text; ShadowLog holds the
		// lines of the current test.
		return (int) ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
	}

	private static boolean sent(String message) {
		// The UnityPlayer stub logs each message as gameObject.method(message) under "Unity".
		return count("Unity", message) > 0;
	}

	@Test
	public void launchInitsStoreShowsToolbarAndQueriesBilling() {
		launch();
		assertTrue(sent("ZPurchase.InitState(true)"));
		assertTrue(NdToolBar.isShowing());
		assertEquals(1, count("Z", "Query inventory was successful."));
	}

	@Test
	public void launchWithoutAppKeyGivesInitStateFalse() {
		// With an empty key the NdCommplatform stub's init answers 1 instead of 0.
		controller.get().appKey = "";
		launch();
		assertTrue(sent("ZPurchase.InitState(false)"));
		assertEquals("91sdk初始化失败，请检测您的网络是否可用！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resumeReportsAnalyticsSession() throws InterruptedException {
		MobclickAgent.setDebugMode(true);
		controller.create().start();
		assertEquals(0, count("MobclickAgent", " session: "));
		controller.resume();
		// The session line is not logged at once on resume, so this waits up to 100 × 50 ms = 5 s
		// for it.
		for (int i = 0; i < 100 && count("MobclickAgent", " session: ") == 0; i++) Thread.sleep(50);
		assertEquals(1, count("MobclickAgent", " session: "));
	}

	@Test
	public void serialsAreUnique() {
		MainActivity game = launch();
		assertNotEquals(game.Get91PaySerial(), game.Get91PaySerial());
	}

	@Test
	public void payWhenLoggedOutLogsInFirstAndCancelledLoginFails() {
		MainActivity game = launch();
		// -12 is the stub's cancelled-login code; no "pay " line afterwards shows that no payment
		// was attempted.
		NdCommplatform.getInstance().answerNextLogin(-12);
		game.Pay91(game.Get91PaySerial(), 0);
		idle();
		assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast());
		assertTrue(sent("ZPurchase.PurchaseFailed()"));
		assertEquals(0, count("Nd", "pay "));
	}

	@Test
	public void paidOrderSucceedsAndCheckFindsItPaid() {
		MainActivity game = launch();
		String serial = game.Get91PaySerial();
		// 0 makes the stub record this serial as paid, so the check below answers true.
		NdCommplatform.getInstance().answerNextPay(0);
		game.Pay91(serial, 0);
		idle();
		assertTrue(sent("ZPurchase.PurchaseSuccess()"));
		game.Check91PaySuccess(serial, 0);
		idle();
		assertTrue(sent("ZPurchase.Check91PaySuccess(true)"));
	}

	@Test
	public void unpaidOrUnknownOrderChecksFalse() {
		MainActivity game = launch();
		String serial = game.Get91PaySerial();
		// Without answerNextPay the stub answers -18003 and records the order unpaid; the unknown
		// serial gets -19032 and paid false, so false is sent twice.
		game.Pay91(serial, 0);
		idle();
		assertTrue(sent("ZPurchase.PurchaseFailed()"));
		game.Check91PaySuccess(serial, 0);
		game.Check91PaySuccess("no such order", 0);
		idle();
		assertEquals(2, count("Unity", "ZPurchase.Check91PaySuccess(false)"));
		assertEquals("漏单处理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachGoodIsSoldWithItsOwnNameAndPrice() {
		MainActivity game = launch();
		game.Pay91(game.Get91PaySerial(), 0);
		idle();
		game.Pay91(game.Get91PaySerial(), 7);
		idle();
		// Matches NdBuyInfo.toString, " name xcount at price ", so each good's name, count 1 and
		// price are checked.
		assertEquals(1, count("Nd", " 500金 x1 at 2.0 "));
		assertEquals(1, count("Nd", " 45钻 x1 at 20.0 "));
	}

	@Test
	public void pausePageOpensAndExitPageEndsTheGame() {
		MainActivity game = launch();
		game.PauseGame();
		game.Exit91Page();
		idle();
		assertEquals(1, count("Nd", "pause page"));
		assertTrue(sent("ZPurchase.ExitGame()"));
	}

	@Test
	public void playPurchaseCancelledOrUnverifiedFails() {
		MainActivity game = launch();
		game.br.PurchaseId(game, GOLD);
		// The result below is delivered with this same request code.
		assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		// With RESULT_CANCELED and no Intent, IabHelper reports IABHELPER_USER_CANCELLED.
		shadowOf(game).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(1, count("Unity", "ZPurchase.PurchaseFailed()"));

		game.br.PurchaseId(game, GOLD);
		// The signature does not verify against the app's key, so IabHelper reports
		// IABHELPER_VERIFICATION_FAILED with no purchase.
		shadowOf(game).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + GOLD + "\",\"purchaseToken\":\"token\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		idle();
		assertEquals(2, count("Unity", "ZPurchase.PurchaseFailed()"));
		// No consume step is logged after the failed purchase.
		assertEquals(0, count("Z", "Consumption finished"));
	}

	@Test
	public void playPurchaseWithoutBillingServiceFails() {
		// No billing binder is handed out, so IabHelper is left without a service; the purchase
		// then fails with IABHELPER_NOT_SET_UP and no purchase screen is started.
		shadowOf(app).setComponentNameAndServiceForBindService(null, null);
		MainActivity game = launch();
		game.br.PurchaseId(game, GOLD);
		idle();
		assertTrue(sent("ZPurchase.PurchaseFailed()"));
		assertNull(shadowOf(game).getLastIntentSenderRequest());
	}

	@Test
	public void destroyRecyclesToolbarAndDisposesBilling() {
		launch();
		controller.pause().stop().destroy();
		assertFalse(NdToolBar.isShowing());
		// Exactly one connection is unbound, which shows that setup had bound one and destroy
		// released it.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	private ActivityController<MoveActivity> showMovie(MainActivity game) {
		game.ShowMovie("Show_0", "1");
		// ShowMovie starts a new activity, and the movie screen is built from that started Intent.
		return Robolectric.buildActivity(MoveActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	private static View child(MoveActivity movie, int index) {
		// The index counts the children of the surface view's parent in layout order; the tests
		// read indexes 1 to 5.
		return ((ViewGroup) movie.findViewById(R.id.mSurfaceView).getParent()).getChildAt(index);
	}

	private static int drawn(View view) {
		// The drawable resource that the view's background was created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void movieShowsClipWithButtonsAndSkipEndsIt() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Keeps every MediaPlayer shadow created, so the players' states can be checked after
		// pause and destroy.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<MoveActivity> shown = showMovie(launch());
		MoveActivity movie = shown.get();
		assertEquals("Show_0", movie.showName);
		assertEquals(0, count("Z", "MoviePlay:"));
		assertEquals(R.drawable.move, drawn(child(movie, 1)));
		assertEquals(R.drawable.move_show, drawn(child(movie, 2)));
		assertEquals(R.drawable.attack_button, drawn(child(movie, 3)));
		// A nonzero width shows that layout has run on the button.
		assertTrue(child(movie, 3).getWidth() > 0);
		child(movie, 4).performClick();
		assertTrue(sent("ShowMovies.MovieEnd()"));
		assertTrue(movie.isFinishing());
		shown.pause();
		// Pause stops the latest player, and destroy then takes every player to END.
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(players.size() - 1).getState());
		shown.stop().destroy();
		assertTrue(players.stream().allMatch(player -> player.getState() == ShadowMediaPlayer.State.END));
	}

	@Test
	public void attackSwitchesClipAndMoveKeepsIt() {
		MoveActivity movie = showMovie(launch()).get();
		// Clicking child 2 keeps Show_0, while clicking child 3 switches to Show_1 and swaps the
		// button and highlight drawables.
		child(movie, 2).performClick();
		assertEquals("Show_0", movie.showName);
		child(movie, 3).performClick();
		assertEquals("Show_1", movie.showName);
		assertEquals(R.drawable.move_button, drawn(child(movie, 2)));
		assertEquals(R.drawable.attack_show, drawn(child(movie, 3)));
		assertEquals(R.drawable.attack_h, drawn(child(movie, 5)));
	}
}
