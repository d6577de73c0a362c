/*
 * Runs one location lookup off the main thread and hands the position back to a LocationCollector.
 * doInBackground passes its JSONArray parameters to fetch, which, depending on the host's
 * requestType, gets cell and/or wifi JSON from the host's lookupCell or LocationCollector.query.
 * It keeps the latitude, longitude and accuracy parsed from the last response that contained them.
 * onPostExecute then runs on the main thread. Only while the host is still in state 3 and still
 * points at this task, it either copies the fix into the host and schedules the next check, or
 * schedules a retry after five seconds.
 */
package cn.jpush.android.location;

import android.os.AsyncTask;

import cn.jpush.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocationFetchTask extends AsyncTask
{
    /**
     * Stays 0.0 unless parseJson finds a location object; onPostExecute treats 0.0 in either
     * coordinate as no fix.
     */
    double latitude;
    double longitude;
    int accuracy;
    final LocationCollector host;
    /**
     * Neighbour cell IDs captured when the task was created; copied into the host only on a
     * successful fix.
     */
    int[] cellIds;
    int signalType;
    /**
     * Whichever response was parsed last, cell or wifi; starts as "" so the host never receives
     * null from this field.
     */
    String lastJson;
    String lastArrayJson;
    String lastRawJson;
    /**
     * Taken in the constructor, so host.fixTime is when the task was created, not when the
     * response arrived.
     */
    long startTime;
    
    private static final String[] STRINGS;

    static {
        String[] strings = new String[7];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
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
                    key = 121;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    public LocationFetchTask(LocationCollector host, int[] cellIds, int signalType) {
        this.startTime = System.currentTimeMillis();
        this.lastJson = "";
        this.lastArrayJson = "";
        this.lastRawJson = "";
        this.host = host;
        this.cellIds = cellIds;
        this.signalType = signalType;
    }

    /**
     * Does nothing while the host is offline; otherwise picks one of three branches by
     * requestType, which is compared by identity with STRINGS entries that decode interns.
     */
    private Void fetch(JSONArray... arrays) {
        if(this.host.isOnline())
            try {

                // Cell-only branch: a response of three characters or fewer, such as "{}", is
                // ignored.
                if (this.host.requestType == STRINGS[0]) {
                    String cellJson = null;
                    if(this.host.cellScanner.hasCellLocation()) {
                        cellJson = this.host.lookupCell(this.host.cellScanner.getCellLocation());
                    } else {
                        cellJson = LocationCollector.query(arrays, STRINGS[0]);
                    }

                    if(cellJson != null && !"".equals(cellJson)) {
                        if(cellJson.length() > 3) {
                            this.lastArrayJson = cellJson;
                            this.lastJson = cellJson;
                            this.parseJson(cellJson);
                        }
                    }
                } else {
                    // Wifi-only branch: a usable response is also stored through saveWifiResult
                    // before it is parsed.
                    if (this.host.requestType == STRINGS[1]) {
                        String wifiJson = LocationCollector.query(arrays, STRINGS[1]);
                        if(wifiJson != null && !"".equals(wifiJson) && wifiJson.length() > 3) {
                            this.lastRawJson = wifiJson;
                            this.lastJson = wifiJson;
                            this.host.saveWifiResult(wifiJson);
                            this.parseJson(wifiJson);
                        }
                    } else {
                        // Combined branch, with no length check: wifi is parsed after cell, so a
                        // wifi location overwrites a cell one and lastJson ends as the wifi
                        // response when both exist.
                        String cellJson = null;
                        if(this.host.cellScanner.hasCellLocation()) {
                            cellJson = this.host.lookupCell(this.host.cellScanner.getCellLocation());
                        } else {
                            cellJson = LocationCollector.query(arrays, STRINGS[0]);
                        }
                        if(cellJson != null && !"".equals(cellJson)) {
                            this.lastArrayJson = cellJson;
                            this.lastJson = cellJson;
                            this.parseJson(cellJson);
                        }
                        String wifiJson = LocationCollector.query(arrays, STRINGS[1]);
                        if(wifiJson != null && !"".equals(wifiJson)) {
                            this.lastRawJson = wifiJson;
                            this.lastJson = wifiJson;
                            this.parseJson(wifiJson);
                        }
                        // Runs only when the host already holds a nonzero GPS latitude.
                        if(this.host.gpsLocation.latitude != 0.0D) {
                            this.host.fetchLocation();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error();
            }

        return null;
    }

    /**
     * SampleHandler passes a JSONArray[] to execute, so the array's runtime type allows this cast;
     * a plain Object[] would throw ClassCastException.
     */
    public final Object doInBackground(Object[] params) {
        return this.fetch((JSONArray[])params);
    }

    public final void onPostExecute(Object result) {

        if(this.host.isOnline() || this.host.keepRunning) {
            // A task that was replaced or cancelled, or a host that left state 3, makes this a
            // no-op, so a stale result cannot overwrite a newer one.
            if(this.host.state == 3 && this.host.fetchTask == this) {
                // Both coordinates must be nonzero; a fix at exactly latitude 0 or longitude 0
                // takes the failure path.
                if(this.latitude != 0.0D && this.longitude != 0.0D) {
                    this.host.fixTime = this.startTime;
                    this.host.latitude = this.latitude;
                    this.host.longitude = this.longitude;
                    this.host.accuracy = this.accuracy;
                    this.host.cellIds = this.cellIds;
                    this.host.signalType = this.signalType;
                    this.host.lastResult = this.lastJson;
                    this.host.cellResult = this.lastArrayJson;
                    this.host.wifiResult = this.lastRawJson;
                    StringBuilder message = new StringBuilder(STRINGS[6]);
                    message.append(this.latitude)
                            .append("")
                            .append(this.longitude).append("");
                    this.host.report(message.toString());
                    // Success returns the host to state 1 and leaves fetchTask pointing at this
                    // task; message 10 then checks for cell changes after checkInterval.
                    this.host.state = 1;
                    this.host.handler.sendEmptyMessageDelayed(10, LocationCollector.checkInterval);
                    this.host.finish();
                } else {
                    // Failure clears fetchTask and retries the cell check after 5000 ms instead of
                    // the normal interval.
                    this.host.fetchTask = null;
                    this.host.state = 1;
                    this.host.handler.sendEmptyMessageDelayed(10, 5000L);
                    this.host.finish();
                }

            }
        } else {
            // Offline and not kept running: the host is finished without touching its state or
            // fields.
            this.host.finish();
        }

    }

    /**
     * The indexOf check skips parsing for responses lacking the key. getJSONObject throws when the
     * key is not an object, which leaves all three fields unchanged. Missing numbers default to 0.
     */
    private void parseJson(String json) {
        if(json != null && json.indexOf(STRINGS[3]) >= 0) {
            JSONObject object;
            try {
                object = new JSONObject(json);
                this.latitude = object.getJSONObject(STRINGS[3]).optDouble(STRINGS[4], 0.0D);
                this.longitude = object.getJSONObject(STRINGS[3]).optDouble(STRINGS[5], 0.0D);
                this.accuracy = object.getJSONObject(STRINGS[3]).optInt(STRINGS[2], 0);
            } catch (JSONException e) {
                Logger.error();
            }

        }
    }
}
