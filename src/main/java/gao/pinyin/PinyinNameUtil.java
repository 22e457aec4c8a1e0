package gao.pinyin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Get the none-special Chinese pinyin from Chinese string
 * It have a user-defined list
 * You should add or modify it yourself
 *
 */
public class PinyinNameUtil {

	private boolean sp_used = false;
	private final static char base_char = ' ';
	private final static int low_up = ('a' - 'A');
	private final PinyinUtil m_pinyin = new PinyinUtil();

	/**
	 * Sorted by hz so getPinyinName can binary search. getQuicklyName scans linearly and does not
	 * rely on this order.
	 */
	private final ModHanzi[] m_all;
	private final StringBuilder[] sp_array;


	public PinyinNameUtil(List<ModHanzi> list){
		m_all = new ModHanzi[list.size()];
		for(int i = 0; i < list.size(); i++){
			m_all[i] = list.get(i);
		}
		// getPinyinName uses a binary search
		Arrays.sort(m_all);

		sp_array = new StringBuilder[4];
		for(int i = 0; i < sp_array.length; i++){
			sp_array[i] = new StringBuilder();
		}
	}

	public PinyinNameUtil(){
		this(getDefault());
	}

	/**
	 * hanzi in the pinyin list, add pinyin to sb
	 * @param hanzi Chinese Hanzi
	 * @param sb Append pinyin to here
	 * @return pinyin length
	 */
	public int getQuicklyName(char hanzi, StringBuilder sb){
		int i = 0;
		// Linear scan, so the result does not depend on the order of m_all.
		for(ModHanzi one: m_all){
			if(hanzi == one.hz){
				sb.append(one.py, 0, one.len);
				i = one.len;
				break;
			}
		}

		return i;
	}

	/**
	 * It you known this Chinese Char is in list, you can use this function
	 * @param hanzi Chinese Char
	 * @return pinyin string
	 */
	public String getPinyinName(char hanzi){
		int min = 0;
		int max = m_all.length;

		while(max != min){
			int mid = (min + max) / 2;
			ModHanzi mod = m_all[mid];
			// chars widen to int, so this difference cannot overflow.
			int dt = hanzi - mod.hz;
			if(dt == 0){
				return new String(mod.py, 0, mod.len);
			} else if(dt > 0){
				min = mid + 1;
				continue;
			}

			max = mid;
		}

		return null;
	}

	private StringBuilder[] getSp(){
		StringBuilder[] rt = null;
		// The first caller gets the cached builders. A call made while they are in use gets fresh
		// ones, so nothing already built is overwritten.
		if(!sp_used){
			sp_used = true;
			for(StringBuilder one: sp_array){
				one.setLength(0);
			}
			rt = sp_array;
		} else {
			rt = new StringBuilder[4];
			for(int i = 0; i < rt.length; i++){
				rt[i] = new StringBuilder();
			}
		}

		return rt;
	}

	/**
	 * Get pinyin string
	 * Pinyin use a list check first for the first char, see also getQuicklyName
	 * @param name String
	 * @return String[0] is lowcase pinyin, second is the same with each syllable capitalized, third is Chinese abbreviation, and fourth is the index of the source char for each pinyin char, offset by getBaseChar()
	 */
	public String[] getFromName(String name){
		String[] rt = new String[4];
		if(name == null) return rt;

		StringBuilder[] array = getSp();

		StringBuilder sb_pinyin = array[0];
		StringBuilder sb_pinyin_up = array[1];
		StringBuilder sb_jianpin = array[2];
		StringBuilder sb_jianpin_index = array[3];

		for(char i = 0; i < name.length(); i++){
			char hanzi = name.charAt(i);

			int count = sb_pinyin.length();
			int len = 0;
			// The user-defined list is checked only for the first char.
			if(i == 0) len = getQuicklyName(hanzi, sb_pinyin);
			if(len == 0) len = m_pinyin.getQuickly(hanzi, sb_pinyin);

			// A char with no pinyin is copied unchanged into the three text outputs and counts as
			// length 1.
			if(len == 0){
				sb_pinyin.append(hanzi);
				len = 1;
				sb_jianpin.append(hanzi);
				sb_pinyin_up.append(hanzi);
			} else {
				char c = sb_pinyin.charAt(count);
				sb_jianpin.append(c);

				sb_pinyin_up.append(sb_pinyin, count, count + len);
				// Assumes lowercase ASCII pinyin. For example, 'z' minus 32 becomes 'Z'.
				c -= low_up;
				sb_pinyin_up.setCharAt(count, c);
			}

			// The index is the char's position plus ' '. Pinyin of length 5 then 3 gives five ' '
			// followed by three '!'.
			char index = (char) (i + base_char);

			for(int j = 0; j < len; j++){
				sb_jianpin_index.append(index);
			}
		}

		rt[0] = sb_pinyin.toString();
		rt[1] = sb_pinyin_up.toString();
		rt[2] = sb_jianpin.toString();
		rt[3] = sb_jianpin_index.toString();
		// Releases the cached builders only if this call took them.
		if(array == sp_array) sp_used = false;

		return rt;
	}

