/*
 * Turns tag data into display values for a label list row, and deletes a tag. The text helpers
 * format a card count and a joined name list, and three switches map a tag's tagcolor to an icon,
 * a background drawable and a color resource. delTag marks the tag and its tag-card links, sends
 * them to the server and, on success, passes them to a background task. That task removes them
 * from the local database, drops the row from the adapter and broadcasts a refresh. On failure
 * delTag restores the marked fields and shows the error.
 */
package cn.meldetro.app.label.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.adapter.LabelManageAdapter;
import cn.meldetro.app.label.view.LabelManageActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.ModTagcard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.DataItemResult;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;
import java.util.List;

public class LabelItemImpl implements LabelItem {
	
	/**
	 * Cast to MCBaseActivity for app services and to LabelManageActivity for the list and the
	 * dialog, so delTag needs a context that is both.
	 */
	private Context mContext;
	private RecyclerView.Adapter mAdapter;
	
	public LabelItemImpl() {
		
	}
	
	public LabelItemImpl(Context context, RecyclerView.Adapter adapter) {
		mContext = context;
		mAdapter = adapter;
	}

	@Override
	public String num(int size) {
		StringBuffer name = new StringBuffer();
		name.append("("+size+")");
		return name.toString();
	}

	/**
	 * Joins card names with the "、" separator and adds none after the last: names A, B, C give
	 * "A、B、C", and an empty list gives an empty string.
	 */
	@Override
	public String member(List<ModCard> cards) {
		StringBuffer member = new StringBuffer();
		int size = cards.size();
		for (int i = 0; i < size; i++) {
			ModCard card = cards.get(i);
			if (i < size-1) {
				member.append(card.name+"、");
			} else {
				member.append(card.name);
			}
		}
		return member.toString();
	}

	@Override
	public int color(ModTag tag) {
		// Starts at the gray icon, so every tagcolor value outside 2 to 5, not only 0 and 1, falls
		// back to it.
		int ret = R.drawable.huif_icon;
		switch (tag.tagcolor) {
		case 0:
			ret = R.drawable.huif_icon;
			break;
		case 1:
			ret = R.drawable.huif_icon;
			break;
		case 2:
			ret = R.drawable.hongf_icon;
			break;
		case 3:
			ret = R.drawable.lvf_icon;
			break;
		case 4:
			ret = R.drawable.juf_icon;
			break;
		case 5:
			ret = R.drawable.zif_icon;
			break;
		}
		return ret;
	}

	/**
	 * Value 1 and every value outside 1 to 5 share the gray tip drawable; tagColor below uses the
	 * same mapping for color resources.
	 */
	@Override
	public int drawable(ModTag tag) {
		int drawable;
		switch (tag.tagcolor) {
		case 1:
			drawable = R.drawable.tip_hui;
			break;
		case 2:
			drawable = R.drawable.tip_red;
			break;
		case 3:
			drawable = R.drawable.tip_green;
			break;
		case 4:
			drawable = R.drawable.tip_orange;
			break;
		case 5:
			drawable = R.drawable.tip_zi;
			break;
		default:
			drawable = R.drawable.tip_hui;
			break;
		}
		return drawable;
	}

	@Override
	public int tagColor(ModTag tag) {
		int color;
		switch (tag.tagcolor) {
		case 1:
			color = R.color.gray_label_color;
			break;
		case 2:
			color = R.color.red_label_color;
			break;
		case 3:
			color = R.color.green_label_color;
			break;
		case 4:
			color = R.color.orange_label_color;
			break;
		case 5:
			color = R.color.purple_label_color;
			break;
		default:
			color = R.color.gray_label_color;
			break;
		}
		return color;
	}

