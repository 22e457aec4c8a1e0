/*
 * Treats only status 200 as success. Otherwise it appends the url, the status, the response body
 * when readable and the exception message to sb for the caller to log, and returns false.
 */
package cn.meldetro.ctrl.http;

import cn.meldetro.module.util.FileUtility;

import java.io.InputStream;

public class SameCode
{
	static boolean isCorrect(String url, int statusCode, InputStream is, Exception e, StringBuilder sb)
	{
		if (statusCode != 200)
		{
			sb.append("出错网址:"); sb.append(url);
			sb.append("; 错误码:"); sb.append(statusCode);
			if (is != null)
			{
				byte[] bytes = FileUtility.readBytes(is);
				if (bytes != null)
				{
					String body = new String(bytes);
					sb.append("; 错误信息:"); sb.append(body);
				}
			}
			if (e != null)
			{
				sb.append("; 异常:");
				sb.append(e.getMessage());
			}
			return false;
		}
		return true;
	}
}
