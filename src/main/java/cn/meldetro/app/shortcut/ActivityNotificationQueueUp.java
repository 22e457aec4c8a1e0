/*
 * Runs the base onCreate, reads the id list at index 1 of the sync notification counts, and hands
 * off to ClearTopUtility.clearTopImport; the init hooks are empty.
 */
package cn.meldetro.app.shortcut;

import android.os.Bundle;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.cleartop.ClearTopUtility;

import java.util.ArrayList;

//正在排队通知，弹出
public class ActivityNotificationQueueUp extends MCBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> ids = mcApp.syncNotification.getNums()[1];
        // Exactly one id uses mode 3 with that id; zero or several use mode 2.
        if (ids.size() == 1) {
            ClearTopUtility.clearTopImport(this, 3, ids.get(0), false);
        } else {
            ClearTopUtility.clearTopImport(this, 2, null, false);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
