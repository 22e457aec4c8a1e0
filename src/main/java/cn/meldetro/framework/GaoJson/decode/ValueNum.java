/*
 * Reads a number literal by moving through ordered stages character by character, and keeps the
 * accepted text in vStr.
 */
package cn.meldetro.framework.GaoJson.decode;

public class ValueNum extends ValueBase {
        public ValueNum() {
            super(VALUE_NUM);
        }

        @Override
        public void eatValue(MyString buf) throws NoEndException, NoJsonException
        {
            // Counts per stage: sign 0, integer digits 1, point 2, fraction digits 3, e 4,
            // exponent sign 5, exponent digits 6, suffix 7; vInt is the current stage and each
            // character must reach a stage no earlier than it.
            int[] v_arr = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
            final int I_POINT =   2;
            final int I_NUM   =   1;
            final int I_MINUS =   0;
            final int I_JIAN  =   3;
            final int I_E = 4;
            final int I_E_POINT = 5;
            final int I_E_NUM   = 6;
            final int I_LAST = 7;

            boolean next = true;

            int vInt = 0;
            int e_num = 0;
            int len = buf.length();
            // Stops at the first character outside the number alphabet or at an error code;
            // "-1.5e+3," passes stages 0 to 6 in turn and stops at the comma with e_num 7.
            for(int i = 0; ( i < len )&&( next )&&( vInt >= 0 ); ++i)
            {
                char ch = buf.charAt(i);
                switch(ch)
                {
                    case '.':
                        vInt = sub_getArrId(v_arr, vInt, new int[]{I_POINT});
                        break;

                    case '0':case '1':case '2':case '3':case '4':
                    case '5':case '6':case '7':case '8':case '9':
                        vInt = sub_getArrId(v_arr, vInt, new int[]{I_NUM, I_JIAN, I_E_NUM});
                        break;

                    case '-':case '+':
                        vInt = sub_getArrId(v_arr, vInt, new int[]{I_MINUS, I_E_POINT});
                        break;

                    case 'f':case 'F':///// float
                    case 'd':case 'D':///// double
                        vInt = sub_getArrId(v_arr, vInt, new int[]{I_LAST});
                        break;

                    case 'l':case 'L':///// long
                        // An l or L suffix is allowed only before any point or exponent; otherwise
                        // it gives -3.
                        if(vInt > I_NUM)
                            vInt = -3;
                        else
                            vInt = sub_getArrId(v_arr, vInt, new int[]{I_LAST});
                        break;

                    case 'e':case 'E':
                        vInt = sub_getArrId(v_arr, vInt, new int[]{I_E});
                        break;

                    default:
                        next = false;
                        e_num = i;
                        break;
                }
            }

            if(e_num > 0)///// 有完整的json字符串
            {
                // A terminator was found: -4 means no integer or fraction digits, -5 an e without
                // exponent digits, -6 an exponent sign or digits with no e, as in "1-2,".
                if(v_arr[I_NUM] + v_arr[I_JIAN] == 0)
                    vInt = -4;
                else if(v_arr[I_E] > 0 && v_arr[I_E_NUM] == 0)
                    vInt = -5;
                else if(v_arr[I_E] == 0 && ( v_arr[I_E_POINT] > 0 || v_arr[I_E_NUM] > 0) )
                    vInt = -6;
                else
                {
                    vStr = buf.substring(0, e_num);
                    buf.eat(e_num);
                }
            }
            else
            {   ///// 没有完整的json字符串
                // Input ran out mid-number without an error, so nothing is consumed and
                // NoEndException asks for more; a number is accepted only once a following
                // character is present.
                if(vInt >= 0)///// 如果处理过程中没有出错的话
                    throw new NoEndException(getClass().getName()+"");
            }

            if(vInt < 0)
            {
                ///// 添加本值过程中出现的错误
                throw new NoJsonException(getClass().getName()+""+vInt);
            }
        }

        public void addValue(ValueBase value) throws NoEndException, NoJsonException
        {
            return;
        }

        ///// 用于判断一个数字是否合法
        private int sub_getArrId(int[] arr, int ret, int[] kindlist)
        {
            int kind = -1;
            for(int val : kindlist)
            {
                if(ret <= val) ///// 此节点有可能
                {
                    kind = val;
                    arr[val]++;
                    ///// 1 为整数部分的数字，可多次出现
                    if(kindlist[0] != 1 && arr[val] > 1)
                    {   ///// 此节点多次出现
                        kind = -2;
                    }
                    break;
                }
            }

            return kind;
        }
    }
