/*
 * Shows a card's contact details (mobiles, landlines, fax, email, weixin, qq) in views already
 * present in the host activity's layout, and turns taps on them into call, SMS and email actions
 * and long presses into a copy dialog. The constructor looks up every view and registers
 * listeners. refreshPersonal fills and shows or hides each group from a card and reports whether
 * anything was shown. The click handlers read the card stored by setCard and the text currently
 * shown, so setCard and refreshPersonal should be given the same card to keep the displayed and
 * dialled numbers consistent.
 */
package cn.meldetro.app.weixinshare;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.app.carddetail.DialogCall;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.FormatUtil;

public class ActivityCardSharePerson implements View.OnClickListener, View.OnLongClickListener, DefineFace {

	private MCBaseActivity activity;
	public LinearLayout personal_ll;
	private TextView mobile1CallBtn;
	private ImageView mobile1SmsBtn;
	private ImageView mobile2SmsBtn;
	private LinearLayout mMobile1SmsLayout;
	private LinearLayout mobileLayout;// 手机电话外面的LinearLayout布局
	private LinearLayout telephoneLayout;// 电话外面的LinearLayout布局
	private LinearLayout mobile2LL;// 手机电话外面的LinearLayout布局
	private LinearLayout qqLL;//qq外面的LinearLayout布局
	private LinearLayout weixinLL;//weixin外面的LinearLayout布局
	private LinearLayout mMobile2SmsLayout;
	private TextView mobile2CallBtn;
	private RelativeLayout telephone1LL;//电话外面的RelativeLayout布局
	private TextView telephone1Btn;//电话显示btn
	private LinearLayout telephone2LL;//电话外面的LinearLayout布局
	private TextView telephone2Btn;//电话显示btn
	private LinearLayout emailLL;//邮箱地址外面的LinearLayout布局
	private TextView emailBtn;//邮箱地址显示btn
	private LinearLayout faxLL;//传真外面的LinearLayout布局
	private TextView faxBtn;//传真显示btn
	private TextView weixinBtn;//weixin显示btn
	private TextView qqBtn;//qq显示btn
	private PersonalCallBack mCallback;
	/**
	 * Starts as an empty card, so the null checks in the click paths pass before setCard is
	 * called; setCard(null) makes every onClick, doCall and doSendSms return early.
	 */
	private ModCard mCard = new ModCard();
	private View mProsonalSpiltView;

	public ActivityCardSharePerson(MCBaseActivity activity) {
		this.activity = activity;
		initView();
	}

