/*
 * Reads feature switches and an account level from string resources and adjusts buttons to match.
 * Each method looks the string up again through the given context, or through the button's own
 * context, and compares it with a fixed constant using equals. An account level other than the
 * three known ones makes isGold and isBase return false and leaves the buttons unchanged.
 */
package cn.meldetro.ctrl.party;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.meldetro.bcontacts.activity.R;

public class PartyApi {

	private static final String			party_show_TRUE	    = "true";
	
	private static final String			LEVEL_GOLD			= "gold";
	private static final String			LEVEL_ADVANCED		= "advanced";
	private static final String			LEVEL_BASE			= "base";
	
	
	/**
	 * Returns true only when the resource text is exactly "true". The check is case-sensitive, so
	 * "True" or " true" gives false.
	 */
	public static boolean checkOnOff(Context context, int id) {
		
		String checked = context.getString(id);
		
		return party_show_TRUE.equals(checked);
	}
		
	public static void setRegister(Button btn_register) {
		
	    String account_level = btn_register.getContext().getString(
			R.string.party_option_account_level);
	    
		// The base level hides the button but keeps its layout space, since INVISIBLE is used and
		// not GONE. The advanced level only relabels the button, and gold or any other value
		// leaves it as it is.
		if (LEVEL_BASE.equals(account_level)) {
			btn_register.setVisibility(View.INVISIBLE);
		} else if (LEVEL_ADVANCED.equals(account_level)) {
			btn_register.setText(R.string.register);
		}
	}
	
	public static void setPassword(Button btn_password) {
		
		String account_level = btn_password.getContext().getString(
				R.string.party_option_account_level);
		
		// Only the base level changes this button; every other level leaves it visible with its
		// current text.
		if (LEVEL_BASE.equals(account_level)) {
			btn_password.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public static boolean isGold(Context context) {
	   
		String account_level = context.getString(R.string.party_option_account_level);
		
		return LEVEL_GOLD.equals(account_level);		
		
	}
	
	public static boolean isBase(Context context) {
		  
		String account_level = context.getString(R.string.party_option_account_level);
		
		return LEVEL_BASE.equals(account_level);
	}

}
