/*
 * Request data for a picture upload: a key, signature and time plus per-file details. files starts
 * as an empty array, and each SubFiles starts with source 1, size 0 and empty strings.
 */
package cn.meldetro.ctrl.httpup;

/** 上传图片 */  
public class RqUploadPic {  
	public SubFiles files [];  
	public String pkey;  
	public String psign;
	public long ptime;

    public static class SubFiles {  

    	public String uuid;
    	public long size;  
    	public String type;  
    	public String mode; 
    	public Integer source;
    	public String position;
    	
    	public SubFiles(){  
    		source = 1;
    		uuid = "";
    	    size = 0;
    		type = "";
    		mode = ""; 
    		position = "";
        }
    }
	
	public RqUploadPic(){
		files = new SubFiles[0];  
		pkey = "";
		psign = "";
		ptime = 0;
	}
}
