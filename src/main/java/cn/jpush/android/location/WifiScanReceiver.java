/*
 * Handles wifi broadcasts for LocationCollector in two modes. When the host is not running or
 * LocationCollector.isEnabled is false, it reacts only to an enabled wifi state. It then starts a
 * scan, polls getScanResults until results appear or 10 s pass, stores the scan array in
 * host.wifiScan, unregisters host.wifiReceiver and finishes the host if it is not running.
 * Otherwise, and only in state 2, the STRINGS[2] action schedules message 5 on the host's handler.
 * When wifiStateWatched is set, an enabling wifi state from the STRINGS[1] action marks wifi as
 * enabling and stops scanning.
 */
package cn.jpush.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.Logger;

import java.util.List;

final class WifiScanReceiver extends BroadcastReceiver
{
    private static final String[] STRINGS;
    final LocationCollector host;

    static {
        String[] strings = new String[3];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        STRINGS = strings;
    }

    // Strings are stored xor-encoded with a key that repeats every five chars.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    WifiScanReceiver(LocationCollector host) {
        this.host = host;
    }

    public final void onReceive(Context context, Intent intent) {
        if(!this.host.running || !LocationCollector.isEnabled(this.host.context)) {
            int wifiState = intent.getIntExtra(STRINGS[0], WifiManager.WIFI_STATE_UNKNOWN);
            if(WifiManager.WIFI_STATE_ENABLED != wifiState) {
                return;
            }

            boolean scanning = this.host.wifiScanner.getWifiManager().startScan();
            long startTime = System.currentTimeMillis();

            try {
                // Polls without pausing on the thread that delivered the broadcast; the extra is
                // read from the same intent on every pass, so only a failed startScan, results or
                // the timeout end the loop.
                while(true) {
                    if(!scanning || intent.getIntExtra(STRINGS[0], WifiManager.WIFI_STATE_UNKNOWN) != WifiManager.WIFI_STATE_ENABLED) {
                        return;
                    }

                    List<ScanResult> results = this.host.wifiScanner.getWifiManager().getScanResults();
                    if(results != null && results.size() != 0) {
                        break;
                    }

                    // After 10000 ms without results, whatever getScanArray returns is stored, and
                    // the receiver is unregistered as on success.
                    if(System.currentTimeMillis() - startTime > 10000L) {
                        this.host.wifiScan = this.host.wifiScanner.getScanArray();
                        this.host.context.unregisterReceiver(this.host.wifiReceiver);
                        if(!this.host.running) {
                            this.host.finish();
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                // An exception returns without unregistering the receiver or finishing the host.
                Logger.error();
                return;
            }

            this.host.wifiScan = this.host.wifiScanner.getScanArray();
            this.host.context.unregisterReceiver(this.host.wifiReceiver);
            if(!this.host.running) {
                this.host.finish();
            }

        } else if(this.host.state == 2) {
            String action = intent.getAction();
            if(STRINGS[2].equals(action)) {
                // Dropping any pending message 5 first keeps a single end-of-sampling message
                // queued.
                this.host.handler.removeMessages(5);
                // Sampling that started over 4000 ms ago ends 4 s from now; otherwise it ends at
                // once. Example: scanStartTime 5000 ms ago posts message 5 with a 4000 ms delay.
                if(System.currentTimeMillis() - this.host.scanStartTime > 4000L) {
                    this.host.handler.sendEmptyMessageDelayed(5, 4000L);
                } else {
                    this.host.handler.sendEmptyMessage(5);
                }
            } else if(this.host.wifiStateWatched) {
                if(STRINGS[1].equals(action)) {
                    int wifiState = intent.getIntExtra(STRINGS[0], WifiManager.WIFI_STATE_UNKNOWN);
                    if(WifiManager.WIFI_STATE_ENABLING == wifiState) {
                        this.host.wifiEnabling = true;
                        // Scanning is stopped while wifi is still coming up, and wifiEnabling
                        // records that state on the host.
                        this.host.setScanning(false);
                        Logger.info();
                    }
                }
            }
        }

    }
}
