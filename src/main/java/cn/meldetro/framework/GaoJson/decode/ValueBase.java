/*
 * Base for every token the decoder produces, from scalars to maps, lists and punctuation. Each
 * subclass consumes its own text in eatValue, and containers check and store the tokens that
 * follow them in addValue. findKind picks which subclass to create from the first unread
 * character. Parent key and index are filled in by the map or list that stores a value.
 */
package cn.meldetro.framework.GaoJson.decode;

public abstract class  ValueBase {
        static public final int VALUE_STRING = 1;
        static public final int VALUE_NUM = 2;
        static public final int VALUE_BOOL = 3;
        static public final int VALUE_NULL = 4;
        static public final int VALUE_MAP = 5;
        static public final int VALUE_LIST = 6;
        static public final int VALUE_END_MAP = 7;
        static public final int VALUE_END_LIST = 8;
        static public final int VALUE_COLON = 9;
        static public final int VALUE_COMMA = 10;

        /**
         * Fixed at construction; containers switch on it in addValue to decide what a token means.
         */
        final private int kind;
        /**
         * Where the value sits in its container: ValueMap sets the key and ValueList sets the
         * index; a value stored in neither keeps null and 0.
         */
        private String parentKey;
        private int parentIndex;

        /**
         * Decoded text of a scalar: the unescaped content of a string, the literal text of a
         * number, or true, false or null; containers and punctuation leave it null.
         */
        protected String vStr;

        public ValueBase(int kind) {
            this.kind = kind;
            this.parentKey = null;
            this.parentIndex = 0;
        }

        public int getKind() {
            return kind;
        }

        public abstract void eatValue(MyString buf) throws NoEndException, NoJsonException;

        public abstract void addValue(ValueBase value) throws NoEndException, NoJsonException;

        public String getParentKey() {
            return parentKey;
        }

        public void setParentKey(String parentKey) {
            this.parentKey = parentKey;
        }

        public int getParentIndex() {
            return parentIndex;
        }

        public void setParentIndex(int parentIndex) {
            this.parentIndex = parentIndex;
        }

        /**
         * Looks only at the first unread character and consumes nothing, so "tx" is reported as a
         * bool and ValueBool then rejects it. Any character not listed, a digit or minus sign for
         * instance, is taken as the start of a number. An empty buffer throws NoEndException.
         */
        static public int findKind(MyString buf) throws NoEndException, NoJsonException
        {
            int kind;
            if(buf.length() < 1)
            {
                throw new NoEndException("");
            }
            switch(buf.charAt(0))
            {
                case '\"':
                    kind = ValueBase.VALUE_STRING;
                    break;

                case 'n':
                    kind = ValueBase.VALUE_NULL;
                    break;

                case 'f':
                case 't':
                    kind = ValueBase.VALUE_BOOL;
                    break;

                case '{':
                    kind = ValueBase.VALUE_MAP;
                    break;

                case '}':
                    kind = ValueBase.VALUE_END_MAP;
                    break;

                case '[':
                    kind = ValueBase.VALUE_LIST;
                    break;

                case ']':
                    kind = ValueBase.VALUE_END_LIST;
                    break;

                case ':':
                    kind = ValueBase.VALUE_COLON;
                    break;

                case ',':
                    kind = ValueBase.VALUE_COMMA;
                    break;

                default :
                    kind = ValueBase.VALUE_NUM;
                    break;
            }

            return kind;
        }


        /**
         * Readable name for a kind code, with a leading space; codes outside the ten kinds give
         * "unknow".
         */
        static public String getKindString(int x)
        {
            String ret;
            switch(x)
            {
                case VALUE_MAP:
                    ret = " MAP";
                    break;
                case VALUE_END_MAP:
                    ret = " END_MAP";
                    break;
                case VALUE_LIST:
                    ret = " LIST";
                    break;
                case VALUE_END_LIST:
                    ret = " END_LIST";
                    break;
                case VALUE_NULL:
                    ret = " NULL";
                    break;
                case VALUE_STRING:
                    ret = " STRING";
                    break;
                case VALUE_NUM:
                    ret = " NUM";
                    break;
                case VALUE_BOOL:
                    ret = " BOOL";
                    break;
                case VALUE_COLON:
                    ret = " COLON";
                    break;
                case VALUE_COMMA:
                    ret = " COMMA";
                    break;
                default:
                    ret = "unknow";
                    break;
            }
            return ret;
        }

        public String getvStr() {
            return vStr;
        }
}
