package gao.arraylist;

/**
 * Compares with another object by one of several orders; type picks the order.
 * @see gao.arraylist.ArrayListSort
 */
public interface MultipleComparable<T> {
	/**
	 * @param another the object to compare with
	 * @param type which order to compare by
	 * @return negative, zero or positive as this is less than, equal to or greater than another
	 */
	public int compareTo(T another, int type);
}
