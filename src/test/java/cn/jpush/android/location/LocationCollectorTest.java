/*
 * Robolectric tests for the push set-up that launching the game makes, and for LocationCollector.
 * They cover a full sampling round driven through the main looper and a paused background
 * executor, the one-off snapshot taken when network location is off, and query's HTTP exchange
 * against a local server. Each location test reads the live collector through JPushInterface's
 * static field, so Game.launch runs before collector is called.
 */
package cn.jpush.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.callevik.Game;
import com.callevik.push.JPushUtil;

import cn.jpush.android.api.JPushInterface;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationCollectorTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static LocationCollector collector() {
		return ReflectionHelpers.getStaticField(JPushInterface.class, "locationCollector");
	}

	@Test
	public void pushAliasIsTheOnlyTag() {
		// Registering twice leaves only the second alias, both as the alias and as the single tag.
		Game.launch();
		JPushUtil.registerToJpush("player_1001");
		JPushUtil.registerToJpush("player_2002");

		assertEquals("player_2002", ReflectionHelpers.getStaticField(JPushInterface.class, "alias"));
		assertEquals(Collections.singleton("player_2002"),
				ReflectionHelpers.getStaticField(JPushInterface.class, "tags"));
	}

	/**
	 * Sets the provider that LocationCollector.isEnabled reads, which decides whether start runs a
	 * sampling round or a snapshot thread.
	 */
	private void networkLocation(boolean enabled) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
	}

	@Test
	public void roundSamplesFetchesAndWithNoFixGoesIdle() throws Exception {
		networkLocation(true);
		// Work queued through AsyncTask waits in this executor until runAll, so state 3 can be
		// checked while the fetch is still pending.
		PausedExecutorService fetches = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(fetches);
		// One registered GSM cell with cid 4021, so CellScanner places it first and its row begins
		// with 4021.
		CellInfo cell = CellInfoGsmBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(4021).setLac(9).build()).build();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setAllCellInfo(Arrays.asList(cell));
		GsmCellLocation location = new GsmCellLocation();
		location.setLacAndCid(9, 4021);
		shadowOf(telephony).setCellLocation(location);
		ScanResult accessPoint = new ScanResult();
		accessPoint.BSSID = "00:11:22:33:44:55";
		accessPoint.level = -60;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
				.setScanResults(Arrays.asList(accessPoint));

		Game.launch();
		LocationCollector collector = collector();
		// Network location is on, so launch went through onCellChanged: state is 2 and the Wi-Fi
		// receiver is registered.
		assertEquals(2, collector.state);
		Intent scanResults = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		assertTrue(shadowOf(app).getReceiversForIntent(scanResults).get(0) instanceof WifiScanReceiver);
		app.sendBroadcast(scanResults);

		// Idling for SAMPLE_TIME (3000 ms) runs the delayed message 5 that onCellChanged queued,
		// after which both scans are saved and the state is 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationCollector.SAMPLE_TIME));
		assertEquals(3, collector.state);
		assertEquals("[[4021," + cell.getCellSignalStrength().getDbm() + "]]",
				collector.cellScan.toString());
		assertEquals("[[\"00:11:22:33:44:55\",-60]]", collector.wifiScan.toString());

		// Running the held fetch and then the main looper lets the round end with no GPS fix set
		// up: state 1, no fetch task, message 10 queued for the next check, and the receiver
		// unregistered by finish.
		fetches.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, collector.state);
		assertNull(collector.fetchTask);
		assertTrue(collector.handler.hasMessages(10));
		assertFalse(shadowOf(app).hasReceiverForIntent(scanResults));
	}

	@Test
	public void withNetworkLocationOffOneSnapshotIsTaken() throws Exception {
		// With network location off, start runs a SnapshotRunnable on its own thread, so the test
		// polls the log for up to 10 seconds instead of idling a looper.
		networkLocation(false);

		Game.launch();
		LocationCollector collector = collector();
		long deadline = System.currentTimeMillis() + 10000;
		while (ShadowLog.getLogsForTag("LocationCollector").isEmpty()
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		// The snapshot ends through finish, whose report line shows the zero coordinates left when
		// no fix was applied.
		assertEquals("finish 0.0,0.0", ShadowLog.getLogsForTag("LocationCollector").get(0).msg);
		// No round was started: state keeps its default 0 and no message 1 is queued, yet the
		// receiver still points back at this collector.
		assertEquals(0, collector.state);
		assertFalse(collector.handler.hasMessages(1));
		assertSame(collector, collector.wifiReceiver.host);
	}

	/** Points the location service setting at url, as the manifest's meta-data would. */
	private void locationService(String url) {
		Bundle meta = new Bundle();
		meta.putString(LocationCollector.SERVICE_KEY, url);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = meta;
		// serviceUrl is static and is read only in the constructor, so a throwaway collector is
		// built to load the new address.
		new LocationCollector(app);
	}

	@Test
	public void queryPostsTheArraysToTheServiceAndReturnsItsReply() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String[] sent = new String[1];
		server.createContext("/locate", exchange -> {
			sent[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = "{\"fix\":1}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			JSONArray cells = new JSONArray().put(new JSONArray().put(4021).put(-80));
			JSONArray wifis = new JSONArray().put(new JSONArray().put("00:11:22:33:44:55").put(-60));
			locationService(address + "/locate");
			assertEquals("{\"fix\":1}", LocationCollector.query(new JSONArray[] {cells, wifis}, "both"));
			JSONObject body = new JSONObject(sent[0]);
			assertEquals("both", body.getString("type"));
			assertEquals(cells.toString(), body.getJSONArray("cells").toString());
			assertEquals(wifis.toString(), body.getJSONArray("wifis").toString());

			// No handler is bound to /missing, so the server answers with a non-200 code and query
			// returns null.
			locationService(address + "/missing");
			assertNull(LocationCollector.query(new JSONArray[] {cells, wifis}, "both"));
		} finally {
			server.stop(0);
			// Clears the address again so that no later query posts to the stopped server.
			locationService(null);
		}
		// With the address unset, query returns null before it opens any connection.
		assertNull(LocationCollector.query(new JSONArray[] {new JSONArray(), null}, "both"));
	}
}
