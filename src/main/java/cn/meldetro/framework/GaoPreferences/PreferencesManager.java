/*
 * Saves an object's public fields to SharedPreferences and loads them back by reflection, with one
 * preferences file per class named by its simple name. putEx and getEx both take their fields from
 * FieldEx.getBases and switch on each field's type index to choose the matching SharedPreferences
 * call. Byte, short and char are kept as int, and double is narrowed to float. getValueOrDefault
 * turns null fields into zero, false or an empty string; on load that value is also the default
 * for a missing key. The instance methods forward to the static ones with the stored Context.
 */
package cn.meldetro.framework.GaoPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 反射的方式将对象存储在SharedPreferences里面，<br>
 * 只能存public Field，Preferences Name is ClassName<br>
 * 不能包括数组、以及基本类型和String外的对象<br>
 * Double类型以float保存
 */
public class PreferencesManager {
	Context m_context;

	public PreferencesManager(Context context) {
		m_context = context;
	}

	public void clear(Class<?> cls) {
		clearEx(m_context, cls);
	}

	public void get(Object o) {
		getEx(m_context, o);
	}

	public void put(Object o) {
		putEx(m_context, o);
	}

	public SharedPreferences getSharedPreferences(Class<?> cls) {
		return getSharedPreferencesEx(m_context, cls);
	}
	public SharedPreferences.Editor getEditor(Class<?> cls){
		return getEditorEx(m_context,cls);
	}
	//------------静态方法-------------

