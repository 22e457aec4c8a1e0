/*
 * Shows the tags selected for a card, or an "add tag" prompt when there are none, and opens
 * LabelSelectedActivity when the component is clicked. setLabelValue reads the card's tags from
 * the local database and keeps only the selected ones. initTagView then inflates one TextView per
 * tag into the TagView. After each tag, onMeasureWidth adds that tag's text width to
 * measureTextSum and recomputes the space left on the line. It sets the label layout to 55dp high
 * when the space runs out and 22dp otherwise. The hosting context must be an MCBaseActivity.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.label.presenter.LabelItemImpl;
import cn.meldetro.app.label.view.LabelSelectedActivity;
import cn.meldetro.app.search.model.ModelWithSelectTags;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.view.TagView;

import java.util.ArrayList;

public class ActivityCardDetailLabelView extends LinearLayout{

	private LayoutInflater mInflater;
	private View mLayout = null;
	private TagView mLabelView;
	private LinearLayout mLabelLayout;
	private MCBaseActivity mActivity;
	private ModCard mCard;
	private TextView addTag;
	private int maxWidth;
	/**
	 * These shared params give every tag TextView wrap-content width and 22dp height. They are
	 * built once in initView.
	 */
	private ViewGroup.MarginLayoutParams lp;
	/**
	 * Holds only the selected tags from the latest setLabelValue call and is cleared at the start
	 * of each call.
	 */
	private ArrayList<ModelWithSelectTags> modTags = new ArrayList<ModelWithSelectTags>();
	/**
	 * Running total, in pixels, of the text widths of the tags measured so far. onMeasureWidth
	 * reads it to work out the remaining width.
	 */
	public int measureTextSum = 0;
	private LabelItemImpl mItem;


	public ActivityCardDetailLabelView(Context context) {
		super(context);
		// The cast throws ClassCastException when the context is not an MCBaseActivity. mActivity
		// supplies mcApp, dip conversions and startActivityForResult.
		mActivity = (MCBaseActivity) context;
		initView(context);
	}

	public ActivityCardDetailLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (MCBaseActivity) context;
		initView(context);
	}

	private void initView(final Context context) {
		mItem = new LabelItemImpl();
		mInflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this view itself, so the click listener set
		// below covers the whole component.
		mLayout = mInflater.inflate(R.layout.view_card_detail_label_ll, this, true);
		mLabelView = (TagView) findViewById(R.id.card_detail_label_labelview);
        addTag = (TextView) findViewById(R.id.add_label_for_card_number);
        mLabelLayout = (LinearLayout) findViewById(R.id.card_detail_label_layout);
		lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.dip2px(mActivity, 22));
		mLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the running text width so the next measuring pass starts from zero. This
				// handler and initTagView both reset it.
				measureTextSum = 0;
				Intent intent = new Intent(mActivity, LabelSelectedActivity.class);
				intent.putExtra("card", mCard);
				// Class.toString yields "class " plus the full class name. Only ActivityCardDetail
				// and ActivityCardProcessing start the picker, both with request code 1011. In any
				// other host a click does nothing.
				if (mActivity.getClass().toString()
						.equals("class cn.meldetro.app.carddetail.ActivityCardDetail")) {
					mActivity.startActivityForResult(intent, 1011);

				} else if (mActivity.getClass().toString()
						.equals("class cn.meldetro.app.cardprocessing.ActivityCardProcessing")) {
					mActivity.startActivityForResult(intent, 1011);
				}
			}
		});

	}

	public void setLabelValue(ModCard card) {
		mCard = card;
		// The tag view is hidden first. A null card leaves it hidden and leaves addTag and the
		// layout size as they were.
		mLabelView.setVisibility(GONE);
		modTags.clear();
		if (card != null) {
			ArrayList<ModelWithSelectTags> tags = mActivity.mcApp.localDB.getCheckModTags(mCard);
			for (ModelWithSelectTags tag : tags) {
				if (tag.isSelect) {
					modTags.add(tag);
				}
			}
			if (modTags.size() > 0){
				initTagView(modTags, mLabelView);
				mLabelView.setVisibility(VISIBLE);
				addTag.setVisibility(GONE);
			} else {
				// With no selected tags, the layout is sized to the full display width and a
				// single 22dp line, and the add prompt is shown.
				WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				ViewGroup.LayoutParams lp = mLabelLayout.getLayoutParams();
				lp.width = wm.getDefaultDisplay().getWidth();
				lp.height = AppUtil.dip2px(mActivity, 22);
				mLabelLayout.setLayoutParams(lp);
				mLabelView.setVisibility(GONE);
				addTag.setVisibility(VISIBLE);
			}

		}
	}

	private void initTagView(ArrayList<ModelWithSelectTags> list, TagView tagView) {
		// Removing the old children keeps repeated calls from stacking duplicate tags.
		tagView.removeAllViews();
		measureTextSum = 0;
		Log.i("CY-----", "size=" + list.size() + "measureTextSum" + measureTextSum);
	
		for (int i = 0; i < list.size(); i++) {
			
			ModTag one_tag = list.get(i).tag;
			String name = one_tag.tagname;
			// The item is inflated without a parent; the shared lp passed to addView supplies its
			// layout params.
			TextView textView = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.checked_tag_item, null, false);
			setTagBackground(textView, mItem.drawable(one_tag), mItem.tagColor(one_tag));
			textView.setText(name);
			tagView.addView(textView, lp);
			// The loop index is passed as tagSize, so the first tag adds no per-tag spacing.
			onMeasureWidth(textView, i);
			
		}
	
	}

	/**
	 * color is a color resource id, resolved through getColor. backgroundRes is a drawable
	 * resource id.
	 */
	public void setTagBackground(TextView view, int backgroundRes, int color) {
		view.setTextColor(getResources().getColor(color));
		view.setBackgroundResource(backgroundRes);
	}


	public void onMeasureWidth(TextView view, int tagSize) {

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		ViewGroup.LayoutParams lp = mLabelLayout.getLayoutParams();
		int measureText = (int) view.getPaint().measureText(view.getText().toString());
		int measureLabel = (int) view.getPaint().measureText(getResources().getString(R.string.label_title));
		measureTextSum += measureText;
		// maxWidth = display width − summed tag widths − width of the label title text − 76dp −
		// 24dp × tagSize. For example, take display 1080, texts summing to 500, title 100, and
		// 76dp and 24dp converting to 228 and 72 pixels. With tagSize 3 this gives
		// 1080−500−100−228−216 = 36, so the layout stays 22dp.
		maxWidth = wm.getDefaultDisplay().getWidth() - measureTextSum - measureLabel - AppUtil.dip2px(mActivity, 76) - AppUtil.dip2px(mActivity, 24) * tagSize;

		// measureTextSum and tagSize only grow across one initTagView pass, so once maxWidth goes
		// negative it stays negative for the later tags. The final height is therefore 55dp if any
		// tag overflowed. The width is always the full display width.
		if (maxWidth < 0) {
			lp.width = wm.getDefaultDisplay().getWidth();
			lp.height = AppUtil.dip2px(mActivity, 55);
			mLabelLayout.setLayoutParams(lp);
		} else { 
			lp.width = wm.getDefaultDisplay().getWidth();
			lp.height = AppUtil.dip2px(mActivity, 22);
			mLabelLayout.setLayoutParams(lp);
		}
	}
}
