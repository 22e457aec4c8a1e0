/*
 * Computes MD5 digests of a byte array, a string or a file's contents and returns them as
 * 32-character lowercase hex. Null input returns null. If hashing or reading fails, the error is
 * logged and an empty string is returned, because hex digits are appended only after the digest
 * completes.
 */
package cn.meldetro.ctrl.http;

import cn.meldetro.module.logutil.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
	public static String encode(byte[] data)
	{
		if (data == null)
			return null;
		StringBuilder buf = new StringBuilder();
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			byte[] b = md.digest();
			for (int offset = 0; offset < b.length; offset++)
			{
				// Converts the signed byte to the range 0..255 and pads it to two digits: -1
				// becomes 255 and then ff, and 10 becomes 0a.
				int i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			LogUtil.print("md5", e.toString());
		}
		return buf.toString();
	}
	
	public static String encode(String data)
	{
		if (data == null)
			return null;
		StringBuilder buf = new StringBuilder();
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// on systems with different defaults.
			md.update(data.getBytes());
            byte[] b = md.digest();
            for (int offset = 0; offset < b.length; offset++)
            {
                int i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
		}
		catch (NoSuchAlgorithmException e)
		{
			LogUtil.print("md5", e.toString());
		}
		return buf.toString();
	}
	
	public static String encode(File data)
	{
		if (data == null)
			return null;

        StringBuilder buf = new StringBuilder();
		BufferedInputStream bis = null;
		try
		{
			MessageDigest  md = MessageDigest.getInstance("MD5");
			bis = new BufferedInputStream(new FileInputStream(data));
			byte[] fbuf = new byte[8192];              
			int flen; 
			// Feeds the file in 8192-byte chunks so a large file is never held in memory all at
			// once.
			while ((flen = bis.read(fbuf)) != -1)      
			    md.update(fbuf, 0, flen); 
			byte[] b = md.digest();
			for (int offset = 0; offset < b.length; offset++)
			{
				int i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
		}
		catch (NoSuchAlgorithmException e)
		{
			LogUtil.print("md5", e.toString());
		}
		catch (FileNotFoundException e)
		{
			LogUtil.print("md5", e.toString());
		}
		catch (IOException e)
		{
			LogUtil.print("md5", e.toString());
		}
		finally
		{
			if (bis != null)
				try { bis.close(); } catch (IOException ignored) {}
		}
		return buf.toString();
	}
}
