package cn.meldetro.app.label.presenter;

import cn.meldetro.app.label.model.LabelModel;

import java.util.ArrayList;

/**
 * Loads the labels, runs the color filter popup and switches between the full list and the search
 * results.
 */
public interface LabelPresenter {
	
	void getTags();
	
	void showColor();
	
	void setColor(int color);
	
	void setSearchResult(ArrayList<LabelModel> list);
	
	void resetColorWidget();

}
