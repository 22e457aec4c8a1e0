/*
 * Scrolls a list to the section for a touched index letter, using the app's letter-to-position
 * table.
 */
package cn.meldetro.app.label.presenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.uidata.UIDataUtil;
import cn.meldetro.framework.view.MyLetterListView;

public class LetterListener implements MyLetterListView.OnTouchLetterChangeListener {
	
	private Context context;
	private RecyclerView listView;

	public LetterListener(Context context, RecyclerView listView) {
		this.context = context;
		this.listView = listView;
	}

	@Override
	public void onTouchLetterChange(String first, int oldFirst) {
	    // Offset for one header row above the data items, so table position p maps to list
	    // position p + 1.
	    int headerNum = 1;
		char f = first.charAt(0);
		int position = ((MCBaseActivity)context).mcApp.uidata.getLetterPosition(UIDataUtil.sub_char2num(f));
		moveToPosition(position + headerNum);
	}
	
	private void moveToPosition(int n) {
        int firstItem = ((LinearLayoutManager)listView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastItem = ((LinearLayoutManager)listView.getLayoutManager()).findLastVisibleItemPosition();
        
        // A target at or above the first visible row, or below the last, uses scrollToPosition. A
        // visible target is scrolled by its child's top so it lands at the top: with firstItem 10
        // and n 13, child 3 is read.
        if (n <= firstItem) {
        	listView.scrollToPosition(n);
        } else if (n <= lastItem) {
            View view = listView.getChildAt(n - firstItem);
            if (view != null) {
                int top = view.getTop();
                listView.scrollBy(0, top);
            }
        } else {
        	listView.scrollToPosition(n);
        }
        
    }

}
