/*
 * Entry screen that offers login, registration and the privacy terms, with all three buttons
 * handled by one click method.
 */
package cn.meldetro.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.register.ActivityRegister;
import cn.meldetro.bcontacts.activity.R;

public class ActivityBackUpRightNow extends MCBaseActivity implements View.OnClickListener{
	private Button login_btn;
	private Button privacy_items_btn;
	private Button backup_rightnow_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backuprightnow);
	}
	
	@Override
	public void initViews() {
		// initData attaches listeners to the fields set here, so this must run before it.
		login_btn = (Button) findViewById(R.id.backup_rightnow_login_btn);
		backup_rightnow_btn = (Button) findViewById(R.id.backup_rightnow_register_now_btn);
		privacy_items_btn = (Button) findViewById(R.id.backup_rightnow_privacy_items_btn);
	}
	
	@Override
	public void initData() {
		login_btn.setOnClickListener(this);
		privacy_items_btn.setOnClickListener(this);
		backup_rightnow_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_rightnow_login_btn:
			showActivity(ActivityLogin.class);
			break;
		case R.id.backup_rightnow_register_now_btn:
			showActivity(ActivityRegister.class);
			break;
		case R.id.backup_rightnow_privacy_items_btn:
			// The privacy terms open through a VIEW intent on the URL held in a string resource,
			// so an outside app shows them.
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.party_option_privacy)));
			startActivity(in);
			break;
		default:
			break;
		 } 
	}
	
	@Override
	public void onBackPressed() {
		// The remembered open-in data is reset to null before the default back handling closes the
		// screen.
		mcApp.remember.setOpenInData(null);
		super.onBackPressed();
	}
}
