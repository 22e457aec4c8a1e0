/*
 * Groups assorted public fields with defaults and no behaviour. Two DataItemDetail fields start as
 * fresh instances. The other two DataItemDetail fields, both lists and pushSaveCardDate start as
 * null, so code that reads them must check for null first.
 */
package cn.meldetro.ctrl.modelsxml;

import cn.meldetro.framework.utils.DataItemDetail;

import java.util.List;

public class XmlOther {
	public int backup_showNum = 0;
	
	public String		pushSaveCardDate	= null;
	public int 			pushSaveCardTime 	= 0;
	public int 			mIsCreateDB 		= 0;
	
	public DataItemDetail checkInfo = null;
	
	public DataItemDetail       CompanyStructureTimeDetail    = new DataItemDetail();
	
	/**
	 * This defaults to a single space, not an empty string, so an emptiness check on it fails
	 * until it is set.
	 */
	public String				authstatus			= " ";
	
	public boolean				isphoto				= false;

	public DataItemDetail relateCardTime = null;
	public DataItemDetail relateCardState = null;
	public List<Object> relateCardData = null;	
	public int mIsNeedUpdate=0;
	public List<Object> mergeLabel= null;		
	
	public boolean		serversHasNotice		= false;
	public String		serverstype				= "";
	
	public DataItemDetail       CardPhotoBackDetail      = new DataItemDetail();
	public String		areaname				= "";
	
	public Integer 		use_id_umeng			= 0;
}
