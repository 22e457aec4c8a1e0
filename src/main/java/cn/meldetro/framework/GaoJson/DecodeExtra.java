package cn.meldetro.framework.GaoJson;

import cn.meldetro.framework.GaoJson.decode.ValueBase;
import cn.meldetro.framework.GaoJson.decode.ValueMap;

/**
 * 用于处理Json转Bean时，json中没有的数据。
 *
 */
public interface DecodeExtra {
	/**
	 * 返回一个扩展的JsonValue。
	 * 
	 * @param beanClass
	 *            要加载的Bean类
	 * @param field
	 *            当前字段
	 * @param jsonMap
	 *            要加载的json数据
	 * @return 返回一个扩展值
	 */
	ValueBase getExtra(Class<?> beanClass,FieldEx field,ValueMap jsonMap);
}
