/*
 * Tests for the QQ and Weibo sign-in wrappers: the game callback made with the signed-in account,
 * the progress box shown and removed, and the cases that end without a callback.
 * Tencent.signInOnDevice and Weibo.signInOnDevice set the account that the following sign-in
 * reports.
 */
package com.callevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.callevik.Game;
import com.callevik.center.nbgamecenter;
import com.callevik.lib.qq.QQInterface;
import com.callevik.lib.sina.SinaHandler;
import com.callevik.lib.sina.SinaInterface;
import com.callevik.lib.sina.SinaSnsProcessor;
import com.tencent.tauth.SignInActivity;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in with QQ and answers the sign-in screen with OK, as the QQ app does. */
	private static void qqSignIn(nbgamecenter game) {
		QQInterface.doQQLogin("100424468", "http://game.example/qq");
		idle();
		// The login starts the QQ sign-in screen for a result; its class is checked, then
		// RESULT_OK is handed back as that screen would.
		ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		idle();
	}

	@Test
	public void qqSignInReachesTheGameWithTheAccount() {
		nbgamecenter game = Game.launch().get();
		Tencent.signInOnDevice("5A3F09C1", "Alice");
		qqSignIn(game);

		// The callback carries the id and nickname given to signInOnDevice, and the progress box
		// is still showing afterwards.
		assertEquals(Arrays.asList("onQQLoginCallBack 5A3F09C1 Alice"), Game.calls);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void qqUserInfoWithoutNicknameClosesTheBoxAndCallsNothing() {
		nbgamecenter game = Game.launch().get();
		// A null nickname means no callback reaches the game and the progress box is dismissed.
		Tencent.signInOnDevice("77E0B2D4", null);
		qqSignIn(game);

		assertEquals(Collections.emptyList(), Game.calls);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void qqLoadingBoxShowsThenGoes() {
		Game.launch();
		QQInterface.doShowLoading();
		idle();
		ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A second show replaces the box: the first is hidden and a new one is shown, which
		// doRemoveLoading then hides.
		QQInterface.doShowLoading();
		idle();
		ProgressDialog box = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(box.isShowing());

		QQInterface.doRemoveLoading();
		idle();
		assertFalse(box.isShowing());
	}

	@Test
	public void weiboSignInReachesTheGameAndItsBoxIsRemoved() {
		Game.launch();
		// The Weibo account id is a long, and it reaches the callback as the uid string beside the
		// name.
		Weibo.signInOnDevice(1876543210L, "Bob");
		SinaInterface.doSinaLogin("2803301701", "http://game.example/weibo");
		idle();

		assertEquals(Arrays.asList("onSinaLoginCallBack 1876543210 Bob"), Game.calls);
		ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
		// As with QQ, a second login hides the earlier box and shows a fresh one.
		SinaInterface.doSinaLogin("2803301701", "http://game.example/weibo");
		idle();
		ProgressDialog box = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(box.isShowing());

		SinaInterface.doRemoveLoading();
		idle();
		assertFalse(box.isShowing());
	}

	@Test
	public void weiboTokenThatHasExpiredEndsSilently() {
		nbgamecenter game = Game.launch().get();
		Weibo.signInOnDevice(1876543210L, "Bob");
		Bundle values = new Bundle();
		// An expires_in of 0 gives a token that is already expired; the listener is driven
		// directly, without the login dialog.
		values.putString("access_token", "2.00expired");
		values.putString("expires_in", "0");
		new SinaSnsProcessor(game, new SinaHandler(game)).new SinaAuthDialogListener().onComplete(values);
		idle();

		// Neither a callback nor any dialog follows.
		assertEquals(Collections.emptyList(), Game.calls);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
