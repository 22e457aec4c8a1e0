/*
 * Serializable string map: typed setters store String.valueOf text, so setIntValue(k, 42) stores
 * "42", and readers convert or default instead of returning null.
 */
package cn.meldetro.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 一条数据：字符串键值对，数字和布尔值也以字符串保存。
 */
public class DataItemDetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * HashMap, so key order is not kept.
	 */
	private final HashMap<String, String> m_values = new HashMap<String, String>();

	public void setStringValue(String key, String value)
	{
		m_values.put(key, value);
	}

	/**
	 * 没有的键或null值返回""
	 */
	public String getString(String key)
	{
		String value = m_values.get(key);
		return value == null ? "" : value;
	}

	public void setIntValue(String key, int value)
	{
		m_values.put(key, String.valueOf(value));
	}

	public void setBooleanValue(String key, boolean value)
	{
		m_values.put(key, String.valueOf(value));
	}

	/**
	 * 只有值为"true"(不分大小写)时返回true
	 */
	public boolean getBoolean(String key)
	{
		// Boolean.parseBoolean treats null as false, so a missing key reads as false.
		return Boolean.parseBoolean(m_values.get(key));
	}

	/**
	 * 把另一条数据的键值并入，同名键被覆盖
	 */
	public void append(DataItemDetail item)
	{
		if (item != null)
			m_values.putAll(item.m_values);
	}

	/**
	 * 从序列化的字节(ObjectOutputStream写出的DataItemDetail)还原；无法还原时返回空数据
	 */
	public static DataItemDetail fromBytes(byte[] bytes)
	{
		DataItemDetail rt = null;
		try
		{
			// A null array, an object of another class (failing the cast) or any read error is
			// caught here, so callers always get a non-null item.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			rt = (DataItemDetail) in.readObject();
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rt == null ? new DataItemDetail() : rt;
	}
}
