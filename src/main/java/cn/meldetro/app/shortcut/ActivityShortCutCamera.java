/*
 * After the base onCreate, calls ClearTopUtility.clearTopImport with mode 4, no id and false; both
 * init hooks do nothing.
 */
package cn.meldetro.app.shortcut;

import android.os.Bundle;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.cleartop.ClearTopUtility;

public class ActivityShortCutCamera extends MCBaseActivity {
    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClearTopUtility.clearTopImport(this, 4, null, false);
    }
}
