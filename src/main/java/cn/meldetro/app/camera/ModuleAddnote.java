/*
 * Reads the old card's notes when constructed and copies them to the first other card passed to
 * onUploadCard. The list is then cleared, so every later call returns at once.
 */
package cn.meldetro.app.camera;

import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModNote;

import gao.arraylist.ArrayListSort;

/**
 * 重拍名片时把旧名片的备注复制到新拍的名片上。
 * 旧名片在上传新名片时被删除(连同备注)，所以备注在打开相机时先记下。
 */
public class ModuleAddnote {
	private ActivityCamera activity;
	private ModCard oldCard;
	private ArrayListSort<ModNote> notes;

	public ModuleAddnote(ActivityCamera activity, ModCard oldCard) {
		this.activity = activity;
		this.oldCard = oldCard;
		if (oldCard != null) {
			// With a null old card, notes stays null. onUploadCard then returns before it reaches
			// oldCard.cid.
			notes = activity.mcApp.localDB.uiGetNotesOfCard(oldCard);
		}
	}

	/**
	 * 每张名片只复制一次；补拍旧名片自己的背面时不复制。
	 */
	public void onUploadCard(ModCard card) {
		if (card == null || notes == null || card.cid.equals(oldCard.cid)) {
			return;
		}
		// An empty list makes no database call, but it is still cleared below.
		if (notes.size() > 0) {
			activity.mcApp.localDB.uiAddNotes(card, notes);
		}
		notes = null;
	}
}
