/*
 * Contract for switching search mode on and off and reaching the search window that mode uses.
 */
package cn.meldetro.app.label.presenter;

import cn.meldetro.app.label.view.SearchLabelMergeWindow;
import cn.meldetro.app.label.view.SearchWindow;

public interface SearchPresenter {
	
	void search(boolean toSearch);
	
	boolean isSearchMode();
	
	SearchWindow getWindow();
	
	SearchLabelMergeWindow getLabelMergeWindow();
	
}
