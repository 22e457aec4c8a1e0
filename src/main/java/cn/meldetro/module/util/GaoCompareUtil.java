/*
 * Binary search, merge sort, moving one element into place and removing adjacent duplicates for
 * Comparable arrays and lists, plus array insert and remove that return a resized copy. The list
 * versions copy the range into a Comparable array, run the array version and write the result back
 * with set, so the list must support set. Ordering goes through sub_compare, which treats two
 * nulls as equal. A missed binary search returns -1 - insertion point, which safeIndex turns back
 * into the insertion point and sortOne uses to place an element.
 */
package cn.meldetro.module.util;

import java.lang.reflect.Array;
import java.util.List;

/**
 * List和数组是java中常见的数据类型描述方式
 * 本类可以对List和数组进行排序以及其它常用操作
 * 
 * 注：使用该类对List进行操作时，如果该类的实现层无法实现安全操作（如：List是只读的）
 * 则不能保证每次函数调用后List中的顺序都符合正确的，这时就需要在函数调用后再调用List的set函数
 */
public class GaoCompareUtil {

    /**
     * Ranges shorter than this are finished by insertion sort instead of being split further.
     */
    private static final int INSERTIONSORT_THRESHOLD = 7;

    /**
     * nullSmall 和 nullBig :如果传入的参数为null则判定其小/大于另一参数
     */
    public static <T extends Comparable<T>> int nullSmall(T obj1, T obj2) {
        // E.g. nullSmall(null, "a") is -1 and nullBig(null, "a") is 1; two nulls compare equal in
        // both.
        return obj1 == null ? (obj2 == null ? 0 : -1) : (obj2 == null ? 1
                : obj1.compareTo(obj2));
    }

    public static <T extends Comparable<T>> int nullBig(T obj1, T obj2) {
        return obj1 == null ? (obj2 == null ? 0 : 1) : (obj2 == null ? -1
                : obj1.compareTo(obj2));
    }

    /**
     * 使得传入的index为正数
     */
    public static int safeIndex(int index) {
        // Undoes the -1 - insertionPoint result of a missed search: -3 becomes 2, while a
        // non-negative index is returned unchanged.
        return index < 0 ? -1 - index : index;
    }

    /**
     * 给数组增加成员
     * 
     * 返回的是原始的输入数组每一次元素扩长之后的的数组对象。
     */
    public static <T> T[] add(T[] array, T one) {
        return add(array, one, array.length);
    }

    public static <T> T[] add(T[] array, T one, int index) {
        // The position is clamped to 0..length, so add([a, b], x, 5) appends to give [a, b, x] and
        // a negative index prepends; the result keeps the input's runtime component type.
        int max = Math.max(0, Math.min(index, array.length));
        T[] rt = sub_newElementArray(array, array.length + 1);
        int behind = array.length - max;
        System.arraycopy(array, 0, rt, 0, max);
        System.arraycopy(array, max, rt, max + 1, behind);
        rt[max] = one;
        return rt;
    }

    /**
     * 给数组删除成员，按指定成员的位置
     */
    public static <T> T[] remove(T[] array, int index) {
        // Elements after index shift down one: remove([a, b, c], 1) copies a, then c, giving [a,
        // c].
        int max = Math.max(0, Math.min(index, array.length));
        T[] rt = sub_newElementArray(array, array.length - 1);
        int behind = array.length - max;
        System.arraycopy(array, 0, rt, 0, max);
        System.arraycopy(array, max + 1, rt, max, behind - 1);
        return rt;
    }

    /**
     * List的indexOf函数，用最基本的二分法实现
     * ArrayList的indexOf是列表查询
     */
    public static <T extends Comparable<T>> int indexOf(List<T> list, T find) {
        return indexOf(list, find, 0, list.size());
    }

