/*
 * A mutable pair of an int code and its display text. The code starts at 0 and the text at null.
 */
package cn.meldetro.app.carddetail.view;

/**
 * 右上角菜单的一项: 功能代码与显示文字.
 */
public class RightSelectItem {
	private int code;
	private String value;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
