/*
 * Checks that the bundled ad page is unpacked to a non-empty 0.0/index.html, and how getRestTime
 * derives a card's remaining ad seconds from m_ad_duration and the card's createtime on the net
 * clock.
 */
package cn.meldetro.ctrl.api;

import org.junit.Test;

import java.io.File;

import cn.meldetro.app.HostRun;
import cn.meldetro.ctrl.models.ModCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdvertisementApiTest extends HostRun {

	@Test
	public void theBuiltInAdIsUnpackedAndItsTimeRuns() throws Exception {
		File index = AdvertisementApi.getPath(app());
		assertTrue(index.getPath().endsWith("0.0/index.html") && index.length() > 0);

		// the ad switch is off in this build, so a new card shows no ad time
		assertEquals(0, app().system.m_ad_duration.intValue());
		ModCard card = new ModCard();
		card.createtime = app().netTime.getNetTime();
		assertEquals(0, AdvertisementApi.getRestTime(app(), card));
		app().system.m_ad_duration = 10;
		card.createtime = app().netTime.getNetTime() - 4;
		// Duration 10 and a card created 4 seconds ago: 10 − 4 leaves 6.
		assertEquals(6, AdvertisementApi.getRestTime(app(), card));
		// With _sortid 35 the same card gets no ad time at all.
		card._sortid = 35;
		assertEquals(0, AdvertisementApi.getRestTime(app(), card));
	}
}
