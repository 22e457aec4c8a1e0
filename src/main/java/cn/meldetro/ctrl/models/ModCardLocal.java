/*
 * Holds a card id with its longitude, latitude and creation time.
 */
package cn.meldetro.ctrl.models;

public class ModCardLocal {
    public String cid = "";
    public Double lnt = 0.0;
    public Double lat = 0.0;
    public Long time = 0L; // 建卡时间
}
