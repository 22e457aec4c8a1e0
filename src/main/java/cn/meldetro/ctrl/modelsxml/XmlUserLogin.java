/*
 * Holds the user's identity, credentials, status and sync times. Every field starts at zero, an
 * empty string or STATUS_NORMAL, never null. SMARaw reads user_status to decide whether
 * user_account is put into a template text.
 */
package cn.meldetro.ctrl.modelsxml;

public class XmlUserLogin {

	/** 正常状态 */
	public static final int	STATUS_NORMAL	= 0;
	/** 试用状态 */
	public static final int	STATUS_TRIAL	= 1;

	public Integer			user_id			= 0;
	public String			user_name		= "";
	public String			user_account	= "";
	public String			user_account_show	= "";
	public String			user_password	= "";
	public String			user_token		= "";
	public Integer			user_status		= STATUS_NORMAL;	// 0正常用户|1试用用户
	public Long				get_time_sync				= 0L;
	public Long				get_time_message			= 0L;

}
