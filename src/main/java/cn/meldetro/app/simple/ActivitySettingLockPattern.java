/*
 * Screen with one toggle that turns the lock pattern on or off. Switching it on starts the
 * pattern-setup screen, and switching it off starts the pattern screen to confirm the current
 * pattern. onActivityResult stores the outcome in uidata, then calls initData to redraw the toggle
 * from mcApp.setting.lockpattern. ignoreNextChange lets the redraw after a failure or cancel pass
 * without starting another screen.
 */
package cn.meldetro.app.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.lockpattern.ActivityLockPattern;
import cn.meldetro.app.lockpattern.ActivityLockPatternSet;
import cn.meldetro.app.managemultypeople.SlipButton;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.interfaces.DefineFace;

public class ActivitySettingLockPattern extends MCBaseActivity implements  CompoundButton.OnCheckedChangeListener,
		DefineFace, SlipButton.OnChangedListener {
	private LinearLayout lockPatternLL;
	/**
	 * Set before a redraw that restores the previous state, so the next toggle event starts no
	 * screen; that event then clears it.
	 */
	public boolean ignoreNextChange=false;
	public static final int  LOCKPATTERN_SET_SUCCESS=10;
	public static final int  LOCKPATTERN_SET_FAILED=11;
	 public static final int LOCKPATTERN_LOGIN_SUCCESS=12;
	 public static final int LOCKPATTERN_LOGIN_FAILED=13;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_lock_pattern);
	}

	

	@Override
	public void initViews() {
		lockPatternLL = (LinearLayout) findViewById(R.id.simple_lock_pattern_check_ll);
	}

	@Override
	public void initData() {
		// Any non-zero lockpattern value counts as on.
		boolean isCheck=mcApp.setting.lockpattern!=0;
		SimpleUtility.setCheckBox(true,true, lockPatternLL, R.string.lock_pattern_set, isCheck, this);
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Object tag = buttonView.getTag();
		if (tag instanceof Integer) {
			switch ((Integer) tag) {
			case R.id.simple_lock_pattern_check_ll:
				// Both screens are started with request code 0, so onActivityResult tells them
				// apart by result code alone.
				if(isChecked&&!ignoreNextChange) {
					
					startActivityForResult(new Intent(this, ActivityLockPatternSet.class), 0);
				}
				else if(!isChecked && !ignoreNextChange){
					startActivityForResult(new Intent(this,ActivityLockPattern.class).putExtra("from", false), 0);
				}
				// Cleared on every event for this row, so the suppression covers one change only.
				ignoreNextChange=false;
				
				return;
			}
		}
	}

	@Override
	public void OnChanged(View id, boolean CheckState) {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, since both launches use request 0. Codes 10 to 13 must match
		// what the launched screens return. A cancel redraws the stored state; any other code
		// changes nothing and does not redraw.
		switch (resultCode) {
		case LOCKPATTERN_SET_SUCCESS:		
			mcApp.uidata.setLockPattern(true);
			initData();
			break;
		case LOCKPATTERN_SET_FAILED:	
			ignoreNextChange=true;
			showShortToast("上锁失败");
			initData();
			break;
		case LOCKPATTERN_LOGIN_SUCCESS:
			mcApp.uidata.setLockPattern(false);
			// Turning the lock off also clears the stored password.
			mcApp.uidata.setLockPassWord(null);
			initData();
			break;
		case Activity.RESULT_CANCELED:
			ignoreNextChange=true;
			initData();
			break;
		case LOCKPATTERN_LOGIN_FAILED:
			ignoreNextChange=true;
			initData();
		default:
			break;
		}
		
		
		
		
	}
	
	 
	
}
