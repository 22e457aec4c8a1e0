/*
 * After the base onCreate, calls ClearTopUtility.clearTopImport with mode 2, no id and false; both
 * init hooks do nothing.
 */
package cn.meldetro.app.shortcut;

import android.os.Bundle;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.cleartop.ClearTopUtility;

//正在上传通知，弹出
public class ActivityNotificationUploading extends MCBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClearTopUtility.clearTopImport(this, 2, null, false);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
