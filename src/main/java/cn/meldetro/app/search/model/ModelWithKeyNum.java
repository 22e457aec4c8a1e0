package cn.meldetro.app.search.model;

import cn.meldetro.ctrl.models.ModCard;

/**
 * A search hit: the card, how many keywords it matched and the position of the matched tag.
 */
public class ModelWithKeyNum {
    public ModCard modCard;
    public int keyNum;
    public int tagPos;
}
