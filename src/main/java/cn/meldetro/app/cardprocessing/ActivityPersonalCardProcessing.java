/*
 * Shows the user's own card from its local copy, with a title chosen by the state from
 * getCardDetailState. While the screen is started, a Timer first fires after 5 seconds and then
 * every 5 seconds. When the network is up, each tick requests the user's info. Every reply,
 * whatever its code, re-reads the local card on the UI thread through refresh. State 3 opens the
 * personal detail screen and finishes this one. initData does the first refresh.
 */
package cn.meldetro.app.cardprocessing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.ActivityPersonalCardDetail;
import cn.meldetro.app.carddetail.view.CardPhotoView;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.module.widget.CommonTopView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的名片 识别页：显示"myinfo"中自己名片的状态和照片，每5秒联网取一次，识别完成后进入个人名片详情。
 */
public class ActivityPersonalCardProcessing extends MCBaseActivity {
	// 保存中点击返回不响应
	public boolean mSaving = false;
	private CommonTopView mTopView;
	private CardPhotoView mCardPhotoView;
	/**
	 * Replaced with the local copy on every refresh.
	 */
	private ModCard card = new ModCard();
	private Timer mTimer;

	/**
	 * One shared Runnable, so each reply can post the same refresh to the UI thread.
	 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			refreshCardStatus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_processing);
	}

	@Override
	public void initViews() {
		mTopView = (CommonTopView) findViewById(R.id.card_process_topView);
		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
		mCardPhotoView = (CardPhotoView) findViewById(R.id.card_processing_cardphotoview);
		// 个人名片没有底部按钮、标签和备注
		findViewById(R.id.card_processing_bottom_ll).setVisibility(View.GONE);
		findViewById(R.id.card_processing_label_view).setVisibility(View.GONE);
		findViewById(R.id.card_processing_remarks_ll).setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		refreshCardStatus();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new Timer is made on every start because onStop cancels the old one, and a cancelled
		// Timer cannot be given new tasks.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread. With no network the tick does nothing.
				if (UsefulApi.isNetAvailable(mcApp)) {
					mcApp.httpUtil.getMyInfo(new SameExecute.HttpBack<RtMyInfo>() {
						@Override
						public void onHttpBack(RtMyInfo rt, int code, String info) {
							// The reply is not inspected, so the screen re-reads the local data
							// even after a failed request.
							runOnUiThread(refresh);
						}
					});
				}
			}
		}, 5000, 5000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mTimer.cancel();
	}

	private void refreshCardStatus() {
		// Replies can still arrive after finish. This guard stops a second detail screen from
		// being opened.
		if (isFinishing()) {
			return;
		}
		card = RtMyInfo.getCardFromLocal(mcApp);
		int state = mcApp.uidata.getCardDetailState(card);
		// Mapping: 3 means done, -1 upload failed, 0 uploading, 1 OCR in progress, 4 cannot be
		// recognised. Any other value shows the server-identification title.
		switch (state) {
		case 3:
			startActivity(new Intent(this, ActivityPersonalCardDetail.class));
			finish();
			return;
		case -1:
			mTopView.setTitle(R.string.upload_failure);
			break;
		case 0:
			mTopView.setTitle(R.string.cardprocess_data_system_uploading);
			break;
		case 1:
			mTopView.setTitle(R.string.cardprocess_data_system_orcing);
			break;
		case 4:
			mTopView.setTitle(R.string.cannot_recognize);
			break;
		default:
			mTopView.setTitle(R.string.cardprocess_data_server_identification);
			break;
		}
		mCardPhotoView.setCard(card, "card", true);
	}

	@Override
	protected void onPause() {
		// Edits in the photo view are saved whenever the screen is paused.
		mCardPhotoView.saveEditPhoto();
		super.onPause();
	}

	@Override
	protected void goBackButtonClick() {
		// While mSaving is true, the back button and system back both do nothing.
		if (!mSaving) {
			super.goBackButtonClick();
		}
	}

	@Override
	public void onBackPressed() {
		if (!mSaving) {
			super.onBackPressed();
		}
	}
}
