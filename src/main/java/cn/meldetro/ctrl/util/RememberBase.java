/*
 * Stores each instance field of a subclass in its own file, named after the field, inside a
 * private directory named after the subclass's simple name. The constructor finds those fields by
 * reflection and loads each one from its file. Because this runs inside the superclass
 * constructor, subclass field initializers run afterward and replace anything loaded for those
 * fields. save(value) finds the field that holds that exact object and writes it, while save(null)
 * deletes the files of all fields that are currently null.
 */
package cn.meldetro.ctrl.util;

import android.content.Context;

import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.module.logutil.LogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class RememberBase {
	private Context context;
	private Field[] fields;

	/**************************************************************************
	 * public interface
	 **************************************************************************/

	public RememberBase(Context context) {
		this.context = context;
		// this.getClass() is the runtime subclass, so the subclass's fields are found here, not
		// just this class's own.
		fields = getEnableFields(this.getClass());
		readAll();
	}

	/**
	 * 禁止传入RememberBase自身，禁止传入非成员
	 * 
	 * @param value
	 */
	protected void save(Object value) {
		if (value == null) {
			deleteNull();
		} else {
			String name = sub_getName(value);
			File file = sub_getFile(name);
			ChildApi.encodeFile(file, value);
		}
	}

	/**************************************************************************
	 * private sub method
	 **************************************************************************/

	private void deleteNull() {
		Object value;
		for (Field field : fields) {
			value = null;
			try {
				// A field that cannot be read is treated as null, so its file is deleted too.
				value = field.get(this);
			} catch (IllegalArgumentException e) {
				LogUtil.print(e);
			} catch (IllegalAccessException e) {
				LogUtil.print(e);
			}
			if (value == null) {
				File file = sub_getFile(field.getName());
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	private void readAll() {
		File file;
		Object value;
		for (Field field : fields) {
			file = sub_getFile(field.getName());
			// A field whose decoded value cannot be assigned is skipped and keeps its current
			// value.
			value = ChildApi.dncodeFile(file, field.getType());
			try {
				field.set(this, value);
			} catch (IllegalArgumentException e) {
				continue;
			} catch (IllegalAccessException e) {
				continue;
			}
		}
	}

	private File sub_getFile(String name) {
		File file = null;
		if (name != null) {
			// Uses the runtime subclass name, so each subclass gets its own directory.
			String nameDir = getClass().getSimpleName();
			String nameFile = name + ".txt";
			file = new File(context.getDir(nameDir, Context.MODE_PRIVATE),
					nameFile);
		}
		return file;
	}

	private String sub_getName(Object value) {
		String rt = null;
		try {
			for (Field field : fields) {
				// Matches by identity, not equals. If two fields hold the same object, the first
				// field found in the list gets the write.
				if (value == field.get(this)) {
					rt = field.getName();
					break;
				}
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return rt;
	}

	/******************************************************
	 * sub method : get all fields
	 ******************************************************/

	private static Field[] getEnableFields(Class<?> start) {
		// Two passes over the class chain: one counts the matching fields to size the array, the
		// second fills it in the same order.
		DoLength doLength = new DoLength();
		getAllFields(start, doLength);
		DoFill doFill = new DoFill(doLength.len);
		getAllFields(start, doFill);
		return doFill.fields;
	}

	// 统计子类中非静态字段的数量
	private static class DoLength implements DoField {
		public int len = 0;

		public void onDoField(Field field) {
			if (!RememberBase.class.equals(field.getDeclaringClass())) {
				// Modifier.STATIC is 8, so this keeps only fields whose modifiers are some mix of
				// public, private and protected. Static, final, transient and volatile fields are
				// all left out.
				if (field.getModifiers() < Modifier.STATIC) {
					len++;
				}
			}
		}
	}

	private static class DoFill implements DoField {
		public Field[] fields = null;
		public int index = 0;

		public DoFill(int len) {
			fields = new Field[len];
		}

		@Override
		public void onDoField(Field field) {
			if (!RememberBase.class.equals(field.getDeclaringClass())) {
				if (field.getModifiers() < Modifier.STATIC) {
					field.setAccessible(true);
					fields[index++] = field;
				}
			}
		}
	}

	/**
	 * Visits declared fields from cls upward through each superclass, subclass fields first, and
	 * stops before java.lang.Object.
	 */
	public static void getAllFields(Class<?> cls, DoField df) {
		if (df == null) {
			return;
		}
		// 过滤java.lang.Object
		if (cls == null || Object.class.equals(cls)) {
			return;
		}

		Field[] list = cls.getDeclaredFields();
		for (Field one : list) {
			df.onDoField(one);
		}
		Class<?> superClass = cls.getSuperclass();
		getAllFields(superClass, df);
	}

	public static interface DoField {
		public void onDoField(Field field);
	}
}
