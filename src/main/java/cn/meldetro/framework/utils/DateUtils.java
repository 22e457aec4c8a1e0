/*
 * Decides whether a millisecond time falls on a later calendar day than a stored time, for four
 * stored sources: a per-company entry, the last app-update time from the local database, and two
 * show-time holders on the application object. Each public check formats both times as yyyy-MM-dd,
 * splits them on dashes, parses the parts with getIntFromString and runs the same cascading
 * comparison. Any failure is logged and leaves the result false.
 */
package cn.meldetro.framework.utils;

import android.text.TextUtils;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.module.logutil.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {


    /**
     * The stored value is a millisecond string looked up by companyname. getStringTime turns an
     * empty or unparseable one into "", whose split gives a single empty part read as 0, so the
     * year test already returns true and the month index is never reached.
     */
    public static boolean checkIsNextDay(String companyname, MCBaseActivity activity, long time) {
        boolean isnextday = false;
        try {
            String[] arraycurrenttime = getStringFromTime(time).split("-");
            String[] arrayoldtime = getStringTime(activity.mcApp.other.CompanyStructureTimeDetail.getString(companyname)).split("-");

            // Cascade: true if the year is larger, else if the month is larger, else if the day is
            // larger. Each part is compared on its own, e.g. equal years with month 4 against 3
            // give true, and all parts equal give false.
            if (getIntFromString(arraycurrenttime[0]) > getIntFromString(arrayoldtime[0])) {
                isnextday = true;
            } else if (getIntFromString(arraycurrenttime[1]) > getIntFromString(arrayoldtime[1])) {
                isnextday = true;
            } else if (getIntFromString(arraycurrenttime[2]) > getIntFromString(arrayoldtime[2])) {
                isnextday = true;
            }
        } catch (Throwable e) {
            // Errors such as a null stored lookup or a missing date part end here, and the method
            // returns false.
            LogUtil.print(e);
        }

        return isnextday;
    }

    public static boolean CheckUpdateApp(MCBaseActivity activity, long time) {
        boolean isnextday = false;
        try {
            String[] arraycurrenttime = getStringFromTime(time).split("-");

            String updateAppLastTime = activity.mcApp.localDB.getModuleUpdateAppLastTime();
            // An empty stored value leaves this at 0, so the epoch is formatted and the year test
            // returns true for any later year.
            long updateTime = 0l;
            if (!updateAppLastTime.equals("")) {
                updateTime = Long.parseLong(updateAppLastTime);
            }

            String[] arrayoldtime = getStringFromTime(updateTime).split("-");

            if (getIntFromString(arraycurrenttime[0]) > getIntFromString(arrayoldtime[0])) {
                isnextday = true;
            } else if (getIntFromString(arraycurrenttime[1]) > getIntFromString(arrayoldtime[1])) {
                isnextday = true;
            } else if (getIntFromString(arraycurrenttime[2]) > getIntFromString(arrayoldtime[2])) {
                isnextday = true;
            }
        } catch (Throwable e) {
            LogUtil.print(e);
        }

        return isnextday;
    }
    public static boolean CheckShowCamera(MCBaseActivity activity, long time) {
        boolean isnextday = false;
        try {
            String[] arraycurrenttime = getStringFromTime(time).split("-");

            // The show time is passed straight to getStringFromTime as a millisecond value, with
            // no empty-string step as in the company check.
            String[] arrayoldtime = getStringFromTime(activity.mcApp.showCameraFirst.getShowTime()).split("-");

            if (getIntFromString(arraycurrenttime[0]) > getIntFromString(arrayoldtime[0])) {
                isnextday = true;
            } else if (getIntFromString(arraycurrenttime[1]) > getIntFromString(arrayoldtime[1])) {
                isnextday = true;
            } else if (getIntFromString(arraycurrenttime[2]) > getIntFromString(arrayoldtime[2])) {
                isnextday = true;
            }
        } catch (Throwable e) {
            LogUtil.print(e);
        }

        return isnextday;
    }

    public static boolean CheckLogin(MCBaseActivity activity, long time) {
        boolean isnextday = false;
        try {
            String[] arraycurrenttime = getStringFromTime(time).split("-");

            String[] arrayoldtime = getStringFromTime(activity.mcApp.firstLoginUmeng.getShowTime()).split("-");

            if (getIntFromString(arraycurrenttime[0]) > getIntFromString(arrayoldtime[0])) {
                isnextday = true;
            } else if (getIntFromString(arraycurrenttime[1]) > getIntFromString(arrayoldtime[1])) {
                isnextday = true;
            } else if (getIntFromString(arraycurrenttime[2]) > getIntFromString(arrayoldtime[2])) {
                isnextday = true;
            }
        } catch (Throwable e) {
            LogUtil.print(e);
        }

        return isnextday;
    }

    /**
     * Builds a new SimpleDateFormat on each call in the default time zone, so day boundaries
     * follow the device zone. The zero-padded pattern always yields three numeric parts split by
     * dashes.
     */
    private static String getStringFromTime(long time) {
        String timestring = "";
        try {
            Date date = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            timestring = sdf.format(date);
        } catch (Throwable e) {
            LogUtil.print(e);
        }
        return timestring;
    }

    /**
     * Returns "" for an empty or non-numeric string instead of throwing, which callers read as
     * year 0.
     */
    private static String getStringTime(String time) {
        String timestring = "";
        if (!TextUtils.isEmpty(time)) {
            try {
                long savetime = Long.valueOf(time);
                Date date = new Date(savetime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                timestring = sdf.format(date);
            } catch (Throwable e) {
                LogUtil.print(e);
            }
        }
        return timestring;
    }

    /**
     * Maps empty or non-numeric text to 0, so a missing date part compares lower than any real
     * value.
     */
    private static int getIntFromString(String str) {
        int intvalue = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                intvalue = Integer.parseInt(str);
            } catch (Throwable e) {
                LogUtil.print(e);
            }
        }
        return intvalue;
    }

}
