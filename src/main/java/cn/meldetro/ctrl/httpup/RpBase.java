/*
 * Response shape decoded by SameExecute; result.code starts at -1, so only a decoded code of 0
 * counts as success.
 */
package cn.meldetro.ctrl.httpup;

public class RpBase {
	public Result result = new Result();
	public Data data=new Data();

	public static class Data {
		public String position="";
	}
	public static class Result {
		public int code = -1;  
		public long time = 0;
		public String message = "";
		public String position = "";
		public String ip = "";
	}
}
