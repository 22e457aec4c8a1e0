/*
 * Callback that receives a clicked view and its adapter position.
 */
package cn.meldetro.app.label.presenter;

import android.view.View;

public interface ItemClickListener {

    public void onItemClick(View view, int position);

}
