/*
 * Describes a class's public fields for the SQLite mapper. Each FieldEx pairs a reflected Field
 * with an integer type code, found by matching the field type's simple name against a fixed table.
 * getFieldexs and getBases build these arrays from a class, getFieldex finds one by field name,
 * and getTypeString turns a code back into a name.
 */
package cn.meldetro.framework.gaoSqlite;

import java.lang.reflect.Field;

public class FieldEx {

    public Field field;//字段信息
    /**
     * Index into TYPE_JAVA, or -1 for a non-array type not in the table, or -2 for any array type.
     */
    public int type;//字段类型

    /**
     * Matching is by simple name only, so any class whose simple name is, say, String gets that
     * code regardless of its package.
     */
    private static final String[] TYPE_JAVA = {Byte.class.getSimpleName(), Short.class.getSimpleName(), Integer.class.getSimpleName(), Long.class.getSimpleName(),
            Float.class.getSimpleName(), Double.class.getSimpleName(), Character.class.getSimpleName(), Boolean.class.getSimpleName(), String.class.getSimpleName(),
            byte.class.getSimpleName(), short.class.getSimpleName(), int.class.getSimpleName(), long.class.getSimpleName(),
            float.class.getSimpleName(), double.class.getSimpleName(), char.class.getSimpleName(), boolean.class.getSimpleName(),};

    /**
     * Linear scan that returns the first entry whose field name equals name, skipping entries with
     * a null field; returns null when nothing matches.
     */
    public static FieldEx getFieldex(FieldEx[] arr, String name) {
        FieldEx rt = null;
        for (FieldEx one : arr) {
            if (one.field != null && one.field.getName().equals(name)) {
                rt = one;
                break;
            }
        }
        return rt;
    }

    //获取类所有属性信息
    public static FieldEx[] getFieldexs(Class<?> cls) {
        Field[] fields = cls.getFields();
        FieldEx[] temp = new FieldEx[fields.length];
        int temp_len = 0;
        for (Field one : fields) {
            // This is an equality test with PUBLIC, not a bit test, so public fields that are also
            // static, final, transient or volatile are left out.
            if (one.getModifiers() == java.lang.reflect.Modifier.PUBLIC) {//必须是公有的
                FieldEx ex = new FieldEx();
                ex.field = one;
                ex.type = getIndex(one.getType());
                temp[temp_len++] = ex;
            }
        }
        FieldEx[] rt = new FieldEx[temp_len];
        // Trims the oversized buffer to the number of entries actually kept.
        System.arraycopy(temp, 0, rt, 0, temp_len);
        return rt;
    }

    //获取基本属性信息
    public static FieldEx[] getBases(Class<?> cls) {
        Field[] fields = cls.getFields();
        FieldEx[] temp = new FieldEx[fields.length];
        int temp_len = 0;
        for (Field one : fields) {
            if (one.getModifiers() == java.lang.reflect.Modifier.PUBLIC) {//必须是公有的
                int type = getIndex(one.getType());
                // Keeps only table types (codes 0-16); arrays (-2) and other object types (-1) are
                // dropped, unlike in getFieldexs.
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

    //获取字段的类型代号(-1表示对象，-2表示数组)
    public static int getIndex(Class<?> type) {
        if (!type.isArray()) {
            String typeName = type.getSimpleName();
            for (int i = 0; i < TYPE_JAVA.length; i++) {
                // For example, int.class has the simple name int and yields 11, while Integer
                // yields 2.
                if (TYPE_JAVA[i].equals(typeName)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -2;
        }
    }

    //获取类型的中文类型名称
    public static String getTypeString(int type) {
        // Boxed types are codes 0-8 and primitives 9-16, so reordering the table changes every stored
        // code.
        return (type > -1 && type < TYPE_JAVA.length) ? TYPE_JAVA[type] : (type == -1 ? "非数组" : (type == -2 ? "数组" : "未知类型"));
    }
}
