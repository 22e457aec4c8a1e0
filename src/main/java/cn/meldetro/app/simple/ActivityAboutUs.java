/*
 * Screen with a feedback row, an account-change row and three link rows. initData tags each row
 * with its own view id and registers this activity as listener, and onClick switches on that tag.
 * A row tap opens a feedback chooser dialog, a fixed info dialog or a browser intent for one of
 * three URLs read from string resources. The chooser's item index comes back through the
 * DialogInterface onClick, which starts an email or dial intent.
 */
package cn.meldetro.app.simple;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.party.PartyApi;
import cn.meldetro.module.logutil.LogUtil;

public class ActivityAboutUs extends MCBaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {
	private LinearLayout layout_ll, feedback_ll, changeuser_ll,link1_ll, link2_ll, link3_ll;
	/**
	 * Indexes 0 to 2 match link rows 1 to 3; filled from string resources in initData.
	 */
	private String[] urls = new String[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_simple_about_us2);
	}

	@Override
	public void initViews() {
		layout_ll = (LinearLayout) findViewById(R.id.simple_about_us_layout_ll);
		feedback_ll = (LinearLayout) findViewById(R.id.simple_about_us_feedback_ll);
		changeuser_ll = (LinearLayout) findViewById(R.id.simple_about_us_changeuser_ll);
		link1_ll = (LinearLayout) findViewById(R.id.simple_about_us_link1_ll);
		link2_ll = (LinearLayout) findViewById(R.id.simple_about_us_link2_ll);
		link3_ll = (LinearLayout) findViewById(R.id.simple_about_us_link3_ll);
	}

	@Override
	public void initData() {
		PartyApi.checkOnOff(this,R.string.party_show_feedback);

		urls[0] = this.getString(R.string.party_option_link1_url);
		urls[1] = this.getString(R.string.party_option_link2_url);
		urls[2] = this.getString(R.string.party_option_link3_url);
		for (View one : new View[] {feedback_ll, changeuser_ll, link1_ll, link2_ll, link3_ll}) {
			// The tag holds the row's own id, and onClick switches on it; a view without an
			// Integer tag falls through and nothing happens.
			one.setTag(one.getId());
			one.setOnClickListener(this);
		}

		mcApp.cutCorner.cutCorner(layout_ll);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof Integer) {
			switch ((Integer) tag) {
				case R.id.simple_about_us_feedback_ll:// 意见反馈
					showFeedBackDialog();
					return;
				case R.id.simple_about_us_changeuser_ll:// 账号切换
					showChangeUserDlg();
					return;
				case R.id.simple_about_us_link1_ll:
					showWeb(urls[0]);
					return;
				case R.id.simple_about_us_link2_ll:
					showWeb(urls[1]);
					return;
				case R.id.simple_about_us_link3_ll:
					showWeb(urls[2]);
					return;
			}
		}
	}

	/**
	 * Shows fixed text explaining the manual steps for moving account data to a new phone number,
	 * with only an OK button.
	 */
	private void showChangeUserDlg() {
		String info = "首先：您的新旧手机号都需要注册成为云卡账户，并且两个账户的密码必须一致！然后：您将新旧两个手机号发送到云卡客服邮箱service@company.example，说明哪个账户数据变更到哪个账户中。最后，将由客服为您完成账号变更操作。当账号变更完成后，客服会回复邮件给您。您只要在设置中注销原账户，使用新账户登录即可！";
		new AlertDialog.Builder(this).setTitle(R.string.changeuser).setMessage(info)
				.setPositiveButton(R.string.ok, null).show();
	}

	private void showWeb(String url) {
		// ACTION_VIEW with the parsed URL lets the system pick an app, such as a browser, to open
		// it.
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		this.startActivity(in);
	}

	private void showFeedBackDialog() {
		new AlertDialog.Builder(this).setTitle("意见反馈")
				.setItems(new String[]{"发送邮件", "拨打客服电话"}, this)
				.setNegativeButton("取消", null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the item index from showFeedBackDialog's list: 0 is the email item, 1 the dial
		// item.
		switch (which) {
			case 0:
				Intent in;
				try {
					in = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + this.getString(R.string.party_option_company_email)));
					in.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n " + mcApp.phoneInfo.getVersionShow());
					this.startActivity(in);
				} catch (Exception e) {
					LogUtil.print(e);
					new AlertDialog.Builder(this).setTitle("未设置邮件").setMessage("您尚未设置邮件，请参见电子邮件应用。")
							.setPositiveButton("知道了", null).show();
				}
				break;
			case 1:
				// ACTION_DIAL only fills the dialler with the number; the user still places the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + this.getString(R.string.party_option_company_phone)));
				this.startActivity(intent);
				break;
		}
	}

}
