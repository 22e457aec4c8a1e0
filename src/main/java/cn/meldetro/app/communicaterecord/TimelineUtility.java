/*
 * Supports the timeline screen: it turns a last-contact time into a day-count label, finds,
 * deletes or edits a card's local notes through localDB, and deletes or edits timeline items.
 * deleteItem and updateItem build a ToolItemDelete or ToolItemUpdate whose constructor starts the
 * work. Type 6 is handled locally at once, while other types send a request through httpUtil with
 * an HttpMumWait listener wrapping the tool, whose onHttpBack then updates timelineMain. Either
 * way the caller's ObjectBack receives whether it succeeded.
 */
package cn.meldetro.app.communicaterecord;

import android.app.Activity;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModTimeline;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.ctrl.timeline.TimelineMain;
import cn.meldetro.module.interfaces.ObjectBack;

import gao.arraylist.ArrayListSort;

public class TimelineUtility {

	// -------------------------------------------------------------------------------------
	// 类功能：显示和处理 timeline 显示
	// -------------------------------------------------------------------------------------

	public static boolean isInput(String io) {
		return "I".equals(io);
	}

	/**
	 * lasttime is in seconds, since it is compared with the current time divided by 1000; a value
	 * of zero or less yields an empty string.
	 */
	public static String getLastTimeShow(Activity activity, long lasttime) {
		String time = "";

		if (lasttime > 0) {
			long l = TimelineMain.dayDist(System.currentTimeMillis() / 1000,	lasttime);
			// Example: l = 3 gives "3" followed by the not-communicated text; l = 1 gives the
			// yesterday text, and 0 or a negative distance gives the today text.
			if (l - 2 >= 0)
				time = l + activity.getString(R.string.days_not_communicate);
			else if (l == 1) {
				time = activity.getString(R.string.days_communicate_yesterday);
			} else {
				time = activity.getString(R.string.days_communicate_today);
			}
		}

		return time;
	}

	/**
	 * Scans the card's notes from localDB in order and returns the first note whose noteid
	 * matches, or null when none does.
	 */
	public static ModNote searchNote(MCApplication mcApp, ModCard card,	String noteid) {
		ArrayListSort<ModNote> al = mcApp.localDB.uiGetNotesOfCard(card);

		for (ModNote i : al)
			if (i.noteid.equals(noteid))
				return i;

		return null;
	}

	public static void deleteNote(MCApplication mcApp, ModCard card,String noteid) {
		ModNote note = searchNote(mcApp, card, noteid);
		if (note != null)
			mcApp.localDB.uiDeleteNote(note);
	}

	public static void updateNote(MCApplication mcApp, ModCard card,
			String noteid, String remark) {

		ModNote note = searchNote(mcApp, card, noteid);
		if (note != null) {
			// A null remark, or one equal to the stored text, skips the database write.
			if (remark != null && !remark.equals(note.note)) {
				note.note = remark;
				mcApp.localDB.uiUpdateNote(note);
			}
		}
	}

	public static void deleteItem(MCBaseActivity activity, ModCard card,int synctype, String uuid, ObjectBack<Boolean> back) {
		new ToolItemDelete(activity, card, synctype, uuid, back);
	}

	public static void updateItem(MCBaseActivity activity, ModCard card,int synctype, String uuid, String remark,	ObjectBack<Boolean> back) {
		new ToolItemUpdate(activity, card, synctype, uuid, remark, back);
	}

	private static class ToolItemDelete implements SameExecute.HttpBack<RtBase> {
		private MCBaseActivity activity;
		private ModCard card;
		private int type;
		private String uuid;
		private ObjectBack<Boolean> back;

		public ToolItemDelete(MCBaseActivity activity, ModCard card,int type, String uuid, ObjectBack<Boolean> back) {
			this.activity = activity;
			this.card = card;
			this.type = type;
			this.uuid = uuid;
			this.back = back;

			// The work starts in the constructor; with a null card nothing is requested and back
			// is never called.
			if (card != null)
				delete();
		}

