/*
 * Fills a card header layout with a card's name, position and company name, and hands the card to
 * the photo view found in that layout. When the card lacks a back photo, one is looked up by card
 * id from the application's stored back-photo data before the photo view is set.
 */
package cn.meldetro.app.weixinshare;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;

public class ActivityCardShareHead implements DefineFace{
    private MCBaseActivity activity;

    /**
     * All three text views come from the header layout passed to the constructor.
     */
    private TextView nameBtn,positionTV,mCompanyName;
    public ShowCardImage mCardPhotoVeiw;

    public ActivityCardShareHead(MCBaseActivity activity, View headLL) {
    	this.activity = activity;
        nameBtn = (TextView) headLL.findViewById(R.id.card_temp_head_name_tv);
        positionTV = (TextView) headLL.findViewById(R.id.card_temp_head_position_tv);
        mCompanyName = (TextView) headLL.findViewById(R.id.card_temp_head_companyname_tv);
        
        mCardPhotoVeiw = new ShowCardImage(activity);
        mCardPhotoVeiw = (ShowCardImage)headLL.findViewById(R.id.cardtemp_header_cardphotoview);
    }
    
    /**
     * A null card leaves the header unchanged; shareUid is passed on to the photo view.
     */
    public void refreshHead(ModCard card ,int shareUid) {
		if (card != null) {
			nameBtn.setText(card.name);
			positionTV.setText(card.duty);
			mCompanyName.setText(card.coname);
			
			// The card's picb field is filled in place, so the change stays on the card object.
			if (TextUtils.isEmpty(card.picb)) {
				card.picb = activity.mcApp.other.CardPhotoBackDetail.getString(card.cid);
			}
			
			mCardPhotoVeiw.setCard(card ,0 , shareUid);
		}
	}
	
}
