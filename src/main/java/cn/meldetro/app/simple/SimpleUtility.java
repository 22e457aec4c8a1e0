/*
 * Fills reusable settings rows: setCheckBox and setButton look up child views by fixed ids inside
 * a given LinearLayout. When the row should not exist they hide it; otherwise they choose between
 * a divider line and a padding view, then bind text, state, tag and listener. Both get their label
 * text from obj2String. telFriendsBySms separately opens an SMS composer prefilled with a
 * recommendation message.
 */
package cn.meldetro.app.simple;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.managemultypeople.SlipButton;
import cn.meldetro.bcontacts.activity.R;

public class SimpleUtility {
	static void setCheckBox(boolean Exist,
			boolean isLogin,
			LinearLayout CheckBoxLayout,
			Object text,
			boolean checked,
			SlipButton.OnChangedListener listener)
	{

		if(Exist){
			SlipButton box_cb=(SlipButton) CheckBoxLayout.findViewById(R.id.simple_corner_check_box_cb);
			TextView text_tv=(TextView)CheckBoxLayout.findViewById(R.id.simple_corner_check_text_tv);
			TextView drangle_line=(TextView)CheckBoxLayout
					.findViewById(R.id.simple_corner_check_line);
			TextView drangle_pad=(TextView)CheckBoxLayout
					.findViewById(R.id.simple_corner_check_pad);

			// text is compared with boxed int resource ids, so only an Integer label can match; a
			// String label always takes the else branch and shows the line. The two listed labels
			// (the second only when logged in) show the pad instead.
			if(text.equals(R.string.show_logo_in_list) ||
					(text.equals(R.string.simple_setting_save_contacts_text) && isLogin)){
				drangle_line.setVisibility(View.GONE);
				drangle_pad.setVisibility(View.VISIBLE);
			}else{
				drangle_line.setVisibility(View.VISIBLE);
				drangle_pad.setVisibility(View.GONE);
			}

			if(box_cb!=null&&text_tv!=null)
			{
				text_tv.setText(obj2String(text,CheckBoxLayout));
				box_cb.setChecked(checked);
				// Tagging the switch with its row's layout id lets one listener shared by several
				// rows tell which row changed.
				box_cb.setTag(CheckBoxLayout.getId());
				Log.i("onCheckedChanged", "SetOnChangedListener==");
				box_cb.SetOnChangedListener(listener);
			}
		}
		else
		{
			CheckBoxLayout.setVisibility(View.GONE);
		}
	}


	static void setButton(boolean Exist,
			boolean isLogin,
			LinearLayout ButtonLayout,
			Object text,
			View.OnClickListener ClickListener)
	{
		if(Exist){
			Button button=(Button)ButtonLayout.findViewById(R.id.simple_corner_button_text_btn);
			TextView text_line = (TextView)ButtonLayout
					.findViewById(R.id.simple_corner_button_line);
			TextView text_pad = (TextView)ButtonLayout
					.findViewById(R.id.simple_corner_button_pad);

			// Same rule as the check-box rows: these Integer ids, plus the simple label only when
			// logged out, get the pad view; every other label gets the divider line.
			if(text.equals(R.string.feedback)||
					text.equals(R.string.settings) ||
							text.equals(R.string.privacy_policy) ||
					text.equals(R.string.item_out_card) ||
							(text.equals(R.string.item_simple_label) && !isLogin)){
				text_line.setVisibility(View.GONE);
				text_pad.setVisibility(View.VISIBLE);
			}else{
				text_line.setVisibility(View.VISIBLE);
				text_pad.setVisibility(View.GONE);
			}

			if(button!=null){
				button.setText(obj2String(text,ButtonLayout));
				button.setTag(ButtonLayout.getId());
				button.setOnClickListener(ClickListener);
			}
		}
		else
		{
			ButtonLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a String label unchanged and resolves an Integer as a string resource through the
	 * view's context; any other type, including null, throws IllegalArgumentException.
	 */
	private static String obj2String(Object text,View v){
		String s=null;
		if(text instanceof String){
			s=(String)text;
		}else if(text instanceof Integer){
			int i=(Integer)text;
			s=v.getContext().getString(i);
		}else{
			throw new IllegalArgumentException("text mast be String or Integer!");
		}
		return s;
	}

	/**
	 * 短信推荐朋友
	 */
	public static void telFriendsBySms(MCApplication contact) {
		String msgbody = contact.getString(R.string.party_option_company_tell_friend);
		// smsto: without a number opens a composer with no recipient carrying sms_body; the
		// NEW_TASK flag lets startActivity work from a non-Activity context, and the
		// resolveActivity check skips the launch when no app handles SMS.
		Intent intentsms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intentsms.putExtra("sms_body", msgbody);
		intentsms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intentsms.resolveActivity(contact.getPackageManager()) != null) {
			contact.startActivity(intentsms);
		}
	}
}
