package cn.meldetro.app.label.view;

import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

import java.util.List;

/**
 * Shows the tags being edited and their member cards.
 */
public interface EditLabelView {
    void showMember(List<ModTag> tags, List<ModCard> cards);
}
