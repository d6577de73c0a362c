package cn.jpush.android.location;

import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The cells the phone sees, the registered (serving) one first, each as a cell id and its
 * signal in dBm.
 */
final class CellScanner {
	private final TelephonyManager telephony;
	private JSONArray towers;

	CellScanner(TelephonyManager telephony) {
		this.telephony = telephony;
	}

	/** The cells as [id, dbm] arrays, read once until the next reset; null when none is seen. */
	JSONArray getCellTowers() {
		// Filled once, then returned as is until resetCellTowers, even if the cells around have
		// changed since.
		if (towers == null) {
			towers = new JSONArray();
			int[] ids = getNeighborIds();
			// ids holds pairs, so the loop steps by 2. For example, two cells give 4 ints and two
			// [id, dbm] entries.
			for (int index = 0; index < ids.length; index += 2) {
				towers.put(new JSONArray().put(ids[index]).put(ids[index + 1]));
			}
		}
		// An empty result stays cached, so after a scan that sees nothing this keeps returning
		// null until the next reset.
		return towers.length() == 0 ? null : towers;
	}

	void resetCellTowers() {
		towers = null;
	}

	/** Whether cells beside the serving one are seen. */
	boolean hasNeighbors() {
		return cells().size() > 1;
	}

	/** Cell id and dBm pairs: {id0, dbm0, id1, dbm1, ...}, the serving cell first. */
	int[] getNeighborIds() {
		List<CellInfo> cells = cells();
		int[] ids = new int[cells.size() * 2];
		for (int index = 0; index < cells.size(); index++) {
			ids[index * 2] = cellId(cells.get(index));
			ids[index * 2 + 1] = cells.get(index).getCellSignalStrength().getDbm();
		}
		return ids;
	}

	int getSignalType() {
		return telephony.getPhoneType();
	}

	boolean hasCellLocation() {
		return getCellLocation() != null;
	}

	CellLocation getCellLocation() {
		try {
			return telephony.getCellLocation();
		} catch (SecurityException e) {
			Logger.error();
			return null;
		}
	}

	private List<CellInfo> cells() {
		List<CellInfo> cells = new ArrayList<CellInfo>();
		try {
			List<CellInfo> all = telephony.getAllCellInfo();
			if (all != null) {
				for (CellInfo info : all) {
					// Inserting at 0 puts a registered cell ahead of every unregistered one. With
					// several registered cells, the last one listed ends up first.
					cells.add(info.isRegistered() ? 0 : cells.size(), info);
				}
			}
		} catch (SecurityException e) {
			Logger.error();
		}
		return cells;
	}

	private static int cellId(CellInfo info) {
		if (info instanceof CellInfoGsm)
			return ((CellInfoGsm) info).getCellIdentity().getCid();
		if (info instanceof CellInfoWcdma)
			return ((CellInfoWcdma) info).getCellIdentity().getCid();
		if (info instanceof CellInfoLte)
			return ((CellInfoLte) info).getCellIdentity().getCi();
		if (info instanceof CellInfoCdma)
			return ((CellInfoCdma) info).getCellIdentity().getBasestationId();
		// Any other kind of cell keeps its place in the list, with CellInfo.UNAVAILABLE as its id.
		return CellInfo.UNAVAILABLE;
	}
}
