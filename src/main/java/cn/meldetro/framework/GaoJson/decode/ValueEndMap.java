/*
 * Consumes a single } and holds no value; MyJson treats it as closing the innermost open
 * container, whose addValue ignores it.
 */
package cn.meldetro.framework.GaoJson.decode;

public class ValueEndMap extends ValueBase {
        public ValueEndMap() {
            super(VALUE_END_MAP);
        }

        @Override
        public void eatValue(MyString buf) throws NoEndException, NoJsonException
        {
            if(buf.charAt(0) != '}')
                throw new NoJsonException(getClass().getName()+"");
            buf.eat(1);
        }

        public void addValue(ValueBase value) throws NoEndException, NoJsonException
        {
            return;
        }
    }
