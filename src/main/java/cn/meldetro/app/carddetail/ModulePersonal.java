/*
 * Binds the personal contact section of a card detail screen. The constructor looks up every row
 * view in the activity and wires click and long-click listeners. refreshPersonal fills each row
 * from a ModCard and shows or hides it, and the listeners act on what the rows display. Taps open
 * DialogCall, an SMS composer or an email composer, and long presses open a copy dialog for the
 * shown text. Click handlers read the card stored by setCard, so that card should match the one
 * passed to refreshPersonal. After each non-null refresh, the optional PersonalCallBack learns
 * whether any row had data, and the divider view is shown or hidden to match.
 */
package cn.meldetro.app.carddetail;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.FormatUtil;

/**
 * 个人信息模块
 *
 */
public class ModulePersonal implements View.OnClickListener, View.OnLongClickListener, DefineFace {

    /**
     * Root of the section, public so the owner can reach it. It starts GONE and is shown only by
     * refreshPersonal or setLayoutShow.
     */
    public LinearLayout personal_ll;

    /**
     * Optional listener, told after each non-null refresh whether the section has data; it may
     * stay null.
     */
    private PersonalCallBack mCallback;
    private MCBaseActivity activity;
    /**
     * Card used by the click handlers; it starts as an empty ModCard so taps before setCard still
     * pass the null checks, and setCard(null) turns taps into no-ops.
     */
    private ModCard mCard = new ModCard();
    /**
     * Divider next to the section, hidden together with it when the card has no data.
     */
    private View mProsonalSpiltView;
    private LinearLayout mMobile1SmsLayout, mMobile2SmsLayout;


    private TextView  mobile1CallBtn, mobile2CallBtn;
    private ImageView mobile1SmsBtn, mobile2SmsBtn;
    private RelativeLayout mobile1LL;
    private LinearLayout mobile2LL;
    private TextView telephone1Btn, telephone2Btn;
    private LinearLayout telephoneLayout;
    private LinearLayout mobileLayout;

    private LinearLayout  emailLL, faxLL,weixinLL,qqLL;
    private RelativeLayout telephone1LL;
    private LinearLayout telephone2LL ;
    private TextView qqBtn,weixinBtn,faxBtn,emailBtn ;



    /**
     * Must be built after the activity's content view is set, because initView looks every view up
     * by id and calls methods on them at once.
     */
    public ModulePersonal(MCBaseActivity activity) {
        this.activity = activity;
        initView();
    }

    @Override
    public void onClick(View v) {
        // Reads the field once so the null check and the uses below see the same card.
        ModCard card = mCard;
        if (card != null)
            switch (v.getId()) {
                case R.id.card_detail_contact_info_mobile1_call_number:
                    // The number comes from the shown text, so when only mobile2 exists
                    // (refreshPersonal puts it in the first slot) this dials mobile2.
                    doCall(mobile1CallBtn.getText().toString());
                    break;
                // Both the SMS icon and its wrapping layout lead to the same action, so either tap
                // target sends the message.
                case R.id.card_detail_contact_info_mobile1_sms_btn_layout:
                    doSendSms(mobile1CallBtn.getText().toString());
                    break;
                case R.id.card_detail_contact_info_mobile1_sms_btn:
                    doSendSms(mobile1CallBtn.getText().toString());
                    break;
                case R.id.card_detail_contact_info_mobile2_call_number:
                    doCall(mobile2CallBtn.getText().toString());
                    break;
                case R.id.card_detail_contact_info_mobile2_sms_btn_layout:
                    doSendSms(mobile2CallBtn.getText().toString());
                    break;
                case R.id.card_detail_contact_info_mobile2_sms_btn:
                    doSendSms(mobile2CallBtn.getText().toString());
                    break;
                case R.id.card_detail_contact_info_telephone1_btn:
                    // Mirrors refreshPersonal, which shows tel2 in the first slot when tel1 is
                    // empty. Each "*" becomes ",", a dial-string pause before the extension, e.g.
                    // "010-1234*56" dials "010-1234,56".
                    doCall((TextUtils.isEmpty(card.tel1) ? card.tel2 : card.tel1).replace("*", ","));
                    break;
                case R.id.card_detail_contact_info_telephone2_btn:
                    // This row is visible only when refreshPersonal found both tel1 and tel2
                    // non-empty.
                    doCall(card.tel2.replace("*", ","));
                    break;
                case R.id.card_detail_contact_info_email_btn:
                    // The address comes from the shown text, while the name and cid come from the
                    // stored card.
                    doSendEmail(emailBtn.getText().toString(), card.name,
                            card.cid);
                    break;
            }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only these rows offer copying; mobile2 and any other id fall to default and return
        // false, leaving the press unhandled.
        switch (v.getId()) {
            case R.id.card_detail_contact_info_mobile1_call_number:
                CardDetailUtility.showCopyDialog(activity,
                        mobile1CallBtn.getText());
                break;
            case R.id.card_detail_contact_info_telephone1_btn:
                CardDetailUtility.showCopyDialog(activity,
                        telephone1Btn.getText());
                break;
            case R.id.card_detail_contact_info_telephone2_btn:
                CardDetailUtility.showCopyDialog(activity,
                        telephone2Btn.getText());
                break;
            case R.id.card_detail_contact_info_email_btn:
                CardDetailUtility.showCopyDialog(activity,
                        emailBtn.getText());
                break;
            case R.id.card_detail_contact_info_fax_btn:
                CardDetailUtility.showCopyDialog(activity,
                       faxBtn.getText());
                break;
            default:
                return false;
        }
        // Returning true consumes the long press, so onClick is not also delivered when the finger
        // lifts.
        return true;
    }

