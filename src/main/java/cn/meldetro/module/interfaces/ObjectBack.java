/*
 * A one-method callback that hands a single object of type T back to its caller.
 */
package cn.meldetro.module.interfaces;

// 回传一个对象
public interface ObjectBack<T> {
	void onObjectBack(T obj);
}
