package cn.meldetro.ctrl.db;

/**
 * Decides whether an incoming row may be written over the stored one (lastOne is null for a new row).
 */
public interface CompareInterface<T>
{
	public boolean onCompare(T lastOne, T newOne);
}
