/*
 * Base class for card detail screens. Subclasses supply the card, and showQrCode builds a QR popup
 * for it over the given matte view. The popup's callback switches the status bar colour when the
 * popup shows and when it hides.
 */
package cn.meldetro.app.carddetail;

import android.graphics.Color;
import android.view.View;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.CardQrCodePopupWindow;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;

/**
 * 名片详情类界面的共同父类, 子类给出当前显示的名片.
 */
public abstract class BaseDetailActivity extends MCBaseActivity {
	public abstract ModCard getCard();

	/** 点分享栏的二维码图: 在遮罩matte上弹出当前名片的二维码, 弹出时状态栏与遮罩同色 */
	protected void showQrCode(View matte) {
		CardQrCodePopupWindow qrCode = new CardQrCodePopupWindow(this, matte);
		qrCode.setCallBack(new CardQrCodePopupWindow.CardQrCodeCallBack() {
			@Override
			public void setTitleBarColor(boolean isshowpop) {
				setStatusbarColor(isshowpop ? getResources().getColor(R.color.carddetail_matte_bg)
						: Color.parseColor("#01a9f0"));
			}
		});
		// getCard is called when the popup is opened, so the popup shows whichever card the
		// subclass holds at that moment.
		qrCode.setCard(getCard());
		qrCode.showWindow();
	}
}
