/*
 * Two private fields, key and index, each replaced through its own setter without checks.
 */
package cn.meldetro.framework.GaoJson.decode;

/**
 * 读取路径上的一级：所在Map的键，或所在List的序号。
 */
public class MyJsonInfo {
    private String key;
    private int index;

    public void setKey(String key) {
        this.key = key;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
