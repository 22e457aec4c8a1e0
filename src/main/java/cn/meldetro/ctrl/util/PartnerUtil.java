/*
 * Builds a request body from the user's id and token plus the encoded cards and hands it to a new
 * SameExecute with ID_PARTNER_UPLOAD, expecting RtBase in back.
 */
package cn.meldetro.ctrl.util;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.ctrl.http.HttpDefaultFace;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.GaoJson.encode.OrgException;
import cn.meldetro.framework.GaoJson.encode.OrgObject;
import cn.meldetro.module.logutil.LogUtil;

import java.util.Collections;
import java.util.List;

/**
 * 把名片保存到合作伙伴(百会)
 */
public class PartnerUtil implements HttpDefaultFace {
	private MCApplication mcApp;

	public PartnerUtil(MCApplication mcApp) {
		this.mcApp = mcApp;
	}

	public void save2Baihui(ModCard card, SameExecute.HttpBack<RtBase> back) {
		// Wraps one card in a single-element list and reuses the list form.
		save2Baihui(Collections.singletonList(card), back);
	}

	// ID_PARTNER_UPLOAD action "upload": cards(ModCard[])
	public void save2Baihui(List<ModCard> cards, SameExecute.HttpBack<RtBase> back) {
		OrgObject oo = new OrgObject();
		try {
			oo.put("action", "upload");
			oo.put("uid", mcApp.user.user_id);
			oo.put("token", mcApp.user.user_token);
			oo.put("client", "Android");
			oo.put("cards", JsonUtil.encode(cards.toArray(new ModCard[cards.size()]), ChildApi.startNotLine));
		} catch (OrgException ex) {
			LogUtil.print(ex);
		}
		new SameExecute<RtBase>(mcApp.httpUtil, oo.toString(), ID_PARTNER_UPLOAD, RtBase.class, back);
	}
}
