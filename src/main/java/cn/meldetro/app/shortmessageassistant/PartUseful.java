/*
 * Shows canned short-message phrases in three categories, one per tab button, and passes a tapped
 * phrase to the owning activity. The constructor looks up the views, takes the phrase table from
 * the app's message-assistant object, wires the three buttons and draws category 0. A tab click
 * recolours the buttons and rebuilds the list, and a phrase click calls activity.onUsefulClick
 * with the phrase text. initData may pick the first phrase automatically.
 */
package cn.meldetro.app.shortmessageassistant;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;

public class PartUseful implements PartInterface, View.OnClickListener, DefineFace {
	private ActivityShortMessageAssistant activity;
	private ScrollView useful_sv;
	private LinearLayout useful_ll;
	/**
	 * Row i holds the phrases for tab button i, so the table needs at least three rows for the
	 * three buttons to index it.
	 */
	private String[][] usefulArr;

	public PartUseful(ActivityShortMessageAssistant activity) {
		this.activity = activity;

		useful_sv = (ScrollView) this.activity.findViewById(R.id.short_message_assistant_useful_sv);
		useful_ll = (LinearLayout) this.activity.findViewById(R.id.short_message_assistant_useful_ll);

		usefulArr = this.activity.mcApp.msgAss.getUsefulArr();

		buttons = new Button[3];
		buttons[0] = (Button) this.activity.findViewById(R.id.short_message_assistant_type1_btn);
		buttons[1] = (Button) this.activity.findViewById(R.id.short_message_assistant_type2_btn);
		buttons[2] = (Button) this.activity.findViewById(R.id.short_message_assistant_type3_btn);

		for (Button one : buttons) {
			one.setOnClickListener(this);
		}
		this.setUsefulTag(0);
		this.setUsefulInfo(0);
	}

	private Button[] buttons;
	@Override
	public void initData() {
		ModCard[] cards = activity.getCards();
		// Picks a phrase only when exactly one card exists and isOverTwoHour is false; a null
		// array or any other count does nothing.
		if(cards != null && cards.length == 1 && activity.isOverTwoHour() == false) {
			activity.onUsefulClick(usefulArr[0][0]);
		}
	}

	@Override
	public void onClick(View v) {
		// Button is tested first because Button extends TextView; in the other order, tab clicks
		// would be sent on as phrases.
		if (v instanceof Button) {
			int i;
			for (i = 0; i < buttons.length; i++) {
				if (buttons[i] == v) {
					break;
				}
			}
			// i ends equal to buttons.length when v is a Button not in the array, and such a click
			// is ignored.
			if (i < buttons.length) {
				this.setUsefulTag(i);
				this.setUsefulInfo(i);
			}
		} else if (v instanceof TextView) {
			TextView tv = (TextView) v;
			this.activity.onUsefulClick(tv.getText().toString());
		}
	}
	
	private void setUsefulTag(int index) {
		for (int i = 0; i < buttons.length; i++) {
			if (i == index) {
				buttons[i].setTextColor(this.activity.getResources().getColor(R.color.sms_assistant_btn_select_bg));
				// The selected tab is made unclickable, so tapping it again does not rebuild the
				// same list.
				buttons[i].setClickable(false);
			} else {
				buttons[i].setTextColor(this.activity.getResources()
						.getColor(R.color.sms_assistant_btn_unselect_bg));
				buttons[i].setClickable(true);
			}
		}
	}
	
	private void setUsefulInfo(int index) {
		// Resets the scroll and clears the old rows before adding one inflated item per phrase;
		// each item's text view routes back through onClick.
		useful_sv.scrollTo(0, 0);
		LayoutInflater inflater = LayoutInflater.from(activity);
		useful_ll.removeAllViews();
		String[] arr = usefulArr[index];
		for (String one : arr) {
			View v = inflater.inflate(R.layout.short_message_assistant_usful_item,null);
			useful_ll.addView(v);
			TextView tv = (TextView) v.findViewById(R.id.short_message_assistant_item_tv);
			tv.setText(one);
			tv.setOnClickListener(this);
		}
	}

}
