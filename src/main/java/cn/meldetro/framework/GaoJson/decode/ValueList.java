/*
 * Collects the elements of a JSON array in order, checking that elements and commas alternate.
 */
package cn.meldetro.framework.GaoJson.decode;

import java.util.ArrayList;
import java.util.List;

public class ValueList extends ValueBase {

    private List<ValueBase> vList;
    /**
     * True when an element is expected, at the start or right after a comma; false right after an
     * element.
     */
    private boolean m_befor;
        public ValueList() {
            super(VALUE_LIST);
            this.vList = new ArrayList<ValueBase>();
            m_befor = true;
        }

        public void clear()
        {
            vList.clear();
        }

        public ValueBase get(int i)
        {
            return vList.get(i);
        }

        public int size()
        {
            return vList.size();
        }

        @Override
        public void eatValue(MyString buf) throws NoEndException, NoJsonException
        {
            if(buf.charAt(0) != '[')
                throw new NoJsonException(getClass().getName()+"");
            buf.eat(1);
        }

        /**
         * Elements are stored with their position as parent index; e.g. for [1,"x"] the number
         * gets 0, the comma re-arms m_befor, and the string gets 1.
         */
        public void addValue(ValueBase value) throws NoEndException, NoJsonException
        {
            boolean isAdd = false;
            switch(value.getKind())
            {
                case ValueBase.VALUE_LIST:
                case ValueBase.VALUE_MAP:
                case ValueBase.VALUE_STRING:
                case ValueBase.VALUE_NUM:
                case ValueBase.VALUE_BOOL:
                case ValueBase.VALUE_NULL:
                    isAdd = true;
                    break;

                case ValueBase.VALUE_COMMA:
                    // A comma is valid only after an element, so a leading comma or two in a row
                    // throws NoJsonException.
                    if(vList.size() <= 0 || m_befor)
                        throw new NoJsonException(getClass().getName()+"");
                    m_befor = true;
                    break;

                case ValueBase.VALUE_COLON:
                    throw new NoJsonException(getClass().getName()+"");

                // Closing tokens reach here too and are ignored; MyJson handles the close.
                default:
                    break;
            }

            if(isAdd) {
                if (!m_befor)
                    throw new NoJsonException(getClass().getName() + "");

                value.setParentIndex(vList.size());
                vList.add(value);
                m_befor = false;
            }
        }
    }
