/*
 * Shows a phone number and dials it automatically after 2000 ms unless the user cancels. It first
 * tries a direct ACTION_CALL; if starting that activity throws, it opens the dialer with
 * ACTION_DIAL instead. The cancel button and detaching from the window both remove the pending
 * MSG_CALL, so a closed dialog does not place the call.
 */
package cn.meldetro.app.carddetail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.core.OperationInit;

/**
 * 拨打电话dialog
 */
@SuppressLint("HandlerLeak")
public class DialogCall extends Dialog implements OperationInit, View.OnClickListener {

	private final static int MSG_CALL = 1;
	private String number;
	private TextView mobileTV;
	private Button cancelCallBtn;

	public DialogCall(MCBaseActivity context, String number, String cid, int theme) {
		super(context, theme);
		this.number = number;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_call);
		initViews();
		initData();
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this, the delayed message could still dial after the dialog left the screen by
		// another route.
		handler.removeMessages(MSG_CALL);
	}

	public void initViews() {
		mobileTV = (TextView) findViewById(R.id.dialog_call_mobile_tv);
		cancelCallBtn = (Button) findViewById(R.id.dialog_call_cancel_call_btn);
		cancelCallBtn.setOnClickListener(this);

	}

	public void initData() {
		// Touching outside cannot dismiss the dialog, so the cancel button is the in-dialog way to
		// stop the pending call.
		setCanceledOnTouchOutside(false); // 点击外部不能取消
		mobileTV.setText(number);
		handler.sendEmptyMessageDelayed(MSG_CALL, 2000);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_call_cancel_call_btn:
			dismiss();
			handler.removeMessages(MSG_CALL);
			break;
		}
	}

	/** 2s后拨打电话 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALL:
				dismiss();
				try {
					// ACTION_CALL needs the call permission. If startActivity throws, the catch
					// opens the dialer with the same tel: URI so the user can confirm.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
					getContext().startActivity(intent);
				} catch (Exception e) {

					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
					getContext().startActivity(intent);
				}
				break;
			}
		}
	};

}
