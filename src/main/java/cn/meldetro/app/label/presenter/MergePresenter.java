/*
 * Two-call contract for showing and hiding a merge view.
 */
package cn.meldetro.app.label.presenter;

public interface MergePresenter {
	
	void showMerge();
	
	void hideMerge();
	
}
