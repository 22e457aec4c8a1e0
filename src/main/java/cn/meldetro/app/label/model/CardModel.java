/*
 * A serializable carrier for a list of cards; the constructor copies the given list into a new
 * ArrayList.
 */
package cn.meldetro.app.label.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.meldetro.ctrl.models.ModCard;

/**
 * 在界面之间传递的名片列表
 */
public class CardModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<ModCard> cards;

	public CardModel(List<ModCard> cards) {
		this.cards = new ArrayList<ModCard>(cards);
	}

	public List<ModCard> getCards() {
		return cards;
	}
}
