/*
 * Holds public settings as Integer fields with defaults, plus a password string that starts as
 * null; there is no logic or validation here.
 */
package cn.meldetro.ctrl.modelsxml;

public class XmlSettings {
	public Integer cameraType = 0;
	public Integer showLogo = 1;
	public Integer showOther = 0;
	public Integer sortType = 2;
	public Integer showTimeline = 1;
	public Integer lockpattern = 0;
	public String lockpassword = null;
	public Integer exportContacts = 0;
	
}
