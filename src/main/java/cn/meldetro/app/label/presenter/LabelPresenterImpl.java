/*
 * Loads tags with their cards from the local database and hands them to the view, optionally
 * filtered by a tag color chosen in a popup. Without held search results, a color choice reloads
 * the matching tags from the database. After setSearchResult receives a list, a choice filters
 * that list in memory instead. Both paths end in mView.showTags, with true as the second argument
 * for any color-driven load.
 */
package cn.meldetro.app.label.presenter;

import android.widget.ImageView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.model.LabelModel;
import cn.meldetro.app.label.view.LabelUIView;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.task.SilentTask;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.view.ColorSelectPopupWindow;
import cn.meldetro.framework.view.ColorSelectWidget;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;
import java.util.List;

public class LabelPresenterImpl  implements LabelPresenter{

	private MCBaseActivity mActivity;
	private LabelUIView mView;
	
	/**
	 * Search results set by setSearchResult; filtered on a color choice while mIsSearchResult is
	 * true.
	 */
	private ArrayList<LabelModel> mResult;
	
	// tag
	private final int TAG_ALL_COLOR = 100;
	/**
	 * Same values as the tagcolor cases handled in LabelItemImpl; TAG_ALL_COLOR lies outside them
	 * and means no color filter.
	 */
	private final int TAG_COLOR_GRAY = 1;
	private final int TAG_COLOR_RED = 2;
	private final int TAG_COLOR_GREEN = 3;
	private final int TAG_COLOR_ORANGE = 4;
	private final int TAG_COLOR_PURPLE = 5;
	private boolean mIsSearchResult = false;
	private ColorSelectPopupWindow mPopDialog;
	private ColorSelectWidget mWidget;
	
	public LabelPresenterImpl(MCBaseActivity a, LabelUIView view) {
		mActivity = a;
		mView = view;
	}
	
	@Override
	public void getTags() {
		// Uses the no-argument task, so all colors load and showTags gets false.
		new LabelTask().execute();
		
	}
	
	/**
	 * 显示颜色选择弹出框
	 */
	public void showColor(){
		// The popup and its widget are built on the first call and kept; later calls only show the
		// same window.
		if(mPopDialog == null){
			mPopDialog = new ColorSelectPopupWindow(mActivity);
			mWidget = mPopDialog.getWidget();
			mPopDialog.setType(0);
			mPopDialog.setSelectEvent(new ColorSelectWidget.SelectEvent(){

				@Override
				public void selectNoLimitBtn(ImageView iv) {
					onColorBtnSelect(iv, TAG_ALL_COLOR, true);
				}

				@Override
				public void selectGrayBtn(ImageView iv) {
					onColorBtnSelect(iv, TAG_COLOR_GRAY, false);
				}

				@Override
				public void selectRedBtn(ImageView iv) {
					onColorBtnSelect(iv, TAG_COLOR_RED, false);
				}

				@Override
				public void selectGreenBtn(ImageView iv) {
					onColorBtnSelect(iv, TAG_COLOR_GREEN, false);
				}

				@Override
				public void selectOrangeBtn(ImageView iv) {
					onColorBtnSelect(iv, TAG_COLOR_ORANGE, false);
				}

				@Override
				public void selectPurpleBtn(ImageView iv) {
					onColorBtnSelect(iv, TAG_COLOR_PURPLE, false);
				}
				
			});
		}else
			mPopDialog.showWindow();
	}
	
	private void onColorBtnSelect(ImageView View, int tag, boolean isNoLimit) {
		// Marks the pressed button and closes the popup before starting the load, which reports to
		// the view when finished.
		mWidget.setSelectColorCheck(View, isNoLimit);
		mPopDialog.dismiss();
		if(mIsSearchResult){
			new LabelSearchFilterTask(tag, mResult).execute();
		}else{
			new LabelTask(tag).execute();
		}
	}

	@Override
	public void setColor(int color) {
        // Only the no-filter value has an effect, and only once showColor has created the widget.
        if (color == TAG_ALL_COLOR && mWidget != null) {
            mWidget.setSelectColorCheck(null , true);
        }
	}

	@Override
	public void setSearchResult(ArrayList<LabelModel> list) {
		// Passing null leaves search mode, so later color choices reload from the database.
		if (list != null) {
			mIsSearchResult = true;
			mResult = list;
		} else {
			mIsSearchResult = false;
			mResult = null;
		}
	}

	@Override
	public void resetColorWidget() {
		if (mWidget != null) {
			mWidget.setSelectColorCheck(null , true);
		}
	}

	private class LabelTask extends SilentTask {
		
		private int color = TAG_ALL_COLOR;
		private boolean search = false;
		private ArrayList<LabelModel> mList = new ArrayList<LabelModel>();
		
		public LabelTask() {
		}
		
		/**
		 * A color-specific load sets search, so the view is told the list is filtered.
		 */
		public LabelTask(int color) {
			this.color = color;
			search  = true;
		}

		@Override
		protected DataItemResult doInBackground(String... params) {
			
			// One card query runs per tag: 5 tags of the chosen color cost 5 uiGetTagCards calls.
			ArrayListSort<ModTag> tags = mActivity.mcApp.localDB.uiGetColorTags(color);
			for(ModTag tag : tags) {
				List<ModCard> cards = mActivity.mcApp.localDB.uiGetTagCards(tag.tagid);
				LabelModel model = new LabelModel(tag, cards);
				mList.add(model);
			}
			
			return null;
		}
		
		protected void onTaskFinished(DataItemResult result ) {
			mView.showTags(mList, search);
		}
	}
	
	private class LabelSearchFilterTask extends SilentTask {
		private int color = TAG_ALL_COLOR;
		private ArrayList<LabelModel> mList;
		
		public LabelSearchFilterTask(int color, ArrayList<LabelModel> list) {
			this.color = color;
			this.mList = list;
		}

		@Override
		protected DataItemResult doInBackground(String... params) {
			
			// TAG_ALL_COLOR or a null list leaves mList as given; otherwise color 2, for example,
			// keeps only models whose tag has tagcolor 2, in their original order.
			if (color != TAG_ALL_COLOR && mList != null) {
				ArrayList<LabelModel> tmp = new ArrayList<LabelModel>();
				for (LabelModel one : mList) {
					if (one.getTag().tagcolor == color) {
						tmp.add(one);
					}
				}
				mList = tmp;
			}
			
			return null;
		}
		
		protected void onTaskFinished(DataItemResult result ) {
			mView.showTags(mList, true);
		}
	}
	
}
