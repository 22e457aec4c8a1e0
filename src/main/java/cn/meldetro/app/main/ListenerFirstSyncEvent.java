/*
 * Drives the progress and retry dialogs for the first sync on behalf of FragmentMain. Sync events
 * arrive from mcApp.firstSync between onStart and onStop. A start shows a progress dialog and an
 * end cancels it. A failure offers one retry, and confirming it starts a sync at once. Both
 * dialogs are created once and reused.
 */
package cn.meldetro.app.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.assistant.FirstSync;

public class ListenerFirstSyncEvent implements FirstSync.FirstSyncEvent, DialogInterface.OnClickListener {
	private FragmentMain fragment;
	private MCApplication mcApp;
	private AlertDialog failDialog;
	private ProgressDialog progressDialog;
	/**
	 * Set once a retry is confirmed. After that, failures mark the empty list as refreshable
	 * instead of prompting again.
	 */
	private boolean hasDownloadOnce;

	ListenerFirstSyncEvent(FragmentMain fragment) {
		this.fragment = fragment;
		mcApp = ((MCBaseActivity) fragment.getActivity()).mcApp;
	}

	@Override
	public void onFirstSyncEvent(int event) {
		switch (event) {
			case -1:
				// A failure is handled only while the progress dialog is showing, so a failure
				// with no visible progress is ignored.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					if (!hasDownloadOnce) {
						if (failDialog == null) {
							failDialog =
							((MCBaseActivity) fragment.getActivity()).showDialog(R.string.download_failure, R.string.resume_download_confirm, null, null, R.string.ok, null,
							                                                     null, this, null);
						} else {
							failDialog.show();
						}
					} else {
						MainUtility.setEmptyRefreshList(fragment, true);
					}
				}
				break;
			case 0:
				// Users whose user_status is 1 get neither a progress dialog nor a list change.
				if (mcApp.user.user_status != 1) {
					if (failDialog != null && failDialog.isShowing()) {
						failDialog.dismiss();
					}
					if (progressDialog != null) {
						progressDialog.show();
					} else {
						progressDialog =
						((MCBaseActivity) fragment.getActivity())
						.showProgressDialog(R.string.please_wait, fragment.getResources().getString(R.string.data_downloading), true, false, null);
					}
					MainUtility.setEmptyRefreshList(fragment, false);
				}
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			mcApp.sync.syncImmediately();
			if (failDialog != null && failDialog.isShowing()) {
				failDialog.dismiss();
			}
			hasDownloadOnce = true;
		}
	}

	/**
	 * Must be paired with onStop, because unregistering takes no argument.
	 */
	public void onStart() {
		mcApp.firstSync.registerFirstSyncEvent(this);
	}

	public void onStop() {
		mcApp.firstSync.unregisterFirstSyncEvent();
	}
}
