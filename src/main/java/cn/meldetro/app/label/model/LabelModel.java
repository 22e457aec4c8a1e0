/*
 * Pairs one tag with its member cards. Unlike the other carriers, it keeps the list reference it
 * is given instead of copying it.
 */
package cn.meldetro.app.label.model;

import java.io.Serializable;
import java.util.List;

import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

/**
 * 一个标签和它的成员名片
 */
public class LabelModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private ModTag tag;
	private List<ModCard> cards;

	public LabelModel(ModTag tag, List<ModCard> cards) {
		this.tag = tag;
		this.cards = cards;
	}

	public ModTag getTag() {
		return tag;
	}

	public List<ModCard> getCards() {
		return cards;
	}
}
