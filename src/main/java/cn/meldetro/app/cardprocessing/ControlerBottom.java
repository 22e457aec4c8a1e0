/*
 * Bottom bar of the card processing screen, with retake, accurate-recognition and delete buttons.
 * refreshBottom sets visibility from the card state. The showAccurate flag, once cleared, keeps
 * the accurate button hidden on later refreshes. Each click reads the current card from the
 * activity. Retake returns a result, accurate recognition asks speedUp, and delete removes the
 * card after the user confirms.
 */
package cn.meldetro.app.cardprocessing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;

/**
 * 名片识别页底部：重拍、精准识别、删除
 */
public class ControlerBottom implements View.OnClickListener {
	private ActivityCardProcessing activity;
	private View bottomLayout, retakeBtn, accurateBtn, deleteBtn;
	/**
	 * Gate for the accurate button, checked again on every refreshBottom.
	 */
	private boolean showAccurate = true;

	public ControlerBottom(View bottomLayout, ActivityCardProcessing activity) {
		this.activity = activity;
		this.bottomLayout = bottomLayout;
		retakeBtn = bottomLayout.findViewById(R.id.retake_card);
		accurateBtn = bottomLayout.findViewById(R.id.accurate_recognition);
		deleteBtn = bottomLayout.findViewById(R.id.card_processing_bottom_delete_btn);
		retakeBtn.setOnClickListener(this);
		accurateBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}

	public void showAccurateRecognition(boolean isShow) {
		showAccurate = isShow;
		// true only sets the flag. The button appears at the next refreshBottom if the state is 1
		// or 2.
		if (!isShow) {
			accurateBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 识别完成(3)时不显示底部；精准识别只在识别中(1、2)显示。
	 */
	public void refreshBottom(int state) {
		bottomLayout.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
		// For example, state 2 with the flag set shows the button, and state 0 hides it.
		accurateBtn.setVisibility(showAccurate && (state == 1 || state == 2) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The card is read at click time and kept final for the dialog callback.
		final ModCard card = activity.getCard();
		switch (v.getId()) {
		// 返回给列表页，由列表页以 DEL_CARD 重新打开相机
		case R.id.retake_card:
			Intent intent = new Intent();
			intent.putExtra(ActivityCardProcessing.CARD, card);
			activity.setResult(ActivityCardProcessing.RESULT_RETAKE_CARD, intent);
			activity.finish();
			break;
		case R.id.accurate_recognition:
			activity.mcApp.speedUp.onSpeedUp(card);
			// The flag is cleared along with the button, so refreshes do not show it again after
			// the request.
			showAccurateRecognition(false);
			activity.showShortToast(R.string.apply_complete_accurate_identification);
			break;
		case R.id.card_processing_bottom_delete_btn:
			activity.showDialog(R.string.carddetail_activity_delete_contact, null, null, null,
					R.string.delete, null, R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button deletes. mIsDelete is set before the result
							// and finish.
							if (which == DialogInterface.BUTTON_POSITIVE) {
								activity.mcApp.localDB.uiDeleteCard(card);
								activity.mIsDelete = true;
								activity.showShortToast(R.string.delete_success);
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							}
						}
					}, null);
			break;
		}
	}
}
