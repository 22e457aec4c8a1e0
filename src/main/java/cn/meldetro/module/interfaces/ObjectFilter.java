/*
 * A one-method test that says whether an object of type T should be kept.
 */
package cn.meldetro.module.interfaces;

// 判断一个对象是否可用
public interface ObjectFilter<T> {
	boolean accept(T obj);
}
