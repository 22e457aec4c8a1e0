/*
 * Holds base server URLs as static strings, each ending in a slash.
 */
package cn.meldetro.app;

public class AppSettings {
	//URL地址
	 public static final String HTTP_HEAD_URL	= "http://mob4.cardapp.example/";
	
	//上传图片URL地址
	public static   String HTTPUP_HEAD_PIC	= "http://upload.sdk.cardapp.example/";
	
	//分享地址
	public static final String HTTP_HEAD_GET	= "http://show.cardapp.example/";
	
	public static final String HTTPUP_HEAD_URL	= "http://sdk.cardapp.example/";
	
	public static final String HTTPUP_HEAD_GDG = "http://gd.upload.sdk.cardapp.example/";
	
	/**
	 * This field and HTTPUP_HEAD_PIC are not final, so they can be reassigned at runtime.
	 */
	public static String HTTPUP_HEAD_SHO="http://show.cardapp.example/";
	public static final String HTTPUP_HEAD_URL5	= "http://mob5up.cardapp.example/";
	public static  final String HTTPUP_HEAD_MAK="http://www.cardapp.example/";
}
