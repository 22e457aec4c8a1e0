/*
 * Builds suggested address and self-introduction texts for a contact card from the card's name,
 * its duty text and choices saved earlier. For TOWHO it finds a surname, matches the duty text
 * against regex rows from SMARaw to build surname-plus-title candidates, adds the trimmed name
 * last, and prefers the choice stored in SMADB for that card. For IAM it uses the names kept by
 * SMASelfName. The fields cid, to_name and to_index cache the current card's choice, so getSuggest
 * and saveUserInput share this state between calls.
 */
package cn.meldetro.ctrl.shortmessageassistant;

import cn.meldetro.app.MCApplication;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShortMessageAssistantUtil implements DefineFace {

	private MCApplication mcApp;

	private SMADB smaDb;

	private SMARaw smaRaw;

	private SMASelfName smaName;

	public ShortMessageAssistantUtil(MCApplication mcApp) {
		this.mcApp = mcApp;

		smaDb = new SMADB(mcApp);
		smaRaw = new SMARaw(mcApp);
		smaName = new SMASelfName(mcApp);

	}

	/**
	 * 避免返回值被修改
	 * */
	public String[][] getUsefulArr() {
		return smaRaw.getRawUseful();
	}

	/**
	 * These are the values accepted for the people argument. Any other value gives empty results
	 * from getSuggest and getNameArray, and saveUserInput ignores it.
	 */
	public static final int		TOWHO				= 0;
	public static final int		IAM					= 1;


	public SuggestInfo getSuggest(int people, ModCard card) {

		SuggestInfo si = null;
		switch(people) {
        case TOWHO:
            {
            	String[] to_names = sub_getNameList(card);
            	// getToName reloads only when the card's cid differs from the cached one, so a
            	// repeated call for the same card keeps the choice held in memory.
            	getToName(card, to_names);
            	
            	String hello = mcApp.getString(R.string.hello_point);
            	// txShort gets the name plus the greeting suffix, and txLong gets the bare name.
            	si = new SuggestInfo(people, to_index, to_name + hello, to_name);
            }
        	break;
        case IAM:
            {
            	String[] mynames = smaName.getNames();
            	String myname = "";
            	// Uses the first stored self name, or an empty string when there is none; the
            	// index is 0 in both cases.
            	if (mynames != null && mynames.length > 0) {
            		myname = mynames[0];
            	}
            	String iam = mcApp.getString(R.string.iam);
            	si = new SuggestInfo(people, 0, iam + myname, myname);
            }
            break;
        default:
        	// An unknown selector yields index -1 and empty texts.
        	si = new SuggestInfo(people, -1, "", "");
            break;
		}
		return si;
	}
	
	/** 保存用户的输入修改时,里面含有用户选择的序号
	 * 不会改参数int people*/
	public void saveUserInput(SuggestInfo si, ModCard card) {

		// For TOWHO, the cached cid, name and index are updated along with the database, so the
		// next getSuggest for this card returns the saved text without a lookup. For IAM, the text
		// is passed to SMASelfName and the index is reset to 0, which is the index getSuggest
		// reports for IAM.
		switch(si.people) {
        case TOWHO:
            {
            	SMAMod mod = new SMAMod();
            	to_index = si.index;
            	cid = mod.cid = card.cid;
            	to_name = mod.sma_name = si.txShort;
            	smaDb.put(mod);
            }
        	break;
        case IAM:
        	smaName.save(si.txShort);
        	si.index = 0;
            break;
		}
	}
    
	
	/**
	 * Builds a fresh candidate list for TOWHO, in the same order that to_index refers to.
	 */
	public String[] getNameArray(int people, ModCard card) {
		String[] rt;
		switch(people) {
        case TOWHO:
        	rt = sub_getNameList(card);
        	break;
        case IAM:
        	rt = smaName.getNames();
            break;
        default:
        	rt = new String[0];
            break;
		}
		return rt;
	}
	
	/**
	 * These hold the cached card id, its chosen address and the position of that address in the
	 * candidate list. They are null and zero until the first TOWHO suggestion or save, so the
	 * first card always triggers a lookup.
	 */
	private String cid;
	private String to_name;
	private int to_index;
	private void getToName(ModCard card, String[] to_names) {
    	// With a stored name, to_index is that name's position in the newly built list, or -1 if
    	// the list no longer contains it. With no stored name, the first candidate is chosen.
    	if (card.cid.equals(cid)) {
    		//do nothing
    	} else {
            cid = card.cid;
            if (to_names.length == 0) {
            	//do nothing
            } else {
            	SMAMod mod = smaDb.get(cid);
            	if (mod == null) {
            		to_name = to_names[0];
            		to_index = 0;
            	} else {
            		to_name = mod.sma_name;
            		to_index = sub_indexOf(mod.sma_name, to_names);
            	}
            }
    	}
	}

	/**
	 * A linear search that returns the index of the first exact match, or -1 when there is none.
	 */
	private static int sub_indexOf(String name, String[] names) {
		int rt = -1;
		for (int i = 0; i < names.length; ++i) {
			if (names[i].equals(name)) {
				rt = i;
				break;
			}
		}
		return rt;
	}

	/**
	 * Duty titles come first in sorted order, and the trimmed name is always added last, so the
	 * result is never empty.
	 */
	private String[] sub_getNameList(ModCard card) {
		NameForm form = sub_getNameForm(card);
		ArrayList<String> list = new ArrayList<String>();
		sub_addDutyName(form, card, list);
		sub_addStaticName(form, list);
		int size = list.size();
		String[] rt = new String[size];
		for (int i = 0; i < size; ++i) {
			rt[i] = list.get(i);
		}
		return rt;
	}

	private void sub_addDutyName(NameForm form, ModCard card, ArrayList<String> list) {
		// Titles are offered only when the name has a Chinese character and the duty text is not
		// empty; otherwise the list holds just the trimmed name.
		if (!form.hasChinese) {
			return;
		}
		if (FormatUtil.isEmpty(card.duty)) {
			return;
		}
		String[] names = sub_getSortList(card.duty, form.nameFirst);
		if (names.length == 0) {
			return;
		}
		for (String one : names) {
			list.add(one);
		}
		return;
	}

	private void sub_addStaticName(NameForm form, ArrayList<String> list) {
		list.add(form.nameNoSpace);
	}

	/**
	 * The name is cut at its first character at or below a space, so "Li Ming" becomes "Li" and a
	 * leading space gives an empty name.
	 */
	private NameForm sub_getNameForm(ModCard card) {
		NameForm rt = new NameForm();

		String name = card.name;

		for (int i = 0; i < name.length(); ++i) {
			char c = name.charAt(i);
			if (c <= ' ') {
				name = name.substring(0, i);
				break;
			}
		}
		rt.nameNoSpace = name;

		boolean hasChinese = false;
		boolean allChinese = true;
		for (int i = 0; i < name.length(); ++i) {
			char c = name.charAt(i);
			// Characters from U+4E00 up to, but not including, U+A008 count as Chinese. An empty
			// name gives hasChinese false, so no surname is computed for it.
			if (c >= '\u4E00' && c < '\uA008') {
				hasChinese = true;
			} else {
				allChinese = false;
			}
		}
		rt.hasChinese = hasChinese;

		if (rt.hasChinese) {
			rt.nameFirst = sub_getFirstName(name);
			// nameLast is set only when every character is Chinese; otherwise it stays empty.
			if (allChinese) {
				rt.nameLast = name.substring(rt.nameFirst.length());
			}
		}
		return rt;
	}

	/**
	 * The parts of a card name, each defaulting to an empty string.
	 */
	private static class NameForm {
		/** 姓名去空格 */
		public String nameNoSpace = "";
		/** 姓,即:单姓或复姓 */
		public String nameFirst = "";
		/** 去掉姓的名 */
		public String nameLast = "";
		/** 是否包含汉字 */
		public boolean hasChinese = false;
	}

	private String[] sub_getSortList(String duty, String firstName) {
		String[] rt;
		// With no surname, no titles are built. Each duty row holds a level, a title and a regex,
		// and rows with a non-numeric level are skipped. A row matches when its pattern is found
		// anywhere in the duty text, and the start of that match is recorded.
		if (firstName == null || firstName.length() == 0) {
			rt = new String[0];
		} else {
			ArrayList<NameComparable> list = new ArrayList<NameComparable>();
			String[][] arrs = smaRaw.getRawDuty();
			for (String[] one : arrs) {
				int level = sub_toInt(one[0], -1);
				if (level == -1) {
					continue;
				}
				Pattern p = Pattern.compile(one[2]);
				Matcher matcher = p.matcher(duty);
				if (matcher.find()) {
					list.add(new NameComparable(one[1], level, matcher.start()));
				}
			}
			int size = list.size();
			if (size > 0) {
				// Candidates are sorted by level ascending, then by earlier match position, and
				// each title gets the surname as a prefix. For example, a match at level 2,
				// position 5 sorts after one at level 1, position 9.
				Collections.sort(list);
				rt = new String[size];
				for (int i = 0; i < size; ++i) {
					NameComparable one = list.get(i);
					rt[i] = firstName + one.name;
				}
			} else {
				rt = new String[0];
			}
		}
		return rt;
	}

	/**
	 * Returns def for null or unparsable text instead of throwing.
	 */
	private int sub_toInt(String str, int def) {
		int rt = def;
		if (str != null) {
			try {
				rt = Integer.parseInt(str);
			} catch (NumberFormatException e) {
			}
		}
		return rt;
	}

	private String sub_getFirstName(String name) {
		String rt = "";
		// Compound surnames from the raw list are tried first in file order, and the first prefix
		// match wins. Otherwise a single leading Chinese character is used. Callers pass only
		// names known to contain Chinese, so charAt(0) has a character to read.
		String[] arr = smaRaw.getRawDouble();
		for (String s : arr) {
			if (name.startsWith(s)) {
				rt = s;
				break;
			}
		}

		if (rt.length() == 0) {
			char c = name.charAt(0);
			if (c >= '\u4E00' && c < '\uA008') {
				rt = name.substring(0, 1);
			}
		}

		return rt;
	}

	/**
	 * Orders candidates by level and then by the position where the pattern matched in the duty
	 * text.
	 */
	private static class NameComparable implements Comparable<NameComparable> {
		public String name;
		public int level;
		public int pos;

		public NameComparable(String name, int level, int pos) {
			this.name = name;
			this.level = level;
			this.pos = pos;
		}

		@Override
		public int compareTo(NameComparable another) {
			int rt = this.level - another.level;
			if (rt == 0) {
				rt = this.pos - another.pos;
			}
			return rt;
		}

	}
	
	/**
	 * Carries a suggestion from getSuggest to the caller and back into saveUserInput. people picks
	 * the branch, index is the chosen position in the candidate list or -1, and saveUserInput
	 * stores txShort.
	 */
	public static class SuggestInfo {
		public int people;
		public int index;
		public String txShort;
		public String txLong;
		public SuggestInfo(int people, int index, String txShort, String txLong) {
			this.people = people;
			this.index = index;
			this.txShort = txShort;
			this.txLong = txLong;
		}
	}

}
