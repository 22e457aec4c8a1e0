package gao.synchronoized;

public class GaoSynchronized {
	private int[] s_wait;
	private int[][] s_read;
	private int[] s_write;
	public GaoSynchronized(int num) {
		// At least one read lock always exists, so zero or negative counts still work.
		num = Math.max(1, num);
		this.s_wait = new int[num];
		this.s_read = new int[num][];
		this.s_write = new int[0];
		for (int i = 0; i < num; i++) {
			// Each empty array is a separate monitor, used only for locking.
			this.s_read[i] = new int[0];
		}
	}
	public void syncRead(Runnable run) {
		int index = this.sub_lockMin();
		synchronized (this.s_read[index]) {
			run.run();
		}
		this.sub_unlock(index);
	}
	public void syncWrite(Runnable run) {
		synchronized (this.s_write) {
			this.sub_write(0, run);
		}
	}
	// Picks the read lock with the fewest waiting readers and counts this reader on it.
	private int sub_lockMin() {
		synchronized (this.s_wait) {
			int id = 0;
			for (int i = 1; i < this.s_wait.length; i++) {
				if (this.s_wait[i] < this.s_wait[id]) {
					id = i;
				}
			}
			this.s_wait[id]++;
			return id;
		}
	}
	private void sub_unlock(int index) {
		synchronized (this.s_wait) {
			this.s_wait[index]--;
		}
	}
	// Acquires every read lock in order, then runs the writer while holding all of them.
	private void sub_write(int depth, Runnable run) {
		// Holding every read lock shuts out all readers, because each reader holds exactly one.
		synchronized (this.s_read[depth]) {
			if (depth + 1 < this.s_read.length) {
				this.sub_write(depth + 1, run);
			} else {
				run.run();
			}
		}
	}
}
