/*
 * One stored record, pairing a contact id with the chosen form of address; both fields start as
 * empty strings, not null.
 */
package cn.meldetro.ctrl.shortmessageassistant;

/**短信助手模块的基本数据类*/
public class SMAMod {
	/** 联系人ID */
    public String cid;

    /**称呼*/
    public String sma_name;

    public SMAMod() {
        cid = "";
        sma_name = "";
    }
}
