package cn.meldetro.ctrl.db;

import gao.arraylist.ArrayListSort;
import gao.arraylist.MultipleComparable;

/**
 * One database table held in memory: TableBase gives the write path, each table its own indexes.
 */
public interface TableInterface<T extends MultipleComparable<T>>
{
	public ArrayListSort<T> getStatus();
	public Class<T> getTypeClass();
	public void put(T one, int copyType, CompareInterface<T> compare);
	public void local_put(T one, int copyType, CompareInterface<T> compare);
	public void clear();
	public void read2Mem();

	public T get(T one);
	public ArrayListSort<T> getAll(int type);
	public int size();
	public void clean(long time);
}
