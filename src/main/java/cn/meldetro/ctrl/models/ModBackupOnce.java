/*
 * Backup contact record holding name, organization, job, phone, email, URL and address strings,
 * ordered only by _key.
 */
package cn.meldetro.ctrl.models;

import gao.arraylist.MultipleComparable;

public class ModBackupOnce implements MultipleComparable<ModBackupOnce> {

    public int _id = 0;
    public String _key = "";
    public String FirstName = "";
    public String LastName = "";
    public String Organization = "";
    public String Department = "";
    public String JobTitle = "";
    public String Phone = "";
    public String Email = "";
    public String URL = "";
    public String Address = "";

    @Override
    public int compareTo(ModBackupOnce another, int type) {
        // Ignores type and compares _key alone; a null other gives 1.
        return another == null ? 1 : _key.compareTo(another._key);
    }
}
