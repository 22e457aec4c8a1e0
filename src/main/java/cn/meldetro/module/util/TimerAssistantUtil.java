/*
 * Runs registered Runnables at their own intervals from one java.util.Timer thread that ticks
 * every second. schedule adds, updates or, with delay <= 0, removes an entry under the sync lock.
 * run then walks the list on the timer thread and runs each entry that falls due within 333 ms of
 * the tick. Entries are matched with equals, so one Runnable has at most one entry, and the
 * ticking starts in the constructor.
 */
package cn.meldetro.module.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 每秒跑一次的定时器辅助类，这个类不是线程安全的
 * 
 *
 */
public class TimerAssistantUtil extends TimerTask {

	private static final int TIME_STEP = 1000; // 主定时器的周期，1秒钟
	private static final int TIME_SMALL = 333; // 小的个体定时器延迟时间
	private Timer timer;
	private List<OneTask> list;

	/**
	 * 每秒跑1次的定时器
	 */
	public TimerAssistantUtil() {
		timer = new Timer();
		list = new ArrayList<TimerAssistantUtil.OneTask>();
		timer.schedule(this, TIME_STEP, TIME_STEP);
	}

	/**
	 * 增加一个定时器任务
	 * 
	 * @param task
	 *            要跑的任务
	 * @param delay
	 *            按照1000对其的间隙，不大于0时表示取消这个定时器，同时也是首次运行前的等待时间
	 */
	public void schedule(Runnable task, long delay) {
		schedule(task, delay, delay);
	}

	/**
	 * 增加一个定时器任务
	 * 
	 * @param task
	 *            要跑的任务
	 * @param delay
	 *            按照1000对其的间隙，不大于0时表示取消这个定时器
	 * @param period
	 *            首次运行前的等待时间
	 */
	public void schedule(Runnable task, long delay, long period) {
		if (task == null) {
			return;
		}
		if (delay > 0) {
			long now = System.currentTimeMillis();
			// last is set as if the task had run at now - delay + period, so the first run is due
			// at last + delay = now + period; with delay 5000 and period 2000, last = now - 3000
			// and the first run is due at now + 2000.
			long last = now - delay + period;
			synchronized (sync) {
				boolean find = false;
				for (OneTask one : list) {
					if (task.equals(one.task)) {
						one.delay = delay;
						one.last = last;
						find = true;
						break;
					}
				}
				if (!find) {
					list.add(new OneTask(task, delay, now - delay + period));
				}
			}
		} else {
			synchronized (sync) {
				for (int i = 0; i < list.size(); i++) {
					if (task.equals(list.get(i).task)) {
						list.remove(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		long littlemore = now + TIME_SMALL;
		// Each get is done under the lock and rechecked against the size, so a removal in between
		// cannot cause an index error; the task itself runs outside the lock.
		for (int i = 0; i < list.size(); i++) {
			OneTask one = null;
			synchronized (sync) {
				if (i < list.size()) {
					one = list.get(i);
				}
			}
			// The 333 ms slack lets a tick that fires slightly early still count: with last 10 000
			// and delay 2000 the task is due at 12 000, and a tick at 11 700 runs it because 12
			// 033 > 12 000.
			if (one != null && littlemore > one.last + one.delay) {
				// last takes the tick time, not the due time, so the later runs stay on whole
				// ticks.
				one.last = now;
				one.task.run();
			}
		}
	}

	private static class OneTask {
		Runnable task;
		long delay;
		long last;

		public OneTask(Runnable task, long delay, long last) {
			this.task = task;
			this.delay = delay;
			this.last = last;
		}
	}

	/**
	 * Static, so every instance shares this one lock.
	 */
	private static final int[] sync = new int[0];
}
