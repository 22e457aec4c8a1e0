/*
 * Maps bean objects to and from JSON trees by reflection over their public fields, using FieldEx
 * type codes to choose each branch. encode walks a value recursively: arrays become OrgArray,
 * other objects become OrgObject filtered by an EncodeFilter, and base values pass through. decode
 * walks a parsed ValueBase: it checks the JSON kind against the target type, builds arrays and new
 * instances, and asks DecodeExtra for keys the JSON lacks. It parses base values from their string
 * form and falls back to zero, false or an empty string. Errors are printed rather than thrown,
 * leaving null or default values.
 */
package cn.meldetro.framework.GaoJson;

import cn.meldetro.framework.GaoJson.decode.MyJson;
import cn.meldetro.framework.GaoJson.decode.NoEndException;
import cn.meldetro.framework.GaoJson.decode.NoJsonException;
import cn.meldetro.framework.GaoJson.decode.ValueBase;
import cn.meldetro.framework.GaoJson.decode.ValueList;
import cn.meldetro.framework.GaoJson.decode.ValueMap;
import cn.meldetro.framework.GaoJson.encode.OrgArray;
import cn.meldetro.framework.GaoJson.encode.OrgException;
import cn.meldetro.framework.GaoJson.encode.OrgObject;

import java.lang.reflect.Array;

public class JsonUtil {
	
