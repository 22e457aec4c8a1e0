/*
 * Offers two actions on a card: a QR code image and a WeChat share image. A click on the QR code
 * is passed to the callback registered with setCallback. A click on the WeChat image first checks
 * whether WeChat is installed. If it is, the card's fields are sent as a text message to a WeChat
 * chat through the IWXAPI created in initView. If it is not, a one-button alert is shown. setCard
 * must be called before a share click, because nothing is sent while the card is null.
 */
package cn.meldetro.app.carddetail.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.FormatUtil;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class CardDetailShareView extends LinearLayout {
	private CardDetailShareViewCallBack mCardDetailShareViewCallBack;
	private LayoutInflater mInflater;
	private Context mActivity;
	private View mLayout = null;
	private ModCard mCard;
	private ImageView mQrCodeImage = null;
	private ImageView mWeiXinShareImage = null;
	/**
	 * Created in initView from the share key string resource and used only by shareTextToWeixin.
	 */
	private IWXAPI mWeixinApi;//注册到微信
	
	public CardDetailShareView(Context context) {
		super(context);
		mActivity = context;
		initView(context);
	}


	public CardDetailShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = context;
		initView(context);
	}

	/**
	 * Until this is called, shareTextToWeixin returns without sending anything.
	 */
	public void setCard(ModCard card){
		this.mCard = card;
	}

	private void initView(Context context) {
		mWeixinApi = WXAPIFactory.createWXAPI(mActivity, mActivity.getString(R.string.party_option_weixin_share_key));
		mInflater = LayoutInflater.from(context);
		mLayout = mInflater.inflate(R.layout.view_carddetail_share_card, this, true);
		mQrCodeImage = (ImageView)mLayout.findViewById(R.id.card_detail_qrcode);
		mQrCodeImage.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The null check lets the view work with no callback registered; the click is then
				// ignored.
				if(mCardDetailShareViewCallBack != null){
					mCardDetailShareViewCallBack.onQrCodeClick();
				}
			}
		});


		mWeiXinShareImage = (ImageView)mLayout.findViewById(R.id.card_detail_weixinshare);
		mWeiXinShareImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The installed check runs on every click, so installing WeChat after the view is
				// built takes effect on the next click.
				if (checkWXIsInstalled(mActivity)) {
					shareTextToWeixin();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).
							setTitle(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_title)).
							setMessage(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_no_weixinapp)).
							setPositiveButton(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_sure), new DialogInterface.OnClickListener() {
								// The positive button only closes the dialog.
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
					builder.show();
				}
			}
		});
	}

	public void setCallback(CardDetailShareViewCallBack callback){
		this.mCardDetailShareViewCallBack = callback;
	}

	public interface CardDetailShareViewCallBack{
		public void onQrCodeClick();
	}

	private void shareTextToWeixin() {
		if (mCard != null) {

			String fromMeldetro = mActivity.getString(R.string.carddetail_activity_from_meldetro);
			StringBuilder sb = new StringBuilder();
			// The text lists name, duty, mobile1, coname and email1, each passed through
			// FormatUtil.appendLineBreak, then the "from" tagline string.
			sb.append(FormatUtil.appendLineBreak(mCard.name)).
					append(FormatUtil.appendLineBreak(mCard.duty)).
					append(FormatUtil.appendLineBreak(mCard.mobile1)).
					append(FormatUtil.appendLineBreak(mCard.coname)).
					append(FormatUtil.appendLineBreak(mCard.email1)).
					append(FormatUtil.appendLineBreak(fromMeldetro));

			WXTextObject textObj = new WXTextObject();
			textObj.text = sb.toString();

			//用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			// The description carries the same text as the text object.
			msg.description = sb.toString();

			//构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The id is "text" followed by the current milliseconds, so two shares in the same
			// millisecond get the same transaction value.
			req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
			req.message = msg;
			// WXSceneSession sends the message to a WeChat chat.
			req.scene = SendMessageToWX.Req.WXSceneSession;

			//调用api接口发送数据到微信
			mWeixinApi.sendReq(req);
		}
	}
	private String buildTransaction(final String type) {
		// A null type yields just the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
    private static boolean checkWXIsInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which makes
            // this method return false.
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        return (packageInfo != null);
    }
}
