/*
 * Signals that the buffered text ended before the current token was complete.
 */
package cn.meldetro.framework.GaoJson.decode;

public class NoEndException extends Exception {
    public NoEndException(String s) {
        super(s);
    }
}
