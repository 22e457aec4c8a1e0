package cn.meldetro.ctrl.db;

/**
 * Base64 text of bytes; flags are those of android.util.Base64 (0 = DEFAULT: padded, a line
 * break after every 76 characters).
 */
public class Base64
{
	public static String encodeToString(byte[] input, int flags)
	{
		return android.util.Base64.encodeToString(input, flags);
	}
}
