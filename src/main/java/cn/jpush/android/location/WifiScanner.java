/*
 * Reads the WifiManager's latest scan results without starting a scan: hasScanResults reports
 * whether any exist, and getScanArray turns them into [bssid, level] rows. LocationCollector
 * starts scans itself through getWifiManager.
 */
package cn.jpush.android.location;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import org.json.JSONArray;

/**
 * The Wi-Fi access points of the last scan, each as [bssid, level].
 */
final class WifiScanner {
	private final WifiManager wifiManager;

	WifiScanner(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	WifiManager getWifiManager() {
		return wifiManager;
	}

	boolean hasScanResults() {
		List<ScanResult> results = wifiManager.getScanResults();
		return results != null && !results.isEmpty();
	}

	JSONArray getScanArray() {
		JSONArray array = new JSONArray();
		List<ScanResult> results = wifiManager.getScanResults();
		// A null result list gives an empty array rather than null, so callers can always take its
		// length.
		if (results != null) {
			for (ScanResult result : results) {
				array.put(new JSONArray().put(result.BSSID).put(result.level));
			}
		}
		return array;
	}
}
