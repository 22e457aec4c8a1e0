/*
 * Gathers cards captured in a session and uploads them in one batch, stamped with the latest
 * location fix, once both the camera phase has ended and a fix has arrived. A two-slot MultiOnOff
 * records those two conditions: end() sets the camera slot and onLocationBack sets the location
 * slot. onOnOff does the upload, and only when it is passed true. Call start() before addCid so
 * both slots are cleared and locating begins; pending cards and the last fix live in a
 * RememberCarLocal.
 */
package cn.meldetro.ctrl.util;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.communicaterecord.SearchingLocation;
import cn.meldetro.app.communicaterecord.SearchingLocationEx;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardLocal;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.multitools.MultiOnOff;

public class CameraLocalUpload implements MultiOnOff.OnOffListener, SearchingLocation.LocationBack {
	/**
	 * Slot indexes into the two-slot onoff; they must stay below the count of 2 passed to
	 * MultiOnOff.
	 */
	private static final int END_CAMERA = 0;
	private static final int END_LOCAL = 1;

	private SearchingLocationEx location;
	private MultiOnOff onoff;
	private MCApplication mcApp;
	private RememberCarLocal rmb;

	public CameraLocalUpload(MCApplication mcApp) {
		this.location = null;
		this.mcApp = mcApp;
		rmb = new RememberCarLocal();
		onoff = new MultiOnOff(this, 2);
		onoff.setAll(false);
		location = new SearchingLocationEx(mcApp, this);
	}

	@Override
	public void onOnOff(boolean status) {
		if (status) {
			ModCardLocal local = rmb.getLocal();
			final ModCardLocal[] array = rmb.getArray();
			// A longitude of zero or less counts as no fix, so nothing is sent, but the pending
			// list is still emptied below.
			if (array != null && array.length > 0 && local.lnt > 0) {
				// Every pending card gets the same coordinates, those of the single most recent
				// fix.
				for (ModCardLocal one : array) {
					one.lnt = local.lnt;
					one.lat = local.lat;
				}
				mcApp.httpUtil.requestUploadLocal(array, new SameExecute.HttpBack<RtBase>() {
					@Override
					public void onHttpBack(RtBase rt, int code, String info) {
						boolean result = rt != null
								&& rt.result.intValue() == 0;
						LogUtil.print("上传位置：" + array.length + "/" + result);
					}
				});
			}
			// Runs whether or not an upload was attempted, so cards gathered without a usable fix
			// are dropped rather than kept for the next round.
			rmb.setArray(new ModCardLocal[0]);
		}
	}

	@Override
	public void onLocationBack(double geoLongitude, double geoLatitude) {
		ModCardLocal cl = rmb.getLocal();
		cl.lnt = geoLongitude;
		cl.lat = geoLatitude;
		// The fix is kept before the slot is set, because setting the slot can lead straight into
		// onOnOff, which reads it.
		rmb.setLocal(cl);
		onoff.set(END_LOCAL, true);
	}

	public void start() {
		location.start();
		onoff.setAll(false);
	}

	public void addCid(ModCard card) {
		if (card != null) {
			ModCardLocal local = new ModCardLocal();
			local.cid = card.cid;
			local.time = card.createtime;
			addCardLocal(local);
		}
	}

	public void end() {
		// If no fix has arrived and the locator is idle, it is restarted so the location slot can
		// still be set after the camera ends.
		if (!onoff.get(END_LOCAL) && !location.getState()) {
			location.start();
		}
		onoff.set(END_CAMERA, true);
	}

	/**
	 * Grows the pending array by one and appends at the end. For example, 2 pending cards are
	 * copied into a new array of 3, with the new card at index 2.
	 */
	private void addCardLocal(ModCardLocal local) {
		ModCardLocal[] arrayOld = rmb.getArray();
		ModCardLocal[] arrayNew;
		if (arrayOld != null) {
			arrayNew = new ModCardLocal[arrayOld.length + 1];
			System.arraycopy(arrayOld, 0, arrayNew, 0, arrayOld.length);
		} else {
			arrayNew = new ModCardLocal[1];
		}
		arrayNew[arrayNew.length - 1] = local;
		rmb.setArray(arrayNew);
	}

	/*****************************************************************
	 * 保存待上传的名片及最近一次定位
	 *****************************************************************/

	public static class RememberCarLocal {
		private ModCardLocal local;
		private ModCardLocal[] array;

		public RememberCarLocal() {
			array = new ModCardLocal[0];
			local = new ModCardLocal();
		}

		public ModCardLocal[] getArray() {
			return array;
		}

		public ModCardLocal getLocal() {
			return local;
		}

		public void setArray(ModCardLocal[] value) {
			array = value;
		}

		public void setLocal(ModCardLocal value) {
			local = value;
		}
	}

}
