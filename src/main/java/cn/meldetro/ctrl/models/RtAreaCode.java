/*
 * Response holder for an area-code lookup. It carries the request time, a result code and an
 * areainfo pair of areacode and areaname, which starts non-null.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

public class RtAreaCode extends RtBase {

    private static final long serialVersionUID = 1L;

    public Long time; // 请求时间戳（毫秒）

    public static class Areainfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String areacode; // 电话号码对应的区号
        public String areaname; // 电话号码对应的地区名称
    }

    public Areainfo areainfo = new Areainfo();

    public int result;
}
