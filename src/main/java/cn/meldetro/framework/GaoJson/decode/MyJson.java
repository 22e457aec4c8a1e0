/*
 * Parses JSON text that arrives in chunks: readbuf appends to a shared buffer, and getOne reads
 * tokens from it until a map or list closes, then returns that container. Each token is classified
 * by ValueBase.findKind and consumed by its own eatValue. It is then passed to the innermost open
 * container's addValue, which checks the token order. Open containers stay on m_listValue between
 * calls, so after a NoEndException the caller can append more text and call again to resume.
 * getAll repeats getOne until the outermost container has closed.
 */
package cn.meldetro.framework.GaoJson.decode;

import java.util.ArrayList;
import java.util.List;

public class MyJson {

    /**
     * Containers opened but not yet closed, innermost last; new tokens are handed to the last one.
     */
    List<ValueBase> m_listValue = new ArrayList<ValueBase>();
    MyString m_ms = null;

    public MyJson()
    {
        m_ms = new MyString("");
    }

    public ValueBase getAll() throws NoEndException, NoJsonException
    {
        ValueBase ret = null;
        ArrayList<MyJsonInfo> deepness = new ArrayList<MyJsonInfo>();
        // deepness starts empty, so getOne runs at least once; it holds a single entry only when
        // no container is left open.
        while(deepness.size() != 1)
        {
            ret = getOne(deepness);
        }

        return ret;
    }

    public ValueBase getOne(List<MyJsonInfo> deepness) throws NoEndException, NoJsonException
    {
        ValueBase end_value = null;
        ValueBase up_value = null;

        if(m_listValue.size() > 0)
        {
            up_value = m_listValue.get(m_listValue.size()-1);
        }
        while(end_value == null) {   //计算value
            int v_kind = ValueBase.findKind(m_ms);

            ValueBase new_value = null;
            switch (v_kind) {
                case ValueBase.VALUE_STRING:
                    new_value = new ValueString();
                    break;
                case ValueBase.VALUE_NUM:
                    new_value = new ValueNum();
                    break;
                case ValueBase.VALUE_BOOL:
                    new_value = new ValueBool();
                    break;
                case ValueBase.VALUE_NULL:
                    new_value = new ValueNull();
                    break;
                case ValueBase.VALUE_MAP:
                    new_value = new ValueMap();
                    break;
                case ValueBase.VALUE_LIST:
                    new_value = new ValueList();
                    break;
                case ValueBase.VALUE_END_MAP:
                    new_value = new ValueEndMap();
                    break;
                case ValueBase.VALUE_END_LIST:
                    new_value = new ValueEndList();
                    break;
                case ValueBase.VALUE_COLON:
                    new_value = new ValueColon();
                    break;
                case ValueBase.VALUE_COMMA:
                    new_value = new ValueComma();
                    break;
                default:
                    break;
            }

            ///// 读取json字符串
            new_value.eatValue(m_ms);

            ///// 将新的值放入上一级value中
            if(up_value != null) {
                up_value.addValue(new_value);
            }

            ///// 判断到最后一个结束字符（}或]）
            switch (v_kind)
            {
                case ValueBase.VALUE_MAP:
                case ValueBase.VALUE_LIST:
                    m_listValue.add(new_value);
                    up_value = new_value;
                    break;
                case ValueBase.VALUE_END_MAP:
                case ValueBase.VALUE_END_LIST:
                    // A closing token pops the innermost container and makes it the result; with
                    // none open, up_value is null, nothing is removed and end_value stays null.
                    m_listValue.remove(up_value);
                    end_value = up_value;
                    if (m_listValue.size() > 0) {
                        up_value = m_listValue.get(m_listValue.size() - 1);
                    }
                    else
                    {
                        up_value = null;
                    }
                    break;
                default:
                    end_value = new_value;
                    break;
            }


            // Only a closing token ends the loop; other tokens, even top-level scalars with no
            // container, are consumed and reading goes on.
            switch (v_kind) {
                case ValueBase.VALUE_END_MAP:
                case ValueBase.VALUE_END_LIST:
                    break;
                default:
                    end_value = null;
                    break;
            }
        }


        ///// 记录读取过程的路径
        if(deepness != null) {
            // Records key and index of each open container, outermost first, then of the one just
            // closed; after reading {"a":[1] this gives two entries.
            deepness.clear();

            for (ValueBase value : m_listValue) {
                MyJsonInfo info = new MyJsonInfo();
                info.setKey(value.getParentKey());
                info.setIndex(value.getParentIndex());
                deepness.add(info);
            }

            {
                MyJsonInfo info = new MyJsonInfo();
                info.setKey(end_value.getParentKey());
                info.setIndex(end_value.getParentIndex());
                deepness.add(info);
            }
        }

        ///// 获取到一个最后值
        return end_value;
    }


    public void readbuf(String buf)
    {
        m_ms.add(buf);
    }

    public int getBufLen()
    {
        return m_ms.length();
    }

}
