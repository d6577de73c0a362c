package cn.jpush.android.location;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import cn.jpush.android.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Samples the cells and Wi-Fi around the device and asks the location service where it is.
 * state: 1 idle until the next check (SampleHandler message 10), 2 sampling (messages 1, 2 and 5),
 * 3 fetching (LocationFetchTask).
 */
public class LocationCollector {
	private static final String TAG = "LocationCollector";
	/** Manifest meta-data with the location service's address; unset, nothing is looked up. */
	static final String SERVICE_KEY = "cn.jpush.android.LOCATION_SERVICE";
	/** How long a round samples before it fetches, in ms. */
	static final long SAMPLE_TIME = 3000L;
	static long checkInterval = 60000L;
	/**
	 * Static, so each new LocationCollector overwrites it, and query uses the address read by the
	 * last one built.
	 */
	private static String serviceUrl;

	final Context context;
	final CellScanner cellScanner;
	final WifiScanner wifiScanner;
	final GpsLocation gpsLocation = new GpsLocation();
	final SampleHandler handler = new SampleHandler(this);
	final WifiScanReceiver wifiReceiver = new WifiScanReceiver(this);
	LocationFetchTask fetchTask;
	/** Which look-up a fetch makes; unset, it makes both the cell and the Wi-Fi one. */
	String requestType;
	int state;
	boolean running;
	boolean paused;
	boolean keepRunning;
	boolean wifiStateWatched;
	boolean wifiEnabling;
	long scanStartTime;
	long fixTime;
	double latitude;
	double longitude;
	int accuracy;
	int[] cellIds;
	int signalType;
	String lastResult;
	String cellResult;
	String wifiResult;
	JSONArray cellScan;
	JSONArray wifiScan;

	public LocationCollector(Context context) {
		this.context = context;
		cellScanner = new CellScanner((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		wifiScanner = new WifiScanner((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// With no meta-data or no key this stays null, and query then returns null without any
			// request.
			serviceUrl = meta == null ? null : meta.getString(SERVICE_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			serviceUrl = null;
		}
	}

	/** Samples continuously while network location is on; otherwise takes one snapshot. */
	public void start() {
		if (isEnabled(context)) {
			onCellChanged();
		} else {
			// A snapshot never registers wifiReceiver, so finish must tolerate unregistering a
			// receiver that is not registered.
			new Thread(new SnapshotRunnable(this)).start();
		}
	}

	/** Starts a sampling round. */
	void onCellChanged() {
		running = true;
		state = 2;
		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Registered before setScanning starts the scan, so the results broadcast of that scan is
		// not missed.
		context.registerReceiver(wifiReceiver, filter);
		wifiStateWatched = true;
		setScanning(true);
		handler.sendEmptyMessage(1);
		// The delayed message 5 ends the round even if no scan result ever arrives.
		handler.sendEmptyMessageDelayed(5, SAMPLE_TIME);
	}

	/** true starts a Wi-Fi scan; false ends the sampling now, without waiting for one. */
	void setScanning(boolean scanning) {
		if (scanning) {
			scanStartTime = System.currentTimeMillis();
			wifiScanner.getWifiManager().startScan();
		} else {
			handler.sendEmptyMessage(5);
		}
	}

	/** Ends a round: stops listening to Wi-Fi and reports the fix held. */
	void finish() {
		running = false;
		wifiStateWatched = false;
		try {
			context.unregisterReceiver(wifiReceiver);
		} catch (IllegalArgumentException e) {
			// not registered: a snapshot, or the receiver has let itself go
		}
		// The test reads this exact text. It shows 0.0,0.0 while no fix has been applied.
		report("finish " + latitude + "," + longitude);
	}

	static boolean isEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that is present but not yet connected counts as offline.
		return info != null && info.isConnected();
	}

	void report(String line) {
		Log.i(TAG, line);
	}

	void saveCellScan(JSONArray cells) {
		cellScan = cells;
	}

	void saveWifiScan(JSONArray wifis) {
		wifiScan = wifis;
	}

	void saveWifiResult(String result) {
		wifiResult = result;
	}

	JSONArray getWifiArray() {
		return wifiScanner.getScanArray();
	}

	JSONArray getCellArray() {
		return cellScanner.getCellTowers();
	}

	/** Reads the last GPS fix into gpsLocation. */
	GpsLocation fetchLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Reads only the GPS provider's cached fix and requests no new one. A null leaves the
			// values of any earlier read in gpsLocation.
			Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last != null) {
				gpsLocation.latitude = last.getLatitude();
				gpsLocation.longitude = last.getLongitude();
				// Truncated to whole metres: for example, 12.7 becomes 12.
				gpsLocation.accuracy = (int) last.getAccuracy();
				gpsLocation.time = last.getTime();
			}
		} catch (SecurityException e) {
			Logger.error();
		}
		return gpsLocation;
	}

	void applyLocation(GpsLocation fix) {
		// Latitude exactly 0.0 counts as no fix and leaves the held fix unchanged.
		if (fix.latitude != 0.0D) {
			fixTime = fix.time;
			latitude = fix.latitude;
			longitude = fix.longitude;
			accuracy = fix.accuracy;
		}
	}

	/** Looks up the serving cell alone. */
	String lookupCell(CellLocation location) {
		JSONArray cells = new JSONArray();
		// Only a GSM location adds an entry, as [cid, lac] rather than [id, dbm]. Any other kind,
		// or null, sends an empty cells array.
		if (location instanceof GsmCellLocation) {
			GsmCellLocation gsm = (GsmCellLocation) location;
			cells.put(new JSONArray().put(gsm.getCid()).put(gsm.getLac()));
		}
		// With a null Wi-Fi array, JSONObject.put removes the key, so the body carries no "wifis"
		// at all.
		return query(new JSONArray[] {cells, null}, requestType);
	}

	/**
	 * Sends the cell (arrays[0]) and Wi-Fi (arrays[1]) arrays as JSON to the location service and
	 * returns its reply; null when the service is not set or the request fails.
	 */
	static String query(JSONArray[] arrays, String type) {
		// An unset or empty address returns before any network use.
		if (serviceUrl == null || serviceUrl.length() == 0)
			return null;
		HttpURLConnection connection = null;
		try {
			JSONObject body = new JSONObject();
			body.put("type", type);
			body.put("cells", arrays[0]);
			body.put("wifis", arrays[1]);
			connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
			// Connect and read each wait up to 10 s, so a failing call can take about 20 s.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, gives null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			// The "\\A" delimiter makes next() return the whole body as one token. An empty body
			// gives "".
			Scanner reply = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return reply.hasNext() ? reply.next() : "";
		} catch (Exception e) {
			Logger.error();
			return null;
		} finally {
			// Runs on every path, including the early return on a status other than 200.
			if (connection != null)
				connection.disconnect();
		}
	}
}
