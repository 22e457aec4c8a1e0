/*
 * Reads the old card's tag ids when constructed and adds those tags to the first other card passed
 * to onUploadCard. The list is then cleared, so every later call returns at once.
 */
package cn.meldetro.app.camera;

import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

import java.util.List;

/**
 * 重拍名片时把旧名片的标签加到新拍的名片上。
 * 旧名片在上传新名片时被删除(连同标签关系)，所以标签在打开相机时先记下。
 */
public class ModuleAdd2tag {
	private ActivityCamera activity;
	private ModCard oldCard;
	private List<String> tagids;

	public ModuleAdd2tag(ActivityCamera activity, ModCard oldCard) {
		this.activity = activity;
		this.oldCard = oldCard;
		if (oldCard != null) {
			// With a null old card, tagids stays null. onUploadCard then returns before it reaches
			// oldCard.cid.
			tagids = activity.mcApp.localDB.uiGetCardTags(oldCard);
		}
	}

	/**
	 * 每张名片只加一次；补拍旧名片自己的背面时不加。
	 */
	public void onUploadCard(ModCard card) {
		if (card == null || tagids == null || card.cid.equals(oldCard.cid)) {
			return;
		}
		for (String id : tagids) {
			ModTag tag = activity.mcApp.localDB.uiFindTagById(id);
			// Ids whose tag can no longer be found are skipped.
			if (tag != null) {
				activity.mcApp.localDB.uiAddTagcard(tag, card);
			}
		}
		// Clearing the list makes the copy happen once.
		tagids = null;
	}
}
