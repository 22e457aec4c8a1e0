/*
 * Builds a server timeline reply by hand, with one meeting in June 2021 for a card created in
 * March 2019, and runs it through timelineMain from raw data to a ready list to a show model,
 * expecting the years newest first. It then edits that meeting's remark and afterwards deletes it
 * through TimelineUtility. Each call reports once into the shared backs list, so the second wait
 * looks for a size of two. After each call the test checks both the stub server's per-user remark
 * map and the card's local timeline data.
 */
package cn.meldetro.ctrl.timeline;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.meldetro.app.HostRun;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.communicaterecord.TimelineUtility;
import cn.meldetro.app.simple.ActivityAboutUs;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.RtTimeline;
import cn.meldetro.module.interfaces.ObjectBack;
import cn.meldetro.stub.server.Store;
import cn.meldetro.stub.server.StubServer;
import cn.meldetro.stub.server.TimelineBehavior;
import gao.arraylist.ArrayListSort;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TimelineTest extends HostRun {

	/**
	 * The month is 1-based and is shifted to Calendar's 0-based field. Noon on the 15th keeps a
	 * time-zone shift of a few hours inside the same month. Dividing by 1000 also drops the
	 * milliseconds left over from getInstance, so seconds(2021, 6) gives 15 June 2021 12:00 local
	 * time in Unix seconds.
	 */
	private static long seconds(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 15, 12, 0, 0);
		return c.getTimeInMillis() / 1000;
	}

	@Test
	public void meetingsGroupByYearAndARemarkIsEditedThenDeleted() throws Exception {
		Store.User u = StubServer.store.addUser("13900007001", "pw123456", Store.STATUS_NORMAL);
		app().user.user_id = u.uid;
		app().user.user_token = u.token;
		ModCard card = new ModCard();
		card.cid = "tl-card-1";
		// Only the meeting carries 2021, so the expected 2019 can only come from the card's
		// creation time.
		card.createtime = seconds(2019, 3);
		RtTimeline rt = new RtTimeline();
		rt.result = 0;
		RtTimeline.TmLiMeet meet = new RtTimeline.TmLiMeet();
		meet.cid = card.cid;
		meet.meetuuid = "meet-1";
		meet.meetdt = seconds(2021, 6);
		meet.mdt = meet.meetdt;
		meet.content = "初次洽谈";
		rt.meet = new RtTimeline.TmLiMeet[] {meet};
		TimelineMain main = app().timelineMain;
		ModTmliData data = main.getDataFromHttp(card, rt);
		ModTmliShow show = main.getShowFromType(main.getReadyFromData(data, new ArrayListSort<ModNote>(ModNote.ORDER_BY_NOTE_TIME)), 0);
		assertArrayEquals(new String[] {"2021", "2019"}, show.year);

		// The launched activity only serves as the context that TimelineUtility's calls need.
		MCBaseActivity a = launch(ActivityAboutUs.class);
		final List<Boolean> backs = new ArrayList<Boolean>();
		ObjectBack<Boolean> back = new ObjectBack<Boolean>() {
			@Override
			public void onObjectBack(Boolean ok) {
				backs.add(ok);
			}
		};
		// The result arrives later through the callback, so the test pumps work with idleUntil
		// rather than asserting at once.
		TimelineUtility.updateItem(a, card, 4, "meet-1", "已签合同", back);
		assertTrue(idleUntil(() -> !backs.isEmpty(), 30000));
		assertEquals(Arrays.asList(true), backs);
		assertEquals("已签合同", TimelineBehavior.remarks.get(u.uid).get("meet-1"));
		// remarks turns each local item into uuid:remark, so a plain contains check finds the text
		// in any item order.
		assertTrue(Arrays.toString(remarks(main.getDataFromLocal(card))).contains("已签合同"));

		TimelineUtility.deleteItem(a, card, 4, "meet-1", back);
		assertTrue(idleUntil(() -> backs.size() == 2, 30000));
		assertEquals(Arrays.asList(true, true), backs);
		assertFalse(TimelineBehavior.remarks.get(u.uid).containsKey("meet-1"));
		assertFalse(Arrays.toString(remarks(main.getDataFromLocal(card))).contains("已签合同"));
	}

	/**
	 * An item with uuid meet-1 and remark x becomes "meet-1:x", and a null remark prints as
	 * "null".
	 */
	private static String[] remarks(ModTmliData data) {
		String[] rt = new String[data.items.length];
		for (int i = 0; i < rt.length; i++)
			rt[i] = data.items[i].uuid + ":" + data.items[i].remark;
		return rt;
	}
}
