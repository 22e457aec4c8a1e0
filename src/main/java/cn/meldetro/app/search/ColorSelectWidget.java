/*
 * Shows six colour choices from one inflated layout, each with a clickable button and a check-mark
 * ImageView. A click goes through onClick to the matching SelectEvent method, which receives that
 * choice's check view. The widget does not change any check mark on a click. Showing a mark is
 * left to the caller, through setSelectColorCheck or setSelectAll. onClick calls event directly,
 * so setSelectEvent must run before the first click.
 */
package cn.meldetro.app.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.meldetro.bcontacts.activity.R;

public class ColorSelectWidget extends LinearLayout implements View.OnClickListener {
	private ImageView mColorNoLimitIV;
	private ImageView mColorGrayIV;
	private ImageView mColorRedIV;
	private ImageView mColorGreenIV;
	private ImageView mColorOrangeIV;
	private ImageView mColorPurpleIV;

	/**
	 * Listener that receives every button click; it stays null until setSelectEvent is called.
	 */
	private SelectEvent event;

	public ColorSelectWidget(Context context) {
		super(context);
		init(context);
	}

	public ColorSelectWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with attachToRoot false and only added as a child at the end of
		// init, after all lookups and listeners are in place.
		View v = inflater.inflate(R.layout.search_color_tag_title_layout, this, false);

		// color icon
		mColorNoLimitIV = (ImageView) v.findViewById(R.id.select_no_limit_check);
		mColorGrayIV = (ImageView) v.findViewById(R.id.select_gray_check);
		mColorRedIV = (ImageView) v.findViewById(R.id.select_red_check);
		mColorGreenIV = (ImageView) v.findViewById(R.id.select_green_check);
		mColorOrangeIV = (ImageView) v.findViewById(R.id.select_orange_check);
		mColorPurpleIV = (ImageView) v.findViewById(R.id.select_purple_check);

		// color btn
		v.findViewById(R.id.select_no_limit_btn).setOnClickListener(this);
		v.findViewById(R.id.select_gray_btn).setOnClickListener(this);
		v.findViewById(R.id.select_red_btn).setOnClickListener(this);
		v.findViewById(R.id.select_green_btn).setOnClickListener(this);
		v.findViewById(R.id.select_orange_btn).setOnClickListener(this);
		v.findViewById(R.id.select_purple_btn).setOnClickListener(this);

		addView(v);
	}

	@Override
	public void onClick(View v) {
		// Only the six button ids are matched; a click from any other view does nothing.
		switch (v.getId()) {
		case R.id.select_no_limit_btn:
			event.selectNoLimitBtn(mColorNoLimitIV);
			break;
		case R.id.select_gray_btn:
			event.selectGrayBtn(mColorGrayIV);
			break;
		case R.id.select_red_btn:
			event.selectRedBtn(mColorRedIV);
			break;
		case R.id.select_green_btn:
			event.selectGreenBtn(mColorGreenIV);
			break;
		case R.id.select_orange_btn:
			event.selectOrangeBtn(mColorOrangeIV);
			break;
		case R.id.select_purple_btn:
			event.selectPurpleBtn(mColorPurpleIV);
			break;
		}
	}

	public void setSelectEvent(SelectEvent event) {
		this.event = event;
	}

	/**
	 * Shows only the no-limit check mark, hiding the five colour marks.
	 */
	public void setSelectAll() {
		setSelectColorCheck(mColorNoLimitIV);
	}

	/**
	 * Hides all six check marks, then shows only needVisi. Passing null leaves every mark hidden,
	 * and passing a view outside these six shows it while all six stay hidden.
	 */
	public void setSelectColorCheck(ImageView needVisi) {
		mColorNoLimitIV.setVisibility(View.GONE);
		mColorGrayIV.setVisibility(View.GONE);
		mColorRedIV.setVisibility(View.GONE);
		mColorGreenIV.setVisibility(View.GONE);
		mColorOrangeIV.setVisibility(View.GONE);
		mColorPurpleIV.setVisibility(View.GONE);

		if (needVisi != null) {
			needVisi.setVisibility(View.VISIBLE);
		}

	}

	public interface SelectEvent {
		void selectNoLimitBtn(ImageView checkView); // 无标签

		void selectGrayBtn(ImageView checkView); // 灰色

		void selectRedBtn(ImageView checkView); // 红色

		void selectGreenBtn(ImageView checkView); // 绿色

		void selectOrangeBtn(ImageView checkView); // 橙色

		void selectPurpleBtn(ImageView checkView); // 紫色
	}
}