    /**
     * The list must be sorted in sub_compare's order. The search covers [min, max) with max
     * exclusive and halves it each step; in [1, 3, 5], finding 4 narrows to min = max = 2 and
     * returns -3, meaning insertion point 2.
     */
    public static <T extends Comparable<T>> int indexOf(List<T> list, T find,
            int min, int max) {
        while (true) {
            if (max == min)
                return -1 - max;

            int mid = (min + max) / 2;
            int dt = sub_compare(find, list.get(mid));
            if (dt == 0)
                return mid;

            if (dt > 0)
                min = mid + 1;
            else
                max = mid;
        }
    }

    /**
     * 数组的indexOf(请保证调用前已经排序) 用二分法查找指定元素并返回其在数组中的下标 如果数组中没有该元素则返回-插入点-1
     */
    public static <T extends Comparable<T>> int indexOf(T[] array, T find) {
        return indexOf(array, find, 0, array.length);
    }

    /**
     * Same search over an array range; on a miss min equals max, which is the insertion point.
     */
    public static <T extends Comparable<T>> int indexOf(T[] array, T find,
            int min, int max) {
        do {
            if (max == min)
                return -1 - max;

            int mid = (min + max) / 2;
            int dt = sub_compare(find, array[mid]);
            if (dt == 0)
                return mid;

            if (dt > 0)
                min = mid + 1;
            else
                max = mid;
        } while (true);
    }

    /**
     * 对List排序(安全转换的List也可以用)
     * 排序是利用List接口中的toArray函数将List转换为数组，调用数组的merge排序实现
     */
    public static <T extends Comparable<T>> void sort(List<T> list) {
        sort(list, 0, list.size());
    }

    /**
     * 对指定范围内的List排序
     */
    public static <T extends Comparable<T>> void sort(List<T> list, int start,
            int end) {
        // An array is made only if the list has a non-null element. If every element is null, nothing
        // is done. The result is written back with set, so the list must support set.
        int size = end - start;
        T[] array = sub_newElementArray(list, size);
        if (array != null) {
            // The array has exactly the range's length, so toArray fills it in place instead of
            // allocating another.
            list.subList(start, end).toArray(array);
            GaoCompareUtil.sort(array);
            for (int i = start; i < end; i++)
                list.set(i, array[i - start]);
        }
    }

    /**
     * 对数组排序 排序算法采用merge
     */
    public static <T extends Comparable<T>> void sort(T[] array) {
        sort(array, 0, array.length);
    }

    /**
     * 对数组中的指定范围进行排序
     */
    public static <T extends Comparable<T>> void sort(T[] array, int start,
            int end) {
        int size = end - start;
        // temp holds a copy of the range and serves as the first source, while the sorted result
        // is written into array itself. The offset -start maps array indices to temp indices, so
        // sort(a, 2, 10) puts a[2] at temp[0].
        T[] temp = sub_newElementArray(array, size);
        System.arraycopy(array, start, temp, 0, size);
        sub_mergeSort(temp, array, start, end, -start);
    }

    /**
     * 对List中的其中一个元素进行安插排序
     */
    public static <T extends Comparable<T>> void sortOne(int index,
            List<T> list) {
        sortOne(index, list, 0, list.size());
    }

    /**
     * 对List中的指定范围内的其中一个元素进行安插排序
     */
    public static <T extends Comparable<T>> void sortOne(int index,
            List<T> list, int start, int end) {
        int size = end - start;
        // Null means no element of the whole list, not just the range, is non-null, and then
        // nothing is done.
        T[] array = sub_newElementArray(list, size);
        if (array != null) {
            list.subList(start, end).toArray(array);
            // index is shifted to the array's own positions, since the array holds only the range
            // beginning at start.
            GaoCompareUtil.sortOne(index - start, array);
            for (int i = start; i < end; i++)
                list.set(i, array[i - start]);
        }
    }

    /**
     * 对数组中的其中一个元素进行安插排序
     */
    public static <T extends Comparable<T>> void sortOne(int index, T[] array) {
        sortOne(index, array, 0, array.length);
    }

