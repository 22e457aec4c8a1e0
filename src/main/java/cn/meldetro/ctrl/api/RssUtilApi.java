/*
 * Gets RSS results for a card's keyword, taken from cokeys or, when that is empty, coname. A
 * stored copy in the "rss" folder, named by the MD5 of the keyword plus "rss", answers at once
 * when it has entries and is recent. Otherwise a request is sent: a good reply overwrites the
 * copy, and a failed one falls back to it.
 */
package cn.meldetro.ctrl.api;

import android.content.Context;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtRss;

import java.io.File;

public class RssUtilApi {

    public static int getRss(MCApplication context, ModCard card, final SameExecute.HttpBack<RtRss> back) {
        // Stays -1 when the answer is given at once, for an empty keyword or a fresh copy;
        // otherwise it is what requestRss returns.
        int rt = -1;
        String keyword = sub_keyword(card);

        if (keyword.length() == 0) {
            back.onHttpBack(null, 9, "参数错误");
        } else {
            final File file = sub_rssfile(context, keyword);
            RtRss rssCache = null;
            if ((file != null) && file.exists()) rssCache = ChildApi.dncodeFile(file, RtRss.class);
            final RtRss cached = rssCache;

            long time = context.netTime.getNetTime();
            // Fresh means less than 86400 net-time units past the time saved in the copy.
            if ((rssCache != null) && (rssCache.rss.length > 0) && (time - rssCache.time < 86400L)) {
                back.onHttpBack(rssCache, 0, "");
            } else {
                rt = context.httpUtil.requestRss(keyword, new SameExecute.HttpBack<RtRss>() {
                    @Override
                    public void onHttpBack(RtRss rt, int code, String info) {
                        if ((rt != null) && (rt.result.intValue()==0)) {
                            ChildApi.encodeFile(file,rt);
                            back.onHttpBack(rt,code, info);
                        } else {
                            // The fallback is reported with code 0 even when the copy is stale or
                            // null.
                            back.onHttpBack(cached, 0, "");
                        }
                    }
                });
            }
        }
        return rt;
    }


    private static String sub_keyword(ModCard card) {
        String keyword = card.cokeys;
        if (keyword.length() == 0) keyword = card.coname;
        return keyword;
    }

    private static File sub_rssfile(Context context, String keyword) {
        return  FileApi.getFile(context, "rss", MD5.encode(keyword + "rss"));
    }
}
