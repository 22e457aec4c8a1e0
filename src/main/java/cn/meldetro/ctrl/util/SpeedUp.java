/*
 * Sends a speed-up request at most once per card id and keeps the ids of successful requests in a
 * file named after the class. The file also holds the time of the last pruning pass, when clean()
 * dropped ids whose cards are gone, deleted or in other states.
 */
package cn.meldetro.ctrl.util;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.module.util.GaoStrings;

import java.io.File;
import java.util.ArrayList;

public class SpeedUp implements DefineFace {

	private MCApplication mcApp;

	long time;
	ArrayList<String> cids;

	public SpeedUp(MCApplication mcApp) {
		this.mcApp = mcApp;

		read();
	}

	public void onSpeedUp(ModCard card) {
		if (card == null)
			return;
		// Only cards in state 1 or 2 are handled; every other state returns.
		switch (card.getState()) {
		case 1:
		case 2:
			break;
		default:
			return;
		}
		final String cid = card.cid;
		int index = GaoStrings.indexOf(cids, cid);
		// Ids already recorded are not requested again.
		if (index < 0) {
			mcApp.httpUtil.requestSpeedUp(card, new SameExecute.HttpBack<RtBase>() {
				@Override
				public void onHttpBack(RtBase rt, int hCode, String err) {
					if (rt != null && rt.result.intValue() == 0) {
						// Pruning runs before the new id is recorded, so the new id is never
						// pruned in the same call.
						clean();
						// Checked again because the list may have changed while the request was in
						// flight.
						int id = GaoStrings.indexOf(cids, cid);
						if (id < 0) {
							id = GaoStrings.safeIndex(id);
							cids.add(id, cid);
							write();
						}
					}
				}
			});
		}
	}

	private void clean() {
		long ct = System.currentTimeMillis();
		// Prunes at most once every 7 days (604,800,000 ms), and only when more than 100 ids are
		// stored.
		if ((ct - time) > 7 * 24 * 3600 * 1000 && cids.size() > 100) {
			time = ct;
			ArrayList<String> temp = new ArrayList<String>(cids.size());
			ModCard card;
			for (String one : cids) {
				card = mcApp.localDB.uiFindCardById(one);
				if (card != null
						&& card.operation.intValue() != 2) {
					// Only states 1 and 2 are kept; default is empty, so falling into it adds
					// nothing.
					switch (card.getState()) {
					case 1:
					case 2:
						temp.add(one);
					default:
					}
				}
			}
			cids = temp;
		}
	}

	private File getFile() {
		return FileApi.getContextFile(mcApp, "sys",
				getClass().getSimpleName());
	}

	private void read() {
		SpeedUpData data = ChildApi.dncodeFile(getFile(), SpeedUpData.class);
		if (data != null) {
			time = data.time;
			// The data.cids array is read without a null check, so a decoded file must hold a
			// non-null cids array.
			cids = new ArrayList<String>(data.cids.length * 2);
			for (String one : data.cids) {
				cids.add(one);
			}
		} else {
			time = 0;
			cids = new ArrayList<String>();
		}
	}

	private void write() {
		SpeedUpData data = new SpeedUpData();
		data.time = time;
		data.cids = new String[cids.size()];
		cids.toArray(data.cids);
		ChildApi.encodeFile(getFile(), data);
	}

	/**************************************************************************
	 * data
	 **************************************************************************/

	public static class SpeedUpData {
		public long time = 0;
		public String[] cids = new String[0];
	}

}
