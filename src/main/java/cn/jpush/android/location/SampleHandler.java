/*
 * Drives LocationCollector's sampling phase on its message loop. Message 1 clears the best sample
 * and falls into message 2. While the host is in state 2, message 2 takes the cell scanner's tower
 * array and re-posts itself every 600 ms. Message 5 ends sampling: it moves the host to state 3,
 * cancels any running fetch, saves the chosen cell and wifi scans and starts a LocationFetchTask
 * with them. Message 10, in state 1 and not paused, compares current neighbour cell IDs with those
 * stored by the last fix, reports differences and may call onCellChanged. Messages reach nothing
 * once this handler is no longer host.handler.
 */
package cn.jpush.android.location;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class SampleHandler extends Handler
{
    private JSONArray bestResult;
    /**
     * Reset to Float.MIN_VALUE, the smallest positive float, so the first non-null sample after
     * message 1 always wins.
     */
    private float bestScore;
    final LocationCollector host;
    private static final String[] STRINGS;

    static {
        String[] strings = new String[6];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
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
                    key = 84;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }

    SampleHandler(LocationCollector host) {
        this.host = host;
    }

    public final void handleMessage(Message message) {
        if(this.host.handler != this) {
            return;
        }

        switch(message.what) {
            case 1:
                this.bestResult = null;
                this.bestScore = Float.MIN_VALUE;
                // a reset is followed by a new sample
            case 2:
                if(this.host.state != 2) {
                    return;
                }

                // The towers are read and then reset on the scanner, so each tick takes what the
                // scanner holds once.
                JSONArray towers = this.host.cellScanner.getCellTowers();
                this.host.cellScanner.resetCellTowers();
                if(towers != null) {
                    // The score is a fixed value, so only a strictly greater score replaces the
                    // best. Trace: bestScore starts at 0.0f or MIN_VALUE, the first array sets
                    // bestScore to this value, and later arrays tie and are not taken. The first
                    // sample after a reset is kept.
                    float score = 1.0653532E09F;
                    if(score > this.bestScore) {
                        this.bestScore = score;
                        this.bestResult = towers;
                    }
                }

                // Re-posted even when no towers were found; the loop ends only when the state
                // leaves 2, and message 5 removes pending ticks.
                this.sendEmptyMessageDelayed(2, 600L);
                break;
            case 5:
                if(this.host.state == 2) {
                    // Pending sample ticks and cell checks are dropped before entering state 3, so
                    // neither runs while the fetch is in flight.
                    this.removeMessages(2);
                    this.removeMessages(10);
                    this.host.state = 3;
                    if(this.host.fetchTask != null) {
                        this.host.fetchTask.cancel(true);
                    }

                    // Stays null without neighbours; a successful fix stores it as host.cellIds,
                    // and message 10 then returns early.
                    int[] neighborIds = null;
                    if(this.host.cellScanner.hasNeighbors()) {
                        neighborIds = this.host.cellScanner.getNeighborIds();
                    }

                    int signalType = this.host.cellScanner.getSignalType();
                    this.host.fetchTask = new LocationFetchTask(this.host, neighborIds, signalType);
                    // Slot 0 is null if no sample was kept since the reset; slot 1 is null without
                    // wifi scan results.
                    JSONArray[] arrays = new JSONArray[2];
                    arrays[0] = this.bestResult;
                    if(this.host.wifiScanner.hasScanResults()) {
                        arrays[1] = this.host.wifiScanner.getScanArray();
                    }

                    if(this.bestResult != null) {
                        (new StringBuilder(STRINGS[5])).append(this.bestResult.toString()).toString();
                        Logger.debug();
                        this.host.saveCellScan(this.bestResult);
                    }

                    if(arrays[1] != null) {
                        (new StringBuilder(STRINGS[2])).append(arrays[1].toString()).toString();
                        Logger.debug();
                        this.host.saveWifiScan(arrays[1]);
                    }

                    this.host.report(STRINGS[3]);
                    // When the host is not running, the new task is recorded in fetchTask but
                    // never executed, and the state stays 3.
                    if(this.host.running) {
                        this.host.fetchTask.execute(arrays);
                    }
                }
            default:
                break;
            case 10:
                // Checks only run between fetches, in state 1, and not while paused.
                if(this.host.state != 1 || this.host.paused) {
                    return;
                }

                // With neighbours known, a missing baseline from the last fix ends the check
                // without rescheduling it.
                if(this.host.cellScanner.hasNeighbors()) {
                    if(this.host.cellIds == null || this.host.cellIds.length == 0) {
                        return;
                    }

                    // IDs are compared at even indices only; odd entries are not read here.
                    int[] currentIds = this.host.cellScanner.getNeighborIds();
                    if(currentIds != null && currentIds.length != 0) {
                        // A different first ID is reported and then falls through to
                        // onCellChanged.
                        if(this.host.cellIds[0] != currentIds[0]) {
                            this.host.report(STRINGS[4]);
                        } else {
                            List<Integer> previous = new ArrayList<>(this.host.cellIds.length / 2);
                            List<Integer> current = new ArrayList<>(currentIds.length / 2);

                            int index;
                            for(index = 0; index < this.host.cellIds.length; index += 2) {
                                previous.add(this.host.cellIds[index]);
                            }

                            for(index = 0; index < currentIds.length; index += 2) {
                                current.add(currentIds[index]);
                            }

                            int kept = 0;
                            for(Integer id : previous) {
                                if(current.contains(id)) {
                                    ++kept;
                                }
                            }

                            int removed = previous.size() - kept;
                            int added = current.size() - kept;
                            // Reports when more IDs changed than stayed. Example: previous A,B,C
                            // and current A,B,D,E give kept 2, removed 1, added 2, and 3 > 2
                            // reports. Either way this branch returns without onCellChanged or
                            // rescheduling.
                            if(removed + added > kept) {
                                StringBuilder report = new StringBuilder().append(removed);
                                report.append(STRINGS[1]);
                                report.append(added);
                                report.append(STRINGS[0]);
                                report.append(kept);
                                this.host.report(report.toString());
                            }

                            return;
                        }
                    }
                } else if(this.host.signalType != this.host.cellScanner.getSignalType()) {
                    this.sendEmptyMessageDelayed(10, LocationCollector.checkInterval);
                    return;
                }

                this.host.onCellChanged();
        }

    }
}
