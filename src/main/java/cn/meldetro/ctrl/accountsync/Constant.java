/*
 * Fixed strings for one account: its type, two contact data MIME types, an account token and a
 * login action name.
 */
package cn.meldetro.ctrl.accountsync;

public class Constant {

    public  static  final String        ACCOUNT_TYPE                ="com.meldetro.account";
    /**
     * Both MIME types use the "vnd.android.cursor.item/" prefix that Android gives single contact
     * data rows.
     */
    public  static  final String        MIMETYPE1                   ="vnd.android.cursor.item/vnd.com.meldetro.account.detail";
    public  static  final String        MIMETYPE2                   ="vnd.android.cursor.item/vnd.com.meldetro.account.company";
    public  static  final String        ACCOUNT_TOKEN               ="Meldetro";

    public  static  final String        ACCOUNT_LOGIN_ACTION        ="com.meldetro.account.login";
}
