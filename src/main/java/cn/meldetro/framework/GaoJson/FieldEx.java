/*
 * Pairs a reflected field with a type code used by the JSON mapper. Codes 0 to 16 index TYPE_JAVA,
 * which lists the boxed types and String, then the primitives. -1 marks any other non-array class
 * and -2 any array. The static helpers list a class's public fields with their codes, find one by
 * name and turn a code back into a label.
 */
package cn.meldetro.framework.GaoJson;

import java.lang.reflect.Field;

public class FieldEx {
	public Field field;
	public int type;
	/**
	 * Codes are positions in this array, and JsonUtil's switches rely on 0 to 8 being the boxed
	 * types and String and 9 to 16 the primitives in matching order.
	 */
	private static final String[] TYPE_JAVA = {
		Byte.class.getSimpleName(),
		Short.class.getSimpleName(),
		Integer.class.getSimpleName(),
		Long.class.getSimpleName(),
		Float.class.getSimpleName(),
		Double.class.getSimpleName(),
		Character.class.getSimpleName(),
		Boolean.class.getSimpleName(),
		String.class.getSimpleName(),
		
		byte.class.getSimpleName(),
		short.class.getSimpleName(),
		int.class.getSimpleName(),
		long.class.getSimpleName(),
		float.class.getSimpleName(),
		double.class.getSimpleName(),
		char.class.getSimpleName(),
		boolean.class.getSimpleName(),
	};
	
	public static FieldEx getFieldex(FieldEx[] arr, String name) {
		FieldEx rt = null;
		// Linear search by field name; entries without a field are skipped and null is returned
		// when nothing matches.
		for (FieldEx one : arr) {
			if (one.field == null)
				continue;
			if (one.field.getName().equals(name)) {
				rt = one;
				break;
			}
		}
		return rt;
	}
	
	public static FieldEx[] getFieldexs(Class<?> cls) {
		Field[] allfields = cls.getFields();
		FieldEx[] temp = new FieldEx[allfields.length];
		int temp_len = 0;
		
		for (Field one : allfields) {
			// The modifiers must equal PUBLIC exactly, so public fields that are also static,
			// final, transient or volatile are skipped; getFields also includes inherited public
			// fields.
			if (one.getModifiers() == java.lang.reflect.Modifier.PUBLIC) {
				FieldEx ex = new FieldEx();
				ex.field = one;
				ex.type = getIndex(one.getType());
				temp[temp_len++] = ex;
			}
		}
		
		FieldEx[] rt = new FieldEx[temp_len];
		System.arraycopy(temp, 0, rt, 0, temp_len);
		
		return rt;
	}
	
	public static FieldEx[] getBases(Class<?> cls) {
		Field[] allfields = cls.getFields();
		FieldEx[] temp = new FieldEx[allfields.length];
		int temp_len = 0;
		
		for (Field one : allfields) {
			if (one.getModifiers() == java.lang.reflect.Modifier.PUBLIC) {
				int type = getIndex(one.getType());
				// Only base types and String are kept; arrays (-2) and other classes (-1) are
				// dropped.
				if (type > -1) {
					FieldEx ex = new FieldEx();
					ex.field = one;
					ex.type = type;
					temp[temp_len++] = ex;
				}
			}
		}
		
		FieldEx[] rt = new FieldEx[temp_len];
		System.arraycopy(temp, 0, rt, 0, temp_len);
		
		return rt;
	}
	
	public static int getIndex(Class<?> type) {
		int rt;
		if (type.isArray()) {
			rt = -2;
		} else {
			// Matching uses the simple name only, so any class whose simple name is "Integer" gets
			// code 2.
			String str = type.getSimpleName();
			rt = -1;
			for (int i = 0; i < TYPE_JAVA.length; i++) {
				if (TYPE_JAVA[i].equals(str)) {
					rt = i;
					break;
				}
			}
		}
		return rt;
	}
	
	public static String getTypeString(int type) {
		String rt;
		if (type > -1 && type < TYPE_JAVA.length) {
			rt = FieldEx.TYPE_JAVA[type];
		} else if (type == -1) {
			rt = "非数组";
		} else if (type == -2) {
			rt = "数组";
		} else {
			rt = "未知类型";
		}
		return rt;
	}
	
}
