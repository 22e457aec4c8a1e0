/*
 * Collects the members of a JSON object, using three flags to enforce the order key, colon, value,
 * comma.
 */
package cn.meldetro.framework.GaoJson.decode;

import java.util.HashMap;
import java.util.Map;

public class ValueMap extends ValueBase {
        /**
         * A repeated key replaces the earlier value.
         */
        private Map<String, ValueBase> vMap;

        /**
         * Key read but not yet paired with a value, or null.
         */
        private String m_key;
        /**
         * True when a key is expected: at the start or after a comma.
         */
        private boolean m_befor;
        /**
         * True once the colon after the pending key has been read.
         */
        private boolean m_colon;
        public ValueMap() {
            super(VALUE_MAP);
            this.vMap = new HashMap<String, ValueBase>();
            m_key = null;
            m_befor = true;
            m_colon = false;
        }

        public void clear()
        {
            vMap.clear();
        }

        public ValueBase get(String key)
        {
            return vMap.get(key);
        }

        public Map<String, ValueBase> getMap()
        {
            return vMap;
        }


        @Override
        public void eatValue(MyString buf) throws NoEndException, NoJsonException
        {
            if(buf.charAt(0) != '{')
                throw new NoJsonException(getClass().getName()+"");
            buf.eat(1);
        }

        public void addValue(ValueBase value) throws NoEndException, NoJsonException
        {
            boolean isAdd = false;
            switch(value.getKind())
            {
                case ValueBase.VALUE_LIST:
                case ValueBase.VALUE_MAP:
                case ValueBase.VALUE_NUM:
                case ValueBase.VALUE_NULL:
                case ValueBase.VALUE_BOOL:
                    isAdd = true;
                    break;

                case ValueBase.VALUE_STRING:
                    // A string is a key only when no key is pending, a key is expected and no
                    // colon has been read; otherwise it is taken as a value.
                    if(m_key == null && m_befor && !m_colon) {
                        m_key = value.getvStr();
                    }
                    else
                    {
                        isAdd = true;
                    }
                    break;

                case ValueBase.VALUE_COLON:
                    if(m_key == null || !m_befor || m_colon)
                        throw new NoJsonException(getClass().getName()+"");
                    m_colon = true;
                    break;

                case ValueBase.VALUE_COMMA:
                    if(vMap.size() <= 0 || m_key != null || m_befor || m_colon)
                        throw new NoJsonException(getClass().getName()+"");
                    m_befor = true;
                    break;

                default:
                    break;
            }

            // After a value is stored the flags reset so only a comma or the close may follow; for
            // {"a":1,"b":2} the steps are key, colon, value, comma, key, colon, value.
            if(isAdd) {
                if (m_key == null || !m_befor || !m_colon)
                    throw new NoJsonException(getClass().getName() + "");

                value.setParentKey(m_key);
                vMap.put(m_key, value);

                m_key = null;
                m_befor = false;
                m_colon = false;
            }
        }
    }
