/*
 * Launches the game's main activity the way the launcher would, and keeps a shared list of the
 * native callbacks that reached it so tests can assert on them in order. The nested shadows
 * replace the game's static native entry points with methods that append the call's name and its
 * arguments to calls.
 */
package com.callevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.callevik.center.nbgamecenter;
import com.callevik.lib.qq.QQSnsProcessor;
import com.callevik.lib.sina.SinaSnsProcessor;
import com.callevik.lib.util.ConnectMonitor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the game as the launcher does, and records each native call that reaches the game
 * (the shadows are listed in robolectric.properties).
 */
public class Game {
	/**
	 * Static, so it outlives each launch; launch clears it after set-up, which keeps calls made
	 * while launching out of a test's assertions.
	 */
	public static final List<String> calls = new ArrayList<String>();

	public static ActivityController<nbgamecenter> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails at once if the manifest's launcher entry points at any activity other than
		// nbgamecenter.
		assertEquals(nbgamecenter.class.getName(), intent.getComponent().getClassName());
		ActivityController<nbgamecenter> game = Robolectric.buildActivity(nbgamecenter.class, intent).setup();
		// setup drives the activity through create, start and resume; idling then runs the work
		// the activity posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		calls.clear();
		return game;
	}

	@Implements(nbgamecenter.class)
	public static class ShadowGame extends ShadowActivity {
		@Implementation
		protected static void onSingleBack() {
			calls.add("onSingleBack");
		}

		@Implementation
		protected static void onDoubleBack() {
			calls.add("onDoubleBack");
		}
	}

	@Implements(ConnectMonitor.class)
	public static class ShadowConnectMonitor {
		@Implementation
		protected static void callNetwokBroken() {
			calls.add("callNetwokBroken");
		}
	}

	@Implements(QQSnsProcessor.class)
	public static class ShadowQQSnsProcessor {
		@Implementation
		protected static void onQQLoginCallBack(String uid, String name) {
			// Arguments are joined with single spaces after the method name, the form the sign-in
			// tests compare against.
			calls.add("onQQLoginCallBack " + uid + " " + name);
		}
	}

	@Implements(SinaSnsProcessor.class)
	public static class ShadowSinaSnsProcessor {
		@Implementation
		protected static void onSinaLoginCallBack(String uid, String name) {
			calls.add("onSinaLoginCallBack " + uid + " " + name);
		}
	}
}
