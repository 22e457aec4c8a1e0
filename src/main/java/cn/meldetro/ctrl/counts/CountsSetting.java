/*
 * Event id strings for usage statistics: successful registration, login and picture upload, camera
 * openings, and searches started or succeeded, from home or from historycard.
 */
package cn.meldetro.ctrl.counts;

// 友盟统计的事件id
public class CountsSetting {
	public static final String SUCCESS_REGISTER_USE_NUMBER = "success_register_use_number";
	public static final String SUCCESS_LOGIN_USE_NUMBER = "success_login_use_number";
	public static final String SUCCESS_UPLOAD_PICTURE = "success_upload_picture";
	public static final String SHOW_CAMERA_USE_NUMBER = "show_camera_use_number";
	public static final String SEARCH_FROM_HOME = "search_from_home";
	public static final String SEARCH_FROM_HISTORYCARD = "search_from_historycard";
	public static final String SEARCH_SUCCESS_FROM_HOME = "search_success_from_home";
	public static final String SEARCH_SUCCESS_FROM_HISTORYCARD = "search_success_from_historycard";
}
