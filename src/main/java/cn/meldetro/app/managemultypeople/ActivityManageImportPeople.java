/*
 * Entry screen for exporting every card. The two buttons both open ActivityVerify for result,
 * passing the show-all switch state and an operation type: SAVE_TO_CONTACT_BOOK for contacts,
 * GROUP_EMAIL for Excel by mail. When that request comes back with RESULT_OK, this screen also
 * closes. ActivityImportCard and ManageMultyImportPeopleTool read the same key and compare against
 * these constants.
 */
package cn.meldetro.app.managemultypeople;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.module.widget.CommonTopView;

public class ActivityManageImportPeople extends MCBaseActivity implements View.OnClickListener,
	SlipButton.OnChangedListener {
	public static final int SAVE_TO_CONTACT_BOOK = 2;
	public static final int GROUP_EMAIL = 1;
	public static final String OPERATION_TYPE = "operation_type";
	/**
	 * Request code shared by both buttons, so onActivityResult treats both results the same way.
	 */
	public static final int REQUEST_IMPORT_PEOPLE = 0x21;
	// true勾选显示全部，false不勾选显示局部
	private boolean checkState = false;
	//设置头部title的
	private CommonTopView commonTopView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_people);
	}
	
	
	@Override
	public void initViews() {
		Button contact = (Button) findViewById(R.id.contact);
		Button excel = (Button) findViewById(R.id.excel);
		SlipButton slipbtn=(SlipButton) findViewById(R.id.slip_btn);
		slipbtn.SetOnChangedListener(this);
		contact.setOnClickListener(this);
		excel.setOnClickListener(this); 
		initTopView();
	}
	
	//设置头部title
	public void initTopView(){
		commonTopView=(CommonTopView) findViewById(R.id.manage_people_title_tv);
		commonTopView.setTitle("导出所有名片");
		commonTopView.setGoBackVisible(true);
		commonTopView.setGoBackClick(true);
	}
	
	
	@Override
	public void initData() {
	}
	
	@Override
	public void OnChanged(View id, boolean CheckState) {
		// Holds the latest switch position; it is read only when a button is tapped, so the state
		// at tap time is what gets passed on.
		this.checkState=CheckState;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.contact:
			Intent verifyIntent = new Intent(this, ActivityVerify.class);
			verifyIntent.putExtra("checkState", checkState);
			verifyIntent.putExtra(OPERATION_TYPE, SAVE_TO_CONTACT_BOOK);
			startActivityForResult(verifyIntent, REQUEST_IMPORT_PEOPLE);
			break;
		case R.id.excel:
			Intent verifyIntent1 = new Intent(this, ActivityVerify.class);
			verifyIntent1.putExtra("checkState", checkState);
			verifyIntent1.putExtra(OPERATION_TYPE, GROUP_EMAIL);
			startActivityForResult(verifyIntent1, REQUEST_IMPORT_PEOPLE);
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, and results other than RESULT_OK, leave the screen
		// open.
		switch (requestCode) {
		case REQUEST_IMPORT_PEOPLE:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
		
	}
	
}
