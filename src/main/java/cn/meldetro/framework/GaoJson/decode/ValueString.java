/*
 * Reads a quoted string starting at the opening quote, decodes its escapes, and keeps the
 * unescaped content in vStr.
 */
package cn.meldetro.framework.GaoJson.decode;

public class ValueString extends ValueBase {
        public ValueString()
        {
            super(VALUE_STRING);
        }

        @Override
        public void eatValue(MyString buf) throws NoEndException, NoJsonException
        {
            StringBuilder vBuf = new StringBuilder();
            int e_num = 0;
            int len = buf.length();
            // Starts at 1 to skip the opening quote, which findKind has already seen.
            for(int i = 1; ( i < len ); )
            {
                char ch = buf.charAt(i);
                ++i;
                switch(ch)
                {
                    case '\\':
                        // A backslash as the last buffered character is dropped and the loop ends
                        // without a closing quote, so the whole string is rescanned once more
                        // input arrives.
                        if(i < len)
                        {
                            ch = buf.charAt(i);
                            i++;
                            switch(ch)
                            {
                                case '\"':
                                    vBuf.append('\"');
                                    break;
                                case '\\':
                                    vBuf.append('\\');
                                    break;
                                case '/':
                                    vBuf.append('/');
                                    break;
                                case 'b':
                                    vBuf.append('\b');
                                    break;
                                case 'f':
                                    vBuf.append('\f');
                                    break;
                                case 'n':
                                    vBuf.append('\n');
                                    break;
                                case 'r':
                                    vBuf.append('\r');
                                    break;
                                case 't':
                                    vBuf.append('\t');
                                    break;
                                case 'u':
                                    ///// 判断余下字符串的长度是否足够（4个字符）
                                    if(i+4 > len)
                                        break;

                                    char[] hex = new char[]{0, 0, 0, 0, 0, 0};
                                    hex[0] = '0';
                                    hex[1] = 'x';
                                    for(int k = 2; k < 6; ++k)
                                    {
                                        hex[k] = buf.charAt(i);
                                        i++;
                                    }
                                    try
                                    {
                                        vBuf.append((char)Integer.decode(new String(hex)).intValue());
                                    }
                                    catch(NumberFormatException e)
                                    {
                                        throw new NoJsonException(getClass().getName()+"");
                                    }
                                    break;
                                default:
                                    vBuf.append('?');
                                    break;
                            }
                        }
                        break;

                    // The closing quote sets e_num to the index just past it and falls through;
                    // the non-zero e_num keeps the quote out of the text and ends the loop.
                    case '\"':
                        e_num = i;
                    default:
                        if(e_num == 0)
                            vBuf.append(ch);
                        break;

                }
                if(e_num > 0)
                    break;
            }

            // e_num counts both quotes, so eat removes the whole literal; e.g. "ab", gives vStr ab
            // and leaves the comma unread. Without a closing quote nothing is consumed and
            // NoEndException asks for more input.
            if(e_num > 0)
            {
                vStr = vBuf.toString();
                buf.eat(e_num);
            }
            else
            {   ///// 该字符串无效
                throw new NoEndException(getClass().getName()+"");
            }
        }

        public void addValue(ValueBase value) throws NoEndException, NoJsonException
        {
            return;
        }
    }
