/*
 * Reads the literal true or false and keeps it as text in vStr.
 */
package cn.meldetro.framework.GaoJson.decode;

public class ValueBool extends ValueBase {
        public ValueBool() {
            super(VALUE_BOOL);
        }

        @Override
        public void eatValue(MyString buf) throws NoEndException, NoJsonException
        {
            switch(buf.charAt(0))
            {
                case 't':   ///// true
                    // Enough characters must be buffered before matching, so "tr" at the end of
                    // the buffer asks for more input while "trux" is rejected with
                    // NoJsonException.
                    if(buf.length() < 4)
                        throw new NoEndException(getClass().getName()+"");
                    if(buf.startsWith("true"))
                    {
                        vStr = "true";
                        buf.eat(4);
                        return;
                    }
                    break;
                case 'f':   ///// false
                    if(buf.length() < 5)
                        throw new NoEndException(getClass().getName()+"");
                    if(buf.startsWith("false"))
                    {
                        vStr = "false";
                        buf.eat(5);
                        return;
                    }
                    break;
                default:
                    break;
            }
            ///// 不符合bool类型的读取形式
            throw new NoJsonException(getClass().getName()+"");
        }

        /**
         * A bool holds no children, so tokens passed here are ignored.
         */
        public void addValue(ValueBase value) throws NoEndException, NoJsonException
        {
            return;
        }
    }
