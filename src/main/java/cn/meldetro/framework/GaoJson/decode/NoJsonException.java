/*
 * Signals that the text does not fit the expected JSON form.
 */
package cn.meldetro.framework.GaoJson.decode;

public class NoJsonException extends Exception {
    public NoJsonException(String s) {
        super(s);
    }
}
