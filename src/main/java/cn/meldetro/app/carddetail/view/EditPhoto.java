/*
 * Plain holder of float measurements for the crop screen: the image's width and height, its four
 * margins, the edit area's size and the source size. Every field starts at 0. The setters store
 * any value without checks, so negative or inconsistent sizes are kept as given. The getters and
 * setters keep the fields' underscored names, and renaming them would change the names that any
 * lookup by method name sees.
 */
package cn.meldetro.app.carddetail.view;

/**
 * 裁切界面中名片图片的尺寸与留白 (CardDetailUtility.getPropertyString 按 getXxx 读取).
 */
public class EditPhoto {
	private float width;
	private float height;
	private float left_space;
	private float right_space;
	private float top_space;
	private float bottom_space;
	private float editphoto_area_width;
	private float editphoto_area_height;
	private float source_width;
	private float source_height;

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getLeft_space() {
		return left_space;
	}

	public void setLeft_space(float left_space) {
		this.left_space = left_space;
	}

	public float getRight_space() {
		return right_space;
	}

	public void setRight_space(float right_space) {
		this.right_space = right_space;
	}

	public float getTop_space() {
		return top_space;
	}

	public void setTop_space(float top_space) {
		this.top_space = top_space;
	}

	public float getBottom_space() {
		return bottom_space;
	}

	public void setBottom_space(float bottom_space) {
		this.bottom_space = bottom_space;
	}

	public float getEditphoto_area_width() {
		return editphoto_area_width;
	}

	public void setEditphoto_area_width(float editphoto_area_width) {
		this.editphoto_area_width = editphoto_area_width;
	}

	public float getEditphoto_area_height() {
		return editphoto_area_height;
	}

	public void setEditphoto_area_height(float editphoto_area_height) {
		this.editphoto_area_height = editphoto_area_height;
	}

	public float getSource_width() {
		return source_width;
	}

	public void setSource_width(float source_width) {
		this.source_width = source_width;
	}

	public float getSource_height() {
		return source_height;
	}

	public void setSource_height(float source_height) {
		this.source_height = source_height;
	}
}
