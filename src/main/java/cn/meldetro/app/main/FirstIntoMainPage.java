/*
 * Keeps a first-entry flag in the shared preferences file "first_enter_into" and runs a two-step
 * guide of popups on the main page. getValue() returns true until initShared() writes false.
 * initGuidePop shows the first popup over a darkened matte. Dismissing it shows the second popup
 * at the bottom, reusing the same inflated layout with the other image. Dismissing that one hides
 * the matte, resets the status bar colour, calls AssistantApi.onHttpLogin and sets
 * fragment.guideHasFinish.
 */
package cn.meldetro.app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.AssistantApi;
import cn.meldetro.framework.utils.AppUtil;

public class FirstIntoMainPage {
    private Context context;
    private String fileName = "first_enter_into";
    private String isFirst = "is_first";

    public FirstIntoMainPage(Context context) {
        this.context = context;
    }

    public void initShared() {
        SharedPreferences spf = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean(isFirst, false);
        // commit() writes synchronously, so getValue() sees false as soon as this returns.
        editor.commit();
    }

    public boolean getValue() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key reads as true, so an unwritten file counts as first entry.
        return sharedPreferences.getBoolean(isFirst, true);
    }


    /**
     * 教学三部曲的第一个
     */
    public void initGuidePop(TextView mRecentPhoto, final FragmentMain fragment, int type) {
        final View mLayout = LayoutInflater.from(context).inflate(R.layout.home_first_guide1_layout, null);
        final PopupWindow mPopup = initPop(fragment, type, mLayout);

        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Chained here so the second step starts only after the first popup is dismissed;
                // type 3 swaps in the home_jiaoxue3 image.
                initGuideThird(fragment, 3, mLayout);
            }
        });

        // measure(0, 0) passes UNSPECIFIED specs, which gives the view's natural height even
        // before layout.
        mRecentPhoto.measure(0,0);
        int filterHeight = mRecentPhoto.getMeasuredHeight();

        mLayout.measure(0,0);

        ((ActivityMain) fragment.getActivity()).setMatteVOrG(View.VISIBLE);
        ((ActivityMain) fragment.getActivity()).setMatteColor(R.color.home_translucence60);
        // Shifts the popup 12dp left and up by the anchor height plus a third of it, using integer
        // division; for example, a 60px anchor moves it up 80px.
        mPopup.showAsDropDown(mRecentPhoto, AppUtil.dip2px(context.getResources(), -12.0), -filterHeight - filterHeight/3);
    }

    public void initGuideThird(final FragmentMain fragment, int type, View mLayout) {
        final PopupWindow mPopup = initPop(fragment, type, mLayout);

        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((ActivityMain) fragment.getActivity()).setMatteVOrG(View.GONE);
                fragment.setStatusBar("#01a9f0");
                AssistantApi.onHttpLogin(((MCBaseActivity) fragment.getActivity()).mcApp);
                fragment.guideHasFinish = true;
            }
        });
        mPopup.showAtLocation(fragment.mLayout, Gravity.BOTTOM, 0, 0);
    }

    private PopupWindow initPop(FragmentMain fragment, int type, View mLayout) {
        ImageView jiaoxue = (ImageView) mLayout.findViewById(R.id.jiaoxue_image);

        // Type 2 selects home_jiaoxue2; every other value selects home_jiaoxue3.
        if (type == 2) {
            jiaoxue.setImageDrawable(fragment.getResources().getDrawable(R.drawable.home_jiaoxue2));
        } else {
            jiaoxue.setImageDrawable(fragment.getResources().getDrawable(R.drawable.home_jiaoxue3));
        }

        final PopupWindow mPopup = new PopupWindow(mLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setOutsideTouchable(true);
        mPopup.setFocusable(true);
        mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        mPopup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        // Tapping anywhere on the guide dismisses the popup, which fires its dismiss listener and
        // so advances the guide.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopup.dismiss();
            }
        });
        return mPopup;
    }
}
