/*
 * Tracks one StatusBox per request id in a SparseArray, and every method synchronizes on this
 * object. A null slot means the id is free. cancel and cancelAll mark boxes cancelled and free
 * their slots, and the volatile status lets a running request see the mark.
 */
package cn.meldetro.ctrl.http;

import android.util.SparseArray;

public class StatusManager {

	SparseArray<StatusBox> mArray;

	public StatusManager() {
		mArray = new SparseArray<StatusManager.StatusBox>();
	}

	public synchronized StatusBox get(int id) {
		return mArray.get(id);
	}

	public synchronized StatusBox getAlways(int id) {
		StatusBox rt;
		rt = mArray.get(id);
		if (rt == null) {
			rt = new StatusBox();
			mArray.put(id, rt);
		}
		return rt;
	}

	public synchronized void putNull(int id) {
		mArray.put(id, null);
	}

	public synchronized void cancel(int id) {
		StatusBox box = mArray.get(id);
		if (box != null) {
			box.status = StatusFace.STATUS_CANCEL;
			mArray.put(id, null);
		}
	}

	public synchronized void cancelAll() {
		StatusBox box;
		for (int i = 0; i < mArray.size(); i++) {
			box = mArray.valueAt(i);
			if (box != null) {
				box.status = StatusFace.STATUS_CANCEL;
				mArray.setValueAt(i, null);
			}
		}
	}

	public static class StatusBox {
		public volatile int status;
	}

	public interface StatusFace {
		/** 0普通，只有不冲突才可以请求 */
		public final static int STATUS_NORMAL = 0;
		/** 1取消请求 */
		public final static int STATUS_CANCEL = 1;
	}
}
