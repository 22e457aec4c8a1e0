/*
 * Checks that ContactApi.getSearchCards merges the phone's contacts with the synced cards.
 * ContactsStub is registered as the contacts provider. A contact with the same name and number as
 * a stored card appears once, as that card, while other contacts come back with a cid starting
 * with ModCard.CONTACTS_PREFIX.
 */
package cn.meldetro.app.search;

import android.provider.ContactsContract;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.stub.contacts.ContactsStub;

import static org.junit.Assert.assertEquals;

public class SearchContactsTest extends CardsHost {

	@Test
	public void aPhoneContactWhoIsAStoredCardIsListedOnce() throws Exception {
		// Registers the stub provider before any contact is added or read.
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		account();
		card("王五", "经理", "五金公司", "13900001111", "", 0, 0);
		download();
		ContactsStub.add(app().getContentResolver(), "王五", "13900001111");
		ContactsStub.add(app().getContentResolver(), "赵六", "13900002222");
		List<String> found = new ArrayList<String>();
		for (ModCard one : ContactApi.getSearchCards(app()))
			found.add(one.name + (one.cid.startsWith(ModCard.CONTACTS_PREFIX) ? "(通讯录)" : ""));
		assertEquals(2, found.size());
		assertEquals(true, found.contains("王五") && found.contains("赵六(通讯录)"));
	}
}