    /**
     * 对数组中的指定范围内的其中一个元素进行安插排序
     */
    public static <T extends Comparable<T>> void sortOne(int index, T[] array,
            int start, int end) {
        if (index >= start && index < end) {// 如果超出边界直接返回
            // The rest of the range must already be sorted; only the element at index moves. If it
            // is smaller than its left neighbour, it is searched for in [start, index) and the
            // elements from the insertion point up to index shift right: [1, 3, 5, 2] at index 3
            // finds point 1 and becomes [1, 2, 3, 5].
            T select = array[index];
            int ser_up = start;
            int ser_dn = end;
            // 如果index上升排列(index-1<index)
            if (index > ser_up && sub_compare(array[index - 1], select) > 0) {
                ser_dn = index;
                int up2dn = GaoCompareUtil.indexOf(array, select, ser_up,
                        ser_dn);
                // 如果存在等同的，则向下条件满足
                up2dn = safeIndex(up2dn);
                System.arraycopy(array, up2dn, array, up2dn + 1, ser_dn - up2dn);
                array[up2dn] = select;
            }
            // 如果index下降排列(index+1<index)
            else if (index + 1 < ser_dn
                    && sub_compare(select, array[index + 1]) > 0) {
                // If instead it is larger than its right neighbour, it is searched for in (index,
                // end) and the elements before the insertion point shift left: [4, 1, 2, 3] at
                // index 0 finds point 4 and becomes [1, 2, 3, 4].
                ser_up = index + 1;
                int dn2up = GaoCompareUtil.indexOf(array, select, ser_up,
                        ser_dn);
                dn2up = safeIndex(dn2up);
                System.arraycopy(array, ser_up, array, ser_up - 1, dn2up
                        - ser_up);
                array[dn2up - 1] = select;
            }
        }
    }

    /**
     * 删除排序了的List中的重复元素
     */
    public static <T extends Comparable<T>> void delSameNext(List<T> list) {
        delSameNext(list, 0, list.size());
    }

    /**
     * 删除指定范围排序了的List中的重复元素
     */
    public static <T extends Comparable<T>> void delSameNext(List<T> list,
            int start, int end) {
        int size = end - start;
        T[] array = sub_newElementArray(list, size);
        if (array != null) {
            list.subList(start, end).toArray(array);
            array = GaoCompareUtil.delSameNext(array);
            int len = array.length;
            // Example: range 0..3 of [1, 1, 2, 9] compacts to [1, 2]; the elements from end on
            // shift left by sz = 1 and the last entry is removed, giving [1, 2, 9].
            if (len < size) {
                for (int i = 0; i < len; i++) {
                    list.set(i + start, array[i]);
                }
                int sz = size - len;
                for (int i = end; i < list.size(); i++) {
                    list.set(i - sz, list.get(i));
                }
                int lastid = list.size() - 1;
                for (int i = 0; i < sz; i++) {
                    list.remove(lastid - i);
                }
            }
        } else {// 如果list中的元素为null
            // Every element is null here, and sub_compare treats nulls as equal, so the range
            // shrinks to its first null; removing from the back keeps the lower indices valid.
            for (int i = end - 1; i > start; i--) {
                list.remove(i);
            }
        }
    }

    /**
     * 删除排序了的数组中的重复元素 如果发现有重复的元素，返回新增长度的数组 否则返回本数组
     */
    public static <T extends Comparable<T>> T[] delSameNext(T[] array) {
        return delSameNext(array, 0, array.length);
    }

    /**
     * 删除排序了的指定范围内的数组中的重复元素
     */
    public static <T extends Comparable<T>> T[] delSameNext(T[] array,
            int start, int end) {
        int size = end - start;
        int delnum = 0;
        // Compacts in place: array[i - 1 - delnum] is the last kept element, and each new value
        // moves down delnum slots, so [1, 1, 2, 2, 3] ends with delnum 2 and [1, 2, 3] at the
        // front.
        for (int i = start + 1; i < end; i++) {
            T a = array[i];
            int b = sub_compare(a, array[i - 1 - delnum]);
            if (b != 0) {
                array[i - delnum] = array[i];
            } else {
                delnum++;
            }
        }
        if (delnum > 0) {
            int len = size - delnum;
            // The copy keeps the parts before start and after end and is shorter by delnum; the
            // input's range was already compacted in place above, so the input array is altered
            // too.
            T[] array2 = sub_newElementArray(array, array.length - delnum);
            System.arraycopy(array, 0, array2, 0, start);
            System.arraycopy(array, start, array2, start, len);
            System.arraycopy(array, end, array2, start + len, array.length
                    - end);
            return array2;
        } else {
            return array;
        }
    }

