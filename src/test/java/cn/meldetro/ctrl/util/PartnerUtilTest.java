/*
 * Signs a stub-server user in and saves one card through partnerUtil.save2Baihui, which should
 * store it under the user's partner records. It then replaces the user's token on the server, so
 * the token the app got at sign-in no longer matches. The next save must be refused with result 1
 * and the re-login message, and the partner records must still hold only PART-1.
 */
package cn.meldetro.ctrl.util;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import cn.meldetro.app.HostRun;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PartnerUtilTest extends HostRun {

	@Test
	public void oneCardIsSavedToPartnerAndAnExpiredSignInIsRefused() throws Exception {
		Store.User u = StubServer.store.addUser("13700000801", "pass123", 0);
		signIn(u.phone, "pass123");
		ModCard card = new ModCard();
		card.cid = "PART-1"; card.name = "褚九"; card.mobile1 = "13600000091";
		assertEquals(0, (int) save(card).result);
		assertEquals("褚九", u.records("partner").get("PART-1").get("name"));

		// Only the server side changes here; the app keeps sending the old token, which is what
		// makes the sign-in look expired.
		u.token = StubServer.store.newToken();
		card.cid = "PART-2";
		RtBase rt = save(card);
		assertEquals(1, (int) rt.result);
		assertEquals("登录已失效，请重新登录", rt.errinfo);
		assertEquals("[PART-1]", u.records("partner").keySet().toString());
	}

	/**
	 * The AtomicReference gives the callback and the idleUntil lambda one shared slot, and null
	 * means no reply has come yet. Replies with a null RtBase would therefore look like no reply
	 * until the wait ends.
	 */
	private static RtBase save(ModCard card) throws Exception {
		AtomicReference<RtBase> back = new AtomicReference<RtBase>();
		app().partnerUtil.save2Baihui(card, new SameExecute.HttpBack<RtBase>() {
			@Override
			public void onHttpBack(RtBase rt, int code, String info) {
				back.set(rt);
			}
		});
		assertTrue(idleUntil(() -> back.get() != null, 30000));
		return back.get();
	}
}
