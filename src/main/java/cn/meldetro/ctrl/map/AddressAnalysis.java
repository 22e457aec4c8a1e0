/*
 * Geocodes the addresses of stored cards through GaoDeMapApi and writes the coordinates back to
 * the local database. Callbacks registered in the constructor start a background pass once HTTP is
 * DOWNLOADED and home is FOCUS, whichever comes second, and stop it on HOME_BACK. A pass loads the
 * cards chosen by FilterModCard into m_list. A worker thread removes them from the end, calling
 * m_run after each card so callers can follow restNum(). A failed lookup is stored as latitude
 * 100, which the filter and the save logic use to retry for a limited time.
 */
package cn.meldetro.ctrl.map;

import android.content.Intent;
import android.os.Bundle;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache2.ThreadOrMain;
import cn.meldetro.ctrl.db.LocalDB;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.logutil.LogUtil;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;
import java.util.List;

public class AddressAnalysis implements DefineFace, Serializable {
    private static final long serialVersionUID = 1L;

    MCApplication m_context = null;
    List<ModCard> m_list = null;
    /**
     * Read and set under this object's lock, so only one worker drains m_list at a time.
     */
    boolean m_isThreadRun = false;
    boolean m_isStop = false;

    Runnable m_run = null; // 回调消息，有必要才设置

    /**
     * Created on the first lookup and reused afterwards.
     */
    GaoDeMapApi mapApi = null;

    public AddressAnalysis(MCApplication app) {
        m_context = app;

        m_context.eventAssistant.register(ASSISTANT_HTTP,
                ASSISTANT_HTTP_DOWNLOADED,
                new Runnable() {
                    @Override
                    public void run() {
                        if (m_context.eventAssistant
                                .getStatus(ASSISTANT_HOME) == ASSISTANT_HOME_FOCUS) {
                            beginAnalysis();
                        }
                    }
                });

        m_context.eventAssistant.register(ASSISTANT_HOME,
                ASSISTANT_HOME_FOCUS,
                new Runnable() {
                    @Override
                    public void run() {
                        if (m_context.eventAssistant
                                .getStatus(ASSISTANT_HTTP) == ASSISTANT_HTTP_DOWNLOADED) {
                            beginAnalysis();
                        }
                    }
                });

        m_context.eventAssistant.register(ASSISTANT_HOME,
                ASSISTANT_HOME_BACK,
                new Runnable() {
                    @Override
                    public void run() {
                        stopAnalysis();
                    }
                });
    }

    public void unregisterListener() {
        registerListener(null);
    }

    public void registerListener(Runnable call) {
        m_run = call;
    }

    /**
     * -1 means no list is loaded; 0 means the loaded list has been drained.
     */
    public int restNum() {
        return m_list != null ? m_list.size() : -1;
    }

    public static void analysisAndSave(final MCApplication context,
                                       final ModCard card, final Runnable back, final boolean ismyinfo) {
        // Only cards in state 3 are analysed, and the callback is posted to the main handler only
        // when sub_analysisOne reports success.
        if (card.getState() != 3) return;

        ThreadOrMain.runThread(new Runnable() {
            @Override
            public void run() {
                boolean com = sub_analysisAndSave(context, card, ismyinfo);
                if (!com) return;

                ThreadOrMain.runMain(context.handler, back);
            }
        });
    }

    /**
     * A pass starts only when no list is pending. A non-empty list left by an earlier stop or lost
     * network is kept, and no worker is started.
     */
    public void analysisAll() {
        if (m_list != null) {
            if (m_list.size() == 0) {
                m_list = null;
            }
        }

        if (m_list == null) {
            beginAnalysis();
        }
    }

    public void clearList() {
        m_list = null;
        stopAnalysis();
    }