    /**
     * 刷新个人名片信息
     *
     * @param card
     */
    public void refreshPersonal(ModCard card) {
        // Set by any non-empty field; it decides whether the whole section and its divider stay
        // visible.
        boolean ishaveData = false;
        if (card != null) {
            // Shown first while the rows are filled; it is hidden again at the end if no field had
            // data.
            personal_ll.setVisibility(View.VISIBLE);

            // 如果手机号码1不为空
            if (!TextUtils.isEmpty(card.mobile1)) {
                ishaveData = true;
                mobileLayout.setVisibility(View.VISIBLE);
                // 如果手机号码2不为空
                if (!TextUtils.isEmpty(card.mobile2)) {
                    mobile2LL.setVisibility(View.VISIBLE);
                    mobile1CallBtn.setText(card.mobile1);
                    mobile2CallBtn.setText(card.mobile2);
                } else { // 如果手机号码2为空
                    mobile2LL.setVisibility(View.GONE);
                    mobile1CallBtn.setText(card.mobile1);
                }

            } else if (!TextUtils.isEmpty(card.mobile2)) { // 如果手机号码1为空，填充手机号码2
                ishaveData = true;
                mobileLayout.setVisibility(View.VISIBLE);
                mobile2LL.setVisibility(View.GONE);
                mobile1CallBtn.setText(card.mobile2);
            } else {
                mobileLayout.setVisibility(View.GONE);
            }

            // 如果电话1不为空
            if (!TextUtils.isEmpty(card.tel1)) {
                ishaveData = true;
                telephoneLayout.setVisibility(View.VISIBLE);
                // 如果电话2不为空
                if (!TextUtils.isEmpty(card.tel2)) {
                    telephone2LL.setVisibility(View.VISIBLE);
                    // For display, each "*" becomes a space plus the ext string resource, whereas
                    // onClick turns it into "," for dialing.
                    telephone1Btn.setText(card.tel1.replace("*", " "
                            + activity.getString(R.string.ext)));
                    telephone2Btn.setText(card.tel2.replace("*", " "
                            + activity.getString(R.string.ext)));
                } else { // 如果电话2为空
                    telephone2LL.setVisibility(View.GONE);
                    telephone1Btn.setText(card.tel1.replace("*", " "
                            + activity.getString(R.string.ext)));
                }
            } else if (!TextUtils.isEmpty(card.tel2)) { // 如果电话1为空，填充电话2
                ishaveData = true;
                telephoneLayout.setVisibility(View.VISIBLE);
                telephone2LL.setVisibility(View.GONE);
                telephone1Btn.setText(card.tel2.replace("*", " "
                        + activity.getString(R.string.ext)));
            } else {
                telephoneLayout.setVisibility(View.GONE);
            }

            // 如果传真不为空
            if (FormatUtil.isEmpty(card.fax)) {
                faxLL.setVisibility(View.GONE);
            } else {
                ishaveData = true;
                faxLL.setVisibility(View.VISIBLE);
                faxBtn.setText(card.fax);
            }

            // 如果邮箱不为空
            if (FormatUtil.isEmpty(card.email1)) {
                emailLL.setVisibility(View.GONE);
            } else {
                ishaveData = true;
                emailLL.setVisibility(View.VISIBLE);
                emailBtn.setText(card.email1);
            }

            // 如果微信不为空
            if (FormatUtil.isEmpty(card.weixin)) {
                weixinLL.setVisibility(View.GONE);
            } else {
                ishaveData = true;
                weixinLL.setVisibility(View.VISIBLE);
                weixinBtn.setText(card.weixin);
            }

            // 如果QQ不为空
            if (FormatUtil.isEmpty(card.qq)) {
                qqLL.setVisibility(View.GONE);
            } else {
                ishaveData = true;
                qqLL.setVisibility(View.VISIBLE);
                qqBtn.setText(card.qq);
            }

            // Applied after every row's visibility is set, and it runs even when the section is
            // hidden just below.
            activity.mcApp.cutCorner.cutCorner(personal_ll);
            if (mCallback != null) {
                // Notifies before the local hide or show below, passing true when at least one row
                // has data.
                mCallback.closeSpiltView(ishaveData);
            }

            if (!ishaveData) {
                personal_ll.setVisibility(View.GONE);
                mProsonalSpiltView.setVisibility(View.GONE);
            } else {
                mProsonalSpiltView.setVisibility(View.VISIBLE);
            }

        } else {
            // A null card hides only the section; the divider and the callback are left as they
            // were.
            personal_ll.setVisibility(View.GONE);
        }

    }

