/*
 * Compound view offering five colour choices (gray, red, green, orange, purple), inflated from a
 * layout. Each button click is forwarded to the ColorListener set through setClickListener,
 * together with that colour's check indicator, and setColorCheck hides every indicator before
 * showing the one it is given.
 */
package cn.meldetro.app.label.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.label.presenter.ColorListener;
import cn.meldetro.bcontacts.activity.R;

public class EditLabelColorView extends LinearLayout implements View.OnClickListener{
    private ColorListener mListener;
    public TextView mColorGrayIV;
    public ImageView mColorRedIV;
    public ImageView mColorGreenIV;
    public ImageView mColorOrangeIV;
    public ImageView mColorPurpleIV;

    public EditLabelColorView(Context context) {
        super(context);
        initView(context);
    }

    public EditLabelColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this; the layout is inflated with attachToRoot false and then
     * attached with addView, so it becomes a child of this LinearLayout.
     */
    private void initView(Context context){
        LayoutInflater mInflater = LayoutInflater.from(context);
        View menuView = mInflater.inflate(R.layout.edit_label_color_view, this, false);
        mColorGrayIV = (TextView) menuView.findViewById(R.id.select_gray_text);
        mColorRedIV = (ImageView) menuView.findViewById(R.id.select_red_check);
        mColorGreenIV = (ImageView) menuView.findViewById(R.id.select_green_check);
        mColorOrangeIV = (ImageView) menuView.findViewById(R.id.select_orange_check);
        mColorPurpleIV = (ImageView) menuView.findViewById(R.id.select_purple_check);
        menuView.findViewById(R.id.select_gray_btn).setOnClickListener(this);
        menuView.findViewById(R.id.select_red_btn).setOnClickListener(this);
        menuView.findViewById(R.id.select_green_btn).setOnClickListener(this);
        menuView.findViewById(R.id.select_orange_btn).setOnClickListener(this);
        menuView.findViewById(R.id.select_purple_btn).setOnClickListener(this);
        addView(menuView);
    }

    /**
     * setClickListener has to run before any click, because mListener is used here without a null
     * check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_gray_btn:
                mListener.selectGrayBtn(mColorGrayIV);
                break;
            case R.id.select_red_btn:
                mListener.selectRedBtn(mColorRedIV);
                break;
            case R.id.select_orange_btn:
                mListener.selectOrangeBtn(mColorOrangeIV);
                break;
            case R.id.select_green_btn:
                mListener.selectGreenBtn(mColorGreenIV);
                break;
            case R.id.select_purple_btn:
                mListener.selectPurpleBtn(mColorPurpleIV);
                break;
        }
    }
    public void setClickListener(ColorListener listener){
        mListener=listener;
    }
    /**
     * Hides all five indicators, then shows textView when it is non-null and iv otherwise; the
     * gray indicator is a TextView and the other four are ImageViews, hence the two parameters.
     */
    public void setColorCheck(TextView textView,ImageView iv){
        mColorGrayIV.setVisibility(View.GONE);
        mColorRedIV.setVisibility(View.GONE);
        mColorGreenIV.setVisibility(View.GONE);
        mColorOrangeIV.setVisibility(View.GONE);
        mColorPurpleIV.setVisibility(View.GONE);
        if(textView!=null){
            textView.setVisibility(View.VISIBLE);
        }else{
            iv.setVisibility(View.VISIBLE);
        }
    }
}
