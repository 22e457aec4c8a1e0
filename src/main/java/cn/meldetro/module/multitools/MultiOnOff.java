/*
 * Tracks a fixed number of on/off flags, all off at first, and notifies a listener only when a
 * change leaves every flag on or every flag off.
 */
package cn.meldetro.module.multitools;

/**
 *	<p>状态变化监听，状态只有on和off两种，只有全部为on或者全部为off时才发送。</p>
 *	<p>能从on到off，就能从off到on。反之也行。</p>
 *	<p>某些情况下(var = !var)只能执行一次，但是那只能适用于一个变量和同样的两种状态，
 *	而不能适用于多个变量或者多种状态。</p>
 */
public class MultiOnOff {

	public interface OnOffListener {
		public void onOnOff(boolean status);
	}

	private boolean[] array;
	private OnOffListener listener;

	public MultiOnOff(OnOffListener listener) {
		this(listener, 2);
	}
	public MultiOnOff(OnOffListener listener, int num) {
		if (num < 1)
			throw new IllegalArgumentException("num must bigger then 1!");
		if (listener == null)
			throw new IllegalArgumentException("listener must not be null!");
		this.listener = listener;
		array = new boolean[num];
	}

	public boolean get(int id) {
		return array[id];
	}

	/**
	 * Setting a flag to its current value does nothing, and an id outside 0..num-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void set(int id, boolean status) {
		if (array[id] != status) {
			array[id] = status;
			go();
		}
	}

	/**
	 * Overwrites every flag without calling the listener.
	 */
	public void setAll(boolean status) {
		for (int i = 0; i < array.length; i++) {
			array[i] = status;
		}
	}

	/**
	 * With 3 flags all off, turning one on counts 1 and stays silent. The listener fires true only
	 * when the count reaches 3, and false when it drops back to 0.
	 */
	private void go() {
		int num = 0;
		for (boolean one : array) {
			if (one) num++;
		}
		if (num == 0) {
			listener.onOnOff(false);
		} else if (num == array.length) {
			listener.onOnOff(true);
		}
	}

}
