/*
 * Android helpers: find this app's running task, report the network type and state, prompt the
 * user to open network settings, send launcher shortcut broadcasts, and match phone numbers on
 * their last seven digits.
 */
package cn.meldetro.ctrl.api;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcelable;

import cn.meldetro.app.shortcut.ActivityShortCutCamera;
import cn.meldetro.app.shortcut.ActivityShortCutSearch;
import cn.meldetro.bcontacts.activity.R;

import java.util.Iterator;
import java.util.List;

public class UsefulApi {
	/**
	 * Checks at most 100 running tasks and returns the first whose base activity belongs to this
	 * package, or null when none does.
	 */
	public static RunningTaskInfo getTaskInfo(Context context){
		String pkg = context.getPackageName();
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskList = am.getRunningTasks(100);	//list of tasks
		Iterator<RunningTaskInfo> iter = runningTaskList.iterator();
		RunningTaskInfo task = null;
		while(iter.hasNext()){
			task = iter.next();
            if(task.baseActivity.getPackageName().equals(pkg)){
                return task;
            }
		}
		return null;
	}
	
	/**
	 * Returns the active network's type name. It returns an empty string when there is no
	 * connectivity service, no active network, or an exception; the finally block also forces ""
	 * when the service was missing.
	 */
	public static String getNetwork(Context context){
		boolean check = false;
		ConnectivityManager conMan;
		try {
			conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan == null) {
			   check = true;
			   return "";
			} 
			  
			try {
				NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
				return (networkInfo!=null?networkInfo.getTypeName():"");
			}catch(Exception h){
				return "";
			}
		}catch (Exception e){
			return "";
		} finally{
			if(check) return "";
		}
	}
	public static boolean isNetAvailable(Context context){
		return getNetAvailable(context)>0;
	}
	/**
	 * Wi-Fi is checked before mobile, so when both are connected the result is 1. If a network
	 * type has no info, the state lookup throws and the catch returns 0.
	 */
	public static int getNetAvailable(Context context){
		//0:none;1:wifi;2:gprs
		boolean check = false;
		ConnectivityManager conMan;
		try {
			conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan == null) {
			   check = true;
			   return 0;
			} 

			try {
				NetworkInfo.State wifiState = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
				if(wifiState == NetworkInfo.State.CONNECTED) return 1;
				NetworkInfo.State phoneState = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if(phoneState == NetworkInfo.State.CONNECTED) return 2;
			}catch(Exception h){
				return 0;
			}
		}catch (Exception e){
			return 0;
		}finally{
			if(check) return 0;
		}
		return 0;
	}
	/**
	 * When the result is false, this also shows the settings dialog, so callers get UI as a side
	 * effect.
	 */
	public static boolean checkNetworkState(Context context){  
		boolean flag = false;    
		//得到网络连接信息 
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//去进行判断网络是否连接   
		if(manager.getActiveNetworkInfo() != null){      
			flag = manager.getActiveNetworkInfo().isAvailable(); 
		}
		
		if(!flag) setNetwork(context);  
		return flag;   
	}
	/**
	 * On API levels above 10 the button opens Wi-Fi settings; older levels open the wireless
	 * settings screen by its explicit component name.
	 */
	public static void setNetwork(final Context context) {   
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("检查网络");
		builder.setMessage("无法连接网络，请检查您的网络连接状态。");
		builder.setPositiveButton("好", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if(Build.VERSION.SDK_INT>10) { 
					Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);                 
					context.startActivity(intent);
				}else{ 
					Intent intent = new Intent();    
					ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings"); 
					intent.setComponent(comp);  
					intent.setAction("android.intent.action.VIEW");   
					context.startActivity(intent);
				}  
			}  
		});   
		builder.create();   
		builder.show();             
	    
	}
	/**
	 * Passing duplicate as false asks the launcher not to add a second copy of the shortcut.
	 */
	public static void createShortCutSearch(Context context){
		String nameSearch = "搜索联系人";
		Intent intentSearch = new Intent(context,ActivityShortCutSearch.class);
		int resId = R.drawable.ic_search;
		createShortCut(context,nameSearch,intentSearch,resId);
	}
	public static void createShortCutCamera(Context context){
	}
	/**
	 * Only removes the "扫描名片" shortcut and then blocks the calling thread for 100 ms. The launcher
	 * matches the shortcut by this name and intent, so they must equal the ones used at install
	 * time.
	 */
	public static void createShortCutAndDeleteOld(Context context){
		String nameCamera = "扫描名片";
		Intent intentCamera = new Intent(context,ActivityShortCutCamera.class);
		deleteShortCut(context,nameCamera,intentCamera);
		sleep(100);
	}
	/**
	 * Swallows the interrupt, so the interrupted status is lost.
	 */
	private static void sleep(long t){
		try{
			Thread.sleep(t);
		}catch(InterruptedException e){
			
		}
	}
	private static void deleteShortCut(Context context,String name, Intent intent){
		Intent delIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		delIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		delIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(delIntent);
	}
	private static void createShortCut(Context context,String name, Intent intent,int intResource){
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, intResource);
		//添加快捷
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		addIntent.putExtra("duplicate", false);
		context.sendBroadcast(addIntent);
	}
	/**
	 * Numbers shorter than 7 characters must be exactly equal. Otherwise only the last seven
	 * characters are compared: "13812345678" and "+8613812345678" both end in "2345678", so they
	 * pair. Either number being null gives false.
	 */
	public static boolean numberPair(String tel1,String tel2){
		//还要匹配尾号
		boolean rt = false;
		if(tel1==null||tel2==null) return rt;;
		int len1 = tel1.length();
		int len2 = tel2.length();
		if(len1<7||len2<7){
			return tel1.equals(tel2);
		}
		if(len2==7){
			rt = tel1.endsWith(tel2);
		}else if(len1==7){
			rt = tel2.endsWith(tel1);
		}else{
			rt = true;
			int ed1 = tel1.length()-1;
			int ed2 = tel2.length()-1;
			for (int i = 0; i < 7; i++) {
				if(tel1.charAt(ed1-i)!=tel2.charAt(ed2-i)){
					rt = false;
					break;
				}
			}
		}
		return rt;
	}
}
