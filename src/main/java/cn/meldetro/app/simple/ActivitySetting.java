/*
 * Settings screen whose rows depend on whether a user is logged in. reshLayout reads mcApp.user to
 * show or hide the account rows and sets isLogin. initData then passes isLogin into the
 * SimpleUtility builders for two toggles and three button rows. Toggle changes arrive through
 * either the CompoundButton or the SlipButton callback, and both write the same uidata flags.
 * onClick handles the logout button by view id, then other rows by an Integer tag holding their
 * layout id.
 */
package cn.meldetro.app.simple;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.activity.ActivityEditPwd;
import cn.meldetro.app.activity.ActivityLogin;
import cn.meldetro.app.activity.ActivityWebView;
import cn.meldetro.app.activity.ActivityWelcome;
import cn.meldetro.app.managemultypeople.SlipButton;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.module.widget.CommonTopView;

public class ActivitySetting extends MCBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DefineFace, SlipButton.OnChangedListener {
	private CommonTopView commonTopView;
	private LinearLayout showlogo_ll, savecontacts_ll, phone_ll, modify_ll, exitRegister_ll, accounts_l,policy_tv;
	private TextView version_tv, register_account;
	private Button exitBtn;
	/**
	 * The "myinfo" preferences file, cleared in full on logout.
	 */
	private SharedPreferences mySharedPreferences;
	/**
	 * Written by reshLayout and read by initData when it builds the rows.
	 */
	private boolean isLogin = false;
	private RelativeLayout register_ll;
	/**
	 * Result code set on logout for the activity that started this one.
	 */
	public static final int EXIT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_simple_setting);
		// Mode 0 is MODE_PRIVATE.
		mySharedPreferences = mcApp.getSharedPreferences("myinfo", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads login state each time the screen comes back, such as after a login screen
		// closes.
		reshLayout();
	}

	@Override
	public void initViews() {
		showlogo_ll = (LinearLayout) findViewById(R.id.simple_setting_showlogo_ll);
		savecontacts_ll = (LinearLayout) findViewById(R.id.simple_setting_save_contacts_ll);
		version_tv = (TextView) findViewById(R.id.simple_setting_version_tv);
		policy_tv = (LinearLayout) findViewById(R.id.privacy_policy_text);
		register_ll = (RelativeLayout) findViewById(R.id.register_setting_layout);
		phone_ll = (LinearLayout) findViewById(R.id.simple_setting_phone);
		modify_ll = (LinearLayout) findViewById(R.id.simple_setting_modify_pwd);
		accounts_l = (LinearLayout) findViewById(R.id.accounts_setting_layout);
		register_account = (TextView) findViewById(R.id.simple_corner_button_text);
		exitRegister_ll = (LinearLayout) findViewById(R.id.exit_register_ll);
		exitBtn = (Button) findViewById(R.id.exit_register);
		
		policy_tv.setOnClickListener(this);		
		exitBtn.setOnClickListener(this);
		// Sets isLogin from the current user data so the row builders in initData can use it.
		reshLayout();
	}

	public void reshLayout() {

		// Logged in means user_status is 0 and the account is non-empty; any other case hides the
		// account rows and the logout section.
		if (mcApp.user.user_status == 0 && !mcApp.user.user_account.equals("")) {

			register_ll.setVisibility(View.VISIBLE);
			accounts_l.setVisibility(View.VISIBLE);
			isLogin = true;
			exitRegister_ll.setVisibility(View.VISIBLE);
			register_account.setText(mcApp.user.user_account);
		} else {
			isLogin = false;
			register_ll.setVisibility(View.GONE);
			accounts_l.setVisibility(View.GONE);
			exitRegister_ll.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		SimpleUtility.setCheckBox(true,isLogin, showlogo_ll, R.string.show_logo_in_list,
				mcApp.uidata.getShowLogo(), this);
		SimpleUtility.setCheckBox(true,isLogin, savecontacts_ll,
				R.string.simple_setting_save_contacts_text, mcApp.uidata.getExportContacts(), this);
		SimpleUtility.setButton(true,isLogin, phone_ll, R.string.setting_modify_phone, this);
		SimpleUtility.setButton(true,isLogin, modify_ll, R.string.setting_modify_pwd, this);
		SimpleUtility.setButton(true,isLogin, policy_tv, R.string.privacy_policy, this);

		// The version text drops a leading O or P, then removes every P and C. For "P2.0C",
		// cutting the P gives "  2.0C", and removing the C gives "    2.0", since each replace
		// adds two more leading spaces.
		if(mcApp.phoneInfo.getVersionShow().length() > 0 && (mcApp.phoneInfo.getVersionShow().substring(0, 1).toString().equals("O")
				|| mcApp.phoneInfo.getVersionShow().substring(0, 1).toString().equals("P")) ){
			version_tv.setText("  "+mcApp.phoneInfo.getVersionShow().substring(1,mcApp.phoneInfo.getVersionShow().length()));
		} else {
			version_tv.setText("  " + mcApp.phoneInfo.getVersionShow());}
		
		if(version_tv.getText().toString().contains("P")){
			version_tv.setText("  " +version_tv.getText().toString().replace("P", ""));
		}
		if(version_tv.getText().toString().contains("C"))
			version_tv.setText("  " +version_tv.getText().toString().replace("C", ""));

			
		initTopView();
	}
	
/**
 * Sets the shared top bar's title and turns on its back button.
 */
public void initTopView(){
	commonTopView = (CommonTopView) this.findViewById(R.id.activity_recent_photo_title);
	commonTopView.setTitle("设置");
	commonTopView.setGoBackVisible(true);
	commonTopView.setGoBackClick(true);
	
}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Toggle rows are matched by an Integer tag holding their layout id; any other tag is
		// ignored.
		Object tag = buttonView.getTag();
		if (tag instanceof Integer) {
			switch ((Integer) tag) {
			case R.id.simple_setting_save_contacts_ll:
				mcApp.uidata.setExportContacts(isChecked);
				return;
			case R.id.simple_setting_showlogo_ll:
				mcApp.uidata.setShowLogo(isChecked);
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
	 // After this id switch the tag switch below still runs, so a view can be handled by both.
	 switch (v.getId()) {
	 case R.id.setting_login:
		 Intent settingLogin=new Intent(ActivitySetting.this,ActivityLogin.class);
		 settingLogin.setAction("com.meldetro.account.login");
		 startActivity(settingLogin);
		 reshLayout();
		 break;
	 case  R.id.exit_register:
		 DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Logs out over HTTP, wipes the stored preferences, sets the EXIT result and opens
				// the welcome screen; finish then takes this screen off the back stack.
				mcApp.httpUtil.logout();
                mySharedPreferences.edit().clear().commit();
			    Intent temp = new Intent();
			    setResult(EXIT,temp);
				Intent intent=new Intent();
				intent.setClass(ActivitySetting.this, ActivityWelcome.class);
				startActivity(intent);
				ActivitySetting.this.finish();
			
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.log_out_confirm).setMessage(R.string.log_out_soon)
				.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.log_out, listener)
				.setNegativeButton(R.string.cancel, null).show(); 
		break;
	}
		
		Object tag = v.getTag();
		if (tag instanceof Integer) {
			switch ((Integer) tag) {
			case R.id.simple_setting_phone:
				// Asks for confirmation first; only the positive button starts the email chooser.
				new AlertDialog.Builder(this).setMessage(R.string.setting_modify_phone_text)
					.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
											
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								doGroupEmail();
								break;
							default:
								break;
							}
							
						}
					}).setNegativeButton(R.string.cancel, null).show();
				break;
			case R.id.simple_setting_modify_pwd:
				this.showActivity(ActivityEditPwd.class);
				break;
			case R.id.privacy_policy_text:
				 // Opens the web view only when checkNetworkState reports a connection; otherwise
				 // the tap does nothing.
				 if(UsefulApi.checkNetworkState(ActivitySetting.this)){
				Intent in =new Intent(ActivitySetting.this,ActivityWebView.class);
				startActivity(in);
				  }
				break;

			}
		}

	}

	/**
	 * SlipButton counterpart of onCheckedChanged that writes the same two flags, so either widget
	 * type updates the settings.
	 */
	@Override
	public void OnChanged(View id, boolean CheckState) {
		 Object tagCheck = id.getTag();
		 if (tagCheck instanceof Integer) {
		 	switch ((Integer)tagCheck) {
		 		case R.id.simple_setting_save_contacts_ll:
		 			mcApp.uidata.setExportContacts(CheckState);
		 			return;
		 		case R.id.simple_setting_showlogo_ll:
		 			mcApp.uidata.setShowLogo(CheckState);
		 			return;
		 		}
		}  
	}

    private void doGroupEmail() {
    	// createChooser asks the user to pick a mail app for the SENDTO intent.
    	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:mai@company.example"));
        Intent result = Intent.createChooser(intent, "Send mail...");
        startActivity(result);
    }
    
   
}
