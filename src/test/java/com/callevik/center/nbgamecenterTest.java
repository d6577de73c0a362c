/*
 * Tests for the game activity: what launch sets up, how back presses are sorted into single and
 * double by clock time, and how the connectivity receiver forwards network loss to the game.
 * Native callbacks are observed through Game.calls, and each test starts from Game.launch.
 */
package com.callevik.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.callevik.Game;
import com.callevik.lib.jni.NativeCallJni;
import com.callevik.lib.pay.AlipayInterface;
import com.callevik.lib.qq.QQInterface;
import com.callevik.lib.sina.SinaInterface;
import com.callevik.lib.umeng.UmengUtil;
import com.callevik.lib.util.ConnectMonitor;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class nbgamecenterTest {

	@Test
	public void launchShowsTheGameAndStartsEveryService() {
		nbgamecenter game = Game.launch().get();

		// The game view must be the first child of the content frame, and the window must keep the
		// screen on.
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue((game.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertSame(game, nbgamecenter.getActivity());

		// Each SDK wrapper keeps the launched activity in a static mActivity, which launch sets.
		assertSame(game, ReflectionHelpers.getStaticField(NativeCallJni.class, "mActivity"));
		assertSame(game, ReflectionHelpers.getStaticField(AlipayInterface.class, "mActivity"));
		assertSame(game, ReflectionHelpers.getStaticField(QQInterface.class, "mActivity"));
		assertSame(game, ReflectionHelpers.getStaticField(SinaInterface.class, "mActivity"));
		assertSame(game, ReflectionHelpers.getStaticField(ConnectMonitor.class, "mActivity"));
		assertNotNull(ReflectionHelpers.getStaticField(UmengUtil.class, "agent"));
		// Umeng's agent and JPush's location collector must exist after launch, and analytics must
		// have logged a resume for this activity.
		assertNotNull(ReflectionHelpers.getStaticField(JPushInterface.class, "locationCollector"));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
				.anyMatch(log -> log.msg.equals("onResume nbgamecenter")));
	}

	@Test
	public void backTwiceInOneSecondIsDoubleThenSingleInTheNext() {
		nbgamecenter game = Game.launch().get();
		KeyEvent backDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// Two back presses at the same clock time: the first reaches the game as onSingleBack and
		// the second as onDoubleBack, and both are consumed.
		assertTrue(game.dispatchKeyEvent(backDown));
		assertTrue(game.dispatchKeyEvent(backDown));
		// A back release and a volume key add nothing to the calls.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(Arrays.asList("onSingleBack", "onDoubleBack"), Game.calls);

		// Advancing the clock by one second puts the next press outside the double window, so it
		// counts as single again.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		game.dispatchKeyEvent(backDown);
		assertEquals(Arrays.asList("onSingleBack", "onDoubleBack", "onSingleBack"), Game.calls);
	}

	@Test
	public void networkLossReachesTheGameUntilUnregistered() {
		nbgamecenter game = Game.launch().get();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		ConnectMonitor.registerNetworkState();

		// Only the change to a disconnected network is forwarded; the reconnect that follows adds
		// no call.
		shadowOf(cm).setActiveNetworkInfo(lost);
		broadcastConnectivity(game);
		shadowOf(cm).setActiveNetworkInfo(connected);
		broadcastConnectivity(game);
		assertEquals(Arrays.asList("callNetwokBroken"), Game.calls);

		// A second unregister must not throw, and afterwards a loss broadcast no longer reaches
		// the game.
		ConnectMonitor.unRegisterBroadcast();
		ConnectMonitor.unRegisterBroadcast();
		shadowOf(cm).setActiveNetworkInfo(lost);
		broadcastConnectivity(game);
		assertEquals(1, Game.calls.size());
		assertFalse(shadowOf(game.getApplication()).hasReceiverForIntent(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
	}

	/**
	 * Broadcasts are delivered on the main looper, so it is idled before any assertion.
	 */
	private static void broadcastConnectivity(Context context) {
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
