/*
 * Single static helper that hashes a string to hex text.
 */
package cn.meldetro.framework.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
	/**
	 * 字符串(UTF-8)的MD5，32位小写十六进制；null返回null
	 */
	public static String generate(String str)
	{
		if (str == null)
			return null;
		StringBuilder sb = new StringBuilder();
		try
		{
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			for (byte one : b)
			{
				// Masking drops the sign bits a byte keeps when shifted: 0xA5 gives a, then 5.
				sb.append(Character.forDigit((one >> 4) & 0xf, 16));
				sb.append(Character.forDigit(one & 0xf, 16));
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// If either exception fires, nothing was appended, so "" is returned.
		return sb.toString();
	}
}
