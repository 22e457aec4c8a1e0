/*
 * Receives update results from HttpUtil and refreshes FragmentMain's list or notice on the UI
 * thread.
 */
package cn.meldetro.app.main;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.http.HttpUtil;

public class ListenerUpdateAll implements HttpUtil.UpdateAll {
	private FragmentMain fragment;

	public ListenerUpdateAll(FragmentMain fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onUpdateAll(int addCards, int addTags, int addTagcards, int addNotice) {
		// Refreshes when any cards, tags or tag links were added (addTagcards = 2 alone is enough)
		// or when the first-sync refresh flag is set. addNotice alone does not trigger it.
		if (addCards > 0 || addTagcards > 0 || addTags > 0 || ((MCBaseActivity) fragment.getActivity()).mcApp.other2.firstSyncNeedRefresh) {
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainUtility.refreshMainActivity(fragment);
				}
			});
		}
	}

	@Override
	public void onUpdateNotice(String type, String mess) {
		// Notices with a null type are dropped.
		if (type != null) {
			fragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MainUtility.refreshMainNotice(fragment, type, mess);
				}
			});
		}
	}
}
