/*
 * Runs the contact search on a background thread and hands the resulting cards to the registered
 * callback on the main thread. The isRun flag makes overlapping calls return at once instead of
 * starting a second search.
 */
package cn.meldetro.ctrl.util;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.cache2.ThreadOrMain;
import cn.meldetro.ctrl.models.ModCard;

import java.util.List;

public class SearchContact {

	// 是否在搜索
	private volatile boolean isRun = false;

	// 接口
	private SearchsSysContactBack back;

	/**************************************************************************
	 * public interface
	 **************************************************************************/

	public void addContact(final MCApplication context) {
		if (isRun) {
			return;
		}
		isRun = true;

		new Thread() {
			public void run() {
				final List<ModCard> cards;
				try {
					// The finally clears the flag even if the search throws, so later searches are
					// not blocked.
					cards = ContactApi.getSearchCards(context);
				} finally {
					isRun = false;
				}
				// The callback field is read when the main-thread task runs, so a callback set or
				// cleared in the meantime is the one used.
				ThreadOrMain.runMain(context.handler, new Runnable() {
					@Override
					public void run() {
						if (back != null)
							back.addContactToList(cards);
					}
				});
			}
		}.start();
	}

	public SearchsSysContactBack getBack() {
		return back;
	}

	public void setBack(SearchsSysContactBack back) {
		this.back = back;
	}

	/**************************************************************************
	 * back
	 **************************************************************************/

	public interface SearchsSysContactBack {
		public void addContactToList(List<ModCard> back);
	}

}
