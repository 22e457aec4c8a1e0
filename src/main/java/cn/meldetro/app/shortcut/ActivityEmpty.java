/*
 * Shows nothing: onCreate runs the base setup and then finishes at once, and both init hooks do
 * nothing.
 */
package cn.meldetro.app.shortcut;

import android.os.Bundle;

import cn.meldetro.app.MCBaseActivity;

public class ActivityEmpty extends MCBaseActivity {
    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
