package gao.arraylist;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

/**
 * A resizable list backed by an array. The live elements are array[firstIndex..lastIndex), so
 * removing the first element needs no copying. Every array is made by newElementArray, so a
 * subclass decides the runtime type of the array.
 */
public abstract class ArrayListBase<E> extends AbstractList<E> implements Cloneable, Serializable, RandomAccess{

	private static final long serialVersionUID = -1763520722480585643L;

	protected int firstIndex;

	protected int lastIndex;

	protected E[] array;

	public ArrayListBase(){
		this(10);
	}

	public ArrayListBase(int capacity){
		if(capacity < 0) throw new IllegalArgumentException("capacity: " + capacity);
		firstIndex = lastIndex = 0;
		array = newElementArray(capacity);
	}

	/**
	 * Creates the backing array of the given length.
	 */
	protected abstract E[] newElementArray(int size);

	@Override
	public E get(int location){
		checkIndex(location);
		return array[firstIndex + location];
	}

	@Override
	public E set(int location, E object){
		checkIndex(location);
		E rt = array[firstIndex + location];
		array[firstIndex + location] = object;
		return rt;
	}

	@Override
	public int size(){
		return lastIndex - firstIndex;
	}

	@Override
	public boolean add(E object){
		add(lastIndex - firstIndex, object);
		return true;
	}

	@Override
	public void add(int location, E object){
		int size = lastIndex - firstIndex;
		if(location < 0 || location > size)
			throw new IndexOutOfBoundsException("Index: " + location + ", Size: " + size);

		if(location == 0 && firstIndex > 0){
			// There is room in front, so nothing moves.
			array[--firstIndex] = object;
		}else{
			if(lastIndex == array.length) makeRoom();
			System.arraycopy(array, firstIndex + location, array, firstIndex + location + 1, size - location);
			array[firstIndex + location] = object;
			lastIndex++;
		}
		modCount++;
	}

	@Override
	public E remove(int location){
		checkIndex(location);
		E rt = array[firstIndex + location];
		if(location == 0){
			array[firstIndex++] = null;
		}else{
			System.arraycopy(array, firstIndex + location + 1, array, firstIndex + location, lastIndex - firstIndex - location - 1);
			array[--lastIndex] = null;
		}
		if(firstIndex == lastIndex) firstIndex = lastIndex = 0;
		modCount++;
		return rt;
	}

	@Override
	public void clear(){
		if(lastIndex != firstIndex){
			Arrays.fill(array, firstIndex, lastIndex, null);
			firstIndex = lastIndex = 0;
			modCount++;
		}
	}

	/**
	 * The copy has its own array (of the same runtime type) holding the same elements.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object clone(){
		try{
			ArrayListBase<E> rt = (ArrayListBase<E>) super.clone();
			rt.array = array.clone();
			return rt;
		}catch(CloneNotSupportedException e){
			throw new AssertionError(e);
		}
	}

	/**
	 * Makes room at the end: moves the elements to the front when there is space there,
	 * otherwise grows the array by half (at least by 10).
	 */
	private void makeRoom(){
		int size = lastIndex - firstIndex;
		if(firstIndex > 0){
			System.arraycopy(array, firstIndex, array, 0, size);
			Arrays.fill(array, size, lastIndex, null);
		}else{
			E[] newArray = newElementArray(size + Math.max(10, size / 2));
			System.arraycopy(array, 0, newArray, 0, size);
			array = newArray;
		}
		firstIndex = 0;
		lastIndex = size;
	}

	private void checkIndex(int location){
		if(location < 0 || location >= lastIndex - firstIndex)
			throw new IndexOutOfBoundsException("Index: " + location + ", Size: " + (lastIndex - firstIndex));
	}
}
