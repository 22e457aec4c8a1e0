/*
 * Contract between the label edit screen and its presenter: loading members, reading the tag name
 * and colors, picking a color, and saving.
 */
package cn.meldetro.app.label.presenter;

import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

import java.io.Serializable;
import java.util.List;

public interface EditLabelPresenter {

	int getLocalColor();

	int getColor();

	String getTagName(List<ModTag> tags);

	void getMember(Serializable model);

	void save(String tagName, int color, List<ModTag> tags,
			List<ModCard> members);
	
	void colorFilter();

}
