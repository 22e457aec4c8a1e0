/*
 * Declares helpers that turn a tag, a card list or a length into text, color or drawable values,
 * plus tag deletion.
 */
package cn.meldetro.app.label.presenter;

import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

import java.util.List;

public interface LabelItem{

	public void delTag(ModTag tag, int length);

	public String num(int length);

	public String member(List<ModCard> cards);

	public int color(ModTag tag);

	public int tagColor(ModTag tag);

	public int drawable(ModTag tag);
}
