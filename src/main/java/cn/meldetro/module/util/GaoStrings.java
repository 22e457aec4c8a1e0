package cn.meldetro.module.util;

import java.util.List;
import java.util.ListIterator;

public class GaoStrings {

	/**
	 * 由-1-insertionPoint转换成insertionPoint，
	 * 需要从indexOf()返回值中提取的，请调用本函数，
	 * <br>其他用途的请不要使用本函数
	 * @param index indexOf()的返回值
	 * @return 如果是负数，返回-1-index，否则返回index，
	 * 也就是把代表插入位置的负数转换成非负数
	 */
	public static int safeIndex(int index) {
		// Maps a negative insertion result back to its slot: -1 becomes 0 and -3 becomes 2. Values
		// of 0 or more pass through unchanged.
		return index < 0 ? -1 - index : index;
	};

	/**
	 * 已排序，折半查找
	 * @param list 待查找的列表
	 * @param find key
	 * @return >=0,匹配的位置;负数,如果这个find是正常插入列表的话，
	 * 他应该插入的位置是-1-位置负值
	 */
	public static int indexOf(List<String> list, String find) {
		return indexOf(list, find, 0, list.size());
	}
	
	/**
	 * 已排序，折半查找
	 * @param list 待查找的列表
	 * @param find key
	 * @param min 最小的查找位置
	 * @param max 最大的查找位置
	 * @return >=0,匹配的位置;负数,如果这个find是正常插入列表的话，
	 * 他应该插入的位置是-1-位置负值
	 */
	public static int indexOf(List<String> list, String find, int min, int max) {
		// Searches the half-open range [min, max). The loop stops when the range is empty, and max
		// is then the insertion point.
		while (max != min) {
			int i = (min + max) / 2;
			int dt = compare(find,  list.get(i));
			if (dt == 0) {
				return i;
			} else if (dt > 0) {
				min = i + 1;
			} else {
				max = i;
			}
		}
		// For example, with {"a","c"} and find "b", min and max meet at 1, so the result is -2.
		return -1 - max;
	}
	
	/**
	 * 已排序，折半查找
	 * @param array 待查找的列表
	 * @param find key
	 * @return >=0,匹配的位置;负数,如果这个find是正常插入列表的话，
	 * 他应该插入的位置是-1-位置负值
	 */
	public static int indexOf(String[] array, String find) {
		return indexOf(array, find, 0, array.length);
	}
	
	/**
	 * 已排序，折半查找
	 * @param array 待查找的列表
	 * @param find key
	 * @param min 最小的查找位置
	 * @param max 最大的查找位置
	 * @return >=0,匹配的位置;负数,如果这个find是正常插入列表的话，
	 * 他应该插入的位置是-1-位置负值
	 */
	public static int indexOf(String[] array, String find, int min, int max) {
		while (max != min) {
			int i = (min + max) / 2;
			int dt = compare(find,  array[i]);
			if (dt == 0) {
				return i;
			} else if (dt > 0) {
				min = i + 1;
			} else {
				max = i;
			}
		}
		return -1 - max;
	}

	/**
	 * 就地排序
	 * @param list 待排序的列表
	 */
	public static void sort(List<String> list) {
		sort(list, 0, list.size());
	}
	
	/**
	 * 就地排序，从start到end位置
	 * @param list 待排序的列表
	 * @param start 起始位置
	 * @param end 结束位置 
	 */
	public static void sort(List<String> list, int start, int end) {
		// Copies the whole list so that array indices match list indices. Only start..end is
		// written back.
		String[] array = new String[list.size()];
		list.toArray(array);
		sort(array, start, end);
		ListIterator<String> it = list.listIterator(start);
		for (int i = start; i < end; ) {
			it.next();
			it.set(array[i++]);
		}
	}
	
	/**
	 * 就地排序
	 * @param a 待排序的数组
	 */
	public static void sort(String[] a) {
		sort(a, 0, a.length);
	}
	
	/**
	 * 就地排序，从start到end位置
	 * @param a 待排序的数组
	 * @param start 起始位置
	 * @param end 结束位置 
	 */
	public static void sort(String[] a, int start, int end) {
		int size = end - start;
		String[] aux = new String[size];
    	System.arraycopy(a, start, aux, 0, size);
    	// aux starts at index 0, so off = -start maps a dest index to its aux index. Each
    	// recursion level swaps src and dest and negates off.
    	mergeSort(aux, a, start, end, - start);
	}
	
	private static final int INSERTIONSORT_THRESHOLD = 7;

	private static void mergeSort(String[] src, String[] dest, int low, int high, int off) {
		int length = high - low;
		// Runs shorter than 7 are insertion-sorted directly in dest.
		if (length < INSERTIONSORT_THRESHOLD) {
			for (int i = low; i < high; i++) {
				for (int j = i; j > low && compare(dest[j-1], dest[j]) > 0; j--) {
					String t = dest[j]; dest[j] = dest[j-1]; dest[j-1] = t;
				}
			}
			return;
		}
		
		int destLow  = low;
		int destHigh = high;
		low  += off;
		high += off;
		int mid = (low + high) >>> 1;
		mergeSort(dest, src, low, mid, -off);
		mergeSort(dest, src, mid, high, -off);
	
		// If the two sorted halves are already in order, a plain copy replaces the merge.
		if (compare(src[mid-1], src[mid]) <= 0) {
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}
	
		for(int i = destLow, p = low, q = mid; i < destHigh; i++) {
			// Taking from the left half on ties keeps equal strings in their original order, so
			// the sort is stable.
			if (q >= high || p < mid && compare(src[p], src[q]) <= 0) {
				dest[i] = src[p++];
			} else {
				dest[i] = src[q++];
			}
		}
	}

	/**
	 * null sorts before every non-null string, and two nulls compare equal.
	 */
	private static int compare(String e1, String e2) {
		return  (e1 == null ? (e2 == null ? 0 : -1) : (e2 == null ? 1 : e1.compareTo(e2)));
	}
}
