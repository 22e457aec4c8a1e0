/*
 * Holds the upload host prefixes, the request ids, and the urls table that SameExecute uses to
 * turn an id into a full URL.
 */
package cn.meldetro.ctrl.httpup;

import android.util.SparseArray;

import cn.meldetro.app.AppSettings;

public interface HttpDefaultFace {
	String HEAD_PIC = AppSettings.HTTPUP_HEAD_PIC;
	String HEAD_SHO = AppSettings.HTTPUP_HEAD_SHO;
	String HEAD_URL = "http://sdk.cardapp.example/";
	String HEAD_GDG = "http://gd.upload.sdk.cardapp.example/";
	String  HEAD_MOB5 = "http://mob5up.cardapp.example/";  
	
	int ID_PING = 54;
	int ID_SDK = 50;
	int ID_UPLOAD = 51;
	int ID_SHOW = 53;
	int ID_UPLOADGD = 55;
	
	//上传附件
	int ID_UPLOAD_ATTACHMENT = 56;
		

	/**
	 * Built once when the interface is initialized, and ids 51 and 54 share the HEAD_PIC host.
	 * append() inserts the out-of-order ids (54 before 50) normally, so get(id) still finds each
	 * one.
	 */
	static MySparseArray urls = new MySparseArray();

	static class MySparseArray extends SparseArray<String> {
		public MySparseArray() {
			append(ID_PING, HEAD_PIC + "ping.php");
			append(ID_SDK, HEAD_URL + "index.php");
			append(ID_UPLOAD, HEAD_PIC + "index.php");
			append(ID_SHOW, HEAD_SHO + "index.php");
			append(ID_UPLOADGD, HEAD_GDG + "index.php");
			append(ID_UPLOAD_ATTACHMENT,HEAD_MOB5 + "attach.php");
			
		}
	}

	
}
