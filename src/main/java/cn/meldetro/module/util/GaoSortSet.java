/*
 * Integer-array helpers: sortset sorts an array in place and drops repeated values, and sameNum
 * walks two sorted arrays together to report which one's elements all appear in the other.
 */
package cn.meldetro.module.util;

import java.util.Arrays;

public class GaoSortSet {

    /**
     * 排序并删除重复
     * 
     * 有重复元素时返回新建的数组，否则返回原数组 数组为0的情况下直接返回原空数组 数组为1的情况下直接返回原数组
     * 所以可以直接使用参数array接收返回值： array=sortset(array);
     */
    public static int[] sortset(int[] array) {
        // The input is sorted in place even when a new array is returned; [3, 1, 3] becomes [1, 3,
        // 3] here and the result is [1, 3].
        Arrays.sort(array);
        int delnum = 0;
        for (int i = 1; i < array.length; i++) {
            int a = array[i];
            int b = array[i - 1 - delnum];
            if (a != b) {
                array[i - delnum] = array[i];
            } else {
                delnum++;
            }
        }
        if (delnum > 0) {
            int len = array.length - delnum;
            int[] array2 = new int[len];
            System.arraycopy(array, 0, array2, 0, len);
            return array2;
        } else {
            return array;
        }
    }

    /**
     * 比较两个有序数组的相同元素 如果arr1中每个元素arr2中都有,则返回1 如果arr2中每个元素arr1中都有,则返回2
     * 如果arr1与arr2中每个元素都相同,则返回3 否则返回0
     * 如果数组内部有重复元素则会叠加计算相同元素数量
     */
    public static int sameNum(int[] arr1, int[] arr2) {
        int p1 = 0;
        int p2 = 0;
        int sm = 0;
        // The smaller side advances, and equal values count once and advance both, so sm is the
        // number of common elements. E.g. [1, 2] and [1, 2, 3] give sm 2, matching only arr1's
        // length, so the result is 1; two empty arrays give 3.
        while (p1 < arr1.length && p2 < arr2.length) {
            int dt = arr1[p1] - arr2[p2];
            if (dt > 0) {
                p2++;
            } else if (dt < 0) {
                p1++;
            } else {
                sm++;
                p1++;
                p2++;
            }
        }
        int rt = 0;
        if (sm == arr1.length)
            rt++;
        if (sm == arr2.length)
            rt += 2;
        return rt;
    }
}