	@Override
	public void delTag(final ModTag tag, final int position) {
		((LabelManageActivity)mContext).mListView.closeMenu();
		final  ModTag[] tags = new ModTag[]{tag};
		final ModTag[] oldTags = new ModTag[tags.length];
		// Looks up the tag-card links belonging to the tag, so they are sent and deleted together
		// with it.
		final ArrayList<ModTagcard> mTagardsList = ((MCBaseActivity)mContext).mcApp.localDB.getDeleteTagCards(tags);
		final ModTagcard[] tagcards = mTagardsList.toArray(new ModTagcard[mTagardsList.size()]);
		final ModTagcard[] oldTagcards = tagcards.clone();
		
		for (int i = 0; i < tags.length; ++i) {
		   // Snapshots each tag before operation and updatetime change, so the failure branch can
		   // copy the old values back.
		   oldTags[i] = (ModTag) tags[i].clone();
			
			tags[i].operation = 2;
			tags[i].updatetime = ((MCBaseActivity)mContext).mcApp.netTime.getNetTime();
		}
		
		for (int i = 0; i < tagcards.length; ++i) {
			// oldTagcards starts as a shallow copy holding the same objects as tagcards; replacing
			// each slot with a clone before the fields change keeps the earlier values for
			// restoring.
			oldTagcards[i] = (ModTagcard) oldTagcards[i].clone();
			
			tagcards[i].operation = 2;
			tagcards[i].updatetime = ((MCBaseActivity)mContext).mcApp.netTime.getNetTime();
		}
		
		((MCBaseActivity)mContext).mcApp.httpUtil.requestHttp(null, tags, tagcards, null, new SameExecute.HttpBack<RtBase>() {

			@Override
			public void onHttpBack(RtBase rt, int action, String tag) {
				// A null response and a nonzero result both count as failure; the two marked
				// fields go back to their earlier values.
				if (rt == null || rt.result != 0) {
					for (int i = 0; i < tags.length; ++i) {
						tags[i].operation = oldTags[i].operation;
						tags[i].updatetime = oldTags[i].updatetime;
					}

					for (int i = 0; i < tagcards.length; ++i) {
						tagcards[i].operation = oldTagcards[i].operation;
						tagcards[i].updatetime = oldTagcards[i].updatetime;
					}
					
					// With no response there is no server message, so the local delete-failure
					// text is shown.
					String errinfo = rt != null ? rt.errinfo : mContext.getResources().getString(R.string.label_delete_fail_tips);
					((LabelManageActivity)mContext).showDialog(errinfo);
					
					return;
				}
				
				// Only the first tag is passed because tags always holds one; mTagardsList holds
				// the same objects already marked.
				new DeleteTask(tags[0], mTagardsList, position).execute();
				
			}
		});
		
		
	}
	
	/**
	 * 删除
	 *
	 */
	private class DeleteTask extends SilentTask {
		private int position;
		private ModTag tag;
		private ArrayList<ModTagcard> tagards;
		private ArrayList<String> selectTagIds;
		public DeleteTask(ModTag tag, ArrayList<ModTagcard> tagards, int position) {
			this.tag = tag;
			this.tagards = tagards;
			this.position = position;
		}
		
		@Override
		protected DataItemResult doInBackground(String... params) {
			
			selectTagIds = new ArrayList<String>();
			ArrayListSort<ModTag> ModTags = new ArrayListSort<>(1);
			ModTags.add(tag);
			((MCBaseActivity)mContext).mcApp.localDB.uiDeleteTags(ModTags, tagards);
			
			for (ModTag tag : ModTags) {
				selectTagIds.add(tag.tagid);
			}
			((MCBaseActivity)mContext).mcApp.localDB.uiDeleteHistoryTag(selectTagIds);
			return null;
		}
		
		@Override
		protected void onTaskFinished(DataItemResult result) {
            ((LabelManageAdapter) mAdapter).onItemLeftMove(position);
			
			// Removing the row shifts the positions of the rows after it, so every remaining item
			// is rebound.
			int size = mAdapter.getItemCount();
			mAdapter.notifyItemRangeChanged(0, size);
			
			Intent intent = new Intent();
			intent.setAction("label.refresh");
			mContext.sendBroadcast(intent);
		}
	}

}
