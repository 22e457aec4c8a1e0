/*
 * After the base onCreate, calls ClearTopUtility.clearTopImport with mode 0, no id and false; both
 * init hooks do nothing.
 */
package cn.meldetro.app.shortcut;

import android.os.Bundle;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.cleartop.ClearTopUtility;

public class ActivityNotificationDefault extends MCBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClearTopUtility.clearTopImport(this, 0, null, false);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