	/* 浅复制 */
	/**
	 * 用于复制相同类的实例成员。
	 * 
	 * @param fr
	 *            从那个类复制
	 * @param to
	 *            复制到哪个类 * @param type 0全部,1非下划线,2下划线
	 */
	public static <T> void copyShallow(T fr, T to, int type) {
		// Returns at once if either side is null or both are the same object; any type other than
		// 1 or 2 copies every eligible field.
		if (fr == null || to == null || fr == to) {
			return;
		}
		boolean isAll = (type != 1 && type != 2);
		boolean isUse_ = type == 2;
		
		FieldEx[] fields = FieldEx.getFieldexs(fr.getClass());
		for (FieldEx one : fields) {
			// Only base-type and String fields (codes 0 to 16) are copied; array and nested-object
			// fields are skipped.
			if (one.type < 0) {
				continue;
			}
			// With type 2 only names starting with "_" pass, with type 1 only the others; for
			// fields _id and name, type 1 copies name alone.
			if (isAll || isUse_ == one.field.getName().startsWith("_")) {
				try {
					one.field.set(to, one.field.get(fr));
				} catch (IllegalArgumentException e) {
					// A field that cannot be read or set is reported and skipped, and the
					// remaining fields still copy.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/* java转Json */
	public static Object encode(Object obj, EncodeFilter filter) {
		return sub_encode(obj, null, filter);
	}
	
	/* Json转java */
	public static <T> T decode(Class<T> objClass, ValueBase vb, DecodeExtra de) {
		// The cast is unchecked; the result is null when the root JSON kind does not fit objClass
		// or the instance cannot be created.
		return (T) sub_decode(objClass, vb, null, de);
	}
	
	// **************************** 私有方法 ****************************
	private static Object sub_encode(Object obj, FieldEx[] typeCache, EncodeFilter filter) {
		Object rt = null;
		
		// A null value encodes as null.
		if (obj == null) {
			
		} else {
			Class<?> infoClass = obj.getClass();
			int hand = FieldEx.getIndex(infoClass);
			if (hand == -2) {
				Class<?> elementClass = infoClass.getComponentType();
				FieldEx[] typeCache2 = null;
				int hand2 = FieldEx.getIndex(elementClass);
				// For plain element classes the field list is built once here and reused for every
				// element; array or base-type elements get no cache.
				if (hand2 == -1) {// 非数组，一般
					typeCache2 = FieldEx.getFieldexs(elementClass);
				}
				
				OrgArray oa = new OrgArray();
				int infoLen = Array.getLength(obj);
				for (int i = 0; i < infoLen; i++) {
					Object element = Array.get(obj, i);
					Object result = sub_encode(element, typeCache2, filter);
					oa.put(result);
				}
				
				rt = oa;
				
			} else if (hand == -1) {// 非数组，一般
				if (typeCache == null) {
					typeCache = FieldEx.getFieldexs(infoClass);
				}
				
				try {
					OrgObject oo = new OrgObject();
					
					for (FieldEx field : typeCache) {
						String name = field.field.getName();
						// A null filter encodes every listed field; each value is encoded
						// recursively with no cache, so nested objects read the fields of their
						// own runtime class.
						if (filter == null || filter.isEncode(obj, field)) {
							Object info_sub = field.field.get(obj);
							Object result = sub_encode(info_sub, null, filter);
							oo.put(name, result);
						}
					}
					
					rt = oo;
				} catch (OrgException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
			} else {
				// 非对象变量
				rt = obj;
			}
			
		}
		
		return rt;
	}
	
	private static Object sub_decode(Class<?> objClass, ValueBase vb, FieldEx[] typeCache, DecodeExtra de) {
		Object rt = null;
		
		int hand = FieldEx.getIndex(objClass);
		// If the JSON kind does not fit the target type, nothing is built and null is returned.
		boolean pre_ok = sub_decodeTest(hand, vb);
		if (pre_ok) {// 检测，信息类型和对象类型
			if (hand == -2) {// 数组
				
				Class<?> componentClass = objClass.getComponentType();
				FieldEx[] typeCache2 = null;
				int hand2 = FieldEx.getIndex(componentClass);
				if (hand2 == -1) {// 非数组，一般
					typeCache2 = FieldEx.getFieldexs(componentClass);
				}
				
				// A null or unparsable value gives a zero-length array; a string holding list text
				// is parsed first.
				ValueList list = sub_safe2List(vb);
				int len = list == null ? 0 : list.size();
				Object temp = Array.newInstance(componentClass, len);
				
				for (int i = 0; i < len; i++) {
					ValueBase vbsub = list.get(i);
					Object element = sub_decode(componentClass, vbsub, typeCache2, de);
					Array.set(temp, i, element);
				}
				
				rt = temp;
			} else if (hand == -1) {// 非数组，一般
				ValueMap map = sub_safe2Map(vb);
				if (typeCache == null) {
					typeCache = FieldEx.getFieldexs(objClass);
				}
				
				try {
					// newInstance needs an accessible no-argument constructor; if it fails, the
					// trace is printed and null is returned.
					Object t = objClass.newInstance();
					// Without a usable map the fresh instance is returned with its own initial
					// field values.
					if (map != null) {
						for (FieldEx field : typeCache) {
							
							String name = field.field.getName();
							ValueBase vbsub = map.get(name);
							// Only keys absent from the JSON, not keys holding JSON null, are
							// offered to DecodeExtra.
							if (vbsub == null && de != null) {
								vbsub = de.getExtra(objClass, field, map);
							}
							
							Object sub = sub_decode(field.field.getType(), vbsub, null, de);
							// sub_decode returns null on a kind mismatch, and setting null into a
							// primitive field would throw an IllegalArgumentException that this
							// method does not catch, so the type's default is used instead.
							if (sub == null && field.field.getType().isPrimitive()) {
								sub = sub_decodeDef(FieldEx.getIndex(field.field.getType()));
							}
							field.field.set(t, sub);
						}
					}
					rt = t;
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
			} else {
				// 非对象变量
				rt = sub_decodeNew(hand, vb);
			}
			
		}
		return rt;
	}
	
	private static Object sub_decodeNew(int hand, ValueBase vb) {
		Object rt = null;
		/*
		 * java_base 0：new Byte()：1 new Short()；2 new Integer()；3 new Long();4
		 * new Float()；5 new Double()；6 new Character()；7 new Boolean()；8 new
		 * String();9 byte；10 short；11 int；12 long；13 float；14 double；15
		 * char；16 boolean
		 */
		
		if (vb != null && vb.getKind() != ValueBase.VALUE_NULL) {
			
			// A missing value and VALUE_NULL both skip this switch and get the default, so a boxed
			// Integer field gets 0 and a String field gets "" rather than null.
			switch (hand) {
				case 0:
					try {
						// Each numeric case parses the value's string form; "12" gives 12 for
						// codes 2 and 11, while "12.5" throws, is caught and falls back to 0.
						rt = Byte.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 1:
					try {
						rt = Short.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 2:
					try {
						rt = Integer.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 3:
					try {
						rt = Long.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 4:
					try {
						rt = Float.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 5:
					try {
						rt = Double.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 6:
					try {
						// sub_decodeTest has already required a one-character string before this
						// point.
						rt = vb.getvStr().charAt(0);
					} catch (NumberFormatException e) {
					}
					break;
				case 7:
					try {
						// Boolean.valueOf gives true only for "true" in any letter case; every
						// other string yields false.
						rt = Boolean.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 8:
					try {
						rt = vb.getvStr();
					} catch (NumberFormatException e) {
					}
					break;
				case 9:
					try {
						rt = Byte.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 10:
					try {
						rt = Short.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 11:
					try {
						rt = Integer.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 12:
					try {
						rt = Long.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 13:
					try {
						rt = Float.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 14:
					try {
						rt = Double.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
				case 15:
					try {
						rt = vb.getvStr().charAt(0);
					} catch (NumberFormatException e) {
					}
					break;
				case 16:
					try {
						rt = Boolean.valueOf(vb.getvStr());
					} catch (NumberFormatException e) {
					}
					break;
			}
		}
		
		if (rt == null) {
			// 有错时使用默认值。
			rt = sub_decodeDef(hand);
		}
		
		return rt;
	}
	
	private static Object sub_decodeDef(int hand) {
		Object rt;
		// Codes 0 to 16 map to zero, '\0', false or the empty string in TYPE_JAVA order; -1, -2
		// and any other code give null.
		switch (hand) {
			case 0: {
				rt = Byte.valueOf((byte) 0);
				break;
			}
			case 1: {
				rt = Short.valueOf((short) 0);
				break;
			}
			case 2: {
				rt = Integer.valueOf(0);
				break;
			}
			case 3: {
				rt = Long.valueOf(0);
				break;
			}
			case 4: {
				rt = Float.valueOf(0);
				break;
			}
			case 5: {
				rt = Double.valueOf(0);
				break;
			}
			case 6: {
				rt = Character.valueOf('\0');
				break;
			}
			case 7: {
				rt = Boolean.valueOf(false);
				break;
			}
			case 8: {
				rt = "";
				break;
			}
			case 9: {
				rt = Byte.valueOf((byte) 0);
				break;
			}
			case 10: {
				rt = Short.valueOf((short) 0);
				break;
			}
			case 11: {
				rt = Integer.valueOf(0);
				break;
			}
			case 12: {
				rt = Long.valueOf(0);
				break;
			}
			case 13: {
				rt = Float.valueOf(0);
				break;
			}
			case 14: {
				rt = Double.valueOf(0);
				break;
			}
			case 15: {
				rt = Character.valueOf('\0');
				break;
			}
			case 16: {
				rt = Boolean.valueOf(false);
				break;
			}
			default: {
				rt = null;
				break;
			}
		}
		return rt;
	}
	
	private static boolean sub_decodeTest(int hand, ValueBase vb) {
		boolean ok = true;
		// A missing value always passes, so the decoders treat it as empty.
		if (vb == null) {
			ok = true;
		} else {
			int kind = vb.getKind();
			// Arrays need VALUE_LIST, objects VALUE_MAP and the other base types their own kind; VALUE_STRING
			// is accepted everywhere and parsed later. Characters need a one-character string.
			if (kind != ValueBase.VALUE_NULL) {// 空值，不检查
				switch (hand) {
					case -2: {
						if (!(kind == ValueBase.VALUE_LIST || kind == ValueBase.VALUE_STRING)) {
							ok = false;
						}
						break;
					}
					case -1: {
						if (!(kind == ValueBase.VALUE_MAP || kind == ValueBase.VALUE_STRING)) {
							ok = false;
						}
						break;
					}
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14: {
						if (!(kind == ValueBase.VALUE_NUM || kind == ValueBase.VALUE_STRING)) {
							ok = false;
						}
						break;
					}
					case 6:
					case 15: {
						if (vb.getvStr().length() != 1) {
							ok = false;
						}
						break;
					}
					case 7:
					case 16: {
						if (!(kind == ValueBase.VALUE_BOOL || kind == ValueBase.VALUE_STRING)) {
							ok = false;
						}
						break;
					}
				}
			}
		}
		
		// A mismatch is only reported through a printed trace naming the expected type and the
		// actual kind; the caller sees false and decodes to null.
		if (!ok) {
			String hands = FieldEx.getTypeString(hand);
			String kinds = ValueBase.getKindString(vb.getKind());
			Exception e = new Exception("类型不匹配(" + hands + "," + kinds + ")");
			e.printStackTrace();
		}
		
		return ok;
	}
	
	private static ValueMap sub_safe2Map(ValueBase v) {
		return (ValueMap) sub_safe2Object(v, ValueBase.VALUE_MAP);
	}
	
	private static ValueList sub_safe2List(ValueBase v) {
		return (ValueList) sub_safe2Object(v, ValueBase.VALUE_LIST);
	}
	
	/**
	 * Returns v when its kind already matches. A VALUE_STRING value has its string parsed as JSON and is
	 * returned only if the result has the wanted kind; otherwise null.
	 */
	private static ValueBase sub_safe2Object(ValueBase v, int kind) {
		if (v != null) {
			int vkind = v.getKind();
			if (kind == vkind) {
				return v;
			} else if (ValueBase.VALUE_STRING == vkind) {
				// 字符串内容再按json解析一次
				ValueBase rt = null;
				// Parse errors are swallowed and leave rt null, so text that is not valid JSON
				// yields null rather than an exception.
				try {
					MyJson json = new MyJson();
					json.readbuf(v.getvStr());
					rt = json.getAll();
				} catch (NoEndException e) {
				} catch (NoJsonException e) {
				}
				
				// Text that parses to a different kind, such as list text requested as a map, also
				// yields null.
				if (rt != null && rt.getKind() == kind) {
					return rt;
				}
			}
		}
		return null;
	}
	
}