	/**
	 * 清除SharedPreferences 单个类对应数据
	 * @param context 上下文 Context
	 * @param cls 反射类
	 */
	public static void clearEx(Context context, Class<?> cls) {
		// Removes every key in this class's file; commit writes the change synchronously.
		SharedPreferences.Editor editor = context.getSharedPreferences(cls.getSimpleName(),
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 从SharedPreferences中 读取一个对象的所有SharedPreferences属性并赋值给对象
	 * @param context 上下文  Context
	 * @param obj  反射对象
	 */
	public static void getEx(Context context, Object obj) {
		Class<?> cls = obj.getClass();
		FieldEx[] fields = FieldEx.getBases(cls);
		SharedPreferences sp = context.getSharedPreferences(
				cls.getSimpleName(), Context.MODE_PRIVATE);

		for (FieldEx one : fields) {
			try {
				// Passing the field's current value as the default means a missing key leaves a
				// non-null field as it was.
				Object defaultData = getValueOrDefault(obj, one);
				switch (one.type) {
				// Byte values are stored as int and narrowed back by the cast; a byte saved as -5
				// is read as int -5 and becomes (byte)-5.
				case 0:one.field.set(obj, (byte)sp.getInt(one.field.getName(), ((Byte)defaultData)));break;
				case 1:one.field.set(obj, (short)sp.getInt(one.field.getName(), ((Short)defaultData)));break;
				case 2:one.field.set(obj, sp.getInt(one.field.getName(), ((Integer)defaultData)));break;
				case 3:one.field.set(obj, sp.getLong(one.field.getName(), ((Long)defaultData)));break;
				case 4:one.field.set(obj, sp.getFloat(one.field.getName(), ((Float)defaultData)));break;
				// Doubles are read as float and widened, so a double of 0.1 saved earlier comes
				// back as 0.10000000149011612.
				case 5:one.field.set(obj, (double)sp.getFloat(one.field.getName(), (float)((Double)defaultData).doubleValue()));break;
				// A char is stored as its int code, so 'A' is kept as 65 and cast back to 'A'.
				case 6:one.field.set(obj, (char)sp.getInt(one.field.getName(), ((Character)defaultData)));break;
				case 7:one.field.set(obj, sp.getBoolean(one.field.getName(),((Boolean)defaultData)));break;
				case 8:one.field.set(obj, sp.getString(one.field.getName(), ((String)defaultData)));break;
				// Cases 9–16 repeat 0–7 for the primitive types; field.set unboxes the wrapper
				// into the primitive field.
				case 9:one.field.set(obj, (byte)sp.getInt(one.field.getName(), ((Byte)defaultData)));break;
				case 10:one.field.set(obj, (short)sp.getInt(one.field.getName(), ((Short)defaultData)));break;
				case 11:one.field.set(obj, sp.getInt(one.field.getName(), ((Integer)defaultData)));break;
				case 12:one.field.set(obj, sp.getLong(one.field.getName(), ((Long)defaultData)));break;
				case 13:one.field.set(obj, sp.getFloat(one.field.getName(), ((Float)defaultData)));break;
				case 14:one.field.set(obj, (double)sp.getFloat(one.field.getName(), (float)((Double)defaultData).doubleValue()));break;
				case 15:one.field.set(obj, (char)sp.getInt(one.field.getName(), ((Character)defaultData)));break;
				case 16:one.field.set(obj, sp.getBoolean(one.field.getName(),((Boolean)defaultData)));break;
				}
				
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * 把一个对象的所有SharedPreferences属性保存
	 * @param context  context
	 * @param obj  存取的对象
	 */
	public static void putEx(Context context, Object obj) {
		
		Class<?> cls = obj.getClass();
		FieldEx[] fields = FieldEx.getBases(cls);
		SharedPreferences.Editor editor = context.getSharedPreferences(cls.getSimpleName(),
				Context.MODE_PRIVATE).edit();

		for (FieldEx one : fields) {
			try {
				// Null wrapper or String fields are written as their zero default rather than
				// skipped, so the key always exists after a put.
				Object value = getValueOrDefault(obj, one);
				switch (one.type) {
				case 0:
					// The Byte is unboxed and widened to int for putInt; Short and Character in
					// later cases are handled the same way.
					editor.putInt(one.field.getName(), ((Byte) value));
					break;
				case 1:
					editor.putInt(one.field.getName(), ((Short) value));
					break;
				case 2:
					editor.putInt(one.field.getName(), ((Integer) value));
					break;
				case 3:
					editor.putLong(one.field.getName(), ((Long) value));
					break;
				case 4:
					editor.putFloat(one.field.getName(), ((Float) value));
					break;
				case 5:
					// The double is narrowed to float before storage, which loses precision beyond
					// float range and digits.
					editor.putFloat(one.field.getName(), (float)((Double) value).doubleValue());
					break;
				case 6:
					editor.putInt(one.field.getName(), ((Character) value));
					break;
				case 7:
					editor.putBoolean(one.field.getName(),((Boolean) value));
					break;
				case 8:
					editor.putString(one.field.getName(), ((String) value));
					break;
				case 9:
					editor.putInt(one.field.getName(), ((Byte) value));
					break;
				case 10:
					editor.putInt(one.field.getName(), ((Short) value));
					break;
				case 11:
					editor.putInt(one.field.getName(), ((Integer) value));
					break;
				case 12:
					editor.putLong(one.field.getName(), ((Long) value));
					break;
				case 13:
					editor.putFloat(one.field.getName(), ((Float) value));
					break;
				case 14:
					editor.putFloat(one.field.getName(), (float)((Double) value).doubleValue());
					break;
				case 15:
					editor.putInt(one.field.getName(), ((Character) value));
					break;
				case 16:
					editor.putBoolean(one.field.getName(),((Boolean) value));
					break;
				}

			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			}
		}
		// A single commit after the loop writes all fields together; without it the puts would not
		// be saved.
		editor.commit();
	}
	/**
	 * 根据类获取SharedPreferences
	 * @param context  Context
	 * @param cls  反射类
	 * @return SharedPreferences 
	 */
	public static SharedPreferences getSharedPreferencesEx(Context context, Class<?> cls){
		// Uses the same file name as put and get, so the keys here are the field names they write.
		return context.getSharedPreferences(cls.getSimpleName(),Context.MODE_PRIVATE);
	}
	/**
	 * 获取SharedPreferences.Editor
	 * @param context  Context
	 * @param cls  反射类
	 * @return  SharedPreferences.Editor
	 */
	public static SharedPreferences.Editor getEditorEx(Context context, Class<?> cls){
		// Edits made on the returned editor are not saved until the caller commits or applies
		// them.
		return context.getSharedPreferences(cls.getSimpleName(),Context.MODE_PRIVATE).edit();
	}
	/**
	 * 获取对象为空的默认属性值，如果非空则返回
	 * @param obj 对象
	 * @param field 属性
	 * @return 为空的默认属性值，如果非空则返回 对象属性值
	 */
	private static Object getValueOrDefault(Object obj, FieldEx field)
			throws IllegalArgumentException, IllegalAccessException {
		// For primitive fields get returns a boxed value that is never null, so the default switch
		// only takes effect for wrapper and String fields.
		Object data = field.field.get(obj);
		if (data == null) {
			switch (field.type) {
			case 0:
				data = (byte)0;
				break;
			case 1:
				data = (short)0;
				break;
			case 2:
				data = (int)0;
				break;
			case 3:
				data = (long)0;
				break;
			case 4:
				data = (float)0;
				break;
			case 5:
				data = (double)0;
				break;
			case 6:
				data = (char)0;
				break;
			case 7:
				data = false;
				break;
			case 8:
				// Null String fields default to an empty string.
				data = String.valueOf("");
				break;
			case 9:
				data = (byte)0;
				break;
			case 10:
				data = (short)0;
				break;
			case 11:
				data = (int)0;
				break;
			case 12:
				data = (long)0;
				break;
			case 13:
				data = (float)0;
				break;
			case 14:
				data = (double)0;
				break;
			case 15:
				data = (char)0;
				break;
			case 16:
				data = false;
				break;
			}
		}
		return data;
	}
}
