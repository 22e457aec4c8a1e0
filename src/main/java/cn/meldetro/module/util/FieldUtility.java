/*
 * Passes every field declared by a class, private and static ones included, to the callback, then
 * recurses into the superclass, stopping at Object or null; subclass fields are visited first.
 */
package cn.meldetro.module.util;

import java.lang.reflect.Field;

public class FieldUtility{
	static public interface DoField{
		public abstract void onDoField(Field field);

	}

	static public void getAllFields(Class<?> cls, DoField df){
		if(df!=null && cls!=null && !Object.class.equals(cls)){
			Field list[] = cls.getDeclaredFields();
			for(Field one:list){
				df.onDoField(one);
			}
			cls = cls.getSuperclass();
			getAllFields(cls, df);
		}
	}
}
