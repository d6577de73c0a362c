/*
 * Tests for the Umeng wrapper: analytics events and session calls, the feedback screen with its
 * user remarks, and the dialog that forceUpdate shows for each outcome of the update check.
 * Analytics calls are read back from the log under the MobclickAgent tag.
 */
package com.callevik.lib.umeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.callevik.Game;
import com.callevik.center.nbgamecenter;
import com.umeng.fb.FeedbackActivity;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengUtilTest {

	private static List<String> analytics() {
		return ShadowLog.getLogsForTag("MobclickAgent").stream().map(log -> log.msg)
				.collect(Collectors.toList());
	}

	@Test
	public void eventsAndSessionReachAnalytics() {
		ActivityController<nbgamecenter> game = Game.launch();
		// Counts the entries logged during launch, so only this test's own entries are compared.
		int before = analytics().size();

		UmengUtil.MobclicOnEvent("deal");
		UmengUtil.MobclicOnEvent("bid_landlord");
		// Pausing and then resuming adds the session pair after the two events, in that order.
		game.pause().resume();

		List<String> all = analytics();
		assertEquals(Arrays.asList("onEvent deal", "onEvent bid_landlord", "onPause nbgamecenter",
				"onResume nbgamecenter"), all.subList(before, all.size()));
	}

	@Test
	public void feedbackKeepsRemarksAddsUserIdAndOpensTheScreen() {
		nbgamecenter game = Game.launch().get();
		Map<String, String> remark = new HashMap<String, String>();
		remark.put("QQ", "10001");
		UserInfo userInfo = new UserInfo();
		userInfo.setRemark(remark);
		UmengUtil.agent.setUserInfo(userInfo);

		// Each call sets UserId in the remarks, so the later id 8 replaces 7 while the existing QQ
		// entry is kept.
		UmengUtil.showFedback(7);
		UmengUtil.showFedback(8);

		Map<String, String> expected = new HashMap<String, String>();
		expected.put("QQ", "10001");
		expected.put("UserId", "8");
		assertEquals(expected, UmengUtil.agent.getUserInfo().getRemark());
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Runs forceUpdate, idles so that the check's answer is shown, and returns the message of the
	 * newest alert.
	 */
	private static CharSequence dialogAfterForceUpdate() {
		UmengUtil.forceUpdate();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void forceUpdateShowsWhatEachStatusCalls() {
		nbgamecenter game = Game.launch().get();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getActiveNetworkInfo();

		UmengUpdateAgent.setRelease(new UpdateResponse(2, "1.1", "Faster deals"));
		// A release whose first value is 2 shows its notes as the message.
		assertEquals("Faster deals", dialogAfterForceUpdate());

		// With a first value of 1, a fixed message appears instead of the notes.
		UmengUpdateAgent.setRelease(new UpdateResponse(1, "1.0", "Same"));
		assertEquals("当前已是最新版本", dialogAfterForceUpdate());

		// Update-only-on-Wi-Fi while the active network is the default one gives its own fixed
		// message.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		assertEquals("请在wifi网络中下载更新", dialogAfterForceUpdate());
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		// With no active network at all, the check shows yet another fixed message.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("版本检查超时,请稍候重试", dialogAfterForceUpdate());
		// Puts back the network and clears the release that these checks set.
		shadowOf(cm).setActiveNetworkInfo(mobile);
		UmengUpdateAgent.setRelease(null);
	}
}
