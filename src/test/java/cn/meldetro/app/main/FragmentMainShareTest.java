/*
 * Simulates tapping a WeChat card link. The link intent goes to ActivityFlash, which must start
 * ActivityMain, which in turn starts a card screen. tapLink chains these launches and returns the
 * last intent. The tests compare that intent for a card on this phone, a card of another account,
 * and a tap made while signed out.
 */
package cn.meldetro.app.main;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import cn.meldetro.app.ActivityFlash;
import cn.meldetro.app.HostRun;
import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.weixinshare.ActivityCardShare;

import static cn.meldetro.app.main.FragmentMainTest.card;
import static cn.meldetro.app.main.FragmentMainTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A card link shared in WeChat opens the app (scheme openmaketion) and then the card. */
public class FragmentMainShareTest extends HostRun {

	/** The person taps the link: the launcher screen takes it, then the main screen opens; its next screen. */
	static Intent tapLink(String cid) throws Exception {
		// The key is built as "k" plus the cid, so the share test can check that key and cid reach
		// the next screen unchanged. For example, cid sh2x gives key ksh2x; uid is fixed at 10086
		// and read back as an int extra.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("openmaketion://card?cid=" + cid + "&uid=10086&key=k" + cid))
				.setClass(app(), ActivityFlash.class);
		launch(link);
		Intent main = nextStarted(5000);
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		launch(main);
		return nextStarted(3000);
	}

	@Test
	public void aLinkToACardOnThisPhoneOpensItsDetail() throws Exception {
		openMain("13917000001", card("sh1a", "张三", "甲公司", "")).finish();
		// Clearing the queue of started activities drops intents left over from openMain, so the
		// nextStarted calls in tapLink see only the link's own chain.
		shadowOf(app()).clearNextStartedActivities();
		Intent next = tapLink("sh1a");
		assertEquals(ActivityCardDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("sh1a", next.getStringExtra("CID"));
	}

	@Test
	public void aLinkToAnotherPersonsCardOpensTheSharePageWithTheLinksFields() throws Exception {
		openMain("13917000002").finish();
		shadowOf(app()).clearNextStartedActivities();
		Intent next = tapLink("sh2x");
		assertEquals(ActivityCardShare.class.getName(), next.getComponent().getClassName());
		assertEquals("sh2x", next.getStringExtra("sharecid"));
		assertEquals(10086, next.getIntExtra("shareuid", 0));
		assertEquals("ksh2x", next.getStringExtra("key"));
		// The share page opened from a link carries no isfromwechat extra.
		assertFalse(next.hasExtra("isfromwechat"));
	}

	@Test
	public void aLinkTappedBeforeSigningInLeadsToTheWelcomeScreen() throws Exception {
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("openmaketion://card?cid=sh3a&uid=10086&key=k"))
				.setClass(app(), ActivityFlash.class));
		assertEquals(ActivityWelcome.class.getName(), nextStarted(5000).getComponent().getClassName());
	}
}
