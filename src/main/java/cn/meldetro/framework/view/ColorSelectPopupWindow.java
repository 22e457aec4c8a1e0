/*
 * Wraps the color selection widget in a full-width popup anchored to the bottom centre, which
 * opens as soon as the object is constructed. The constructor inflates the layout, routes its four
 * buttons to onClick, finds the activity decor view to anchor to, and then shows the popup. Reset
 * and complete call the registered ButtonListener and then dismiss, while matte and cancel only
 * dismiss. setType chooses between showing the complete row and showing the cancel text.
 */
package cn.meldetro.framework.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.meldetro.bcontacts.activity.R;

public class ColorSelectPopupWindow implements View.OnClickListener{

    public static final int TYPE_CANCEL = 0;
    public static final int TYPE_COMPLETE = 1;
    private View mLayout;
    private View mParent;
    private PopupWindow mPopupWindow;
    private ColorSelectWidget mColorWidget;
    private LinearLayout mCompleteLayout;
    private TextView mCancelTV;
    private ButtonListener listener;

    public ColorSelectPopupWindow(Context context){
        initView(context);
    }

    /**
     * Assigns every field the other methods use, so it must run before any of them; the
     * constructor calls it. It attaches this object as the click listener for all four buttons,
     * and only then builds and shows the popup.
     */
    public void initView(Context context){
        mLayout = LayoutInflater.from(context).inflate(
                R.layout.color_select_pop_layout, null);

        mColorWidget = (ColorSelectWidget) mLayout.findViewById(R.id.color_select_widget);
        mCompleteLayout = (LinearLayout) mLayout.findViewById(R.id.complete_layout);
        mCancelTV = (TextView) mLayout.findViewById(R.id.color_pop_cancel);

        mLayout.findViewById(R.id.color_pop_reset).setOnClickListener(this);
        mLayout.findViewById(R.id.color_pop_complete).setOnClickListener(this);
        mLayout.findViewById(R.id.color_pop_matte).setOnClickListener(this);
        mCancelTV.setOnClickListener(this);
        mParent = findParentView(context, mLayout);
        initPopWindow();
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity and returns that window's decor
     * view. If the chain holds no Activity, it returns the fallback, which here is the popup's own
     * inflated layout.
     */
    private static View findParentView(Context context, View fallback) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindow().getDecorView();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return fallback;
    }

    private void initPopWindow() {
        // The final true makes the popup focusable, so its content can receive key events; the
        // back-key listener below depends on this.
        mPopupWindow = new PopupWindow(mLayout, LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        mLayout.setFocusable(true);
        mLayout.setFocusableInTouchMode(true);
        mLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Dismisses on the back key but returns false, so the event is not consumed and
                // still reaches other handlers.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (mPopupWindow != null)
                        mPopupWindow.dismiss();
                }
                return false;
            }
        });

        // Shows the popup during construction. showWindow shows it again at the same gravity and
        // offset after a dismiss.
        mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void setSelectEvent(ColorSelectWidget.SelectEvent event){
        mColorWidget.setSelectEvent(event);
    }

    public void showWindow(){
        mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public boolean isShow(){
        return mPopupWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.color_pop_matte:
                dismiss();
                break;
            case R.id.color_pop_cancel:
                dismiss();
                break;
            case R.id.color_pop_reset:
                // The listener is called without a null check, so setButtonListener must run
                // before reset or complete can be tapped.
                listener.onReset();
                dismiss();
                break;
            case R.id.color_pop_complete:
                listener.onComplete();
                dismiss();
                break;
        }
    }

    public void setButtonListener(ButtonListener listener){
        this.listener = listener;
    }

    public void dismiss(){
        mPopupWindow.dismiss();
    }

    interface ButtonListener{
        void onReset();
        void onComplete();
    }

    public ColorSelectWidget getWidget(){
        return mColorWidget;
    }

    /**
     * Any value other than the two TYPE constants leaves both views' visibility unchanged.
     */
    public void setType(int type){
        switch (type){
            case TYPE_COMPLETE:
                mCompleteLayout.setVisibility(View.VISIBLE);
                mCancelTV.setVisibility(View.GONE);
                break;
            case TYPE_CANCEL:
                mCompleteLayout.setVisibility(View.GONE);
                mCancelTV.setVisibility(View.VISIBLE);
                break;
        }
    }
}
