/*
 * A TagView that fills itself with one CheckBox-styled label per checked ModTag and reports how
 * many it added. The tag's color code 1 to 5 picks a text color and background, and any other code
 * falls back to gray. Clicking a label fetches the current card from the host activity. It then
 * opens LabelSelectedActivity with that card, but only when the host is ActivityCardDetail or
 * ActivityCardProcessing.
 */
package cn.meldetro.app.carddetail.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.cardprocessing.ActivityCardProcessing;
import cn.meldetro.app.label.view.LabelSelectedActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.view.TagView;

import java.util.List;

public class CardDetailLabelView extends TagView{
	private Context mContext;
	
	public CardDetailLabelView(Context context) {
		super(context);
		mContext = context;
	}

	public CardDetailLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public int setData(List<ModTag> items){
		int datanum = 0;
		// A null or empty list returns 0 without calling removeAllViews, so any labels already
		// shown stay on screen.
		if ((items != null) && (items.size() > 0)) {
			removeAllViews();
			for (int i = 0; i < items.size(); ++i) {
				ModTag tag = items.get(i);
				// Only tags whose checked value is non-zero become labels and count toward the
				// returned total.
				if(tag.checked.intValue() != 0){
					datanum++;
					int textcolor;
					int textbg;
					View view  = LayoutInflater.from(mContext).inflate(R.layout.item_label_carddetail_view, null);
					CheckBox label = (CheckBox) view.findViewById(R.id.item_label);
					// Every branch unchecks the CheckBox, so a label's look comes only from its
					// text color and background. Codes outside 1 to 5, such as 0 or 6, use gray
					// like code 1.
					if (tag.tagcolor.intValue() == 1) { //灰色
						textcolor =getResources().getColor(R.color.gray_label_color) ;
						textbg = R.drawable.tip_hui;
						label.setChecked(false);
					}else if (tag.tagcolor.intValue() == 2) { //红色
						textcolor =getResources().getColor(R.color.red_label_color) ;
						textbg = R.drawable.tip_red;
						label.setChecked(false);
					}else if (tag.tagcolor.intValue() == 3) { //绿色
						textcolor =getResources().getColor(R.color.green_label_color) ;
						textbg = R.drawable.tip_green;
						label.setChecked(false);
					}else if (tag.tagcolor.intValue() == 4) { //橙色
						textcolor =getResources().getColor(R.color.orange_label_color) ;
						textbg = R.drawable.tip_orange;
						label.setChecked(false);
					}else if (tag.tagcolor.intValue() == 5) { //紫色
						textcolor =getResources().getColor(R.color.purple_label_color) ;
						textbg = R.drawable.tip_zi;
						label.setChecked(false);
					}else{
						textcolor =getResources().getColor(R.color.gray_label_color) ;
						textbg = R.drawable.tip_hui;
						label.setChecked(false);
					}
					label.setTextColor(textcolor);
					label.setBackgroundResource(textbg);
					label.setText(tag.tagname);
					label.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							ModCard card = null;
							// The host is matched by simple class name before the cast. Any other
							// host leaves card null, so the click launches nothing.
							if(mContext.getClass().getSimpleName().equals("ActivityCardDetail")) {
								card = ((ActivityCardDetail)mContext).getCard();
							}else if (mContext.getClass().getSimpleName().equals("ActivityCardProcessing")) {
								card = ((ActivityCardProcessing)mContext).getCard();
							}
							if (card!=null) {
								Intent intent = new Intent(mContext, LabelSelectedActivity.class);
								Bundle bundle = new Bundle();
								// The card goes in as a Serializable extra under "card", and the
								// activity is started with startActivity, so no result comes back
								// to this view.
								bundle.putSerializable("card", card);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						}	
					});

					addView(view);

				}
			}
		}
		// For example, 5 tags with 2 of them checked returns 2.
		return  datanum;
	}
}
