/*
 * Named entry with percent and count strings; compareTo treats every pair as equal.
 */
package cn.meldetro.ctrl.models;

import cn.meldetro.ctrl.interfaces.DefineFace;

import java.io.Serializable;

public class ModCompanyStructure extends ModBase<ModCompanyStructure>  implements DefineFace, Serializable{
    private static final long serialVersionUID = 1L;
    public String name ="";
    public String percent="";
    public String count="";

    @Override
    public int compareTo(ModCompanyStructure modCompanyStructure, int i) {
        return 0;
    }

}
