/*
 * Company structure summary: entry lists by division, area and position level, two string tables,
 * and count strings. compareTo treats any two summaries as equal.
 */
package cn.meldetro.ctrl.models;

import cn.meldetro.ctrl.interfaces.DefineFace;

import java.io.Serializable;

public class ModCompanyStructureNumber extends ModBase<ModCompanyStructureNumber> implements DefineFace, Serializable
{
    private static final long serialVersionUID = 1L;
    public ModCompanyStructure[] division = new ModCompanyStructure[0];
    public ModCompanyStructure[] area = new ModCompanyStructure[0];
    public ModCompanyStructure[] poslevel = new ModCompanyStructure[0];
    /**
     * from and to start as null, while the three entry arrays start empty.
     */
    public String[][] from = null;
    public String[][] to = null;
    public String mgr_count = "";
    public String division_count = "";
    public String area_count = "";
    public String position_count = "";
    public String from_count = "";

    @Override
    public int compareTo(ModCompanyStructureNumber modCompanyStructure, int i)
    {
        return 0;
    }
}
