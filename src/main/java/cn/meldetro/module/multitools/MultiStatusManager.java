/*
 * Delivers status changes to a listener on a worker thread and drops intermediate states that a
 * repeated status makes obsolete. setStatus queues the value under the object lock and starts a
 * thread if none is running. run hands the queue head to the listener and then pops it into
 * current, until the queue is empty.
 */
package cn.meldetro.module.multitools;

/**
 *	<p>当关注的状态变多时，可用该类来管理，它只关注最新的状态，排队只是为了去除重复的状态
 *	方法setStatus、getStatu和getStatuDes可以在UI线程和任意其他线程中使用。</p>
 *	<p>例子：点击时，状态必须在shown和hiden之间切换，快速点击时也不例外。</p>
 */
public class MultiStatusManager implements Runnable {

	public interface ChangeListener {
		public void onChange(int value);
	}

	private int current;
	private int[] array;
	private int arraySize;
	private boolean isRun;
	private ChangeListener listener;

	public MultiStatusManager(ChangeListener listener, int max) {
		if (listener == null)
			throw new IllegalArgumentException("listener must not be null!");

		this.listener = listener;
		array = new int[max];
		arraySize = 0;
		current = 0;
		isRun = false;
	}

	/**
	 *	异步设置状态监听，它会引起ChangeListener的onchange函数执行，
	 *	onchange函数执行与调用setStatus函数之间可能间隔多个状态。
	 */
	public void setStatus(int statu) {
		syncPush(statu);

		if (syncStart()) {
			new Thread(this).start();
		}
	}

	private synchronized boolean syncStart() {
		if (isRun)
			return false;
		isRun = true;
		return true;
	}

	private synchronized boolean syncStopIfEmpty() {
		if (arraySize > 0)
			return false;
		isRun = false;
		return true;
	}

	/**
	 * 当前监听到的状态，因为可能读取此状态时又发生状态变化，所以要注意它的时效性。
	 */
	public int getStatu() {
		return current;
	}

	/**
	 * 当前状态队列中第一个状态；如果没有状态，那么它等于当前状态。
	 */
	public int getStatuDes() {
		return arraySize > 0 ? array[0] : current;
	}

	/**
	 *	先查找相同的状态，如果有，删除之后的所有状态（但是不包含当次状态）；<br>
	 *	如果没有相同状态，那么放入数组
	 */
	private synchronized void syncPush(int statu) {
		// Queue [A, B, C] followed by B cuts back to [A] and appends, giving [A, B]; a new D then
		// gives [A, B, D]. Because repeats truncate the queue, at most max distinct pending
		// statuses fit.
		for (int i = 0; i < arraySize; i++) {
			if (array[i] == statu) {
				arraySize = i;
				break;
			}
		}
		array[arraySize++] = statu;
	}
	private synchronized int syncPop() {
		int rt = current;
		if (arraySize > 0) {
			rt = array[0];
			System.arraycopy(array, 1, array, 0, --arraySize);
		}
		return rt;
	}

	@Override
	public void run() {
		// syncStopIfEmpty clears isRun under the same lock as syncPush. A status pushed before the
		// check is handled by this thread, and one pushed after it starts a new thread.
		while (!syncStopIfEmpty()) {
			listener.onChange(array[0]);

			// 先执行监听函数，然后赋值，最后压缩队列
			current = syncPop();
		}
	}

}