	/**
	 * Get pinyin string
	 * @param name String
	 * @return String[0] is lowcase pinyin, second is the same with each syllable capitalized, third is Chinese abbreviation, and fourth is the index of the source char for each pinyin char, offset by getBaseChar()
	 */
	public String[] getFromString(String name){
		String[] rt = new String[4];
		if(name == null) return rt;

		StringBuilder[] array = getSp();

		StringBuilder sb_pinyin = array[0];
		StringBuilder sb_pinyin_up = array[1];
		StringBuilder sb_jianpin = array[2];
		StringBuilder sb_jianpin_index = array[3];

		for(char i = 0; i < name.length(); i++){
			char hanzi = name.charAt(i);

			int count = sb_pinyin.length();
			int len = m_pinyin.getQuickly(hanzi, sb_pinyin);

			if(len == 0){
				sb_pinyin.append(hanzi);
				len = 1;
				sb_jianpin.append(hanzi);
				sb_pinyin_up.append(hanzi);
			} else {
				char c = sb_pinyin.charAt(count);
				sb_jianpin.append(c);

				sb_pinyin_up.append(sb_pinyin, count, count + len);
				c -= low_up;
				sb_pinyin_up.setCharAt(count, c);
			}

			char index = (char) (i + base_char);

			for(int j = 0; j < len; j++){
				sb_jianpin_index.append(index);
			}
		}

		rt[0] = sb_pinyin.toString();
		rt[1] = sb_pinyin_up.toString();
		rt[2] = sb_jianpin.toString();
		rt[3] = sb_jianpin_index.toString();
		if(array == sp_array) sp_used = false;

		return rt;
	}

	/**
	 * It's base char of char_index in getFromString getFromName
	 * @return base char
	 */
	public char getBaseChar(){
		return base_char;
	}


	protected static List<ModHanzi> getDefault(){
		List<ModHanzi> arr = new ArrayList<ModHanzi>();
		arr.add(new ModHanzi('乐', "yue"));
		arr.add(new ModHanzi('单', "shan"));
		arr.add(new ModHanzi('仇', "qiu"));
		arr.add(new ModHanzi('查', "zha"));
		arr.add(new ModHanzi('曾', "zeng"));
		arr.add(new ModHanzi('缪', "miao"));
		arr.add(new ModHanzi('乜', "nie"));
		return arr;
	}

	final static class ModHanzi implements Comparable<ModHanzi>{
		public char hz;
		public int len;
		/**
		 * Pinyin must be at most 6 chars long, or the constructor throws.
		 */
		public final char[] py = new char[6];

		public ModHanzi(char hanzi, String pinyin){
			hz = hanzi;
			len = pinyin.length();
			for(int i = 0; i < len; i++){
				py[i] = pinyin.charAt(i);
			}
		}

		@Override
		public int compareTo(ModHanzi another) {
			// chars widen to int, so this cannot overflow.
			return hz - another.hz;
		}
	}
}
