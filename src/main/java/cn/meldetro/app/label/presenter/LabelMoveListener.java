package cn.meldetro.app.label.presenter;

public interface LabelMoveListener {
	
	/**
	 * Receives the adapter position of the row to take out of the list.
	 */
	void onItemLeftMove(int position);
	
}
