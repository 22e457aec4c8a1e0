/*
 * A compound view that offers five color choices plus a no-limit option. It inflates its own
 * layout and forwards each button click to a SelectEvent, passing the check ImageView for that
 * choice. It never changes the check marks on click; the visible selection changes only when
 * setSelectColorCheck or setSelectAll is called. On creation the no-limit label appears in its
 * selected style.
 */
package cn.meldetro.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.bcontacts.activity.R;

public class ColorSelectWidget extends LinearLayout implements View.OnClickListener{

    /**
     * One check image for each color, plus the no-limit image, whose background is set but whose
     * visibility is never changed here.
     */
    private ImageView mColorNoLimitIV, mColorGrayIV, mColorRedIV, mColorGreenIV, mColorOrangeIV, mColorPurpleIV;
    /**
     * The two no-limit labels. After initView, and after each setSelectColorCheck call, exactly
     * one of them is visible: mNoLimitTV for a no-limit selection, and mNoLimitTVUnselected when a
     * color is chosen.
     */
    private TextView mNoLimitTV, mNoLimitTVUnselected;
    private SelectEvent event;

    public interface SelectEvent{
        void selectGrayBtn(ImageView iv);
        void selectRedBtn(ImageView iv);
        void selectGreenBtn(ImageView iv);
        void selectOrangeBtn(ImageView iv);
        void selectPurpleBtn(ImageView iv);
        void selectNoLimitBtn(ImageView iv);
    }

    public ColorSelectWidget(Context context){
        super(context);
        initView(context);
    }

    public ColorSelectWidget(Context context, AttributeSet attr){
        super(context, attr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot set to false, so the views can be looked up and configured
        // first; addView at the end appends the result to this layout.
        View view = inflater.inflate(R.layout.search_color_tag_title_layout, this, false);

        mNoLimitTV = (TextView) view.findViewById(R.id.select_no_limit_text);
        mNoLimitTVUnselected = (TextView) view.findViewById(R.id.unselected_no_limit_text);
        mColorNoLimitIV = (ImageView) view.findViewById(R.id.select_no_limit_iv);
        mColorGrayIV = (ImageView) view.findViewById(R.id.select_gray_check);
        mColorRedIV = (ImageView) view.findViewById(R.id.select_red_check);
        mColorGreenIV = (ImageView) view.findViewById(R.id.select_green_check);
        mColorOrangeIV = (ImageView) view.findViewById(R.id.select_orange_check);
        mColorPurpleIV = (ImageView) view.findViewById(R.id.select_purple_check);

        view.findViewById(R.id.select_no_limit_btn).setOnClickListener(this);
        view.findViewById(R.id.select_gray_btn).setOnClickListener(this);
        view.findViewById(R.id.select_red_btn).setOnClickListener(this);
        view.findViewById(R.id.select_green_btn).setOnClickListener(this);
        view.findViewById(R.id.select_orange_btn).setOnClickListener(this);
        view.findViewById(R.id.select_purple_btn).setOnClickListener(this);

        // Sets the label to the same state as the no-limit branch of setSelectColorCheck, but
        // leaves the color checks at whatever visibility the layout gives them.
        mNoLimitTVUnselected.setVisibility(GONE);
        mNoLimitTV.setVisibility(VISIBLE);
        mColorNoLimitIV.setBackgroundResource(R.drawable.color_select_widget_no_limit_bg);
        mNoLimitTV.setTextColor(getResources().getColor(R.color.blue_01a9f0));
        addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_gray_btn:
                // event must be set through setSelectEvent before any button is tapped, because it
                // is called without a null check. The handler receives the ImageView it can pass
                // back to setSelectColorCheck.
                event.selectGrayBtn(mColorGrayIV);
                break;
            case R.id.select_red_btn:
                event.selectRedBtn(mColorRedIV);
                break;
            case R.id.select_orange_btn:
                event.selectOrangeBtn(mColorOrangeIV);
                break;
            case R.id.select_green_btn:
                event.selectGreenBtn(mColorGreenIV);
                break;
            case R.id.select_purple_btn:
                event.selectPurpleBtn(mColorPurpleIV);
                break;
            case R.id.select_no_limit_btn:
                event.selectNoLimitBtn(mColorNoLimitIV);
                break;
        }
    }

    public void setSelectEvent(SelectEvent event){
        this.event = event;
    }

    public void setSelectAll(){
        setSelectColorCheck(mColorNoLimitIV, true);
    }

    /**
     * First hides all five color checks, then picks a branch. A null needVisi or a true isNoLimit
     * shows the selected no-limit label; otherwise needVisi is shown along with the unselected
     * label. Example: setSelectColorCheck(mColorRedIV, false) leaves only the red check visible
     * and swaps mNoLimitTV for mNoLimitTVUnselected, tinted blue.
     */
    public void setSelectColorCheck(ImageView needVisi, boolean isNoLimit){
        mColorGrayIV.setVisibility(GONE);
        mColorRedIV.setVisibility(GONE);
        mColorGreenIV.setVisibility(GONE);
        mColorOrangeIV.setVisibility(GONE);
        mColorPurpleIV.setVisibility(GONE);
        // Both branches set the same background, so this image does not indicate which option is
        // selected.
        mColorNoLimitIV.setBackgroundResource(R.drawable.color_select_widget_no_limit_bg);
        if((needVisi == null) || (isNoLimit)){
            mNoLimitTV.setVisibility(VISIBLE);
            mNoLimitTVUnselected.setVisibility(GONE);
            mNoLimitTV.setTextColor(getResources().getColor(R.color.blue_01a9f0));
        }else {
            needVisi.setVisibility(VISIBLE);
            mNoLimitTVUnselected.setVisibility(VISIBLE);
            mNoLimitTV.setVisibility(GONE);
            mNoLimitTVUnselected.setTextColor(getResources().getColor(R.color.blue_01a9f0));
        }
    }
}
