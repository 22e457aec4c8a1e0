/*
 * Builds a reusable title bar by inflating one fixed layout into itself and exposing its buttons,
 * title text and alternate centre groups through getters and setters. Setters that fill in a view
 * also make it visible. The setters for side buttons add a RIGHT_OF or LEFT_OF rule to the shared
 * layout params of the centre title group; a later rule of the same kind replaces an earlier one,
 * so the centre group sits beside the button set most recently on that side. Click setters
 * register the hosting Context as the listener, which only has an effect when that Context
 * implements View.OnClickListener. The centre area switches among a plain title, a card name and
 * position, and a company name and number.
 */
package cn.meldetro.module.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;

/**
 * Every id looked up in initView must exist in R.layout.common_top_view; a missing id leaves its
 * field null, and the setters that use that field would then throw a NullPointerException.
 */
public class CommonTopView extends RelativeLayout {

    /**
     * All three constructors store the Context before calling initView, because the click setters
     * later cast this same Context to OnClickListener.
     */
    public CommonTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView(context);
    }

    public CommonTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public CommonTopView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    private LayoutInflater mInflater;
    /**
     * Root returned by inflate with attachToRoot true, which is this view itself, so
     * mLayout.findViewById and a plain findViewById search the same tree.
     */
    private View mLayout;

    private RelativeLayout mTopView;
    private ImageButton mGoback;
    private ImageButton mLeftImageButton;
    private TextView mLeftBtn;
    private ImageButton mRightImageButton;
    private TextView mRightTextButton;
    private ImageButton mRightEditButton;
    private ImageButton mRightImageViewButton;
    private Context mContext;
    private LinearLayout mMainTitleBgLayout;
    /**
     * The live LayoutParams object of mMainTitleBgLayout, fetched once; addRule changes it in
     * place, and setLayoutParams pushes the change into a new layout pass.
     */
    private RelativeLayout.LayoutParams mParams;
    private TextView mAppTextView;
    private LinearLayout mTitleLayout;
    private LinearLayout mCardLayout;
    private ImageView mArrawImage;
    private TextView mPosition;
    private TextView mName;
    private LinearLayout mRightSelectLayout;
    private TextView mCompanyName;
    private TextView mCompanyNumber;
    private LinearLayout mCompanyLayout;
    private TextView mForgetPsdButton;
    private ImageView mCameraImage;
    /**
     * Mirrors the last value given to setRightEditButtonVisible; setRightImageResource reads it so
     * the title stays anchored to the edit button while that button is shown.
     */
    private boolean editVisible = false;

    private void initView(Context context) {
        mInflater = LayoutInflater.from(context);
        // With attachToRoot true the layout's views become children of this view before any lookup
        // below runs.
        mLayout = mInflater.inflate(R.layout.common_top_view, this, true);

        mTopView = (RelativeLayout) mLayout.findViewById(R.id.top_view);
        mGoback = (ImageButton) mLayout.findViewById(R.id.goback);
        mLeftBtn = (TextView) mLayout.findViewById(R.id.leftTextButton);
        mLeftImageButton = (ImageButton) mLayout
                .findViewById(R.id.leftImageButton);

        mRightImageButton = (ImageButton) mLayout
                .findViewById(R.id.rightImageButton);
        mRightImageViewButton = (ImageButton) mLayout
                .findViewById(R.id.rightImageViewButton);

        mRightEditButton = (ImageButton) mLayout
                .findViewById(R.id.rightEditButton);
        mForgetPsdButton = (TextView) mLayout
                .findViewById(R.id.rightForgetPsdButton);
        mRightTextButton = (TextView) mLayout
                .findViewById(R.id.rightTextButton);
        mAppTextView = (TextView) mLayout.findViewById(R.id.app_title);
        mMainTitleBgLayout = (LinearLayout) findViewById(R.id.main_title_bg_layout);

        // The cast depends on the title group's parent in the layout being a RelativeLayout, which
        // the RIGHT_OF and LEFT_OF rules added later also require.
        mParams = (RelativeLayout.LayoutParams) mMainTitleBgLayout
                .getLayoutParams();

        mArrawImage = (ImageView) mLayout.findViewById(R.id.carddetail_down_arrow);
        mPosition = (TextView) mLayout.findViewById(R.id.carddetail_title_position);
        mName = (TextView) mLayout.findViewById(R.id.carddetail_title_name);
        mTitleLayout = (LinearLayout) mLayout.findViewById(R.id.topview_title_view_group);
        mCardLayout = (LinearLayout) mLayout.findViewById(R.id.topview_name_position_view_group);

        mRightSelectLayout = (LinearLayout) mLayout.findViewById(R.id.rightImageViewButtonLayout);

        mCompanyName = (TextView) mLayout.findViewById(R.id.companystructure_title_name);
        mCompanyNumber = (TextView) mLayout.findViewById(R.id.companystructure_title_number);
        mCompanyLayout = (LinearLayout) mLayout.findViewById(R.id.topview_name_company_view_group);

        mCameraImage = (ImageView) mLayout.findViewById(R.id.common_camera_icon);
    }

    public ImageButton getmRightImageViewButton() {
        return mRightImageViewButton;
    }

    public LinearLayout getmRightSelectLayout() {
        return mRightSelectLayout;
    }

    /**
     * Both flags are set because focusable alone would not let the bar take focus while the screen
     * is in touch mode.
     */
    public void setTopViewFocus() {
        mTopView.setFocusable(true);
        mTopView.setFocusableInTouchMode(true);
    }

    public ImageButton getGoBackButton() {
        return mGoback;
    }

    public TextView getLeftButton() {
        return mLeftBtn;
    }

    public ImageView getRightSelectArraw() {
        return mArrawImage;
    }

    public ImageButton getLeftImageButton() {
        return mLeftImageButton;
    }

    public ImageButton getRightImageButton() {
        return mRightImageButton;
    }

    public ImageButton getRightEditButton() {
        return mRightEditButton;
    }

    public TextView getRightButton() {
        return mRightTextButton;
    }

    public TextView getForgetPsdButton() {
        return mForgetPsdButton;
    }

    public TextView getAppTitle() {
        return mAppTextView;
    }

    public void setGoBackImageResource(int resourseID) {
        mGoback.setImageResource(resourseID);
        mGoback.setVisibility(View.VISIBLE);
    }

    public void setGoBackImageDrawable(Drawable drawable) {
        mGoback.setImageDrawable(drawable);
        mGoback.setVisibility(View.VISIBLE);
    }

    public void setGoBackVisible(boolean isVisible) {
        if (isVisible) {
            mGoback.setVisibility(View.VISIBLE);
        } else {
            mGoback.setVisibility(View.GONE);
        }
    }

    /**
     * With isClick true the listener is set only when the Context implements OnClickListener;
     * otherwise the call leaves any existing listener in place. With false the listener is
     * cleared. The other click setters below follow the same rule.
     */
    public void setGoBackClick(boolean isClick) {
        if (isClick) {
            if (mContext instanceof OnClickListener) {
                mGoback.setOnClickListener((OnClickListener) mContext);
            }
        } else {
            mGoback.setOnClickListener(null);
        }
    }

    public void setLeftBtnVisible(boolean isVisible) {
        if (isVisible) {
            mLeftBtn.setVisibility(View.VISIBLE);
        } else {
            mLeftBtn.setVisibility(View.GONE);
        }
    }

    public void setLeftBtnClick(boolean isClick) {
        if (isClick) {
            if (mContext instanceof OnClickListener) {
                mLeftBtn.setOnClickListener((OnClickListener) mContext);
            }
        } else {
            mLeftBtn.setOnClickListener(null);
        }
    }

    /**
     * The text is resolved through the stored Context. A later setLeftImageResource replaces this
     * RIGHT_OF anchor, because each rule verb holds a single anchor id.
     */
    public void setLeftTitle(int resourseID) {
        mLeftBtn.setText(mContext.getString(resourseID));
        mLeftBtn.setVisibility(View.VISIBLE);
        mParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftTextButton);
        mMainTitleBgLayout.setLayoutParams(mParams);
    }

    public void setLeftImageResource(int resourseID) {
        mLeftImageButton.setImageResource(resourseID);
        mLeftImageButton.setVisibility(View.VISIBLE);

        // Overwrites any RIGHT_OF anchor left by setLeftTitle, so the centre group now sits right
        // of the image button.
        mParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftImageButton);
        mMainTitleBgLayout.setLayoutParams(mParams);
    }

    /**
     * Has the same effect as setGoBackImageResource: the go-back button's image is replaced and
     * the button is shown; no color is applied.
     */
    public void setLeftButtonColor(int resourseID) {
        mGoback.setImageResource(resourseID);
        mGoback.setVisibility(View.VISIBLE);
    }

    public void setRightImageResource(int resourseID) {
        mRightImageButton.setImageResource(resourseID);
        mRightImageButton.setVisibility(View.VISIBLE);

        // If setRightEditButtonVisible(true) ran earlier, the LEFT_OF rule is skipped and the
        // title stays beside the edit button. Call order matters: calling this first and showing
        // the edit button afterwards leaves the anchor on the image button.
        if (!editVisible) {
            mParams.addRule(RelativeLayout.LEFT_OF, R.id.rightImageButton);
            mMainTitleBgLayout.setLayoutParams(mParams);

        }
    }

    public void setRightEditResource(int resourseID) {
        mRightEditButton.setImageResource(resourseID);
        mRightEditButton.setVisibility(View.VISIBLE);

        // The rule goes into the shared mParams without a setLayoutParams call here, so it shows
        // up once something requests a new layout, for example a later setter in this class.
        mParams.addRule(RelativeLayout.LEFT_OF, R.id.rightEditButton);
    }

    /**
     * Takes a color value, not a resource id, and also makes the text button visible.
     */
    public void setRightButtonColor(int color) {
        mRightTextButton.setTextColor(color);
        mRightTextButton.setVisibility(View.VISIBLE);
    }

    public void setRightImageDrawable(Drawable drawable) {
        mRightImageButton.setImageDrawable(drawable);
        mRightImageButton.setVisibility(View.VISIBLE);
        // Unlike setRightImageResource, this anchors the centre group to the image button whatever
        // editVisible holds.
        mParams.addRule(RelativeLayout.LEFT_OF, R.id.rightImageButton);
        mMainTitleBgLayout.setLayoutParams(mParams);
    }

    public void setLeftImageButtonClick(boolean isClick) {
        if (isClick) {
            if (mContext instanceof OnClickListener) {
                mLeftImageButton.setOnClickListener((OnClickListener) mContext);
            }
        } else {
            mLeftImageButton.setOnClickListener(null);
        }
    }

    public void setRightImageButtonClick(boolean isClick) {
        if (isClick) {
            if (mContext instanceof OnClickListener) {
                mRightImageButton
                        .setOnClickListener((OnClickListener) mContext);
            }
        } else {
            mRightImageButton.setOnClickListener(null);
        }
    }

    public void setLeftImageButtonVisible(boolean isVisible) {
        if (isVisible) {
            mLeftImageButton.setVisibility(View.VISIBLE);
        } else {
            mLeftImageButton.setVisibility(View.GONE);
        }
    }

    public void setRightImageButtonVisible(boolean isVisible) {
        if (isVisible) {
            mRightImageButton.setVisibility(View.VISIBLE);
        } else {
            mRightImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches record the flag in editVisible before changing visibility; no layout rule is
     * changed here.
     */
    public void setRightEditButtonVisible(boolean isVisible) {
        if (isVisible) {
            editVisible = isVisible;
            mRightEditButton.setVisibility(View.VISIBLE);
        } else {
            editVisible = isVisible;
            mRightEditButton.setVisibility(View.GONE);
        }
    }

    public void setRightTextButtonVisible(boolean isVisible) {
        if (isVisible) {
            mRightTextButton.setVisibility(View.VISIBLE);
        } else {
            mRightTextButton.setVisibility(View.GONE);
        }
    }

    public void setRightTitle(String rightTextButtonTitle) {
        mRightTextButton.setText(rightTextButtonTitle);
        mRightTextButton.setVisibility(View.VISIBLE);

        // Both setRightTitle overloads anchor the centre group left of the text button, replacing
        // any earlier LEFT_OF anchor such as the image or edit button.
        mParams.addRule(RelativeLayout.LEFT_OF, R.id.rightTextButton);
        mMainTitleBgLayout.setLayoutParams(mParams);
    }

    public void setRightTitle(int resourseID) {
        mRightTextButton.setText(mContext.getString(resourseID));
        mRightTextButton.setVisibility(View.VISIBLE);

        mParams.addRule(RelativeLayout.LEFT_OF, R.id.rightTextButton);
        mMainTitleBgLayout.setLayoutParams(mParams);
    }

    /**
     * setForgetPsdTitle and setDeleteTitle fill and anchor the same TextView, and
     * getForgetPsdButton and getDeleteTextView both return it.
     */
    public void setForgetPsdTitle(int resourseID) {
        mForgetPsdButton.setText(mContext.getString(resourseID));
        mForgetPsdButton.setVisibility(View.VISIBLE);
        mParams.addRule(RelativeLayout.LEFT_OF, R.id.rightForgetPsdButton);
        mMainTitleBgLayout.setLayoutParams(mParams);
    }

    public void setTitle(String appTitle) {
        mAppTextView.setText(appTitle);
        mTitleLayout.setVisibility(View.VISIBLE);
        // The text is set first, then setTopTitleShow(true) swaps the centre area from the card
        // group to the plain title.
        setTopTitleShow(true);
    }

    /**
     * true shows the plain-title group and hides the card group, and false does the opposite;
     * neither branch touches the company group.
     */
    public void setTopTitleShow(boolean isshow) {
        if (isshow) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mCardLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setCardNamePosition(ModCard card) {
        // A null card changes nothing. Otherwise the card's name and duty fill the two lines and
        // the card group replaces the plain title.
        if (card != null) {
            mName.setText(card.name);
            mPosition.setText(card.duty);
            mTitleLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setCompanyNamePosition(String coname, String num) {
        mCompanyName.setText(coname);
        // The string resource is used as the String.format pattern, with num as its only argument.
        String comNum = getResources().getString(R.string.company_number_of_persion);
        mCompanyNumber.setText(String.format(comNum, num));
        // Hides both other centre groups so that only the company group shows.
        mTitleLayout.setVisibility(View.GONE);
        mCardLayout.setVisibility(View.GONE);
        mCompanyLayout.setVisibility(View.VISIBLE);
    }

    public void setTitle(int resourseID) {
        mAppTextView.setText(mContext.getString(resourseID));
        // Unlike setTitle(String), this also makes the title text itself visible before switching
        // the centre area to the title group.
        mAppTextView.setVisibility(View.VISIBLE);
        setTopTitleShow(true);
    }

    /**
     * Same text update as setTitle(int), but the title text's own visibility is left as it was, so
     * text hidden by setAppTextViewVisible(false) stays hidden.
     */
    public void setCardTitle(int resourseID) {
        mAppTextView.setText(mContext.getString(resourseID));
        mTitleLayout.setVisibility(View.VISIBLE);
        mCardLayout.setVisibility(View.GONE);
    }

    public void setAppTextViewVisible(boolean isVisible) {
        if (isVisible) {
            mAppTextView.setVisibility(View.VISIBLE);
        } else {
            mAppTextView.setVisibility(View.GONE);
        }
    }

    public void setRightButtonClick(boolean isClick) {
        if (isClick) {
            if (mContext instanceof OnClickListener) {
                mRightTextButton
                        .setOnClickListener((OnClickListener) mContext);
            }
        } else {
            mRightTextButton.setOnClickListener(null);
        }
    }

    /**
     * Same effect as setRightTextButtonVisible, on the same view.
     */
    public void setRightButtonVisible(boolean isVisible) {
        if (isVisible) {
            mRightTextButton.setVisibility(View.VISIBLE);
        } else {
            mRightTextButton.setVisibility(View.GONE);
        }
    }

    public void setRightImageButtonClickable(boolean isClick) {
        // setClickable sets the flag directly; in the true branch setOnClickListener would also
        // set it. ViewUtil receives an alpha of 255 when enabled and 100 when disabled.
        mRightImageButton.setClickable(isClick);
        if (isClick) {
            ViewUtil.setImageAlpha(mRightImageButton, 255);
            if (mContext instanceof OnClickListener) {
                mRightImageButton
                        .setOnClickListener((OnClickListener) mContext);
            }
        } else {
            ViewUtil.setImageAlpha(mRightImageButton, 100);
            mRightImageButton.setOnClickListener(null);
        }
    }

    /**
     * Returns the same view as getRightButton.
     */
    public TextView getRightTextButton() {
        return mRightTextButton;
    }

    public ImageView getCameraImageView() {
        return mCameraImage;
    }

    public TextView getDeleteTextView() {
        // Same view as getForgetPsdButton.
        return mForgetPsdButton;
    }

    public void setDeleteTitle(int resourseID) {
        mForgetPsdButton.setText(mContext.getString(resourseID));
        mForgetPsdButton.setVisibility(View.VISIBLE);

        mParams.addRule(RelativeLayout.LEFT_OF, R.id.rightForgetPsdButton);
        mMainTitleBgLayout.setLayoutParams(mParams);
    }
}