		@Override
		public void onHttpBack(final RtBase rt, int errcode, String errinfo) {
			// Success needs a non-null reply with result 0; errcode and errinfo are not used.
			onDeleteBack(rt != null && rt.result.intValue() == 0);
		}

		private void delete() {
			// type 6: local note, no server request needed
			if (type == 6) {
				onDeleteBack(true);
			} else {
				// Timestamp in seconds, sent with the delete entry.
				long time = System.currentTimeMillis() / 1000;

				ModTimeline.ModDeleteMeet meet[] = crDelMeet(time);

				HttpMumWait<RtBase, Object> listener = new HttpMumWait<RtBase, Object>(activity, this);
				activity.mcApp.httpUtil.requestTimelineDelete(meet, listener);
			}
		}

		/**
		 * Local data is changed only on success, while back is told the outcome in both cases.
		 */
		private void onDeleteBack(boolean isSucess) {
			if (isSucess) {
				if (type == 6)
					deleteNote(activity.mcApp, card, uuid);
				else
					activity.mcApp.timelineMain.deleteItem(card, type, uuid);
			}

			if (back != null)
				back.onObjectBack(isSucess);
		}

		/**
		 * For type 4 this builds a one-element array holding the uuid and time; for any other type
		 * it returns null.
		 */
		private ModTimeline.ModDeleteMeet[] crDelMeet(long time) {
			ModTimeline.ModDeleteMeet meet[] = null;

			// only meetings (type 4) are sent to the server
			if (type == 4) {
				meet = new ModTimeline.ModDeleteMeet[1];

				meet[0] = new ModTimeline.ModDeleteMeet();
				meet[0].metuuid = uuid;
				meet[0].time = time;
			}

			return meet;
		}
	}

	private static class ToolItemUpdate implements SameExecute.HttpBack<RtBase> {
		private MCBaseActivity activity;
		private ModCard card;
		private int type;
		private String uuid;
		private String remark;
		private ObjectBack<Boolean> back;

		public ToolItemUpdate(MCBaseActivity activity, ModCard card,
				int type, String uuid, String remark,
				ObjectBack<Boolean> back) {
			this.activity = activity;
			this.card = card;
			this.type = type;
			this.uuid = uuid;
			this.remark = remark;
			this.back = back;

			if (card != null)
				update();
		}

		@Override
		public void onHttpBack(final RtBase rt, int errcode, String errinfo) {
			onUpdateBack(rt != null
					&& rt.result.intValue() == 0);
		}

		private void update() {
			// Type 6 notes are updated locally without a server request.
			if (type == 6) {
				onUpdateBack(true);
			} else {
				long time = System.currentTimeMillis() / 1000;

				ModTimeline.ModUpdateMeet meet[] = crUpdateMeet(time);

				HttpMumWait<RtBase, Object> listener = new HttpMumWait<RtBase, Object>(activity, this);
				activity.mcApp.httpUtil.requestTimelineUpdate(meet, listener);
			}
		}

		/**
		 * Applies the remark locally only on success; back always receives the outcome.
		 */
		private void onUpdateBack(boolean isSucess) {
			if (isSucess) {
				if (type == 6)
					updateNote(activity.mcApp, card, uuid, remark);
				else
					activity.mcApp.timelineMain.updateRemark(card, type, uuid, remark);
			}

			if (back != null)
				back.onObjectBack(isSucess);
		}

		private ModTimeline.ModUpdateMeet[] crUpdateMeet(long time) {
			ModTimeline.ModUpdateMeet meet[] = null;

			// Only type 4 carries the uuid, time and remark to the server; other types give null.
			if (type == 4) {
				meet = new ModTimeline.ModUpdateMeet[1];

				meet[0] = new ModTimeline.ModUpdateMeet();
				meet[0].metuuid = uuid;
				meet[0].time = time;
				meet[0].remark = remark;
			}

			return meet;
		}
	}
}
