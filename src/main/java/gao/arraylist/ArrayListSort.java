package gao.arraylist;

/**
 * A resizable list extending ArrayListBase whose elements can be sorted and searched
 * by a MultipleComparable compare type
 *
 */
public class ArrayListSort<E extends MultipleComparable<E>> extends ArrayListBase<E>{

	private static final long serialVersionUID = 5003394818388681748L;
	/**
	 * Shared empty array instance used for empty instances.
	 */
	protected static final   MultipleComparable<?>[] emptyArray = {};
	/**
	 * compare type for compareTo(Object obj, int type)
	 * @see gao.arraylist.MultipleComparable
	 */
	protected int type = 0;

	/**
	 * Elements are compared with this type by compare, which every sort and search here goes
	 * through.
	 */
	public ArrayListSort(int type){
		this.type = type;
	}

	public ArrayListSort(int type, int capacity){
		super(capacity);
		this.type = type;
	}

	public ArrayListSort(int type, ArrayListSort<? extends E> another){
		super(another.size());
		this.type = type;
		lastIndex = another.size();
		// Copies the source's live range, which starts at its firstIndex, into this list starting
		// at index 0.
		System.arraycopy(another.array, another.firstIndex, array, 0, lastIndex);
		modCount = 1;
	}

	public ArrayListSort(ArrayListSort<? extends E> another){
		this(another.type, another);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected E[] newElementArray(int size) {
		// Every empty list shares one zero-length array instead of allocating a new one.
		return (E[]) (size == 0? emptyArray : new MultipleComparable<?>[size]);
	}

	/**
	 * Remove the duplicate elements
	 */
	public void q_distinct(){
		// Each element is compared only with its neighbour, so only adjacent equal elements are
		// dropped. Sort first to remove every duplicate.
		int size = lastIndex - firstIndex;
		for(int i = size - 1; i > 0; i--){
			if(compare((E) array[firstIndex + i], (E) array[firstIndex + i - 1]) == 0){
				remove(i);
			}
		}
	}

	/**
	 * Set the type for compareTo(Object obj, int type)
	 * @param type see compareTo(Object obj, int type)
	 * @see gao.arraylist.MultipleComparable
	 */
	public void q_setType(int type){
		this.type = type;
	}

	/**
	 * Get the type for compareTo(Object obj, int type)
	 * @return type
	 * @see gao.arraylist.MultipleComparable
	 */
	public int q_getType(){
		return type;
	}

	/**
	 * Binary search for e; the list must be sorted.
	 * Returns -1 - insertion point when e is not found.
	 */
	public int q_indexBy(E e){
		int size = lastIndex - firstIndex;
		return sub_indexOf(e, 0, size);
	}

	/**
	 * This function is useless!
	 */
	public int q_indexBy(int key){
		// Always reports "not found, insert at end". For size 5 this returns -6.
		int size = lastIndex - firstIndex;
		return -1 - size;
	}

	/**
	 * This function is useless!
	 */
	public int q_indexBy(long key){
		int size = lastIndex - firstIndex;
		return -1 - size;
	}

	/**
	 * This function is useless!
	 */
	public int q_indexBy(String key){
		int size = lastIndex - firstIndex;
		return -1 - size;
	}

	/**
	 * Sort one element
	 * @param index Which element will to sort
	 */
	public void q_sort(final int index){
		int size = lastIndex - firstIndex;
		if(index < 0 || index >= size) return;

		// Moves the element at index into place, assuming all the other elements are already
		// sorted.
		final E e0 = (E) array[firstIndex + index];
		int target = index - 1;
		if(target >= 0){
			final E e1 = (E) array[firstIndex + target];
			if(compare(e1, e0) > 0){
				target = sub_indexOf(e0, 0, index);
				// Turns -1 - insertion point back into the insertion point. Elements from target
				// to index - 1 then shift right by one.
				if(target < 0) target = -1 - target;

				System.arraycopy(array, firstIndex + target, array, firstIndex + target + 1, index - target);
				array[firstIndex + target] = e0;
				return;
			}
		}

		target = index + 1;
		if(target < size){
			final E e1 = (E) array[firstIndex + target];
			if(compare(e0, e1) > 0){
				target = sub_indexOf(e0, target, size);
				if(target < 0) target = -1 - target;
				// Takes one off because removing e0 from index shifts later elements left. For
				// index 1 and insertion point 4, elements 2..3 move left and e0 lands at 3.
				target--;

				System.arraycopy(array, firstIndex + index + 1, array, firstIndex + index, target - index);
				array[firstIndex + target] = e0;
			}
		}
	}

	/**
	 * Sort all elements
	 */
	public void q_sort(){
		int size = lastIndex - firstIndex;
		E[] aux = newElementArray(size);
		System.arraycopy(array, firstIndex, aux, 0, size);
		// aux is a 0-based copy and dest starts at firstIndex, so off = -firstIndex maps a dest
		// index to the same element in aux.
		sub_mergeSort(aux, (E[]) array, firstIndex, lastIndex, -firstIndex);
	}

	/**
	 * Binary search for o within [min, max), relative to firstIndex
	 */
	protected int sub_indexOf(E o, int min, int max){
		// With duplicates, any matching index may be returned. In [1,3,5], searching for 4 ends
		// with max = 2 and returns -3.
		while(max != min){
			final int mid = (min + max) / 2;
			int dt = compare(o, (E) array[firstIndex + mid]);
			if(dt == 0){
				return mid;
			} else if(dt > 0){
				min = mid + 1;
				continue;
			}

			max = mid;
		}

		return -1 - max;
	}

	/**
	 * Merge sort, using insertion sort on small ranges
	 * @see java.util.Arrays
	 */
	protected void sub_mergeSort(final E[] src, final E[] dest, int low, int high, int off) {
		final int INSERTIONSORT_THRESHOLD = 7;
		// src and dest must hold the same elements over matching ranges. The small-range branch
		// sorts dest in place on that basis.
		final int length = high - low;

		// Insertion sort on smallest arrays
		if (length < INSERTIONSORT_THRESHOLD) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low && compare(dest[j-1], dest[j]) > 0; j--){
					E t = dest[j];
					dest[j] = dest[j-1];
					dest[j-1] = t;
				}
			return;
		}

		final int destLow  = low;
		final int destHigh = high;
		low += off;
		high += off;
		int mid = (low + high) >>> 1;
		// Each half is sorted into src by swapping the two arrays' roles and negating off, so
		// dest's data becomes the source for the merge.
		sub_mergeSort(dest, src, low, mid, -off);
		sub_mergeSort(dest, src, mid, high, -off);

		// If the two halves are already in order, a straight copy replaces the merge.
		if (compare(src[mid-1], src[mid]) <= 0) {
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}

		for(int i = destLow, p = low, q = mid; i < destHigh; i++) {
			// Taking from the left half on ties keeps equal elements in their original order.
			if (q >= high || p < mid && compare(src[p], src[q]) <= 0)
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
		}
	}

	private int compare(E e1, E e2){
		// null sorts before every non-null element, and two nulls are equal.
		if(e1 == null)
			return e2 == null? 0: -1;
		else if(e2 == null)
			return 1;

		//It is type of MultipleComparable
		return e1.compareTo(e2, type);
	}

}
