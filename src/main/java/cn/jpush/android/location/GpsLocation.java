package cn.jpush.android.location;

/**
 * The last GPS fix that LocationCollector.fetchLocation read; latitude 0 means none.
 */
final class GpsLocation {
	/**
	 * Stays 0 until a fix is read. applyLocation ignores a fix whose latitude is exactly 0.
	 */
	double latitude;
	double longitude;
	int accuracy;
	long time;
}
