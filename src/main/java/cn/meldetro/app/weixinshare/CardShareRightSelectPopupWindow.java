/*
 * Builds a drop-down popup menu under an anchor view with two actions for a card: share it to an
 * external app when that app is installed, or open the SMS composer with the card's details as
 * text. The constructor inflates the layout, builds the items and computes offsets, so the popup
 * is ready before showWindow is called. Showing the popup reveals a matte view and tells the
 * callback to change the title bar. Dismissing it hides the matte and reverts the title bar. The
 * callback is used in both without a null check, so setCallBack must be called before showWindow.
 */
package cn.meldetro.app.weixinshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.RightSelectItem;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class CardShareRightSelectPopupWindow {

    private RightSelectViewCallBack mRightSelectViewCallBack;
    //根view，主要用来measure 高度
    private View mLayout;
    /**
     * Offsets passed to showAsDropDown, computed once in initPopWindow from measured sizes.
     */
    private int mX = 0, mY = 0;
    private int mFilterPos;
    private ModCard mCard;
    private List<RightSelectItem> mRightSelectArray;
    private LinearLayout mRightSelectLayout;
    private MCBaseActivity mActivity;
    private View mAnchor;
    private PopupWindow mPopupWindow;
    private View mRightSelectMatte;
    private int shareUid;

    /**
     * The context is cast to MCBaseActivity, so it must be that activity type; the card and uid
     * are kept for the two menu actions.
     */
    public CardShareRightSelectPopupWindow(Context context, View anchor, View matte,
                                           ModCard card, int uid) {
        this.mActivity = (MCBaseActivity) context;
        this.mAnchor = anchor;
        this.mRightSelectMatte = matte;
        this.mCard = card;
        shareUid = uid;
        initView();
    }

    public void initView() {
        mLayout = LayoutInflater.from(mActivity).inflate(R.layout.view_card_detail_right_select_layout, null);
        mRightSelectLayout = (LinearLayout) mLayout.findViewById(R.id.carddetail_right_select_listview);
        initPopWindow();
    }

    private void initPopWindow() {
        mPopupWindow = new PopupWindow(mLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        // Focusable, outside-touchable and with a non-null background, the window can be dismissed
        // by touching outside it or pressing back.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(android.R.color.transparent));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Runs on every dismissal, including outside touches that bypass closePopupWindow, so
            // the matte and title bar are always restored.
            public void onDismiss() {
                mRightSelectMatte.setVisibility(View.GONE);
                mRightSelectViewCallBack.setTitleBarColor(false);
            }
        });
        mRightSelectArray = buildSelectListData();

        // Counts items from 1 so the divider under the last item can be hidden, e.g. with 2 items
        // the second row has no line.
        int i = 0;
        for (final RightSelectItem item : mRightSelectArray) {
            i++;
            LinearLayout ll = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_card_detail_right_select_item, null);
            TextView value = (TextView) ll.findViewById(R.id.carddetail_right_select_item_value);
            View line = ll.findViewById(R.id.carddetail_right_select_item_line);
            value.setText(item.getValue());
            if (i == mRightSelectArray.size()) {
                line.setVisibility(View.GONE);
            }
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each item's code is a string resource id, used both as its label and as the
                    // switch key here.
                    switch (item.getCode()) {
                        case R.string.carddetail_activity_send_message:
                            if (mCard != null) {
                                final String sms_info = mActivity.getString(R.string.carddetail_activity_from_meldetro);
                                String name = FormatUtil.appendLineBreak(mCard.name);
                                String duty = FormatUtil.appendLineBreak(mCard.duty);
                                String mobile1 = FormatUtil.appendLineBreak(mCard.mobile1);
                                String mobile2 = FormatUtil.appendLineBreak(mCard.mobile2);
                                String conname = FormatUtil.appendLineBreak(mCard.coname);
                                String email1 = FormatUtil.appendLineBreak(mCard.email1);
                                String email2 = FormatUtil.appendLineBreak(mCard.email2);
                                String footer = FormatUtil.appendLineBreak(sms_info);
                                // No recipient is given, so the user picks one. The body joins
                                // name, duty, both mobiles, company, both emails and a footer,
                                // each passed through appendLineBreak.
                                Intent intentsms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                                intentsms.putExtra("sms_body", name + duty + mobile1 + mobile2 + conname + email1 + email2 + footer);

                                if (intentsms.resolveActivity(view.getContext().getPackageManager()) != null) {
                                    mActivity.startActivity(intentsms);
                                }
                            }
                            closePopupWindow();
                            break;
                        case R.string.carddetail_activity_share_wechat:
                            // A card without a picture only gets a toast; the break skips
                            // closePopupWindow, so the popup stays open.
                            if (TextUtils.isEmpty(mCard.pic)) {
                                Toast.makeText(mActivity, "请完善名片信息", Toast.LENGTH_SHORT).show();
                                break;
                            } else {
                                if (checkWXIsInstalled(mActivity)) {
                                    ShareToWechat share = new ShareToWechat(mActivity, mCard, shareUid);
                                    share.shareToWechat();
                                } else {
                                    // Only informs the user; the button's empty listener just lets
                                    // the dialog close.
                                    new AlertDialog.Builder(mActivity)
                                            .setTitle(mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_title))
                                            .setMessage(
                                                    mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_no_weixinapp))
                                            .setPositiveButton(
                                                    mActivity.getString(R.string.carddetail_activity_rightselect_saved_to_contacts_sure),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    }).show();
                                }
                            }
                            closePopupWindow();
                            break;
                    }
                }
            });
            mRightSelectLayout.addView(ll);
        }

        LinearLayout trianglelayout = (LinearLayout) mLayout.findViewById(R.id.carddetail_pop_arrow_layout);
        // measure(0, 0) uses an unspecified spec, giving each view its natural wrap-content size
        // before it is laid out.
        mAnchor.measure(0, 0);
        int filterWidth = mAnchor.getMeasuredWidth();
        mLayout.measure(0, 0);
        int popupWidth = mLayout.getMeasuredWidth();
        // Right-aligns the popup with the anchor. On a screen where 8dp is 16px, an anchor 48px
        // wide and a popup 300px wide give -300 + 48 + 16 = -236.
        mFilterPos = -popupWidth + filterWidth + AppUtil.dip2px(mActivity, 8.0F);

        // Positions the arrow under the anchor's centre. With the same numbers, 48 / 2 + 26 =
        // 50px.
        trianglelayout.getLayoutParams().width = filterWidth / 2 + AppUtil.dip2px(mActivity, 13.0F);

        mX = mFilterPos + AppUtil.dip2px(mActivity, 18.0F);
        // Uses the arrow row's height from the earlier measure pass; changing its width afterwards
        // does not change this value.
        mY = trianglelayout.getMeasuredHeight();
    }

    /**
     * Shows the popup at the precomputed offsets, then raises the matte and sets the title bar
     * state reverted in onDismiss.
     */
    public void showWindow() {
        mPopupWindow.showAsDropDown(mAnchor, mX, mY);
        mRightSelectViewCallBack.setTitleBarColor(true);
        mRightSelectMatte.setVisibility(View.VISIBLE);
    }

    /**
     * The order here is the on-screen order: share first, SMS second.
     */
    public List<RightSelectItem> buildSelectListData() {
        List<RightSelectItem> result = new ArrayList<RightSelectItem>();
        addToResult(result, R.string.carddetail_activity_share_wechat);
        addToResult(result, R.string.carddetail_activity_send_message);
        return result;
    }

    private void addToResult(List<RightSelectItem> result, int code) {
        RightSelectItem rightSelectItem = new RightSelectItem();
        rightSelectItem.setCode(code);
        rightSelectItem.setValue(mActivity.getString(code));
        result.add(rightSelectItem);
    }

    /**
     * Dismissing also fires onDismiss, so the matte is hidden again there and the title bar is
     * reverted.
     */
    private void closePopupWindow() {
        mPopupWindow.dismiss();
        mRightSelectMatte.setVisibility(View.GONE);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, leaving packageInfo null
     * and the result false.
     */
    private static boolean checkWXIsInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public void setCallBack(RightSelectViewCallBack rightSelectViewCallBack) {
        this.mRightSelectViewCallBack = rightSelectViewCallBack;
    }

    /**
     * Told true when the popup opens and false when it is dismissed.
     */
    public interface RightSelectViewCallBack {
        void setTitleBarColor(boolean flag);
    }
}
