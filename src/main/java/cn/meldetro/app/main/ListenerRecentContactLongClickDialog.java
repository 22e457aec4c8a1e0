/*
 * Handles the long-press menu for a card in ActivityRecentPhoto. Item 0 opens the card, item 1
 * asks for confirmation and then deletes it, and item 2 edits the card's groups. Group edits come
 * back through onPositiveBtn from the AddTagListener created here, which uses this object as its
 * callback.
 */
package cn.meldetro.app.main;

import android.content.DialogInterface;

import cn.meldetro.app.carddetail.AddTagListener;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.db.LocalDB;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

import java.util.ArrayList;

public class ListenerRecentContactLongClickDialog implements DialogInterface.OnClickListener, DefineFace, AddTagListener.OnSelectedTag {

	private static final int SCAN_CONTACT = 0;
	private static final int DELETE_CONTACT = 1;
	private static final int MODIFY_GROUP = 2;
	private ActivityRecentPhoto activity;
	private ModCard modCard;

	public ListenerRecentContactLongClickDialog(ActivityRecentPhoto activity, ModCard modCard) {
		this.activity = activity;
		this.modCard = modCard;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
			case SCAN_CONTACT:
				int state = activity.mcApp.uidata.getCardState(modCard);
				// Only card states 3 and 5 open a screen, the detail view and the processing view
				// respectively. Any other state does nothing.
				switch (state) {
					case 3:
						ActivityRecentPhoto.showDetail(activity, modCard);
						break;
					case 5:
						ActivityRecentPhoto.showProcessing(activity, modCard);
						break;
				}
				break;
			case DELETE_CONTACT:
				StringBuilder sb = new StringBuilder(activity.getString(R.string.delete)).append(modCard.name).append("?");

				activity.showDialog(R.string.delete_contact, sb.toString(), null, null, R.string.delete, null, R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// After deletion, the selected tag is reset to the one found by id
								// " new " and the UI data is rebuilt before the adapter and layout
								// refresh, so the list drops the removed card.
								activity.mcApp.localDB.uiDeleteCard(modCard);
								ModTag tag = activity.mcApp.localDB.uiFindTagById(" new ");
								activity.mcApp.uidata.setSelectedTag(tag);
								activity.mcApp.uidata.updateData();
								activity.getContactAdapter().notifyDataSetChanged();
								activity.reshLayout();
								activity.showShortToast(R.string.delete_success);
								break;
						}
					}
				}, null);
				break;
			case MODIFY_GROUP:
				AddTagListener addTagListener = new AddTagListener(activity, modCard, this);
				addTagListener.onAddTag();
				break;
		}
	}

	@Override
	public void onPositiveBtn(ArrayList<ModTag> selects, LocalDB.TagsAndBools tagAndBools) {
		// Saves the tag memberships chosen in the dialog. The selects list is not read here.
		activity.mcApp.localDB.uiUpdateTagcards(modCard, tagAndBools);
		activity.showShortToast(R.string.modify_group_success);
	}
}
