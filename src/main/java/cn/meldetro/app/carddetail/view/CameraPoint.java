/*
 * A mutable pair of float coordinates, both starting at 0.
 */
package cn.meldetro.app.carddetail.view;

/**
 * 裁切名片时的一个锚点.
 */
public class CameraPoint {
	private float x;
	private float y;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
