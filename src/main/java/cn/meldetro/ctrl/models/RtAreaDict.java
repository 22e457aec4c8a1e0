/*
 * Adds an array of code, value and hassub string entries to RtBase; its own result and time hide
 * the RtBase fields of those names.
 */
package cn.meldetro.ctrl.models;

import java.io.Serializable;

public class RtAreaDict extends RtBase {

    private static final long serialVersionUID = 1L;

    public int result;

    public Long time;

    public Dict[] dict = new Dict[]{};

    public static class Dict implements Serializable {

        private static final long serialVersionUID = 1L;

        public String code;

        public String value;

        public String hassub;
    }
}