	@Override
	public void onClick(View view) {
		// Mobile actions use the text on screen rather than the card field, so a mobile2-only card
		// (shown in the mobile 1 slot) still calls and texts the right number.
		ModCard card = this.mCard;
		if (null == card) {
			return;
		}
		switch (view.getId()) {
			// Both the SMS icon and its surrounding layout are registered, so either hit area
			// sends the SMS.
			case R.id.card_detail_contact_info_mobile1_sms_btn_layout://手机1发短信
				doSendSms(mobile1CallBtn.getText().toString());
				break;
			case R.id.card_detail_contact_info_mobile1_sms_btn://手机1发短信
				doSendSms(mobile1CallBtn.getText().toString());
				break;
			case R.id.card_detail_contact_info_mobile1_call_number://手机1拨打
				doCall(mobile1CallBtn.getText().toString());
				break;
			case R.id.card_detail_contact_info_mobile2_sms_btn_layout://手机2
				doSendSms(mobile2CallBtn.getText().toString());
				break;
			case R.id.card_detail_contact_info_mobile2_sms_btn://手机2
				doSendSms(mobile2CallBtn.getText().toString());
				break;
			case R.id.card_detail_contact_info_mobile2_call_number://手机2拨打
				doCall(mobile2CallBtn.getText().toString());
				break;
			// A '*' in a stored landline marks an extension; it is replaced with ',' which dialers
			// treat as a pause, e.g. "010-1234*56" is dialled as "010-1234,56".
			case R.id.card_detail_contact_info_telephone1_btn://电话1拨打
				// 只有电话2时，电话1的位置显示的是电话2
				doCall((TextUtils.isEmpty(card.tel1) ? card.tel2 : card.tel1).replace("*", ","));
				break;
			case R.id.card_detail_contact_info_telephone2_btn://电话2拨打
				// The second landline row is visible only when both tel1 and tel2 are set, so tel2
				// is non-empty whenever this button can be tapped.
				doCall(card.tel2.replace("*", ","));
				break;
			case R.id.card_detail_contact_info_email_btn://邮箱地址单击
				// The address comes from the view text, while the card's name and id are passed
				// along for the message body.
				doSendEmail(emailBtn.getText().toString(), card.name, card.cid);
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The mobile 2 number is registered for long press but falls to default here, so its long
		// press is consumed with no dialog.
		switch (v.getId()) {
			case R.id.card_detail_contact_info_mobile1_call_number:// 手机1长按
				CardDetailUtility.showCopyDialog(activity, mobile1CallBtn.getText());
				break;
			case R.id.card_detail_contact_info_telephone1_btn:// 电话1长按
				CardDetailUtility.showCopyDialog(activity, telephone1Btn.getText());
				break;
			case R.id.card_detail_contact_info_telephone2_btn:// 电话2长按
				CardDetailUtility.showCopyDialog(activity, telephone2Btn.getText());
				break;
			case R.id.card_detail_contact_info_email_btn:// 邮箱地址长按
				CardDetailUtility.showCopyDialog(activity, emailBtn.getText());
				break;

			case R.id.card_detail_contact_info_fax_btn:// 传真长按
				CardDetailUtility.showCopyDialog(activity, faxBtn.getText());
				break;

			default:
				break;
		}
		// Returning true consumes the long press, so on release the view's click handler does not
		// run.
		return true;
	}

	/**
	 * Works through each group in turn, setting ishaveData when any field is non-empty. When only
	 * the second value of a pair exists, it is shown in the first slot and the second row is
	 * hidden. If nothing is shown, the whole block and its divider are hidden.
	 */
	public void refreshPersonal(ModCard card) {
		boolean ishaveData = false;
		if (null != card) {
			personal_ll.setVisibility(View.VISIBLE);
			//手机
			if (!TextUtils.isEmpty(card.mobile1)) {
				ishaveData = true;
				mobileLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(card.mobile2)) {//mobile 1 and mobile 2
					mobile2LL.setVisibility(View.VISIBLE);
					mobile1CallBtn.setText(card.mobile1);
					mobile2CallBtn.setText(card.mobile2);
				} else {// mobile 1 but no mobile 2
					mobile2LL.setVisibility(View.GONE);
					//mobile1
					mobile1CallBtn.setText(card.mobile1);
				}
			} else if (!TextUtils.isEmpty(card.mobile2)) {
				// Only mobile2 is set: it goes in the mobile 1 slot, which is why the mobile 1
				// click handlers read the view text.
				ishaveData = true;
				mobileLayout.setVisibility(View.VISIBLE);
				mobile2LL.setVisibility(View.GONE);
				mobile1CallBtn.setText(card.mobile2);
			} else {// no mobile 1 and no mobile 2
				mobileLayout.setVisibility(View.GONE);
			}

			// 电话
			if (!TextUtils.isEmpty(card.tel1)) {
				ishaveData = true;
				telephoneLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(card.tel2)) {// tel1 and tel2
					telephone2LL.setVisibility(View.VISIBLE);
					// For display, '*' becomes a space plus the localized extension label, e.g.
					// "010-1234*56" shows as "010-1234 <ext>56", while dialling uses ',' instead.
					telephone1Btn.setText(card.tel1.replace("*", " " + activity.getString(R.string.ext)));
					telephone2Btn.setText(card.tel2.replace("*", " " + activity.getString(R.string.ext)));
				} else {// tel1 but no tel2
					telephone2LL.setVisibility(View.GONE);
					// tel1
					telephone1Btn.setText(card.tel1.replace("*", " " + activity.getString(R.string.ext)));
				}
			} else if (!TextUtils.isEmpty(card.tel2)) {// no tel1 but tel2
				// Only tel2 is set: it takes the tel1 slot, matching the fallback in the telephone
				// 1 click handler.
				ishaveData = true;
				telephoneLayout.setVisibility(View.VISIBLE);
				telephone2LL.setVisibility(View.GONE);
				telephone1Btn.setText(card.tel2.replace("*", " " + activity.getString(R.string.ext)));
			} else {// no tel1 and no tel2
				telephoneLayout.setVisibility(View.GONE);
			}

			// fax 传真
			if (FormatUtil.isEmpty(card.fax)) {
				faxLL.setVisibility(View.GONE);
			} else {
				ishaveData = true;
				faxLL.setVisibility(View.VISIBLE);
				faxBtn.setText(card.fax);
			}
			// 邮箱
			if (FormatUtil.isEmpty(card.email1)) {
				emailLL.setVisibility(View.GONE);
			} else {
				ishaveData = true;
				emailLL.setVisibility(View.VISIBLE);
				emailBtn.setText(card.email1);
			}

			//weixin
			if (FormatUtil.isEmpty(card.weixin)) {
				weixinLL.setVisibility(View.GONE);
			} else {
				ishaveData = true;
				weixinLL.setVisibility(View.VISIBLE);
				weixinBtn.setText(card.weixin);
			}

			//qq
			if (FormatUtil.isEmpty(card.qq)) {
				qqLL.setVisibility(View.GONE);
			} else {
				ishaveData = true;
				qqLL.setVisibility(View.VISIBLE);
				qqBtn.setText(card.qq);
			}

			activity.mcApp.cutCorner.cutCorner(personal_ll);
			// The callback hears the result before the block's own visibility changes below, so a
			// listener sees true for any card with at least one contact field.
			if (mCallback != null) {
				mCallback.closeSpiltView(ishaveData);
			}
			if (!ishaveData) {
				personal_ll.setVisibility(View.GONE);
				mProsonalSpiltView.setVisibility(View.GONE);
			} else {
				mProsonalSpiltView.setVisibility(View.VISIBLE);
			}
		} else {
			// A null card hides the block but leaves the divider and the callback untouched.
			personal_ll.setVisibility(View.GONE);
		}
	}


	/**
	 * Looks views up through the activity, so the activity's content view containing these ids
	 * must already be set before this object is constructed.
	 */
	private void initView() {
		personal_ll = (LinearLayout) activity.findViewById(R.id.card_temp_personal_ll);
		personal_ll.setVisibility(View.GONE);

		// 手机 1 打电话
		mobile1CallBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_mobile1_call_number);
		mobile1SmsBtn = (ImageView) activity.findViewById(R.id.card_detail_contact_info_mobile1_sms_btn);
		mMobile1SmsLayout = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_mobile1_sms_btn_layout);
		mMobile1SmsLayout.setOnClickListener(this);
		// 联系方式一组,包括手机，电话
		mobileLayout = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_mobile);
		telephoneLayout = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_telephone);
		// 手机2 打电话
		mobile2LL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_mobile2_ll);
		mobile2CallBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_mobile2_call_number);
		mobile2SmsBtn = (ImageView) activity.findViewById(R.id.card_detail_contact_info_mobile2_sms_btn);
		mMobile2SmsLayout = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_mobile2_sms_btn_layout);
		mMobile2SmsLayout.setOnClickListener(this);
		// 联系方式2组,包括电话,邮箱，传真
		telephone1LL = (RelativeLayout) activity.findViewById(R.id.card_detail_contact_info_telephone1_ll);
		telephone1Btn = (TextView) activity.findViewById(R.id.card_detail_contact_info_telephone1_btn);
		telephone2LL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_telephone2_ll);
		telephone2Btn = (TextView) activity.findViewById(R.id.card_detail_contact_info_telephone2_btn);
		emailLL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_email_ll);
		emailBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_email_btn);
		faxLL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_fax_ll);
		faxBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_fax_btn);
		//weixin
		weixinLL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_weixin_ll);
		weixinBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_weixin_btn);
		//qq
		qqLL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_qq_ll);
		qqBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_qq_btn);
		mProsonalSpiltView = activity.findViewById(R.id.card_detail_personal_ll_spiltview);
		// Fax gets a click listener but has no case in onClick, so tapping it does nothing; weixin
		// and qq get no listeners and are display-only.
		mobile1CallBtn.setOnClickListener(this);
		mobile1CallBtn.setOnLongClickListener(this);
		mobile1SmsBtn.setOnClickListener(this);
		mobile2CallBtn.setOnClickListener(this);
		mobile2CallBtn.setOnLongClickListener(this);
		mobile2SmsBtn.setOnClickListener(this);
		telephone1Btn.setOnClickListener(this);
		telephone1Btn.setOnLongClickListener(this);
		telephone2Btn.setOnClickListener(this);
		telephone2Btn.setOnLongClickListener(this);
		emailBtn.setOnClickListener(this);
		emailBtn.setOnLongClickListener(this);
		faxBtn.setOnClickListener(this);
		faxBtn.setOnLongClickListener(this);
	}


	// 拨打电话
	private void doCall(final String number) {
		// Shows a call dialog built from the number and the card id.
		ModCard card = this.mCard;
		if (null == card) {
			return;
		}
		DialogCall callDialog = new DialogCall(activity, number, card.cid, R.style.Theme_dialog);
		callDialog.show();
	}

	// 发送短信
	private void doSendSms(final String mobile) {
		//调用系统短信界面发送短信
		ModCard card = this.mCard;
		if (null == card) {
			return;
		}
		// "smsto:" with the number pre-fills the recipient; if no app can handle the intent,
		// nothing happens and the user gets no feedback.
		Uri uri = Uri.parse("smsto:" + mobile);
		Intent intentsms = new Intent(Intent.ACTION_SENDTO, uri);
		if (intentsms.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(intentsms);
		}
	}

	private void doSendEmail(String emailAddress, String name, String cardID) {
		// With no mail app installed, startActivity throws and the toast asks the user to set up a
		// mailbox. The body is the card name followed by a colon and newline.
		try {
			String uriInfo = "mailto:" + emailAddress;
			Uri uri = Uri.parse(uriInfo);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			String body = name + ":\n";
			intent.putExtra(Intent.EXTRA_TEXT, body);
			activity.startActivity(intent);
		} catch (Exception e) {
			activity.showShortToast(R.string.please_set_your_mailbox);
		}
	}

	/**
	 * Sets the card used by the click handlers; it does not refresh the views, which is done by
	 * refreshPersonal.
	 */
	public void setCard(ModCard card) {
		this.mCard = card;
	}

	/**
	 * Only toggles the outer block; it does not change the divider or the individual groups.
	 */
	public void setLayoutShow(boolean isshow) {
		if (personal_ll != null) {
			if (isshow)
				personal_ll.setVisibility(View.VISIBLE);
			else
				personal_ll.setVisibility(View.GONE);
		}
	}

	public void setCallback(PersonalCallBack callback) {
		mCallback = callback;
	}

	/**
	 * Receives whether refreshPersonal found any contact data, so the host can adjust its own
	 * separators.
	 */
	public interface PersonalCallBack {
		public void closeSpiltView(boolean isHaveData);
	}

}