    /* ***************** 需要用到的子函数 ******************** */
    /**
     * for sort
     */
    private static <T extends Comparable<T>> void sub_mergeSort(T[] src,
            T[] dest, int low, int high, int off) {
        // Sorts dest over [low, high) from src, where a src index is the dest index plus off. Each
        // level swaps the two arrays and negates off, so the halves are sorted into src and then
        // merged into dest; both arrays must hold the same elements over the range on entry, which
        // the copy made in sort sets up.
        int length = high - low;

        // Insertion sort on smallest arrays
        // 如果被分割数组大小小于7
        if (length < INSERTIONSORT_THRESHOLD) {
            // 该循环实际上是取第一个元素为最小值，将数组分割成2份后的递归再整合
            for (int i = low; i < high; i++)
                for (int j = i; j > low && sub_compare(dest[j - 1], dest[j]) > 0; j--) {
                    // 交换后将小的元素放前面（j--对元素向前整合）
                    T forchange = dest[j];
                    dest[j] = dest[j - 1];
                    dest[j - 1] = forchange;
                }
            return;
        }

        int destLow = low;
        int destHigh = high;
        // 计算两个分割点,high-low不小于7才有必要将数组分割2份
        low += off;
        high += off;
        // The unsigned shift gives the right midpoint even if low + high overflows int.
        int mid = (low + high) >>> 1;
        // 将被分割数组(src)分割为2部分(low->mid和mid->high)，并将分割后的dest作为被分割数组递归调用本函数
        sub_mergeSort(dest, src, low, mid, -off);
        sub_mergeSort(dest, src, mid, high, -off);

        // If list is already sorted, just copy from src to dest. This is an
        // optimization that results in faster sorts for nearly ordered lists.
        // 如果分割后的前半部分数组的最后一个元素(mid-1下标)比后半部分数组的第一个元素（mid下标）小，则整合时只需要按序拷贝就行了
        if (sub_compare(src[mid - 1], src[mid]) <= 0) {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }

        // Merge sorted halves (now in src) into dest
        // 这里并非合并后按整合时拷贝，而是合并同时直接对dest整合，减少了一部数据的拷贝
        for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
            // p>=mid标志分割的前半部分数组的元素已经排序完成，可以不用比较直接整合
            // q>=high标志分割的后半部分数组的元素已经排序完成，可以直接整合到dest中
            if (q >= high || p < mid && sub_compare(src[p], src[q]) <= 0)
                dest[i] = src[p++];
            else
                dest[i] = src[q++];
        }
    }

    /**
     * for sort
     */
    private static <T extends Comparable<T>> int sub_compare(T e1, T e2) {
        // Two nulls are equal; a null first argument returns the negated result of comparing the
        // other element with null, leaving null handling to that element's compareTo, and a null
        // second argument goes straight to e1.compareTo(null).
        return e1 == null ? (e2 == null ? 0 : -e2.compareTo(e1)) : e1
                .compareTo(e2);
    }

    /**
     * 创建一个与源数组相同的新数组
     */
    @SuppressWarnings("unchecked")
    private static <T> T[] sub_newElementArray(T[] contents, int size) {
        // The new array takes the source's runtime component type, so a String[] input gives a
        // String[] result.
        return (T[]) Array.newInstance(contents.getClass().getComponentType(),
                size);
    }

    /**
     * 创建一个与源List相同的新数组
     */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> T[] sub_newElementArray(
            List<T> contents, int size) {
        // A List has no element type at runtime, so a Comparable[] is made; the scan only checks
        // for a non-null element and otherwise returns null, which the callers treat as an
        // all-null list.
        for (T one : contents) {
            if (one != null) {
                return (T[]) Array.newInstance(Comparable.class, size);
            }
        }
        return null;
    }

}
