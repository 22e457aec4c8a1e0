/*
 * Loads three CSV raw resources on first use and caches the parsed arrays in fields, so each file
 * is parsed at most once per instance. getRawDouble keeps the first cell of each row that has one.
 * getRawDuty keeps rows with at least three cells. getRawUseful groups the useful file by its
 * first column under three localized titles, then returns a fresh copy on each call with the
 * placeholders in the first text filled in.
 */
package cn.meldetro.ctrl.shortmessageassistant;

import cn.meldetro.app.MCApplication;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.modelsxml.XmlUserLogin;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.util.RawUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SMARaw {


	MCApplication mcApp;
	private String[] rawDouble;
	
	private String[][] rawDuty;
	
	private String[][] rawUseful;

    public SMARaw(MCApplication mcApp) {
    	this.mcApp = mcApp;
    }
    
    public String[] getRawDouble()
    {
    	// Rows with no cells or an empty first cell are skipped. Unlike the other two files, row
    	// zero is kept here.
    	if (rawDouble == null) {
    		ArrayList<String> list = new ArrayList<String>();
    		String[][] raw = RawUtil.readCsv(mcApp, R.raw.shortmessageassistant_double);
    		for (String[] one : raw) {
    			if (one.length < 1) {
    				continue;
    			}
    			if (FormatUtil.isEmpty(one[0])) {
    				continue;
    			}
    			list.add(one[0]);
    		}
    		rawDouble = new String[list.size()];
    		list.toArray(rawDouble);
    	}
    	return rawDouble;
    }
    
    public String[][] getRawDuty()
    {
    	if (rawDuty == null) {
    		ArrayList<String[]> list = new ArrayList<String[]>();
    		String[][] raw = RawUtil.readCsv(mcApp, R.raw.shortmessageassistant_duty);
    		// The loop starts at 1 to skip the header row. Rows shorter than three cells are
    		// dropped because callers read one[0] through one[2].
    		for (int i = 1; i < raw.length; ++i) {
    			String[] one = raw[i];
    			if (one.length < 3) {
    				continue;
    			}
    			list.add(one);
    		}
    		rawDuty = new String[list.size()][];
    		list.toArray(rawDuty);
    	}
    	return rawDuty;    	
    }
    
    public String[][] getRawUseful()
    {
    	if (rawUseful == null) {
    		// There are exactly three groups, in the order of the title array. A title that is
    		// missing from the file gives an empty array rather than null, so callers can index
    		// every group.
    		rawUseful = new String[3][];
    		String[] title = new String[]{
    				mcApp.getString(R.string.useful),
    				mcApp.getString(R.string.festival),
    				mcApp.getString(R.string.to_pardner)
    		};
    		HashMap<String, ArrayList<String>> map = readRawUseful();
    		for (int i=0; i < rawUseful.length; ++i) {
    			ArrayList<String> arr = map.get(title[i]);
    			if (arr != null) {
    				rawUseful[i] = new String[arr.size()];
    				arr.toArray(rawUseful[i]);
    			} else {
    				rawUseful[i] = new String[0];
    			}
    		}
    	}
    	// Each inner array is copied so that the replacement below, and any edits by callers,
    	// never reach the cache. Only the first text of the first group is rewritten, and this
    	// happens on every call, so it always reflects the current user.
    	String[][] rt = new String[rawUseful.length][];
    	for (int i=0; i < rawUseful.length; ++i) {
    		rt[i] = rawUseful[i].clone();
    	}
    	if (rt[0].length > 0) {
    		rt[0][0] = insteadNum2(rt[0][0]);
    	}
    	return rt;
    }

	private HashMap<String,ArrayList<String>> readRawUseful() {
		HashMap<String,ArrayList<String>> map = new HashMap<String,ArrayList<String>>();
		String[][] raw = RawUtil.readCsv(mcApp, R.raw.shortmessageassistant_useful);
		// The header row is skipped. Each later row with two or more cells appends its second cell
		// to the list for its first cell, keeping file order; for example, rows (a,x), (b,y),
		// (a,z) give a→[x,z] and b→[y].
		for (int i=1; i<raw.length; ++i) {
			String[] one = raw[i];
			if (one.length < 2) {
				continue;
			}
			ArrayList<String> arr = map.get(one[0]);
			if (arr == null) {
				arr = new ArrayList<String>();
				map.put(one[0], arr);
			}
			arr.add(one[1]);
		}
		return map;
	}
	
	private String insteadNum2(String str) {

		String num2 = "";

		// The account is substituted only for STATUS_NORMAL users, and trial users get an empty
		// string. The second placeholder is always replaced with an empty string.
		if (mcApp.user.user_status == XmlUserLogin.STATUS_NORMAL) {			
			num2 = mcApp.user.user_account;
		}

		String num3 = "";

		str = str.replace("[注册手机号码]", num2);
		str = str.replace("[微博名]", num3);
		return str;
	}
}