    private void initView() {
        personal_ll = (LinearLayout) activity
                .findViewById(R.id.card_detail_personal_ll);
        // Stays hidden until refreshPersonal finds data.
        personal_ll.setVisibility(View.GONE);

        mobile1LL = (RelativeLayout) activity.findViewById(R.id.card_detail_contact_info_mobile1_ll);
        mobile1CallBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_mobile1_call_number);
        mobile1SmsBtn = (ImageView) activity.findViewById(R.id.card_detail_contact_info_mobile1_sms_btn);
        mMobile1SmsLayout = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_mobile1_sms_btn_layout);
        mMobile1SmsLayout.setOnClickListener(this);

        mobileLayout = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_mobile);
        telephoneLayout = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_telephone);

        mobile2LL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_mobile2_ll);
        mobile2CallBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_mobile2_call_number);
        mobile2SmsBtn = (ImageView) activity.findViewById(R.id.card_detail_contact_info_mobile2_sms_btn);
        mMobile2SmsLayout =  (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_mobile2_sms_btn_layout);
        mMobile2SmsLayout.setOnClickListener(this);

        telephone1LL = (RelativeLayout) activity.findViewById(R.id.card_detail_contact_info_telephone1_ll);
        telephone1Btn = (TextView) activity.findViewById(R.id.card_detail_contact_info_telephone1_btn);

        telephone2LL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_telephone2_ll);
        telephone2Btn = (TextView) activity.findViewById(R.id.card_detail_contact_info_telephone2_btn);

        emailLL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_email_ll);
        emailBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_email_btn);

        faxLL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_fax_ll);
        faxBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_fax_btn);

        weixinLL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_weixin_ll);
        weixinBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_weixin_btn);
        qqLL = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_qq_ll);
        qqBtn = (TextView) activity.findViewById(R.id.card_detail_contact_info_qq_btn);
        // The divider is looked up here but only toggled in refreshPersonal.
        mProsonalSpiltView = (View) activity.findViewById(R.id.card_detail_personal_ll_spiltview);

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

        // A fax tap matches no case in onClick, so only the long-press copy does something; the
        // weixin and qq rows get no listeners.
        faxBtn.setOnClickListener(this);
        faxBtn.setOnLongClickListener(this);

    }

    /**
     * 拨打电话.
     *
     * @param number 电话.
     */
    private void doCall(final String number) {
        // Needs a card because DialogCall receives the card's cid along with the number.
        ModCard temp = mCard;
        if (temp != null) {
            DialogCall dialog = new DialogCall(activity, number, temp.cid,
                    R.style.Theme_dialog);
            dialog.show();
        }
    }

    /**
     * 发送短信.
     *
     * @param mobile 手机号码.
     */
    private void doSendSms(final String mobile) {
        ModCard temp = mCard;
        if (temp != null) {
            // For example, "13800000000" builds "smsto:13800000000", which prefills the recipient
            // in the messaging app.
            Uri uri = Uri.parse("smsto:" + mobile);
            Intent intentsms = new Intent(Intent.ACTION_SENDTO, uri);
            // Starting only when some activity resolves the intent avoids an
            // ActivityNotFoundException on devices without an SMS app.
            if (intentsms.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intentsms);
            }
        }
    }

    /**
     * 发送邮件.
     *
     * @param mail 邮箱地址.
     * @param name 联系人名字.
     * @param cid  名片ID.
     */
    private void doSendEmail(String mail, String name, String cid) {
        // There is no resolve check here; if the start fails, for example because no mail app
        // exists, the exception is caught and a toast is shown instead.
        try {
            Uri uri = Uri.parse("mailto:" + mail);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // Prefills the body with the contact name and a colon, e.g. name "Alice" gives
            // "Alice:\n".
            intent.putExtra(Intent.EXTRA_TEXT, name + ":\n");
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.showShortToast(R.string.please_set_your_mailbox);
        }
    }

    /**
     * Does not redraw; call refreshPersonal with the same card to update the rows.
     */
    public void setCard(ModCard card) {
        this.mCard = card;
    }

    public void setLayoutShow(boolean isshow) {
		// Toggles only the section root; the rows and the divider keep the state from the last
		// refresh.
		if (personal_ll != null) {
			if (isshow) personal_ll.setVisibility(View.VISIBLE);
			else personal_ll.setVisibility(View.GONE);
		}
    }

    /**
     * 设置回调接口
     */
    public void setCallback(PersonalCallBack callback) {
        this.mCallback = callback;
    }

    /**
     * Implemented by the owning screen to react to whether the personal section has any content.
     */
    public interface PersonalCallBack {
        public void closeSpiltView(boolean isShow);
    }

}
