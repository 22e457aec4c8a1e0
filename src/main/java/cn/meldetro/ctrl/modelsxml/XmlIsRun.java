/*
 * Holds run-state flags and timestamps as public fields. The Integer flags start at NO and the
 * Long times start at zero, so none of them start as null.
 */
package cn.meldetro.ctrl.modelsxml;

public class XmlIsRun {

	public static final int		NO						= 0;
	public static final int		YES						= 1;

	public Integer				islogin					= NO;

	public Integer				isAgree					= NO;

	public Integer				isUpload				= NO;
	public Long					timeAgree				= 0L;
	public Long					timeSms					= 0L;
	public Long					timeCall				= 0L;
	public Long					timeEmail				= 0L;

}
