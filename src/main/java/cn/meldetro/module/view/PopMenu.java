/*
 * Popup window inflated from a layout resource, with a transparent background; it is focusable and
 * closes on touches outside it. showAsDropDown shows at once when the anchor is attached to a
 * window. Otherwise it waits for the anchor's next global layout, removes its listener so it fires
 * only once, and then shows.
 */
package cn.meldetro.module.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

@SuppressLint("ViewConstructor")
public class PopMenu extends PopupWindow {

	public PopMenu(final Activity activity, int layoutResID, int width, int height) {

		super(LayoutInflater.from(activity).inflate(layoutResID, null), width, height);

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	@Override
	public void showAsDropDown(final View anchor, final int xoff, final int yoff) {

		// A null window token means the anchor is not attached yet, and showing against it would
		// fail.
		if (anchor.getWindowToken() != null){

			super.showAsDropDown(anchor, xoff, yoff);
		}
		else{

			ViewTreeObserver ob = anchor.getViewTreeObserver();
			ob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {

					ViewTreeObserver ob = anchor.getViewTreeObserver();
					ob.removeGlobalOnLayoutListener(this);
					// PopMenu.super calls PopupWindow's version directly, so this override is not
					// entered again.
					PopMenu.super.showAsDropDown(anchor, xoff, yoff);
				}

			});
		}
	}
}
