/*
 * Works out, from the current time and the default time zone, the start-of-period times for today,
 * yesterday, this week, last week and this month, paired with matching titles. It also turns a
 * time in seconds into a year/month TimeTag and formats that tag as a title.
 */
package cn.meldetro.ctrl.uidata;

import java.util.Calendar;
import java.util.TimeZone;

public class ChildDateSort {

	long[] times = new long[5];
	String[] titles = { "今天", "昨天", "本周", "上周", "本月" };
	
	public ChildDateSort() {
		TimeZone timeZone = TimeZone.getDefault();
		// Raw offset leaves out daylight saving, so these midnights follow standard time.
		long timeZeno = timeZone.getRawOffset()/1000;	// 时区的秒数.
		long today = (System.currentTimeMillis()/1000+timeZeno)/(3600*24);	// 今天的天数.
		this.times[0] = today*(3600*24)-timeZeno;	// 今天开始的时间.
		this.times[1] = this.times[0]-3600*24;	// 昨天的0点.
		
		Calendar now = Calendar.getInstance();
		int weekday = now.get(Calendar.DAY_OF_WEEK);	// 周的当天, 周日=1, 周一=2.
		// (weekday+5)%7 counts the days since Monday, e.g. Sunday=1 gives 6, Monday=2 gives 0 and
		// Wednesday=4 gives 2.
		this.times[2] = this.times[0] - ((weekday+5)%7)*(3600*24);	// 本周一的0点.
		this.times[3] = this.times[2] - 7*(3600*24);	// 上周一的0点.
		int monthday = now.get(Calendar.DAY_OF_MONTH);	// 月的当天, 1-31.
		this.times[4] = this.times[0] - (monthday-1)*(3600*24);	// 本月1号的0点.
	}
	
	/**
	 * 获取时间的标签.
	 * @param time 时间的秒数.
	 */
	public void getTimeTag(long time, TimeTag rt) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(1000*time);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		// near is always set to -1 here; only the year and the 1-based month are filled in.
		rt.set(-1, year, month);
	}
	
	/**
	 * 获取标题.
	 */
	public String getTitle(TimeTag tag) {
		String rt = "";
		if ( tag.year > 0 && tag.month > 0 ) {
			// Zero-pads the month, e.g. month 3 gives "/03"; a tag left at its -1 defaults yields
			// an empty title.
			String month = (tag.month < 10) ? "0"+tag.month : ""+tag.month;
			rt = tag.year + "/" + month;
		}
		return rt;
	}
	
	/**
	 * 时间标签.
	 */
	public static class TimeTag {
		public int near ;
		public int year ;
		public int month ;
		
		public TimeTag() {
			this.near = -1;
			this.year = -1;
			this.month = -1;
		}

		@Override
		public boolean equals(Object o) {
			// Two tags are equal only when near, year and month all match.
			boolean rt = true;
			if ( o != this ) {
				if ( o instanceof TimeTag ) {
					TimeTag t = (TimeTag) o;
					if ( this.near != t.near ) rt = false;
					else if ( this.year != t.year ) rt = false;
					else if ( this.month != t.month ) rt = false;
				} else {
					rt = false;
				}
			}
			return rt;
		}
		
		public void set(TimeTag src) {
			// A null source leaves this tag unchanged.
			if ( src != null ) {
				set(src.near, src.year, src.month);
			}
		}
		
		public void set(int near, int year, int month) {
			this.near = near;
			this.year = year;
			this.month = month;
		}
	}
}
