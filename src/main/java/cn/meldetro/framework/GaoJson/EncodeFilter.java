package cn.meldetro.framework.GaoJson;

/**
 * Called for each public field of each encoded object; returning false leaves that field out.
 */
public interface EncodeFilter {
	/**
	 * 过滤多余字段。
	 * 
	 * @param bean
	 *            当前类实例
	 * @param field
	 *            当前字段
	 * @return 返回是否需要编码这个值
	 */
	boolean isEncode(Object bean, FieldEx field);
}
