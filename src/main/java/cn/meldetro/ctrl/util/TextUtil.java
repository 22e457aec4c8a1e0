/*
 * Measures a string's width and trims it to a width, where wide characters count as two units and
 * every other character as one.
 */
package cn.meldetro.ctrl.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

	/**
	 * 输入字符串，返回它的长度值。
	 */
	public static int getTextSize(String strSource) {
		int textSize = 0;
		if (strSource != null && strSource.length() > 0) {
			int lengthWord = strSource.length();// 字母长度
			int lengthChinese = 0;
			// Each char in this range is counted again on top of the plain length, so "ab中" gives
			// 3 + 1 = 4; null or empty input gives 0.
			String regWord = "[\\u0391-\\uFFE5]";
			Pattern pattern = null;
			Matcher matcher = null;

			pattern = Pattern.compile(regWord);
			matcher = pattern.matcher(strSource);
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {// 汉字
				sb.append(matcher.group(0));
			}
			lengthChinese = sb.length();// 汉字长度
			textSize = (int) Math.ceil(lengthWord + lengthChinese);//汉字长度+字母长度
		}
		return textSize;
	}
	
	/**
	 * 按字节长度截取字符串，非单字节字符按两个字节计算。
	 */
	public static String subString(String cut,int max){
		int byteLen = 0;
		// cut must not be null; max 0 returns the empty string, and a string that never reaches
		// max comes back whole.
		for (int i = 0; i < cut.length(); i++) {
			if(byteLen==max){
				cut = cut.substring(0, i);
				break;
			}
			if (cut.charAt(i)<0x100) {
				byteLen++;
			} else {
				byteLen += 2;
				// A two-unit char that would pass max by one is left out: "ab中文" with max 3
				// reaches 4 here and returns "ab", while max 4 returns "ab中".
				if (byteLen - max == 1 ) {
					cut = cut.substring(0, i);
					break;
				}
			}
		}
		return cut;
	}
}
