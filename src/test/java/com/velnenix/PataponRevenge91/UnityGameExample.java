package com.velnenix.PataponRevenge91;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.BillingServiceStandIn;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: does the host's part and no more (the device, Unity launching the game, the game's
 * scripts calling the plug-in) and prints every log line, the game's messages under "Unity".
 * Run it with: mvn -q test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	@Test
	public void play() {
		// Prints every log line to the console as it is logged.
		ShadowLog.stream = System.out;
		MobclickAgent.setDebugMode(true);
		// The device: clips play, and the Play Store's billing service is installed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), new BillingServiceStandIn(app));

		// Unity launches the game.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity game = controller.get();
		// Runs the billing setup and inventory callbacks posted to the main looper.
		idle();

		// The game's scripts call the plug-in.
		String serial = game.Get91PaySerial();
		// NdCommplatform answers unpaid, so this purchase fails and the check below answers false.
		game.Pay91(serial, 1);
		idle();
		game.Check91PaySuccess(serial, 1);
		idle();

		game.ShowMovie("Show_0", "1");
		MoveActivity movie = Robolectric.buildActivity(MoveActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		ViewGroup screen = (ViewGroup) movie.findViewById(R.id.mSurfaceView).getParent();
		screen.getChildAt(3).performClick(); // attack
		screen.getChildAt(4).performClick(); // skip
		System.out.println("movie player finishing: " + movie.isFinishing());

		game.PauseGame();
		game.Exit91Page();
		idle();

		// Starts the Play purchase screen; no result comes until one is fed in below.
		game.br.PurchaseId(game, "com.velnenix.pataponrevenge.gold_0");
		// The Play purchase screen answers cancelled.
		int request = shadowOf(game).getLastIntentSenderRequest().requestCode;
		shadowOf(game).callOnActivityResult(request, Activity.RESULT_CANCELED, null);
		idle();

		// Destroy also unbinds the billing service.
		controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
