/*
 * Reads the literal null and keeps it as text in vStr.
 */
package cn.meldetro.framework.GaoJson.decode;

public class ValueNull extends ValueBase {
        public ValueNull() {
            super(VALUE_NULL);
        }

        @Override
        public void eatValue(MyString buf) throws NoEndException, NoJsonException
        {
            // Length is checked first, so "nul" at the end of the buffer asks for more input while
            // "nulx" is rejected.
            if(buf.length() < 4)
                throw new NoEndException(getClass().getName()+"");
            if(buf.startsWith("null")) {
                vStr = "null";
                buf.eat(4);
            }
            else {
                throw new NoJsonException(getClass().getName()+"");
            }
        }

        public void addValue(ValueBase value) throws NoEndException, NoJsonException
        {
            return;
        }
    }
