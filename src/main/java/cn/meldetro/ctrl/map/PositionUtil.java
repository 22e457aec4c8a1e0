/*
 * Computes the distance from the device to each card, as a step machine kept in
 * m_context.setting2.sortStep. The constructor starts at STEP_LOCATING, which starts address
 * analysis and a location request. The first fix moves to STEP_ANALY_LATITUDE_LONGITUDE, which
 * waits on the AddressAnalysis listener until restNum() reaches 0. STEP_MAKE_DISTANCE then stores
 * each distance in _search.dist, and STEP_FINISH or STEP_FAILURE calls close(). sub_show delivers
 * progress to AnalysisBack on the main thread.
 */
package cn.meldetro.ctrl.map;

import android.location.Location;
import android.os.Handler;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.module.logutil.LogUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import java.util.List;

public class PositionUtil implements DefineFace {
    public AMapLocationClient mLocationClient = null;

    /**
     * step is the current sortStep, success is m_all minus restNum(), and total is m_all.
     */
    public interface AnalysisBack {
        void onAnalysisBack(int step, int success, int total);
    }

    Handler m_handler = null;
    AnalysisBack m_back = null;
    MCApplication m_context = null;
    AMapLocationListener locationListener = null;

    double m_lon = 0.0, m_lat = 0.0;
    int m_all = 0;

    /**
     * Work starts in the constructor. new Handler() binds to the constructing thread's Looper, and
     * sub_show posts updates from other threads there.
     */
    public PositionUtil(MCApplication context, AnalysisBack back) {
        m_context = context;
        m_back = back;

        if (m_handler == null) {
            m_handler = new Handler();
        }

        m_context.setting2.sortStep = STEP_LOCATING;
        m_lon = 0.0;
        m_lat = 0.0;
        m_all = 0;

        sub_nextStep();
    }

    public int getStep() {
        return m_context.setting2.sortStep;
    }

    public void close() {
        localEnd();
        m_context.addressAnalysis.unregisterListener();
        m_back = null;
        m_handler = null;
    }

    /**
     * Missing network forces STEP_FAILURE at whatever step is being entered. Other steps advance
     * by setting sortStep and calling this method again.
     */
    private void sub_nextStep() {
        if (!UsefulApi.isNetAvailable(m_context)) {
            m_context.setting2.sortStep = STEP_FAILURE;
        }

        sub_show();

        switch (m_context.setting2.sortStep) {
            case STEP_LOCATING:
                m_context.addressAnalysis.analysisAll();
                // m_all is the card count loaded for this pass and is reported to AnalysisBack as
                // the total.
                m_all = m_context.addressAnalysis.restNum();
                localBegan();
                break;
            case STEP_ANALY_LATITUDE_LONGITUDE:
                if (m_context.addressAnalysis.restNum() == 0) {
                    m_context.setting2.sortStep = STEP_MAKE_DISTANCE;
                    sub_nextStep();
                    break;
                }

                // The listener runs on the AddressAnalysis worker thread after each card, so
                // STEP_MAKE_DISTANCE and the steps after it run on that thread.
                m_context.addressAnalysis.registerListener(new Runnable() {
                    @Override
                    public void run() {
                        if (m_context.addressAnalysis.restNum() == 0) {
                            m_context.addressAnalysis.unregisterListener();
                            m_context.setting2.sortStep = STEP_MAKE_DISTANCE;
                            sub_nextStep();
                        } else {
                            sub_show();
                        }
                    }
                });
                break;
            case STEP_MAKE_DISTANCE:
                // A fix with either coordinate exactly 0 counts as failure.
                if (m_lon == 0.0 || m_lat == 0.0) {
                    m_context.setting2.sortStep = STEP_FAILURE;
                    sub_nextStep();
                    break;
                }

                ModTag tag = m_context.localDB.uiFindTagById(" all ");
                List<ModCard> list = m_context.localDB.uiGetCards(2, tag);

                double dist;
                for (ModCard one : list) {
                    // Distances are in metres, as reported by Location.distanceBetween.
                    dist = sub_getDistance(m_lat, m_lon, one.latitude, one.longitude);
                    one._search.dist = dist;
                }

                m_context.setting2.sortStep = STEP_FINISH;
                sub_nextStep();
                break;
            case STEP_FINISH:
                // close() stops location, detaches the listener and clears m_back and m_handler,
                // so later progress calls do nothing.
                close();
                LogUtil.print(getClass().getSimpleName(), "按距离排序成功");
                break;
            case STEP_FAILURE:
                close();
                LogUtil.print(getClass().getSimpleName(), "按距离排序失败");
                break;
        }
    }

    private static double sub_getDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    private void sub_show() {
        // On the main thread the callback is called directly; elsewhere it is posted to m_handler.
        // The post captures m_back, so a close() before it runs still delivers that update, with
        // step and counts read at run time.
        if (Thread.currentThread().getName().equals("main")) {
            if (m_back != null) {
                m_back.onAnalysisBack(
                        m_context.setting2.sortStep,
                        m_all - m_context.addressAnalysis.restNum(),
                        m_all);
            }
        } else {
            if (m_handler != null && m_back != null) {
                final AnalysisBack back = m_back;
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        back.onAnalysisBack(
                                m_context.setting2.sortStep,
                                m_all - m_context.addressAnalysis.restNum(),
                                m_all);
                    }
                });
            }
        }
    }

    /**
     * The listener is made once and the client lazily. The first non-null location stores the
     * coordinates, shuts location down and advances to STEP_ANALY_LATITUDE_LONGITUDE.
     */
    private void localBegan() {
        if (locationListener == null) {
            locationListener = new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null) {
                        m_lon = aMapLocation.getLongitude();
                        m_lat = aMapLocation.getLatitude();
                        localEnd();
                        m_context.setting2.sortStep = STEP_ANALY_LATITUDE_LONGITUDE;
                        sub_nextStep();
                    }
                }
            };
        }

        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(m_context);
        }
        mLocationClient.setLocationListener(locationListener);
        mLocationClient.startLocation();
    }

    private void localEnd() {
        // Both are nulled afterwards, so a later localBegan builds a fresh client and listener,
        // and a second call does nothing.
        if (locationListener != null && mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.onDestroy();
            locationListener = null;
            mLocationClient = null;
        }
    }
}
