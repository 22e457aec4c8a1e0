/*
 * Wraps JSON text with a read offset, so tokens are consumed by moving the offset; every
 * index-taking method counts from it.
 */
package cn.meldetro.framework.GaoJson.decode;

public class MyString {
    private String bufString;
    private int bufBegin;

    public MyString(String buf) {
        bufString = buf;
        bufBegin = 0;
    }

    public char charAt(int i) {
        return bufString.charAt(bufBegin+i);
    }

    public int length() {
        return bufString.length()-bufBegin;
    }

    public boolean startsWith(String s) {
        return bufString.startsWith(s, bufBegin);
    }

    public boolean startsWith(String s, int i) {
        return bufString.startsWith(s, bufBegin+i);
    }

    public String substring(int start) {
        return bufString.substring(bufBegin+start);
    }

    public String substring(int start, int end) {
        return bufString.substring(bufBegin+start, bufBegin+end);
    }

    public void eat(int i) {
        bufBegin += i;
    }

    /**
     * Drops the consumed prefix before appending; e.g. "abc" after eat(2) and add("de") becomes
     * "cde" with offset 0.
     */
    public void add(String s) {

        bufString = bufString.substring(bufBegin)+s;
        bufBegin = 0;
    }
}
