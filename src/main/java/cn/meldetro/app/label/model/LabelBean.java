/*
 * A serializable carrier for a list of labels; the constructor copies the given list into a new
 * ArrayList.
 */
package cn.meldetro.app.label.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 在界面之间传递的标签列表
 */
public class LabelBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<LabelModel> data;

	public LabelBean(List<LabelModel> data) {
		this.data = new ArrayList<LabelModel>(data);
	}

	public List<LabelModel> getData() {
		return data;
	}
}
