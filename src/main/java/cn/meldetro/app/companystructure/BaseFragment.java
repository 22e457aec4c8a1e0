/*
 * A fragment base class that inflates its layout once and may hand the same view back when the
 * fragment's view is created again. Subclasses supply the layout id, decide whether to reuse it,
 * and find their views in initView.
 */
package cn.meldetro.app.companystructure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreateView填充getLayoutID()的布局到mLayout，再调用initView()。
 * needNotReloadView()为true时重用已有的mLayout。
 */
public abstract class BaseFragment extends Fragment {
	public View mLayout;

	public abstract int getLayoutID();

	public abstract boolean needNotReloadView();

	public abstract void initView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On reuse, the cached view is removed from its old parent first, because a view with a
		// parent cannot be added to another container.
		if (mLayout != null && needNotReloadView()) {
			ViewGroup parent = (ViewGroup) mLayout.getParent();
			if (parent != null) {
				parent.removeView(mLayout);
			}
			return mLayout;
		}
		mLayout = inflater.inflate(getLayoutID(), container, false);
		// initView runs only after a fresh inflate, with mLayout already set so subclasses can
		// look up views in it. It is skipped when the view is reused.
		initView();
		return mLayout;
	}
}
