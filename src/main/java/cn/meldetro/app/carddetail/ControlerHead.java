/*
 * Controls the card detail header: it fills the name, position and company text and the card photo
 * view from a ModCard, and manages a first-visit teaching overlay. Long-pressing the name or
 * position offers to copy its text. The overlay is shown with a looping animation while the app's
 * firstIntoCardDetail flag is true; tapping it calls initShared and then re-evaluates the overlay.
 * Whether the card is the user's own comes from the "ismyinfo" entry of the item given at
 * construction.
 */
package cn.meldetro.app.carddetail;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.CardPhotoView;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.DataItemDetail;

public class ControlerHead implements View.OnClickListener, View.OnLongClickListener, DefineFace {
    private MCBaseActivity activity;
    /**
     * The constructor replaces this default with the caller's item.
     */
    private DataItemDetail mItem = new DataItemDetail(); //自己设置的变量
    private TextView nameBtn;
    private TextView positionTV;
    private TextView mCompanyName;
    public CardPhotoView mCardPhotoVeiw;
    private LinearLayout mTeachingView;
    private ImageView mTeachingImageView;
    private AnimationDrawable _animaition; //教学界面图片

    public ControlerHead(MCBaseActivity activity, View headLL, DataItemDetail item) {
        this.activity = activity;

        nameBtn = (TextView) headLL.findViewById(R.id.card_detail_head_name_tv);
        positionTV = (TextView) headLL.findViewById(R.id.card_detail_head_position_tv);
        mCompanyName = (TextView) headLL.findViewById(R.id.card_detail_head_companyname_tv);
        mCardPhotoVeiw = (CardPhotoView) headLL.findViewById(R.id.carddetail_header_cardphotoview);

        mTeachingView = (LinearLayout) headLL.findViewById(R.id.view_carddetail_teaching);
        mTeachingImageView = (ImageView) headLL.findViewById(R.id.card_detail_teaching_imageviwe);
        // The background set here is what setTeachingView later casts to AnimationDrawable, so
        // this drawable must stay an animation.
        mTeachingImageView.setBackgroundResource(R.drawable.card_detail_first_teaching_view);
        // Starts hidden; setTeachingView decides whether the overlay shows.
        mTeachingView.setVisibility(View.GONE);
        mTeachingView.setOnClickListener(this);

        nameBtn.setOnLongClickListener(this);
        positionTV.setOnLongClickListener(this);

        mItem = item;

        mCardPhotoVeiw.showCardBottomImage(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_carddetail_teaching:
                activity.mcApp.firstIntoCardDetail.initShared();
                setTeachingView();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        boolean isConsumed = false;
        // Only TextViews get the copy dialog and report the long click as consumed; any other view
        // returns false.
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            CardDetailUtility.showCopyDialog(activity, textView.getText());
            isConsumed = true;
        }
        return isConsumed;
    }

    public void refreshHead(ModCard card) {
        if (card != null) {
            nameBtn.setText(card.name);
            positionTV.setText(card.duty);
            mCompanyName.setText(card.coname);
            // A missing back image name is filled from CardPhotoBackDetail by cid. This changes
            // the passed card itself, not a copy.
            if (TextUtils.isEmpty(card.picb))
                card.picb = activity.mcApp.other.CardPhotoBackDetail.getString(card.cid);
            mCardPhotoVeiw.setCard(card, "card", mItem.getBoolean("ismyinfo"));
        }
    }

    public void setTeachingView() {

        // setOneShot(false) makes the animation loop, and stopping a running animation before
        // start() restarts it from the first frame.
        if (activity.mcApp.firstIntoCardDetail.getValue()) {
            mTeachingView.setVisibility(View.VISIBLE);
            _animaition = (AnimationDrawable) mTeachingImageView.getBackground();
            _animaition.setOneShot(false);
            if (_animaition.isRunning()) {
                _animaition.stop();
            }
            _animaition.start();
        } else {
            mTeachingView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the save through to the photo view when it exists.
     */
    public void saveEditPhoto() {
        if (mCardPhotoVeiw != null) {
            mCardPhotoVeiw.saveEditPhoto();
        }
    }

}