    private void beginAnalysis() {
        m_isStop = false;

        if (m_list == null) {
            m_list = m_context.localDB.safeGetCards(new FilterModCard());
            LogUtil.print(getClass().getSimpleName(), "一共需要解析：" + m_list.size());
        }

        // Each call starts a thread that uses ExecuteThread only as its Runnable. The flag check
        // inside lets just one of them run sub_analysisAll at a time.
        new Thread(new ExecuteThread()).start();
    }

    private void stopAnalysis() {
        m_isStop = true;
    }

    private class ExecuteThread extends Thread implements Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public void run() {
            boolean start;
            synchronized (AddressAnalysis.this) {
                start = !m_isThreadRun;
                m_isThreadRun = true;
            }
            if (start) {
                sub_analysisAll();
                synchronized (AddressAnalysis.this) {
                    m_isThreadRun = false;
                }
            }
        }
    }

    private void sub_analysisAll() {
        while (m_list != null) {
            if (m_isStop || m_list.size() <= 0) break;
            // Losing the network ends the pass but leaves the remaining cards in m_list.
            if (!UsefulApi.isNetAvailable(m_context)) break;
            int size = m_list.size();
            // Removing from the end makes restNum() drop by one per card, which the m_run progress
            // callback relies on.
            ModCard card = m_list.remove(size - 1);
            LogUtil.print(getClass().getSimpleName(), "解析第" + size + "项(" + card.coaddr + ")");

            long time0 = System.currentTimeMillis();
            sub_analysisOneHome(m_context, card);
            long time1 = System.currentTimeMillis();

            // Longitude 0 after a lookup means failure, because both failure paths in lookUpCoordinates
            // and GaoDeMapApi leave it at 0.
            if (card.longitude != 0) {
                LogUtil.print(getClass().getSimpleName(), "解析成功(" + card.longitude + "," + card.latitude + ")"
                        + ", 耗时:" + (time1 - time0));
            } else {
                LogUtil.print(getClass().getSimpleName(), "解析失败"
                        + ", 耗时:" + (time1 - time0));
            }

            if (m_run != null) {
                m_run.run();
            }
        }
    }

    /**
     * Normalises an address for geocoding. It returns an empty string for null, for addresses
     * containing 台北市 and for addresses with no character in the range checked below. Longer input
     * is cut to 63 characters before trimming. Example: "Room 5" has no such character and yields
     * "".
     */
    private static String sub_beforeWork(String org) {
        if (org == null) return "";

        if (org.length() > 63) org = org.substring(0, 63);
        if (org.indexOf("台北市") != -1) return "";

        // count CJK characters; an address without any is skipped
        int i, count = 0;
        for (i = 0; i < org.length(); i++) {
            char ch = org.charAt(i);
            if (ch < 0x4e00 || ch >= 0xa008) continue;
            count++;
        }

        if (count == 0) return "";
        return org.trim();
    }

    /**
     * Works on a clone, so the caller's card is unchanged. The clone is saved unless both the old
     * and new latitude are above 90. Skipping a repeated failure keeps updatetime, so the filter's
     * seven-day window runs from the first failure. Example: latitude 0 followed by a failed
     * lookup gives 100, which is saved with a fresh updatetime.
     */
    public String sub_analysisOneHome(MCApplication context, ModCard card0) {
        ModCard card = (ModCard) (card0.clone());

        if (card.latitude == null) {
            card.latitude = 0.0;
        }

        double last_latitude = card.latitude;
        String addr0 = lookUpCoordinates(context, card);
        if (last_latitude > 90 && card.latitude > 90) {
            // 保持容错位不变
        } else {
            sub_saveOne(context, card);
        }

        return addr0;
    }

    public void sub_analysisOne_withoutSave(MCApplication context, ModCard card) {
        lookUpCoordinates(context, card);
    }

    /**
     * Changes the given card in place; success means the new latitude is 90 or less. With ismyinfo
     * the coordinates are broadcast as strings, and only on success, instead of being saved.
     * Otherwise the card is saved unless it failed twice in a row.
     */
    public boolean sub_analysisOne(
            MCApplication context, ModCard card, boolean ismyinfo) {
        boolean seccess = false;

        if (card.latitude == null) {
            card.latitude = 0.0;
        }
        double last_latitude = card.latitude;
        lookUpCoordinates(context, card);
        if (last_latitude > 90 && card.latitude > 90) {
            // 保持容错位不变
        } else {
            seccess = card.latitude <= 90;
            if (ismyinfo) {
                if (!seccess) return seccess;
            	Intent intent = new Intent();
            	Bundle bundle = new Bundle();
            	bundle.putString("longitude", String.valueOf(card.longitude));
            	bundle.putString("latitude", String.valueOf(card.latitude));
            	intent.putExtras(bundle);
            	intent.setAction("cardperosonaldetail.fresh.gps.data");
            	context.sendBroadcast(intent);
			}else {
				sub_saveOne(context, card);
			}
        }

        return seccess;
    }
    

    /**
     * Both failures end as longitude 0 and latitude 100: a null point after an AMapException, and
     * an empty result, which GaoDeMapApi returns as LatLonPoint(100, 0). Returns the trimmed
     * original address, not the normalised one.
     */
    private String lookUpCoordinates(MCApplication context, ModCard card) {
        String addr0 = card.coaddr.trim();
        String addr = sub_beforeWork(addr0);

        if (mapApi == null) {
            mapApi = new GaoDeMapApi(context);
        }
        LatLonPoint pt = mapApi.getLatlon(addr);
        if (pt != null) {
            card.longitude = pt.getLongitude();
            card.latitude = pt.getLatitude();
        } else {
            card.longitude = 0.0;
            card.latitude = 100.0;
        }

        return addr0;
    }

    private static boolean sub_analysisAndSave(
            MCApplication context, ModCard card0, boolean ismyinfo) {
        // The clone leaves card0 unchanged, and the shared context.addressAnalysis instance does
        // the lookup with its cached mapApi.
        ModCard card = (ModCard) (card0.clone());
        return context.addressAnalysis.sub_analysisOne(context, card, ismyinfo);
    }

    private static void sub_saveOne(MCApplication context, ModCard card) {
        // FilterModCard compares this network-time stamp against its seven-day cutoff.
        card.updatetime = context.netTime.getNetTime();
        context.localDB.safePutOne(card);
    }

    /**
     * Chooses cards to geocode: operation not 2, longitude 0, a non-empty address and state 3.
     * Latitude 0 means never analysed and is always chosen. Latitude above 90 means a failed
     * lookup and is retried only while updatetime is later than seven days (in seconds) before
     * now. Null coordinates on the passed card are set to 0 as a side effect.
     */
    private class FilterModCard implements LocalDB.FilterMod<ModCard>,
            Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean onFilter(ModCard obj) {
            boolean flag = false;

            long intetime = m_context.netTime.getNetTime() - 7 // 天
                    * 86400;

            if (obj == null) return flag;

            if (obj.latitude == null) {
                obj.latitude = 0.0;
            }
            if (obj.longitude == null) {
                obj.longitude = 0.0;
            }

            if (obj.operation == 2 || obj.longitude != 0 || obj.coaddr.length() <= 0 // 无效地址
                    || obj.getState() != 3) return flag;

	         if (obj.latitude == 0) {                       //未解析地址
                flag = true;
            } else if (obj.latitude > 90                    //解析错误
                    && (obj.updatetime - intetime > 0)) {   //未达到问题保存
                flag = true;
            }

            // 下面的，仅仅为了记录，而进行的一些输出
            long sub = obj.updatetime - intetime;
            // Example: now 1,000,000 gives a cutoff of 395,200. An updatetime of 500,000 leaves
            // 104,800 seconds, which is 29 hours, logged as 1 day 5 hours.
            long hour = sub / 3600;
            long days = hour / 24;
            long hours = hour % 24;
            LogUtil.print(getClass().getSimpleName(), "是否重新解析" + flag + "， 到过期还有："
                    + days + "天" + hours + "小时");

            return flag;
        }
    }
}
