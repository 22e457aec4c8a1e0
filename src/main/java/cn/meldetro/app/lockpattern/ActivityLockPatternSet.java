/*
 * Sets a new lock pattern by having it drawn twice. setCount holds the step. The first draw is
 * kept in lockPassWord, and the second must equal it to be saved through uidata with a
 * LOCKPATTERN_SET_SUCCESS result. Back ends the screen with LOCKPATTERN_SET_FAILED.
 */
package cn.meldetro.app.lockpattern;

import android.os.Bundle;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.simple.ActivitySettingLockPattern;
import cn.meldetro.bcontacts.activity.R;

public class ActivityLockPatternSet extends MCBaseActivity {
	private TextView lockPatternTV;
	private LocusPassWordView lockPatternView;
	private int setCount = 0;
	private String lockPassWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_pattern_set);
	}

	@Override
	public void initViews() {
		lockPatternView = (LocusPassWordView)findViewById(R.id.lock_pattern_set_view);
		lockPatternTV = (TextView) findViewById(R.id.lock_pattern_set_tv);
		lockPatternView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			
			@Override
			public void onComplete(String password) {
				setCount += 1;
				
				switch (setCount) {
				case 1:
					lockPassWord = password;
					lockPatternView.clearPassword();
					lockPatternTV.setText(R.string.draw_password_agin);
					break;
				case 2:
					if(password.equals(lockPassWord)){
						mcApp.uidata.setLockPassWord(lockPassWord);
						mcApp.lockPatternUtil.setToFocus(false);
						showShortToast("密码图案设置成功");
						setResult(ActivitySettingLockPattern.LOCKPATTERN_SET_SUCCESS);
						finish();
						return;
					}else{
						// A mismatch returns to step 1 but keeps the first draw, so only the
						// confirmation is redrawn: drawing A, then B, then A succeeds.
						setCount = 1;
						showShortToast("密码错误，请重新设置");
						lockPatternView.clearPassword();
						lockPatternTV.setText(R.string.draw_password_agin);
					}
					
					break;
				}
				
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void onBackPressed() {
		setResult(ActivitySettingLockPattern.LOCKPATTERN_SET_FAILED);
		finish();
	}
}
