/*
 * Request data for an attachment upload: a time, key and signature plus the files list, which
 * defaults to empty; each entry starts with source 1.
 */
package cn.meldetro.ctrl.httpup;

/** 上传附件 */  
public class RqUploadAttachment {  
	
	public long ptime;
	public String pkey;
	public String psign;  
	public SubFiles[] files;  
	
	public RqUploadAttachment(){
		ptime = 0;
		pkey = "";
		psign = "";
		files = new SubFiles[0]; 
	}
    public static class SubFiles {  

    	public Integer source;
    	public String attach_uuid;
    	public String card_uuid;
    	
    	public SubFiles(){  
    		source = 1;
    		attach_uuid = "";
     		card_uuid = "";
        }
    
    }
}
