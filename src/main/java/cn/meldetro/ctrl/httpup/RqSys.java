/*
 * System fields sent under sys in each httpup request; buildSys in SameExecute overwrites every
 * default, including the zone of 8, with device and user values.
 */
package cn.meldetro.ctrl.httpup;

public class RqSys {

	public long time;
	public int zone;
	public String os;
	public String osno;
	public String model;
	public String brand;  
	public String channel;
	public String ver;
	public String verno;
	public String network;
	public String mid;
	public String uid;
	public String token;
	
	public RqSys(){
	    time = 0;
		zone = 8;
		os = "";
		osno = "";
		model = "";
		brand = "";  
		channel = "";
		ver = "";
		verno = "";
		network = "";
		mid = "";
		uid = "";
		token = "";
	}
}
