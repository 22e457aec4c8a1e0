/*
 * Uses reflection to find a class's public fields and tag each with an index into a fixed list of
 * supported type names, so callers can switch on that index. getBases keeps only fields whose type
 * is a supported boxed type, primitive or String. getFieldexs keeps every such public field and
 * stores -1 or -2 for unsupported or array types. Both fill an array sized for all fields and then
 * copy out only the entries that were kept.
 */
package cn.meldetro.framework.GaoPreferences;

import java.lang.reflect.Field;

/**
 * 
 * 可以Preferences保存的类属性
 *
 */
public class FieldEx {
	//支持的类型
	private static final String[] TYPE_JAVA = {
		 Byte.class.getSimpleName()
		,Short.class.getSimpleName()
		,Integer.class.getSimpleName()
		,Long.class.getSimpleName()
		,Float.class.getSimpleName()
		,Double.class.getSimpleName()
		,Character.class.getSimpleName()
		,Boolean.class.getSimpleName()
		,String.class.getSimpleName()
		,byte.class.getSimpleName()
		,short.class.getSimpleName()
		,int.class.getSimpleName()
		,long.class.getSimpleName()
		,float.class.getSimpleName()
		,double.class.getSimpleName()
		,char.class.getSimpleName()
		,boolean.class.getSimpleName()
	};
	public Field field;
	/**
	 * Index into TYPE_JAVA: 0–8 are the boxed types and String, 9–16 the primitives in the same
	 * order, -1 an unsupported type, -2 an array.
	 */
	public int type;//基本类型
	
	/**
	 * 从数组中寻找对应的，找不到返回null
	 * @param arr 数组
	 * @param name 名称
	 * @return 返回
	 */
	public static FieldEx getFieldex(FieldEx[] arr,String name){
		FieldEx rt = null;
		// Returns the first entry whose field name matches and skips entries with a null field, so
		// duplicate names resolve to the earliest one.
		for (FieldEx one : arr) {
			if(one.field != null && one.field.getName().equals(name)){
				rt = one;
				break;
			}
		}
		return rt;
	}
	/**
	 * 获取指定类的Public Field，返回FieldEx[]
	 * @param cls
	 * @return 返回FieldEx[]
	 */
	public static FieldEx[] getFieldexs(Class<?> cls){
		Field[] fields = cls.getFields();
		FieldEx[] temp = new FieldEx[fields.length];
		int temp_len = 0;
		for (Field one : fields ) {
			// Exactly PUBLIC means public with no other modifier, so static and final fields are left
			// out.
			if(one.getModifiers() == java.lang.reflect.Modifier.PUBLIC){
				FieldEx ex = new FieldEx();
				ex.field = one;
				ex.type = getIndex(one.getType());
				temp[temp_len++] = ex;
			}
		}
		
		// Copies only the temp_len filled slots, so the result holds no null entries.
		FieldEx[] rt = new FieldEx[temp_len];
		System.arraycopy(temp, 0, rt, 0, temp_len);
		return rt;
	}
	/**
	 * 获取指定类的Public Field，返回FieldEx[]<br>
	 * 支持的类型 参见getIndex
	 * @param cls
	 * @return 返回FieldEx[]
	 */
	public static FieldEx[] getBases(Class<?> cls){
		Field[] fields = cls.getFields();
		FieldEx[] temp = new FieldEx[fields.length];
		int temp_len = 0;
		for (Field one : fields ) {
			// Uses the same exact-PUBLIC filter as getFieldexs, then the type>-1 check drops both
			// arrays (-2) and unsupported types (-1).
			if(one.getModifiers() == java.lang.reflect.Modifier.PUBLIC){
				int type = getIndex(one.getType());
				if (type>-1){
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

	/**
	 * 寻找基本类型的索引
	 * 
	 * @param type
	 *            类型
	 * @return 从0开始的索引，数组返回-2，不支持的类型返回-1
	 */
	public static int getIndex(Class<?> type) {
		//如果是数组
		if(type.isArray())
			return -2;
		else{
			// Matching is by simple name, so int.class gives index 11 while Integer.class gives 2.
			String str = type.getSimpleName();
			for (int i = 0;i < TYPE_JAVA.length; i++) {
				if (TYPE_JAVA[i].equals(str)) {
					return i;
				}
			}
			return -1;//不是支持类型
		}
	}
	
	/**
	 * Any out-of-range index, including -1 and -2, yields an empty string.
	 */
	public static String getTypeString(int type){
		return (type>-1 && type<TYPE_JAVA.length) ? TYPE_JAVA[type] : "";
	}

	

}
