/*
 * Takes a one-off snapshot of wifi, cell and location data for LocationCollector, each part only
 * when AndroidUtils.isAllowed approves the matching STRINGS entry. Wifi is queried with only slot
 * 1 of the array filled. The cell step may fill slot 0, so a cell query also carries the wifi
 * array when it was gathered. Results reach the host through saveWifiResult, cellResult and
 * applyLocation, and finish is called last in every case.
 */
package cn.jpush.android.location;

import org.json.JSONArray;

final class SnapshotRunnable implements Runnable
{
    private static final String[] STRINGS;
    final LocationCollector host;

    static {
        String[] strings = new String[5];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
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
                    key = 80;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    SnapshotRunnable(LocationCollector host) {
        this.host = host;
    }

    public final void run() {
        JSONArray[] arrays = new JSONArray[2];

        if(cn.jpush.android.util.AndroidUtils.isAllowed(this.host.context, STRINGS[1])) {
            arrays[1] = this.host.getWifiArray();
            this.host.saveWifiResult(LocationCollector.query(arrays, STRINGS[4]));
        }

        if(cn.jpush.android.util.AndroidUtils.isAllowed(this.host.context, STRINGS[0])) {
            // With a cell location available, lookupCell is used and slot 0 stays null.
            if(this.host.cellScanner.hasCellLocation()) {
                this.host.cellResult = this.host.lookupCell(this.host.cellScanner.getCellLocation());
            } else {
                arrays[0] = this.host.getCellArray();
                this.host.cellResult = LocationCollector.query(arrays, STRINGS[2]);
            }
        }

        if(cn.jpush.android.util.AndroidUtils.isAllowed(this.host.context, STRINGS[3])) {
            this.host.applyLocation(this.host.fetchLocation());
        }

        this.host.finish();
    }
}
