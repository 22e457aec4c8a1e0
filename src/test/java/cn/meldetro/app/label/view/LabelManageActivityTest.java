/*
 * Checks the label list screen: the header count, and each label's name, member count and member
 * names. It also covers the colour filter popup, deleting with and without a network, and
 * reloading on the label.refresh broadcast. Deleting is confirmed through a dialog. The tests
 * expect the server record to be removed together with the local one, and expect both to stay when
 * there is no network.
 */
package cn.meldetro.app.label.view;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.meldetro.app.label.LabelHost;
import cn.meldetro.app.label.adapter.LabelManageAdapter;
import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LabelManageActivityTest extends LabelHost {

	@Test
	public void manageListsEveryLabelWithMembersAndCount() throws Exception {
		account();
		List<String> texts = texts(openLabels());
		assertTrue(texts.toString(), texts.contains("共3个标签"));
		assertTrue(texts.contains("客户(2)"));
		// A label's members are shown on one line joined by 、; here they are 客户's two members.
		assertTrue(texts.contains("张三、李四"));
		assertTrue(texts.contains("朋友(2)"));
		assertTrue(texts.contains("同事(1)"));
	}

	@Test
	public void colourFilterShowsOnlyLabelsOfThatColour() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		click(labels, R.id.label_manage_color_btn);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The green filter in the popup leaves only 朋友.
		pop.getContentView().findViewById(R.id.select_green_btn).performClick();
		idle(500);
		List<String> texts = texts(labels);
		assertTrue(texts.toString(), texts.contains("朋友(2)"));
		assertFalse(texts.contains("客户(2)"));
		assertFalse(texts.contains("同事(1)"));
	}

	@Test
	public void deleteConfirmedRemovesLabelOnServerThenLocally() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		row(labels.mListView, R.id.label_name, "客户(2)").findViewById(R.id.item_delete).performClick();
		idle(200);
		assertTrue(dialogText(), dialogText().contains("客户"));
		answer(OK);
		// Deleting runs asynchronously. The test polls for up to 30 s until the label is gone from
		// the server and the local database and the count reads 2.
		assertTrue(idleUntil(() -> server("tags", tagids.get("客户")) == null && localTag("客户") == null
				&& texts(labels).contains("共2个标签"), 30000));
		// The label's membership records on the server go with it.
		assertNull(server("tagcards", tagids.get("客户") + "|" + cids[0]));
		assertFalse(texts(labels).contains("客户(2)"));
	}

	@Test
	public void deleteWithoutNetworkKeepsTheLabel() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		row(labels.mListView, R.id.label_name, "同事(1)").findViewById(R.id.item_delete).performClick();
		idle(200);
		// The network is cut after the dialog opens but before OK, so the check takes place when
		// the delete is confirmed, not when the row's delete button is tapped.
		shadowOf(labels.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		shadowOf(labels.getSystemService(ConnectivityManager.class)).clearAllNetworks();
		answer(OK);
		idle(500);
		assertEquals(labels.getString(R.string.no_network), dialogText());
		assertNotNull(server("tags", tagids.get("同事")));
		assertNotNull(localTag("同事"));
	}

	@Test
	public void refreshBroadcastReloadsTheList() throws Exception {
		account();
		LabelManageActivity labels = openLabels();
		// A label with colour 4 and no members is written only to the local database, without
		// sync, so only the broadcast can make the open list show it.
		ModTag tag = app().localDB.createNewInitLable("家人", "T-new-" + user.uid, 4);
		app().localDB.safePutOne_without_sync(tag);
		labels.sendBroadcast(new Intent("label.refresh"));
		idle(500);
		assertTrue(texts(labels).toString(), texts(labels).contains("共4个标签"));
		boolean shown = false;
		// The new label must appear with an empty member list.
		for (LabelModel one : ((LabelManageAdapter) labels.mListView.getAdapter()).getData())
			shown |= one.getTag().tagname.equals("家人") && one.getCards().isEmpty();
		assertTrue(shown);
	}
}
