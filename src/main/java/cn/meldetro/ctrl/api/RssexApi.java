/*
 * Fetches a card's details from the server on every call, keeping the last good reply in the
 * "carddetails" folder under the MD5 of the cid plus "carddetails".
 */
package cn.meldetro.ctrl.api;

import android.content.Context;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtCardDetails;

import java.io.File;

public class RssexApi {

    public static int getCardDetails(MCApplication context, ModCard card, final SameExecute.HttpBack<RtCardDetails> back) {
        RtCardDetails cardDetail = null;
        final File file = getCardDetailsFile(context, card.cid);
        // The stored copy is read before the request and used only when the reply is null or its
        // result is not 0; it is then passed back with code 0 and may itself be null.
        if ((file != null) && file.exists()) cardDetail = ChildApi.dncodeFile(file, RtCardDetails.class);
        final RtCardDetails details = cardDetail;

        return context.httpUtil.requestCardDetails(card.cid, new SameExecute.HttpBack<RtCardDetails>() {
            @Override
            public void onHttpBack(RtCardDetails rt, int code, String info) {
                if ((rt != null) && (rt.result.intValue()==0)) {
                    ChildApi.encodeFile(file,rt);
                    back.onHttpBack(rt,code, info);
                } else {
                    back.onHttpBack(details, 0, "");
                }
            }
        });
    }

    private static File getCardDetailsFile(Context context, String cid) {
        return  FileApi.getFile(context, "carddetails", MD5.encode(cid + "carddetails"));
    }
}
